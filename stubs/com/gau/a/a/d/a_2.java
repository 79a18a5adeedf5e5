// Replacement for the maker's HTTP library (com.gau.a.a.d.a_2): one request (URL, listener, form parameters,
// protocol 1 = POST else GET, timeout, answer parser).
package com.gau.a.a.d;

import com.gau.a.a.c_2;
import com.jb.ga0.commerce.util.http.AdvertJsonOperator;

import java.net.URL;
import java.util.HashMap;

public class a_2 {
    public final String url;
    public final c_2 listener;
    public HashMap<String, Object> params = new HashMap<String, Object>();
    public int protocol;
    public int timeout = 10000;
    public int priority;
    public AdvertJsonOperator operator;
    public boolean async = true;
    public boolean keepAlive = true;

    public a_2(String url, c_2 listener) throws Exception {
        new URL(url);
        this.url = url;
        this.listener = listener;
    }

    public void setParamMap(HashMap<String, Object> map) { params = map; }
    public void setProtocol(int p) { protocol = p; }
    public void setTimeoutValue(int ms) { timeout = ms; }
    public void setRequestPriority(int p) { priority = p; }
    public void setOperator(AdvertJsonOperator op) { operator = op; }
    public void setIsAsync(boolean a) { async = a; }
    public void setIsKeepAlive(boolean k) { keepAlive = k; }
}
