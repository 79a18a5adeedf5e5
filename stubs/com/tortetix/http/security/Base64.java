// Replacement for the maker's HTTP library (com.tortetix.http.security.Base64): URL-safe Base64 without padding.
package com.tortetix.http.security;

public class Base64 {
    public static String encodeBase64URLSafeString(byte[] data) {
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
