// Replacement for the maker's HTTP library (com.tortetix.http.call.AsyncCall): sends one Request with
// HttpURLConnection (to the address ServerSetting routes it to), retrying transport failures retryNum times.
package com.tortetix.http.call;

import com.jalvanex.stubs.ServerSetting;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AsyncCall implements Runnable {
    private final Request mRequest;
    private final HttpCallback mCallback;

    public AsyncCall(Request request, HttpCallback callback) {
        mRequest = request;
        mCallback = callback;
    }

    @Override
    public void run() {
        Exception last = null;
        for (int i = 0; i <= mRequest.retryNum; i++) {
            try {
                mCallback.onComplete(execute());
                return;
            } catch (Exception e) {
                last = e;
            }
        }
        mCallback.onError(last);
    }

    private Response execute() throws Exception {
        URL url = new URL(ServerSetting.route(mRequest.url));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod(mRequest.method);
            conn.setConnectTimeout(mRequest.connectTime);
            conn.setReadTimeout(mRequest.readTime);
            for (Map.Entry<String, String> e : mRequest.headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (mRequest.content != null && !"GET".equals(mRequest.method)) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(mRequest.content.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                in.close();
            }
            return new Response.Builder().code(code).message(conn.getResponseMessage()).method(mRequest.method)
                    .contentType(conn.getContentType()).contentLength(body.size()).body(body.toString("UTF-8"))
                    .server(url.getHost()).header(conn.getHeaderFields()).build();
        } finally {
            conn.disconnect();
        }
    }
}
