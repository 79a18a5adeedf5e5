// Replacement for the maker's HTTP library (com.tortetix.http.HttpCallback): the outcome of one call.
package com.tortetix.http;

import com.tortetix.http.response.Response;

public interface HttpCallback {
    void onComplete(Response response);

    void onError(Exception e);
}
