// Stand-in for Google Play in-app billing (no store here). The user owns nothing: the inventory
// lists the SKUs kept in this stand-in's own preferences file (OWNED_PREFS), which only a purchase
// that went through writes. A purchase starts the store's screen for a result (PURCHASE_ACTION);
// no app answers it here, so it stays unpaid. Only an answer of RESULT_OK to that request, as a
// test gives it in the store's place, makes the purchase go through.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    public static final String OWNED_PREFS = "billing_standin";
    private static final String TAG = "IabHelper";

    private final SharedPreferences owned;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private int purchaseRequestCode = -1;
    private String purchaseSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The key is ignored here, unlike the library's IabHelper, which keeps it to verify purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
        owned = context.getApplicationContext().getSharedPreferences(OWNED_PREFS, Context.MODE_PRIVATE);
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Setup always succeeds here; the library's helper binds to the billing service
                // and can report billing unavailable.
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(owned.getAll().keySet());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        logDebug("Constructing buy intent for " + sku);
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        act.startActivityForResult(new Intent(PURCHASE_ACTION).putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode) {
            return false;
        }
        purchaseRequestCode = -1;
        if (resultCode == Activity.RESULT_OK) {
            owned.edit().putBoolean(purchaseSku, true).commit();
            purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseSku));
        } else {
            purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Unpaid: purchase of " + purchaseSku + " not completed"), null);
        }
        return true;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
