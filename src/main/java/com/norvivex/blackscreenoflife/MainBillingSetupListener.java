/*
 * Continues the main activity's billing setup. On success it asks the billing helper for the
 * inventory asynchronously and hands the answer to a PremiumInventoryListener, which reaches
 * mainActivity back through this object. On failure nothing further happens.
 */
package com.norvivex.blackscreenoflife;

import com.norvivex.blackscreenoflife.billing.BillingResult;
import com.norvivex.blackscreenoflife.billing.SetupFinishedListener;

final class MainBillingSetupListener implements SetupFinishedListener {
    /** This is the callback for setting up the billing system. */
    final MainActivity mainActivity;
    @Override
    public final void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            new StringBuilder("Problem setting up In-app Billing: ").append(result);
        } else {
            /*
             * Billing is set up. Now, let's get an inventory of stuff we own.
             */
            new StringBuilder("Received good response In-app Billing: ").append(result);
            // Passing this listener lets the inventory callback reach mainActivity through its
            // outerListener field.
            mainActivity.billingHelper.queryInventoryAsync(new PremiumInventoryListener(this));
        }
    }
    /**
     * Constructor of the class.
     * @param mainActivity A reference to the main activity.
     */
    MainBillingSetupListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
