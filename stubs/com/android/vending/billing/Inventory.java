// Stand-in for Google Play in-app billing (no store here): the items the user owns.
package com.android.vending.billing;

import java.util.Set;

public class Inventory {

    private final Set<String> owned;

    Inventory(Set<String> owned) {
        this.owned = owned;
    }

    public boolean hasPurchase(String sku) {
        return owned.contains(sku);
    }
}
