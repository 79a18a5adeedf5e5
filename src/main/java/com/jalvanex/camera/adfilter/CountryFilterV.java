package com.jalvanex.camera.adfilter;

/**
 * Test-mode switch for the country "V" test set-up.
 */
public class CountryFilterV extends AdAdapter {
    @Override
    public String getDisplayName() {
        return "Country V";
    }
}
