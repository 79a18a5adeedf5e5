// Replacement for the maker's HTTP library (com.tortetix.http.Http): entry to the request builders.
package com.tortetix.http;

import com.tortetix.http.request.Request;

public class Http {
    public static Request.Builder post() {
        return new Request.Builder("POST");
    }
}
