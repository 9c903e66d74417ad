/*
 * Wraps a billing response code and its message. isSuccess is true only for RESULT_OK, so every
 * other code reads as failure, RESULT_ITEM_ALREADY_OWNED included.
 */
package com.lanlerio.googlepay.util;

/**
 * Outcome of a billing request: a Google Play billing response code and its message.
 */
public class PayResult {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final int response;
    private final String message;

    public PayResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESULT_OK;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // There is no getter for the code, so this is the one place it shows, e.g. "PayResult: x
        // (response 7)".
        return "PayResult: " + message + " (response " + response + ")";
    }
}
