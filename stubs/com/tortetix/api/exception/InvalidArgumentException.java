// Replacement for the maker's API exceptions (com.tortetix.api.exception.InvalidArgumentException).
package com.tortetix.api.exception;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
