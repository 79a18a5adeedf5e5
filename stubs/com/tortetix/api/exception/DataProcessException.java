// Replacement for the maker's API exceptions (com.tortetix.api.exception.DataProcessException).
package com.tortetix.api.exception;

public class DataProcessException extends Exception {
    public DataProcessException(String message, Throwable cause) {
        super(message, cause);
    }
}
