/*
 * Starts the premium purchase once the settings activity's billing helper is set up, performing
 * the helper's launch steps directly. It checks that the helper is live and set up, and marks an
 * async operation as started. It asks the billing service for a buy intent for the premium SKU
 * with the payload string and launches that intent for a result. Every failure path clears the
 * async flag and reports a BillingResult to a new SettingsPurchaseListener. On success, the
 * listener, request code and item type are left on the helper for the result that arrives later.
 */
package com.norvivex.blackscreenoflife;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.norvivex.blackscreenoflife.billing.BillingHelper;
import com.norvivex.blackscreenoflife.billing.BillingResult;
import com.norvivex.blackscreenoflife.billing.PurchaseFinishedListener;
import com.norvivex.blackscreenoflife.billing.SetupFinishedListener;

final class SettingsBillingSetupListener implements SetupFinishedListener {
    /** This is the callback for setting up the billing system. */
    final SettingsActivity settingsActivity;
    @Override
    public final void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            new StringBuilder("Problem setting up In-app Billing: ").append(result);
        } else {
            new StringBuilder("Received good response In-app Billing: ").append(result);
            // The byte argument only selects the package-visible constructor; its value is
            // ignored.
            PurchaseFinishedListener purchaseListener = new SettingsPurchaseListener(settingsActivity, (byte)0);
            // Start the purchase flow for the premium item...
            BillingHelper billingHelper = settingsActivity.billingHelper;
            Activity act = settingsActivity;
            String sku = "premium.2001";
            String itemType = "inapp";
            int requestCode = 2001;
            // flagStartAsync comes after these checks, and every failure exit below calls
            // flagEndAsync before reporting, so the flag is cleared on each failure.
            billingHelper.checkNotDisposed();
            billingHelper.checkSetupDone("launchPurchaseFlow");
            billingHelper.flagStartAsync("launchPurchaseFlow");
            if (itemType.equals("subs") && !billingHelper.subscriptionsSupported) {
                BillingResult iabResult = new BillingResult(-1009, "Subscriptions are not available.");
                billingHelper.flagEndAsync();
                purchaseListener.onPurchaseFinished(iabResult, null);
            } else {
                try {
                    new StringBuilder("Constructing buy intent for ").append(sku).append(", item type: ").append(itemType);
                    String packageName = billingHelper.context.getPackageName();
                    int apiVersion = 3;
                    // getBuyIntent is a remote call; a RemoteException from it is caught below and
                    // reported with its own result.
                    Bundle buyIntentBundle = billingHelper.billingService.getBuyIntent(apiVersion, packageName, sku, itemType, "AcmeApps");
                    int response = BillingHelper.getResponseCodeFromBundle(buyIntentBundle);
                    // Any nonzero response code is treated as failure and reported with that code.
                    if (response != 0) {
                        new StringBuilder("Unable to buy item, Error response: ").append(BillingHelper.getResponseDescription(response));
                        billingHelper.flagEndAsync();
                        BillingResult iabResult = new BillingResult(response, "Unable to buy item");
                        purchaseListener.onPurchaseFinished(iabResult, null);
                    } else {
                        // The buy intent is read from the bundle only once the response code is 0.
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        new StringBuilder("Launching buy intent for ").append(sku).append(". Request code: ").append(requestCode);
                        // Stored on the helper before startIntentSenderForResult, so they are in
                        // place before any result can come back.
                        billingHelper.requestCode = requestCode;
                        billingHelper.purchaseListener = purchaseListener;
                        billingHelper.purchasingItemType = itemType;
                        IntentSender intentSender = pendingIntent.getIntentSender();
                        Intent data = new Intent();
                        // With all flags 0 the intent is sent unchanged, and its result returns to
                        // the activity under request code 2001.
                        Integer flagsMask = 0;
                        Integer flagsValues = 0;
                        Integer extraFlags = 0;
                        act.startIntentSenderForResult(intentSender, requestCode, data, flagsMask, flagsValues, extraFlags);
                    }
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    billingHelper.flagEndAsync();
                    BillingResult iabResult = new BillingResult(-1004, "Failed to send intent.");
                    purchaseListener.onPurchaseFinished(iabResult, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    billingHelper.flagEndAsync();
                    BillingResult iabResult = new BillingResult(-1001, "Remote exception while starting purchase flow");
                    purchaseListener.onPurchaseFinished(iabResult, null);
                }
            }
        }
    }
    /**
     * Constructor of the class.
     * @param settingsActivity A reference to the settings activity.
     */
    private SettingsBillingSetupListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    /**
     * Package-visible entry point; the byte only tells it apart from the private constructor and
     * is ignored.
     */
    SettingsBillingSetupListener(SettingsActivity settingsActivity, byte unused) {
        this(settingsActivity);
    }
}
