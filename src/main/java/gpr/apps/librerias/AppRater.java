/*
 * Decides once per launch whether to ask the user to rate the app, keeping its counters in static
 * fields mirrored in SharedPreferences named after the package. appLaunched loads the stored
 * values, bumps the use count and saves it. It then shows the dialog only if the time, use-count
 * and answer checks pass and a network is connected. The dialog's buttons record a refusal or a
 * rating and save again, and a new version code clears every counter so the prompt can return for
 * that version.
 */
package gpr.apps.librerias;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Date;

public class AppRater {
	private static final int DAYS_UNTIL_PROMPT = 3;// Minimum number of days
													// that can pass before
													// being prompted
	private static final int USES_UNTIL_PROMPT = 3;// Minimum number of app
													// launches before being
													// prompted
	private static final String APPIRATER_RATED_CURRENT_VERSION = "APPIRATER_RATED_CURRENT_VERSION";// DON´T
																									// TUNE
																									// WITH
																									// THIS
	private static final String APPIRATER_DECLINED_TO_RATE = "APPIRATER_DECLINED_TO_RATE";// DON´T
																							// TUNE
																							// WITH
																							// THIS
	private static final String APPIRATER_CURRENT_VERSION = "APPIRATER_CURRENT_VERSION";// DON´T
																						// TUNE
																						// WITH
																						// THIS
	private static final String APPIRATER_USE_COUNT = "APPIRATER_USE_COUNT";// DON´T
																			// TUNE
																			// WITH
																			// THIS
	private static final String APPIRATER_FIRST_USE_DATE = "APPIRATER_FIRST_USE_DATE";// DON´T
																						// TUNE
																						// WITH
																						// THIS

	private static boolean DEBUG = false;// Set to true if you want to see the
											// dialog everytime you run the app

	private static boolean EXPORT_TO_AMAZON = false;// Set to true if you want
													// to publish on AmazonStore

	private static SharedPreferences prefs;

	private static Date mFirstUseDate;
	private static int mUseCount;
	private static int mCurrentVersion;
	private static boolean mRatedCurrentVersion;
	private static boolean mDeclinedToRate;

	/**
	 * Static and shared by every call, so the last context passed to appLaunched is the one that
	 * later helpers use.
	 */
	private static Context mContext;

	/*
	 * Call this to the end of your public void onCreate(Bundle
	 * savedInstanceState). The network check needs
	 * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"
	 * ></uses-permission>
	 */
	public static void appLaunched(Context context) {
		mContext = context;

		prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		loadSettings();

		incrementUseCount();

		if (ratingConditionsHaveBeenMet() && connectedToNetwork()) {
			showRatingAlert(mContext);
		}
	}

	/*
	 * You can pass extra variables AmazonStore and Debug (boolean)
	 */
	public static void appLaunched(Context context, boolean pAmazon, boolean pDebug) {
		mContext = context;

		// These flags are static, so the values passed here stay in force for later calls to the
		// one-argument overload too.
		DEBUG = pDebug;
		EXPORT_TO_AMAZON = pAmazon;

		prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		loadSettings();

		incrementUseCount();

		if (ratingConditionsHaveBeenMet() && connectedToNetwork()) {
			showRatingAlert(mContext);
		}
	}

	/**********************************************************************************************************************/

	private static void incrementUseCount() {
		// Stays -1 when the package lookup fails, and that -1 is then compared and stored like any
		// other version code.
		int versionCode = -1;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Increment launch counter
		if (mCurrentVersion == -1) {
			// A stored -1 from a failed lookup adopts the current code instead of triggering a
			// reset.
			mCurrentVersion = versionCode;
		}

		if (mCurrentVersion == versionCode) {
			// Get date of first launch
			if (mFirstUseDate == null) {
				mFirstUseDate = new Date();
			}

			mUseCount++;
		} else {
			// Reset all the values
			mCurrentVersion = versionCode;
			// A different version code restarts the period: the date becomes now, this launch
			// counts as 1 and both answers are forgotten, so a refusal lasts only for one version.
			// With no stored values mCurrentVersion keeps its static 0, so a first launch takes
			// this branch unless the version code is 0.
			mFirstUseDate = new Date();
			mUseCount = 1;
			mRatedCurrentVersion = false;
			mDeclinedToRate = false;
		}
		// Saved on every launch so the count survives even when no dialog is shown.
		saveSettings();
	}

