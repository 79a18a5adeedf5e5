/*
 * Signs requests. It joins the HTTP method, URI, query string and payload with newline separators,
 * computes HMAC-SHA256 of the result under the secret, and encodes the digest with
 * Base64.encodeBase64URLSafeString. Each input and the resulting signature are written to
 * ServicesLog at debug level.
 */
package com.tortetix.http.security;

import com.tortetix.http.ServicesLog;

public class Signature {

    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";

    private static final char DELIMITER = '\n';


    private static String sign(String secretKey, String content) {
        String encodeStr = Base64.encodeBase64URLSafeString(HmacUtil.hmacSha256(secretKey, content));
        ServicesLog.d("signature:" + encodeStr);
        return encodeStr;
    }

    /**
     * Field order and separator decide the signed text. For example, "POST",
     * "/api/v3/verify_codes", "a=1" and "{}" give "POST\n/api/v3/verify_codes\na=1\n{}", with no
     * newline after the payload. A null part is appended as the text "null", so changing any
     * order, separator or null handling changes every signature.
     */
    public static String sign(String method, String uri, String secret, String queryString, String payload) {
        ServicesLog.d("method : " + method);
        ServicesLog.d("queryUri : " + uri);
        ServicesLog.d("queryString : " + queryString);
        ServicesLog.d("payload : " + payload);
        StringBuilder content = new StringBuilder();
        content.append(method).append(DELIMITER)
                .append(uri).append(DELIMITER)
                .append(queryString).append(DELIMITER)
                .append(payload);
        return sign(secret, content.toString());
    }

}
