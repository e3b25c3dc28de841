/*
 * Stand-in for Play's billing service (Play is a host app, not rebuilt here). It supports in-app
 * billing and subscriptions, owns nothing unless a test's own call adds a purchase, and answers
 * every buy request unpaid (response 1, user cancelled). Bind it to the intent action
 * com.android.vending.billing.InAppBillingService.BIND through Robolectric.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public final class PlayBillingStandIn extends IInAppBillingService.Stub {
    private final ArrayList<String> skus = new ArrayList<>();
    private final ArrayList<String> purchaseData = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();

    /** For tests only: the stand-in owns this purchase from now on. */
    public void addPurchase(String sku, String purchaseJson, String signature) {
        skus.add(sku);
        purchaseData.add(purchaseJson);
        signatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Ignores package and type: every type counts as supported at version 3.
        return apiVersion == 3 ? 0 : 3;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(skus));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchaseData));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        // Every request gets 1 and no BUY_INTENT, whatever the sku; Play's service returns a buy
        // intent for a purchasable item.
        bundle.putInt("RESPONSE_CODE", 1);
        return bundle;
    }
}
