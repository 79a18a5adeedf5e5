// Replacement for the maker's API exceptions (com.tortetix.api.exception.NullArgumentException).
package com.tortetix.api.exception;

public class NullArgumentException extends Exception {
    public NullArgumentException(String message) {
        super(message);
    }
}
