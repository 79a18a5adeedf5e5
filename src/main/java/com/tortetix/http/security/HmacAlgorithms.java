package com.tortetix.http.security;

/**
 * toString returns the JCA algorithm name, which HmacUtil passes to both SecretKeySpec and
 * Mac.getInstance.
 */
public enum HmacAlgorithms {

    /**
     * Supported HMAC algorithm: SHA-256.
     */
    HMAC_SHA_256("HmacSHA256");

    /**
     * The Algorithm.
     */
    private final String mAlgorithm;

    /**
     * Constructs a new instance.
     *
     * @param algorithm The algorithm name.
     */
    HmacAlgorithms(final String algorithm) {
        this.mAlgorithm = algorithm;
    }

    @Override
    public String toString() {
        return mAlgorithm;
    }

}
