// Replacement for the maker's API exceptions (com.tortetix.api.exception.RequestFailedException): a refused or
// failed request, handed to ResultCallback.onError.
package com.tortetix.api.exception;

public class RequestFailedException extends RuntimeException {
    public RequestFailedException(String format, String... args) {
        super(String.format(format, (Object[]) args));
    }

    public RequestFailedException(String message, Exception cause) {
        super(message, cause);
    }
}
