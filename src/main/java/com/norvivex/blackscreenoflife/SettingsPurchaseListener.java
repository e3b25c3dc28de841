/*
 * Finishes a premium purchase started from settings. On success it grants premium only when the
 * purchase is for the premium SKU and carries the expected payload. It then stores the flag,
 * updates the premium preference and shows a thanks dialog. A failure changes nothing.
 */
package com.norvivex.blackscreenoflife;

import com.norvivex.blackscreenoflife.billing.BillingResult;
import com.norvivex.blackscreenoflife.billing.Purchase;
import com.norvivex.blackscreenoflife.billing.PurchaseFinishedListener;

final class SettingsPurchaseListener implements PurchaseFinishedListener {
    /**
     * This is the listener for the purchase.
     */
    final SettingsActivity settingsActivity;
    @Override
    public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
        new StringBuilder("Buy Premium Purchase finished: ").append(result);
        if (result.isFailure()) {
            new StringBuilder("Error purchasing: ").append(result);
        } else {
            new StringBuilder("Purchase successful: ").append(result);
            // Checking both the SKU and the payload means a success result for any other item
            // leaves premium unchanged.
            if (purchase.sku.equals("premium.2001") && purchase.developerPayload.equals("AcmeApps")) {
                settingsActivity.premium = true;
                AppUtils.storePremium(settingsActivity, true);
                settingsActivity.updatePremiumPreference();
                SettingsActivity.showThanksDialog(settingsActivity);
            }
        }
    }

    /**
     * Constructor of the class.
     * @param settingsActivity A reference to the settings activity.
     */
    private SettingsPurchaseListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor.
     */
    SettingsPurchaseListener(SettingsActivity settingsActivity, byte unused) {
        this(settingsActivity);
    }
}
