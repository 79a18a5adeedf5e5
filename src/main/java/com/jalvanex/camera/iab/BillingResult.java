package com.jalvanex.camera.iab;

/**
 * A billing response code with its message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** Response 0 is BILLING_RESPONSE_RESULT_OK. */
    public boolean isSuccess() {
        return response == 0;
    }

    public String getMessage() {
        return message;
    }
}
