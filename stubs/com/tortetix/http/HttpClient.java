// Replacement for the maker's HTTP library (com.tortetix.http.HttpClient): runs calls on a thread pool.
package com.tortetix.http;

import com.tortetix.http.call.AsyncCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
    private static final HttpClient sInstance = new HttpClient();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static HttpClient getInstance() {
        return sInstance;
    }

    public void sendAsyncCall(AsyncCall call) {
        mExecutor.execute(call);
    }
}
