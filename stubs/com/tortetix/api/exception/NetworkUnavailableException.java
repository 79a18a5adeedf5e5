// Replacement for the maker's API exceptions (com.tortetix.api.exception.NetworkUnavailableException).
package com.tortetix.api.exception;

public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException(String message) {
        super(message);
    }
}
