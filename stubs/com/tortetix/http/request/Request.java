// Replacement for the maker's HTTP library (com.tortetix.http.request.Request): one HTTP request. A signed
// request carries access_key in its query and the header "Signature" = Signature.sign(method, path, secret,
// query, body).
package com.tortetix.http.request;

import com.tortetix.http.security.Signature;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public static int sGlobalRetryNum = 1;
    public static int sGLOBAL_CONNECT_TIME_OUT_MILLISECOND = 10000;
    public static int sGLOBAL_READ_TIME_OUT_MILLISECOND = 10000;

    public final String method;
    public final String url;
    public final Map<String, String> headers;
    public final String content;
    public final int retryNum;
    public final int connectTime;
    public final int readTime;

    private Request(Builder b, String url, Map<String, String> headers) {
        method = b.mMethod;
        this.url = url;
        this.headers = headers;
        content = b.mContent;
        retryNum = b.mRetryNum;
        connectTime = b.mConnectTime;
        readTime = b.mReadTime;
    }

    public static class Builder {
        private final String mMethod;
        private String mUrl = "";
        private String mPath = "";
        private boolean mSign;
        private String mAccessKey;
        private String mSecretKey;
        private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
        private final Map<String, String> mParams = new LinkedHashMap<String, String>();
        private String mContent = "";
        private int mRetryNum = sGlobalRetryNum;
        private int mConnectTime = sGLOBAL_CONNECT_TIME_OUT_MILLISECOND;
        private int mReadTime = sGLOBAL_READ_TIME_OUT_MILLISECOND;

        public Builder(String method) {
            mMethod = method;
        }

        public Builder url(String url) { mUrl = url; return this; }
        public Builder path(String path) { mPath = path; return this; }
        public Builder addHeader(String k, String v) { mHeaders.put(k, v); return this; }
        public Builder addParams(String k, String v) { mParams.put(k, v); return this; }
        public Builder retrynum(int n) { mRetryNum = n; return this; }
        public Builder connecttime(int ms) { mConnectTime = ms; return this; }
        public Builder readtime(int ms) { mReadTime = ms; return this; }
        public Builder content(String content) { mContent = content; return this; }

        public Builder sign(boolean sign, String accessKey, String secretKey) {
            mSign = sign;
            mAccessKey = accessKey;
            mSecretKey = secretKey;
            return this;
        }

        public Request build() {
            Map<String, String> params = new LinkedHashMap<String, String>(mParams);
            if (mSign) params.put("access_key", mAccessKey);
            StringBuilder query = new StringBuilder();
            try {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (query.length() > 0) query.append('&');
                    query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            Map<String, String> headers = new LinkedHashMap<String, String>(mHeaders);
            if (mSign) {
                headers.put("Signature", Signature.sign(mMethod, mPath, mSecretKey, query.toString(), mContent));
            }
            return new Request(this, mUrl + mPath + (query.length() > 0 ? "?" + query : ""), headers);
        }
    }
}
