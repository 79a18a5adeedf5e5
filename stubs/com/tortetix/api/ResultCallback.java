// Replacement for the maker's API (com.tortetix.api.ResultCallback): the result of an asynchronous API call.
package com.tortetix.api;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
