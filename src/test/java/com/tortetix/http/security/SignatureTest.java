/*
 * Checks Signature.sign against an HMAC-SHA256 computed here with the JDK, and checks that
 * HmacUtil refuses a null key.
 */
package com.tortetix.http.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SignatureTest {
    @Test
    public void signsMethodUriQueryAndPayloadWithHmacSha256() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("key".getBytes("UTF-8"), "HmacSHA256"));
        // The expected value signs method, URI, query and payload joined by newlines and is
        // encoded as URL-safe Base64 without padding; changing the key or the payload must change
        // the signature.
        String expected = java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(mac.doFinal("POST\n/api\na=1\n{}".getBytes("UTF-8")));

        assertEquals(expected, Signature.sign("POST", "/api", "key", "a=1", "{}"));
        assertNotEquals(expected, Signature.sign("POST", "/api", "key2", "a=1", "{}"));
        assertNotEquals(expected, Signature.sign("POST", "/api", "key", "a=1", "{\"x\":1}"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullKeyIsRefused() {
        HmacUtil.hmacSha256((String) null, "data");
    }
}
