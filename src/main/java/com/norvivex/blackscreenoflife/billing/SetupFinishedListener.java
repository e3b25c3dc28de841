/*
 * Callback for the single outcome of binding to billing and checking its support.
 */
package com.norvivex.blackscreenoflife.billing;

/** Told when {@link BillingHelper#startSetup} has finished, successfully or not. */
public interface SetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
