// Replacement for the maker's HTTP library (com.gau.a.a.c_2): the listener of one request.
package com.gau.a.a;

import com.gau.a.a.d.a_2;
import com.gau.a.a.e.b;

public interface c_2 {
    void onStart(a_2 request);

    void onFinish(a_2 request, b result);

    /** ecp: an HTTP status code, or -1 when the request failed before any answer. */
    void onException(a_2 request, int ecp);
}
