/*
 * Checked exception that carries a BillingResult. Every constructor funnels into the
 * (BillingResult, Exception) form, which uses the result's message as the exception message and
 * keeps the result for getResult.
 */
package com.jalvanex.camera.iab;

public class IabException extends Exception {
    BillingResult result;

    public IabException(BillingResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabException(BillingResult r, Exception cause) {
        // r must not be null, because its message is read before the field is set.
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public BillingResult getResult() {
        return result;
    }
}
