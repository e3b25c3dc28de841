package com.norvivex.blackscreenoflife.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.norvivex.blackscreenoflife.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private static final String PREMIUM_JSON = "{\"productId\":\"premium.2001\",\"developerPayload\":\"AcmeApps\"}";
    // The app's key without its tail, which is not in this source.
    private static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApeeGSvB6CChRwWnhlk0lALYnX4c1t93SSDQRJNDMCa5uAGLFya1fFmDmzMq8PPptKCIn6up";
    private PlayBillingStandIn playBilling;
    private BillingHelper helper;
    /**
     * Last result and purchase handed to a callback; each call overwrites them.
     */
    private BillingResult result;
    private Purchase purchase;

    @Before
    public void setUp() {
        playBilling = Host.bindPlayBilling();
        helper = new BillingHelper(Host.app(), KEY);
    }

    private void setUpHelper() {
        helper.startSetup(r -> result = r);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setupAndInventoryKeepOnlyVerifiedPurchases() throws InterruptedException {
        playBilling.addPurchase("premium.2001", PREMIUM_JSON, "c2lnbmF0dXJl");
        setUpHelper();
        assertTrue(result.isSuccess());
        assertTrue(helper.subscriptionsSupported);

        Inventory[] inventory = new Inventory[1];
        helper.queryInventoryAsync((r, i) -> inventory[0] = i);
        // The query answers from another thread through the main looper, hence idleUntil.
        Host.idleUntil(() -> inventory[0] != null);
        // The unverified purchase is left out of the inventory.
        assertNull(inventory[0].getPurchase("premium.2001"));
    }

    @Test
    public void unbindableServiceFailsSetup() {
        // Binding fails, so setup reports failure and later queries throw IllegalStateException.
        shadowOf(Host.app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        setUpHelper();
        assertTrue(result.isFailure());
        assertThrows(IllegalStateException.class, () -> helper.queryInventoryAsync((r, i) -> fail()));
    }

    @Test
    public void oneAsyncOperationAtATime() {
        setUpHelper();
        // While an operation is flagged, starting another throws, and the message names the one in
        // progress.
        helper.flagStartAsync("launchPurchaseFlow");
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> helper.queryInventoryAsync((r, i) -> fail()));
        assertTrue(e.getMessage().contains("launchPurchaseFlow"));
        helper.flagEndAsync();
        helper.dispose();
        // After dispose the helper refuses further use.
        assertThrows(IllegalStateException.class, helper::checkNotDisposed);
    }

    @Test
    public void purchaseResults() {
        setUpHelper();
        helper.requestCode = 2001;
        helper.purchaseListener = (r, p) -> {
            result = r;
            purchase = p;
        };
        // A request code other than the stored 2001 is not handled, and the method returns false.
        assertFalse(helper.handleActivityResult(1, Activity.RESULT_OK, new Intent()));

        // A cancelled result maps to -1005.
        assertTrue(helper.handleActivityResult(2001, Activity.RESULT_CANCELED, new Intent()));
        assertEquals(-1005, result.response);

        // Purchase data with no signature, or with one that does not verify, gives -1003 and no
        // purchase.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", PREMIUM_JSON);
        helper.handleActivityResult(2001, Activity.RESULT_OK, data);
        assertEquals(-1003, result.response);
        helper.handleActivityResult(2001, Activity.RESULT_OK, data.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertEquals(-1003, result.response);
        assertNull(purchase);

        // With no purchase data, the RESPONSE_CODE extra is passed on to the listener unchanged.
        helper.handleActivityResult(2001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
        assertEquals(7, result.response);
    }
}
