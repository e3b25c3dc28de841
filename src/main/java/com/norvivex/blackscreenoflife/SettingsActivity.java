/*
 * Shows the preference screen and tracks whether premium has been bought. onCreate loads the
 * stored premium flag, then starts preferenceBillingHelper, whose setup listener queries
 * inventory, writes the result into premium and calls updatePremiumPreference. A second helper,
 * billingHelper, is created only by setupPurchaseHelper, and it is the one that receives activity
 * results. onDestroy disposes and clears both helpers.
 */
package com.norvivex.blackscreenoflife;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;

import com.norvivex.blackscreenoflife.billing.BillingHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends PreferenceActivity {
    private PreferenceScreen buyPremiumPreference;

    /**
     * Assigned only by setupPurchaseHelper. While it is null, onActivityResult passes nothing on.
     */
    BillingHelper billingHelper;
    /**
     * Created in onCreate for the inventory check, and BillingSetupListener reads it to run the
     * query.
     */
    BillingHelper preferenceBillingHelper;
    boolean premium = false;

    /**
     * Switches title, summary and handler only when premium is true. A false value keeps the
     * SettingsPreferenceClickListener set in onCreate.
     */
    final void updatePremiumPreference() {
        if(premium) {
            buyPremiumPreference.setTitle(getString(R.string.prefBuyPremiumTitleAfterBuying));
            buyPremiumPreference.setSummary(getString(R.string.prefBuyPremiumSummaryAfterBuying));
            // The replacement listener consumes clicks without acting, so the earlier click
            // listener no longer runs.
            buyPremiumPreference.setOnPreferenceClickListener(new BuyPremiumClickListener(this));
        }
    }

    /**
     * Builds the key the same way as onCreate and starts setup on a new billingHelper with
     * SettingsBillingSetupListener.
     */
    static void setupPurchaseHelper(SettingsActivity activity) {
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApeeGSvB6CChRwWnhlk0lALYnX4c1t93SSDQRJNDMCa5uAGLFya1fFmDmzMq8PPptKCIn6up/p6Iwx0A1szRJ8Q23U5wlSIvY7IfGGbDhK35UYisv/hwOVkfexKYCAmt6QyP7fMuM8/CasqbVS5IRa6ZejIOwJtpuA/5S9b9xS2KeW6xS6FxzN4CO0c5ruFVSrRrztSh+OBZtRG2UH7j9ApjwF1Hk5PTIApDTJi+mFU7jiXWBskQBvtHx2PknYvWi5brEa4tTa5396CWS1nQbYu95C6MyekJrVZm0UbmPs2hvj1PO/pLQY1aLlRIEl05h" + activity.getString(R.string.inTheEnd);
        activity.billingHelper = new BillingHelper(activity, base64EncodedPublicKey);
        activity.billingHelper.startSetup(new SettingsBillingSetupListener(activity, (byte) 0));
    }

    static void showThanksDialog(SettingsActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.dialogThanksPremiumMessage)
                .setPositiveButton(R.string.dialogThanksPremiumButton, new ThanksDismissListener(activity));
        builder.create().show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        StringBuilder builder = new StringBuilder("onActivityResult(").append(requestCode).append(",").append(resultCode).append(",").append(data);
        // The result reaches super only when billingHelper exists and reports that it did not
        // handle the request.
        if(billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The key must exist in preferences.xml and name a PreferenceScreen, or the lookup or the
        // cast fails here.
        buyPremiumPreference = (PreferenceScreen) findPreference(getString(R.string.prefBuyPremiumKey));
        buyPremiumPreference.setOnPreferenceClickListener(new SettingsPreferenceClickListener(this));

        // The stored flag shows the bought state at once. The inventory query started below may
        // overwrite it later.
        premium = AppUtils.isPremium(this);
        updatePremiumPreference();

        if(preferenceBillingHelper != null)
            preferenceBillingHelper.dispose();

        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApeeGSvB6CChRwWnhlk0lALYnX4c1t93SSDQRJNDMCa5uAGLFya1fFmDmzMq8PPptKCIn6up/p6Iwx0A1szRJ8Q23U5wlSIvY7IfGGbDhK35UYisv/hwOVkfexKYCAmt6QyP7fMuM8/CasqbVS5IRa6ZejIOwJtpuA/5S9b9xS2KeW6xS6FxzN4CO0c5ruFVSrRrztSh+OBZtRG2UH7j9ApjwF1Hk5PTIApDTJi+mFU7jiXWBskQBvtHx2PknYvWi5brEa4tTa5396CWS1nQbYu95C6MyekJrVZm0UbmPs2hvj1PO/pLQY1aLlRIEl05h" + getString(R.string.inTheEnd);
        preferenceBillingHelper = new BillingHelper(this, base64EncodedPublicKey);
        // The setup result leads to the inventory query, which stores premium and refreshes this
        // preference.
        preferenceBillingHelper.startSetup(new BillingSetupListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null)
            billingHelper.dispose();
        billingHelper = null;

        // Each helper is disposed only if it was created, then set to null.
        if (preferenceBillingHelper != null)
            preferenceBillingHelper.dispose();
        preferenceBillingHelper = null;
    }
}