	/**********************************************************************************************************************/

	private static boolean connectedToNetwork() {
		ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
			return true;
		}
		return false;
	}

	/**********************************************************************************************************************/

	private static boolean ratingConditionsHaveBeenMet() {
		// Debug mode skips every check, including the answers already given.
		if (DEBUG)
			return true;

		Date now = new Date();

		long timeSinceFirstLaunch = now.getTime() - mFirstUseDate.getTime();
		// Three days in milliseconds is 1000*60*60*24*3 = 259,200,000, which stays within int
		// range before widening to long.
		long timeUntilRate = 1000 * 60 * 60 * 24 * DAYS_UNTIL_PROMPT;
		if (timeSinceFirstLaunch < timeUntilRate)
			return false;

		// The launch is counted before this check, so the third launch of a version is the first
		// one that can pass.
		if (mUseCount < USES_UNTIL_PROMPT)
			return false;

		if (mDeclinedToRate)
			return false;

		if (mRatedCurrentVersion)
			return false;

		return true;
	}

	/**********************************************************************************************************************/

	public static void showRatingAlert(final Context mContext) {
		// The parameter shadows the static context, so the dialog and the store intent use
		// whatever context the caller passes; the title falls back to this text when the label
		// lookup fails.
		String title = "this app";
		try {
			PackageManager manager = mContext.getApplicationContext().getPackageManager();
			title = manager.getApplicationLabel(manager.getApplicationInfo(mContext.getPackageName(), 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		final AlertDialog popup = new AlertDialog.Builder(mContext).create();
		popup.setTitle(mContext.getString(R.string.ratetitle) + " " + title);
		popup.setMessage(mContext.getString(R.string.iflike) + " " + title + mContext.getString(R.string.takemoment));
		popup.setIcon(mContext.getPackageManager().getApplicationIcon(mContext.getApplicationInfo()));

		popup.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining blocks the prompt until the version code changes, since only that
				// reset clears this flag.
				mDeclinedToRate = true;
				saveSettings();
				popup.dismiss();
			}
		});

		popup.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The store link uses the amzn scheme when the Amazon flag is set and the Play
				// Store details page otherwise; both are keyed by package name.
				if (EXPORT_TO_AMAZON) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + mContext.getPackageName())));
				} else {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
				}
				mRatedCurrentVersion = true;
				saveSettings();
				popup.dismiss();
			}
		});

		// Dismissing the dialog with back records nothing, so the prompt can reappear on the next
		// launch.
		popup.show();

	}

	/**********************************************************************************************************************/

	private static void loadSettings() {
		// The first-use key is the marker that anything was saved; without it the static defaults
		// stay, which in a fresh process are zero, false and null.
		if (prefs.contains(APPIRATER_FIRST_USE_DATE)) {
			long firstLaunchTime = prefs.getLong(APPIRATER_FIRST_USE_DATE, -1);
			if (-1 != firstLaunchTime)
				mFirstUseDate = new Date(firstLaunchTime);

			mUseCount = prefs.getInt(APPIRATER_USE_COUNT, 0);
			mCurrentVersion = prefs.getInt(APPIRATER_CURRENT_VERSION, 0);
			mRatedCurrentVersion = prefs.getBoolean(APPIRATER_RATED_CURRENT_VERSION, false);
			mDeclinedToRate = prefs.getBoolean(APPIRATER_DECLINED_TO_RATE, false);
		}
	}

	/**********************************************************************************************************************/

	private static void saveSettings() {
		long firstLaunchTime = -1;
		if (mFirstUseDate != null)
			firstLaunchTime = mFirstUseDate.getTime();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(APPIRATER_FIRST_USE_DATE, firstLaunchTime);
		editor.putInt(APPIRATER_USE_COUNT, mUseCount);
		editor.putInt(APPIRATER_CURRENT_VERSION, mCurrentVersion);
		editor.putBoolean(APPIRATER_RATED_CURRENT_VERSION, mRatedCurrentVersion);
		editor.putBoolean(APPIRATER_DECLINED_TO_RATE, mDeclinedToRate);
		editor.commit();
	}
}
