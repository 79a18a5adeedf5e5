package com.jalvanex.camera.adfilter;

/**
 * Test-mode switch for the country "I" test set-up.
 */
public class CountryFilterI extends AdAdapter {
    @Override
    public String getDisplayName() {
        return "Country I";
    }
}
