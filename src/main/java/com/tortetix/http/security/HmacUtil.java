/*
 * Computes HMAC-SHA256 digests. String inputs become UTF-8 bytes, a Mac is created and keyed for
 * the algorithm name held by HmacAlgorithms, and doFinal produces the digest. Lookup and key
 * failures surface as IllegalArgumentException instead of checked exceptions.
 */
package com.tortetix.http.security;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {

    /**
     * Each call creates and initialises its own Mac, so calls share no state. A null key throws
     * IllegalArgumentException from getInitializedMac.
     */
    public static byte[] hmacSha256(byte[] key, byte[] data) {
        try {
            return getHmacSha256(key).doFinal(data);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Mac getHmacSha256(byte[] secretKey) {
        return getInitializedMac(HmacAlgorithms.HMAC_SHA_256, secretKey);
    }

    public static Mac getInitializedMac(final HmacAlgorithms algorithm, final byte[] key) {
        return getInitializedMac(algorithm.toString(), key);
    }

    /**
     * A null key is rejected up front with its own message. The checked NoSuchAlgorithmException
     * and InvalidKeyException are wrapped so callers need no throws clause.
     */
    public static Mac getInitializedMac(final String algorithm, final byte[] key) {
        if (key == null) {
            throw new IllegalArgumentException("Null key");
        }

        try {
            final SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
            final Mac mac = Mac.getInstance(algorithm);
            mac.init(keySpec);
            return mac;
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        } catch (final InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A null string becomes null bytes, so a null secretKey ends in the "Null key" exception.
     */
    public static byte[] hmacSha256(String secretKey, String data) {
        return hmacSha256(getBytesUtf8(secretKey), getBytesUtf8(data));
    }

    private static byte[] getBytes(final String string, final Charset charset) {
        if (string == null) {
            return null;
        }
        return string.getBytes(charset);
    }


    public static byte[] getBytesUtf8(final String string) {
        return getBytes(string, Charset.forName("UTF-8"));
    }

}
