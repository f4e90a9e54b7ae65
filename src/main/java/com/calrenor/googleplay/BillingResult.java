/*
 * Wraps the integer code of a billing call with a message; the constructor always works
 * BillingHelper's description of the code into that message. Success means the code equals
 * BillingHelper.BILLING_RESPONSE_RESULT_OK.
 */
package com.calrenor.googleplay;

/**
 * Outcome of a BillingHelper call: a Play billing response code (0 is success) or one of
 * BillingHelper's own negative codes, with a message.
 */
public class BillingResult {
    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // A null, empty or whitespace-only message falls back to the code's description alone;
        // otherwise the description is appended in parentheses after it.
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + getMessage();
    }
}
