/*
 * Parses one purchase's JSON, keeping its productId as the sku along with its developer payload.
 */
package com.norvivex.blackscreenoflife.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** An owned item, read from the purchase JSON of Play's billing service. */
public final class Purchase {
    public final String sku;
    public final String developerPayload;

    Purchase(String purchaseJson) throws JSONException {
        JSONObject json = new JSONObject(purchaseJson);
        // getString throws JSONException when productId is absent, while optString gives an empty
        // string for a missing payload.
        sku = json.getString("productId");
        developerPayload = json.optString("developerPayload");
    }
}
