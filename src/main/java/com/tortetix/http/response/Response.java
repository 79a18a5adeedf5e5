/*
 * Holds the fixed outcome of one HTTP exchange: status code, message, method, content type and
 * length, body, server, headers and a server flag. Callers fill these in through the nested
 * Builder, whose build() passes itself to the constructor. The constructor copies each builder
 * field once and, when ServicesLog is enabled, logs the builder's values at once, so every
 * Response is logged as it is created. Both the builder and the finished object treat status codes
 * 200 to 299 as success.
 */
package com.tortetix.http.response;

import android.text.TextUtils;

import com.tortetix.http.ServicesLog;

import java.util.List;
import java.util.Map;

public class Response {

    private static final String TAG = "app_http";
    private final int mCode;
    private final String mMessage;
    private final String mMethod;
    private final String mContentType;
    private final int mContentLength;
    private final String mBody;
    private String mServer;
    private Map<String, List<String>> mHeaders;

    /**
     * Copied from the builder and reported by isGomoServer(); it is false when the builder never
     * set it.
     */
    private boolean isGomoServer;

    public Response(Builder builder) {
        mCode = builder.mCode;
        mMessage = builder.mMessage;
        mMethod = builder.mMethod;
        mContentType = builder.mContentType;
        mContentLength = builder.mContentLength;
        mBody = builder.mBody;
        mServer = builder.mServer;
        mHeaders = builder.mHeaders;

        this.isGomoServer = builder.isGomoServer;

        // Logging reads the builder rather than the new fields, and runs only after every field
        // has been assigned.
        if(ServicesLog.isEnable()) {
            logForResponse(builder);
        }
    }


    /**
     * Being static and synchronized, two responses logged from different threads cannot run
     * through this block at the same time. The message line appears only when the message is
     * non-empty, and headers appear only when the map is non-null and non-empty. Any exception
     * here is printed and swallowed, so construction never fails because of logging.
     */
    private static synchronized void logForResponse(Builder builder) {
        try {
            ServicesLog.e(TAG, "========response'log===================");
            ServicesLog.d(TAG, "statusCode : " + builder.mCode);
            ServicesLog.d(TAG, "server : " + builder.mServer);
            ServicesLog.d(TAG, "isGomoServer : " + builder.isGomoServer);
            if (!TextUtils.isEmpty(builder.mMessage)) {
                ServicesLog.d(TAG, "message : " + builder.mMessage);
            }
            ServicesLog.d(TAG, "body : " + builder.mBody);
            Map<String, List<String>> map = builder.mHeaders;
            if (map != null && map.size() > 0) {
                ServicesLog.d(TAG, "head : " + map.toString());
            }
            ServicesLog.e(TAG, "========response'log=================end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the argument, not this object, into a new Response. It carries over code, message,
     * method, content type, length and body. Headers, server and the flag keep builder defaults
     * (null, null, false). The copy is logged again when logging is enabled.
     */
    public Response newResponse(Response response) {
        return new Response.Builder()
                .code(response.getCode())
                .message(response.getMessage())
                .method(response.getMethod())
                .contentType(response.getContentType())
                .contentLength(response.getContentLength())
                .body(response.getBody())
                .build();
    }


    /**
     * Fields start at Java defaults (0, null, false). Each build() creates a new Response from the
     * builder's current values, so a builder can be built more than once.
     */
    public static class Builder {

        private int mCode;
        private String mMessage;
        private String mMethod;
        private String mContentType;
        private int mContentLength;
        private String mBody;
        private Map<String, List<String>> mHeaders;
        private boolean isGomoServer;

        private String mServer;

        public Builder code(int code) {
            this.mCode = code;
            return this;
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        public Builder method(String method) {
            mMethod = method;
            return this;
        }

        public Builder header(Map<String, List<String>> headers) {
            this.mHeaders = headers;
            return this;
        }

        public Builder contentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder contentLength(int contentLength) {
            mContentLength = contentLength;
            return this;
        }

        public Builder body(String body) {
            mBody = body;
            return this;
        }


        public Builder server(String server) {
            mServer = server;
            return this;
        }

        public Builder isGomoServer(boolean is) {
            isGomoServer = is;
            return this;
        }

        public Response build() {
            return new Response(this);
        }

        /**
         * Lets callers check the status before building. For example, 204 gives true, and both 199
         * and 300 give false.
         */
        public boolean isSuccessful() {
            return mCode >= 200 && mCode < 300;
        }

    }


    public int getCode() {
        return mCode;
    }


    public String getServer() {
        return mServer;
    }

    public String getMessage() {
        return mMessage;
    }


    public String getMethod() {
        return mMethod;
    }


    /**
     * Returns the same map that was given to Builder.header, not a copy. It may be null.
     */
    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }


    public String getContentType() {
        return mContentType;
    }


    public int getContentLength() {
        return mContentLength;
    }

    /**
     * The range is half-open, [200, 300), so 300 redirects count as unsuccessful.
     */
    public boolean isSuccessful() {
        return mCode >= 200 && mCode < 300;
    }

    public String getBody() {
        return mBody;
    }

    public boolean isGomoServer() {
        return isGomoServer;
    }

}
