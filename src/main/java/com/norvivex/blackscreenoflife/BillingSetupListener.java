/*
 * Reacts to the end of billing setup in the settings screen. When setup succeeds it starts an
 * inventory query; when setup fails it does nothing further.
 */
package com.norvivex.blackscreenoflife;

import com.norvivex.blackscreenoflife.billing.BillingResult;
import com.norvivex.blackscreenoflife.billing.SetupFinishedListener;

final class BillingSetupListener implements SetupFinishedListener {
    final SettingsActivity settingsActivity;

    BillingSetupListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onSetupFinished(BillingResult result) {
        if (!result.isSuccess())
            // BILLING TROUBLES
            new StringBuilder("Problem setting up In-app Billing: ").append(result);
        else {
            // BILLING WORKS WHOOP WHOOP
            new StringBuilder("Received good response In-app Billing: ").append(result);
            // This listener is passed to the inventory callback so that callback can reach the
            // activity through the parent field and store the premium state there.
            settingsActivity.preferenceBillingHelper.queryInventoryAsync(new InventoryQueryListener(this));
        }
    }
}
