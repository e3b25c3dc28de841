package com.norvivex.blackscreenoflife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.norvivex.blackscreenoflife.billing.BillingResult;
import com.norvivex.blackscreenoflife.billing.Inventories;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The inventory test swaps only this payload, so any change in the outcome comes from the
     * payload check.
     */
    private static final String PREMIUM_JSON = "{\"productId\":\"premium.2001\",\"developerPayload\":\"AcmeApps\"}";
    private SettingsActivity activity;
    private Preference buyPremium;

    @Before
    public void setUp() throws InterruptedException {
        Host.bindPlayBilling();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        buyPremium = activity.findPreference("prefBuyPremium");
        // Opening the screen queries ownership: Play's stand-in owns nothing.
        Host.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(activity).contains("prefIsPremium"));
        assertFalse(activity.premium);
    }

    /** Clicks buy premium: the purchase flow runs to Play's unpaid answer. */
    private void buy() {
        buyPremium.getOnPreferenceClickListener().onPreferenceClick(buyPremium);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyingRunsToTheUnpaidAnswerAndChangesNothing() {
        Dialog before = ShadowDialog.getLatestDialog();
        buy();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The flow ended: a new async operation may start.
        activity.billingHelper.flagStartAsync("next");
        assertFalse(activity.premium);
        assertFalse(AppUtils.isPremium(activity));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void purchaseResultWithABadSignatureIsRefused() {
        buy();
        activity.billingHelper.requestCode = 2001;
        activity.billingHelper.purchaseListener = new SettingsPurchaseListener(activity, (byte) 0);
        // This signature does not verify, so the purchase is refused and the title stays Buy
        // premium.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", PREMIUM_JSON).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        activity.onActivityResult(2001, Activity.RESULT_OK, data);
        assertFalse(activity.premium);
        assertFalse(AppUtils.isPremium(activity));
        assertEquals("Buy premium", buyPremium.getTitle().toString());
    }

    @Test
    public void inventoryReadAcceptsOnlyTheAcmeAppsPayload() throws Exception {
        // Feeds the listener as a finished query would, with Inventories.owning adding the
        // purchase without any signature check.
        InventoryQueryListener listener = new InventoryQueryListener(new BillingSetupListener(activity));
        // The same purchase with another payload is ignored.
        listener.onQueryInventoryFinished(new BillingResult(0, "ok"), Inventories.owning(PREMIUM_JSON.replace("AcmeApps", "ExampleStudio")));
        assertFalse(activity.premium);

        listener.onQueryInventoryFinished(new BillingResult(0, "ok"), Inventories.owning(PREMIUM_JSON));
        assertTrue(activity.premium);
        assertTrue(AppUtils.isPremium(activity));
        assertEquals(activity.getString(R.string.prefBuyPremiumTitleAfterBuying), buyPremium.getTitle().toString());
    }
}
