/*
 * Callback that receives the query's result together with the verified owned items.
 */
package com.norvivex.blackscreenoflife.billing;

/** Told on the main thread when {@link BillingHelper#queryInventoryAsync} has finished. */
public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
