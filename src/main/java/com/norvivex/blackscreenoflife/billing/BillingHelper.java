/*
 * Wraps Play's in-app billing service, version 3, behind a fixed order of calls. startSetup binds
 * and reports through its listener; queryInventoryAsync and handleActivityResult may run only
 * after a successful setup; and dispose ends the helper for good. queryInventoryAsync pages
 * through the owned in-app items on a worker thread and posts the Inventory to the main thread,
 * while handleActivityResult turns a purchase flow's returned intent into a BillingResult and an
 * optional Purchase. Both keep only purchases whose signature verifies against the constructor's
 * key, and flagStartAsync and flagEndAsync allow one asynchronous operation at a time.
 */
package com.norvivex.blackscreenoflife.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing through Play's billing service (API version 3): setup, the owned items and the
 * result of a purchase flow. One asynchronous operation runs at a time, and every purchase must
 * carry a signature that verifies with the app's public key.
 */
public final class BillingHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes count down from -1001; getResponseDescription turns a code into an
     * index of HELPER_DESCRIPTIONS by subtracting it from -1001.
     */
    static final int HELPER_REMOTE_EXCEPTION = -1001;
    static final int HELPER_BAD_RESPONSE = -1002;
    static final int HELPER_VERIFICATION_FAILED = -1003;
    static final int HELPER_USER_CANCELLED = -1005;
    static final int HELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final int API_VERSION = 3;

    /**
     * Indexed directly by Play's response code, 0 to 8.
     */
    private static final String[] RESPONSE_DESCRIPTIONS = {"OK", "User cancelled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};
    private static final String[] HELPER_DESCRIPTIONS = {"Remote exception", "Bad response",
            "Signature verification failed", "Send intent failed", "User cancelled",
            "Unknown purchase response", "Missing token", "Unknown error", "Subscriptions not available"};

    public Context context;
    public IInAppBillingService billingService;
    public boolean subscriptionsSupported;
    /**
     * handleActivityResult claims only results whose request code equals this value.
     */
    public int requestCode;
    public PurchaseFinishedListener purchaseListener;
    public String purchasingItemType;

    private final String base64PublicKey;
    /**
     * Carries the inventory result from the worker thread back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection serviceConnection;
    /**
     * Set only after in-app billing has been confirmed as supported; checkSetupDone checks it.
     */
    private boolean setupDone;
    /**
     * Volatile so that a read on any thread sees the write made by dispose.
     */
    private volatile boolean disposed;
    private boolean asyncInProgress;
    private String asyncOperation = "";

    public BillingHelper(Context context, String base64PublicKey) {
        // Keeps the application context, so the helper holds no activity alive while it is bound.
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    /** Binds to Play's billing service and checks that it supports in-app billing. */
    public void startSetup(final SetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone)
            throw new IllegalStateException("BillingHelper is already set up.");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the listener is never
                // called.
                if (disposed)
                    return;
                billingService = IInAppBillingService.Stub.asInterface(service);
                String packageName = context.getPackageName();
                try {
                    int response = billingService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        // Setup stays not done, so every later operation throws from
                        // checkSetupDone.
                        listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Missing subscription support only clears this flag; setup still succeeds.
                    subscriptionsSupported = billingService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                    setupDone = true;
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while setting up in-app billing."));
                    return;
                }
                listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the intent explicit, which Android requires for binding a
        // service from API level 21.
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Nulled so that dispose does not try to unbind a connection that was never bound.
            serviceConnection = null;
            listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** Reads the owned in-app items off the main thread and reports them on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // Throws IllegalStateException, before any thread starts, while another operation is
        // running.
        flagStartAsync("refresh inventory");
        // Read here, as a dispose on the main thread clears the fields while the thread runs.
        final IInAppBillingService service = billingService;
        final String packageName = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result;
                try {
                    result = readPurchases(service, packageName, inventory);
                } catch (RemoteException e) {
                    result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new BillingResult(HELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // Ended on the worker thread before posting, so the helper is free again by the
                // time the listener runs; both flag methods are synchronized for this.
                flagEndAsync();
                final BillingResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If dispose runs while the query is in flight, the result is dropped
                        // instead of reaching the listener.
                        if (!disposed)
                            listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /** Adds every owned in-app item whose signature verifies, following the continuation token. */
    private BillingResult readPurchases(IInAppBillingService service, String packageName, Inventory inventory) throws RemoteException, JSONException {
        // Null asks for the first page, and each response's token asks for the next; for example,
        // a first page with a token and a second without one make two calls and then give the OK
        // result.
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuationToken);
            int response = getResponseCodeFromBundle(owned);
            // A failing page returns its code at once; purchases added from earlier pages stay in
            // the inventory, but the result is a failure.
            if (response != BILLING_RESPONSE_RESULT_OK)
                return new BillingResult(response, "Error refreshing inventory (querying owned items).");
            ArrayList<String> purchaseData = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The item list itself is never read, but its absence marks the bundle as malformed.
            if (!owned.containsKey(RESPONSE_INAPP_ITEM_LIST) || purchaseData == null || signatures == null)
                return new BillingResult(HELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            for (int i = 0; i < purchaseData.size(); i++) {
                // The data and signature lists are read in pairs by index; a purchase whose
                // signature does not verify is skipped without changing the result.
                if (verifyPurchase(base64PublicKey, purchaseData.get(i), signatures.get(i)))
                    inventory.addPurchase(new Purchase(purchaseData.get(i)));
            }
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
        return new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Handles the result of a purchase flow started with {@link #requestCode}; false for any other
     * request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the disposed and setup checks, so results for other request codes pass
        // through even after dispose.
        if (requestCode != this.requestCode)
            return false;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // Every matching result ends the asynchronous operation, whatever its outcome, so the next
        // operation can start.
        flagEndAsync();
        BillingResult result;
        Purchase purchase = null;
        Bundle extras = data == null ? null : data.getExtras();
        // With no extras the code counts as OK, just as for a bundle without RESPONSE_CODE.
        int response = extras == null ? BILLING_RESPONSE_RESULT_OK : getResponseCodeFromBundle(extras);
        if (data == null) {
            result = new BillingResult(HELPER_BAD_RESPONSE, "Null data in purchase result.");
        } else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // verifyPurchase also refuses missing or empty purchase data or signatures, so those
            // cases end as verification failures.
            if (!verifyPurchase(base64PublicKey, purchaseData, signature)) {
                result = new BillingResult(HELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success.");
                } catch (JSONException e) {
                    result = new BillingResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new BillingResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(HELPER_USER_CANCELLED, "User cancelled.");
        } else {
            result = new BillingResult(HELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        // The listener receives a non-null purchase only together with the success result.
        if (purchaseListener != null)
            purchaseListener.onPurchaseFinished(result, purchase);
        return true;
    }

    /** Unbinds from Play's billing service; the helper cannot be used afterwards. */
    public void dispose() {
        setupDone = false;
        // Unbinds only when bindService succeeded and the helper was not yet disposed, so a second
        // dispose unbinds nothing.
        if (serviceConnection != null && context != null)
            context.unbindService(serviceConnection);
        // From here on, checkNotDisposed throws in every operation that calls it.
        disposed = true;
        context = null;
        serviceConnection = null;
        billingService = null;
        purchaseListener = null;
    }

    public void checkNotDisposed() {
        if (disposed)
            throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
    }

    public void checkSetupDone(String operation) {
        if (!setupDone)
            throw new IllegalStateException("BillingHelper is not set up. Can't perform operation: " + operation);
    }

    public synchronized void flagStartAsync(String operation) {
        // Synchronized because the worker thread ends the operation that the main thread started.
        if (asyncInProgress)
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
        asyncInProgress = true;
    }

    public synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /** The response code in a bundle from Play's billing service; an absent code means OK. */
    public static int getResponseCodeFromBundle(Bundle bundle) {
        // The code may arrive as an Integer or a Long, so any Number is accepted and narrowed with
        // intValue.
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null)
            return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Number)
            return ((Number) code).intValue();
        throw new IllegalArgumentException("Unexpected type for response code: " + code.getClass().getName());
    }

    public static String getResponseDescription(int code) {
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length)
            return code + ":" + RESPONSE_DESCRIPTIONS[code];
        // For example, -1003 gives index 2 and "-1003:Signature verification failed"; -1 gives
        // index -1000, and 42 falls past both arrays, so both end as "Unknown".
        int helperIndex = HELPER_REMOTE_EXCEPTION - code;
        if (helperIndex >= 0 && helperIndex < HELPER_DESCRIPTIONS.length)
            return code + ":" + HELPER_DESCRIPTIONS[helperIndex];
        return code + ":Unknown";
    }

    /**
     * Whether the signature verifies the purchase data (SHA1withRSA) with the RSA public key. A
     * key that does not decode refuses every purchase.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Null or empty inputs fail before any key is built.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
            return false;
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
