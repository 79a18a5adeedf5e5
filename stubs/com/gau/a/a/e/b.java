// Replacement for the maker's HTTP library (com.gau.a.a.e.b): a parsed answer; type 1 byte[], 3 String, 4 JSONObject.
package com.gau.a.a.e;

public interface b {
    int getResponseType();

    Object getResponse();
}
