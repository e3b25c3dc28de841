package com.norvivex.blackscreenoflife;

import com.norvivex.blackscreenoflife.billing.BillingResult;
import com.norvivex.blackscreenoflife.billing.Inventory;
import com.norvivex.blackscreenoflife.billing.QueryInventoryFinishedListener;
import com.norvivex.blackscreenoflife.billing.Purchase;

/**
 * Sets the settings premium state from the inventory. A failed query changes nothing, so the
 * stored flag and UI keep their previous values.
 */
final class InventoryQueryListener implements QueryInventoryFinishedListener {
    final BillingSetupListener parent;

    InventoryQueryListener(BillingSetupListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        // Query failed
        if (result.isFailure())
            // BILLING PROBLEMS
            new StringBuilder("Problem contacting In-app Billing: ").append(result);
        else {
            // Query successful (inventory has the result)
            Purchase premiumPurchase = inventory.getPurchase("premium.2001");
            // Premium needs a "premium.2001" purchase whose developer payload equals "AcmeApps",
            // the payload that the purchase flow sends. A missing purchase or any other payload
            // gives false, and that false is stored too.
            parent.settingsActivity.premium = premiumPurchase != null && premiumPurchase.developerPayload.equals("AcmeApps");
            AppUtils.storePremium(parent.settingsActivity, parent.settingsActivity.premium);
            parent.settingsActivity.updatePremiumPreference();
            new StringBuilder("User has premium: ").append(parent.settingsActivity.premium);
        }
    }
}
