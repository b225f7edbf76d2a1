/*
 * Stand-in for Play billing's IabResult (the billing helper is not served here): a billing response
 * code, 0 for success, with its message.
 */
package com.meldafen.app.util;

public class IabResult {
    private final int response;
    private final String message;

    /**
     * The message is kept as given; the real one appends the response text.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
