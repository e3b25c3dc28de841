/*
 * Receives the owned-items inventory after billing setup and decides premium. The user counts as
 * premium only when the inventory holds a purchase for the premium SKU whose developer payload
 * equals the payload string the purchase flow sends. The result is stored, kept on the main
 * activity, and shown by refreshing the premium button. On failure nothing changes, so the earlier
 * premium value stays.
 */
package com.norvivex.blackscreenoflife;

import com.norvivex.blackscreenoflife.billing.BillingResult;
import com.norvivex.blackscreenoflife.billing.Inventory;
import com.norvivex.blackscreenoflife.billing.Purchase;
import com.norvivex.blackscreenoflife.billing.QueryInventoryFinishedListener;

final class PremiumInventoryListener implements QueryInventoryFinishedListener {
    /**
     * This is the listener which will be triggered when the inventory has been loaded.
     */
    final MainBillingSetupListener outerListener;
    @Override
    public final void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        if (result.isFailure()) {
            new StringBuilder("Problem contacting In-app Billing: ").append(result);
        } else {
            // This SKU string must match the one SettingsBillingSetupListener buys and
            // SettingsPurchaseListener checks.
            Purchase premiumPurchase = inventory.getPurchase("premium.2001");
            // Both conditions are needed: no purchase, or a purchase with any other payload, sets
            // premium to false, and that also overwrites a previously stored true.
            outerListener.mainActivity.premium = (premiumPurchase != null && premiumPurchase.developerPayload.equals("AcmeApps"));
            /*
             * Store the data
             */
            AppUtils.storePremium(outerListener.mainActivity, outerListener.mainActivity.premium);
            /*
             * Update UI
             */
            outerListener.mainActivity.updatePremiumButton();
            new StringBuilder("User has premium: ").append(outerListener.mainActivity.premium);
        }
    }
    /**
     * Constructor of the class.
     * @param outerListener A reference to the setup listener which created this one.
     */
    PremiumInventoryListener(MainBillingSetupListener outerListener) {
        this.outerListener = outerListener;
    }
}
