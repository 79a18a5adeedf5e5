// Replacement for the maker's HTTP library (com.gau.a.a.a_2): the adapter that sends a request with
// HttpURLConnection (form-encoded POST for protocol 1, GET otherwise) to the address ServerSetting routes it to,
// then hands the answer, parsed by the request's operator, to its listener.
package com.gau.a.a;

import android.content.Context;

import com.jalvanex.stubs.ServerSetting;
import com.jb.ga0.commerce.util.http.AdvertJsonOperator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a_2 {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public a_2(Context context) {
    }

    public void a(final com.gau.a.a.d.a_2 request) {
        Runnable send = new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        };
        if (request.async) sExecutor.execute(send); else send.run();
    }

    private static void send(com.gau.a.a.d.a_2 request) {
        request.listener.onStart(request);
        int code = -1;
        byte[] body;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> e : request.params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            boolean post = request.protocol == 1;
            String url = ServerSetting.route(request.url) + (post || form.length() == 0 ? "" : "?" + form);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(request.timeout);
            conn.setReadTimeout(request.timeout);
            if (!request.keepAlive) conn.setRequestProperty("Connection", "close");
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            code = conn.getResponseCode();
            if (code < 200 || code >= 300) throw new IllegalStateException("status " + code);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            in.close();
            conn.disconnect();
            body = buf.toByteArray();
        } catch (Exception e) {
            request.listener.onException(request, code);
            return;
        }
        AdvertJsonOperator operator = request.operator != null ? request.operator : new AdvertJsonOperator(false, false);
        request.listener.onFinish(request, operator.operate(body));
    }
}
