/*
 * Pairs a billing response code with a message that already carries the code's description; any
 * nonzero code, positive or negative, counts as a failure.
 */
package com.norvivex.blackscreenoflife.billing;

/**
 * The outcome of a billing operation: a response code of Play's billing service (0 is OK) or one
 * of the helper's own negative codes, with a message.
 */
public final class BillingResult {
    final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // For example, code -1005 with "User cancelled." gives "User cancelled. (response:
        // -1005:User cancelled)".
        this.message = message + " (response: " + BillingHelper.getResponseDescription(response) + ")";
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
