package de.dravaria.moduls.store.billingVersion3.util;

/**
 * Outcome of a billing operation: the billing response code (IabHelper.BILLING_RESPONSE_*, or one
 * of the helper's own negative codes) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isFailure() {
        return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
