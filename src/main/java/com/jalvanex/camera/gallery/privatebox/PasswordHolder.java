/*
 * Stores a password as a Base64 SHA-256 digest in the private_box preferences and checks input
 * against it. setPassword writes or removes the digest, and checkPassword hashes the input and
 * compares the bytes. isPasswordSet only tests that the key exists.
 */
package com.jalvanex.camera.gallery.privatebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * The private box's password, kept as a SHA-256 digest in the box's preferences.
 */
public class PasswordHolder {

    private static final String KEY = "password_digest";

    private final SharedPreferences prefs;

    public PasswordHolder(Context context) {
        prefs = context.getSharedPreferences("private_box", Context.MODE_PRIVATE);
    }

    public boolean isPasswordSet() {
        return prefs.contains(KEY);
    }

    public void setPassword(byte[] password) {
        if (password == null) {
            prefs.edit().remove(KEY).apply();
        } else {
            // The 32-byte digest encodes to 44 characters; the password bytes themselves are not
            // stored.
            prefs.edit().putString(KEY, Base64.encodeToString(digest(password), Base64.NO_WRAP)).apply();
        }
    }

    public boolean checkPassword(byte[] password) {
        String stored = prefs.getString(KEY, null);
        // A missing digest or null input gives false.
        return stored != null && password != null
                && Arrays.equals(Base64.decode(stored, Base64.NO_WRAP), digest(password));
    }

    private static byte[] digest(byte[] password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(password);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
