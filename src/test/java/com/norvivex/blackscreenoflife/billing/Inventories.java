/*
 * Builds an Inventory that holds one purchase parsed from JSON, with no signature check, so tests
 * can hand a listener an owned purchase; malformed JSON throws JSONException.
 */
package com.norvivex.blackscreenoflife.billing;

import org.json.JSONException;

/** For tests of the app's inventory reads: an inventory that owns one purchase, as if it verified. */
public final class Inventories {
    private Inventories() {
    }

    public static Inventory owning(String purchaseJson) throws JSONException {
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase(purchaseJson));
        return inventory;
    }
}
