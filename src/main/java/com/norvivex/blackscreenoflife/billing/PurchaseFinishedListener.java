/*
 * Callback that handleActivityResult calls once for each purchase result it claims.
 */
package com.norvivex.blackscreenoflife.billing;

/** Told when a purchase flow has finished; the purchase is null unless the result is a success. */
public interface PurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
