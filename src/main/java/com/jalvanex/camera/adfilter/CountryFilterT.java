package com.jalvanex.camera.adfilter;

/**
 * Test-mode switch for the country "T" test set-up.
 */
public class CountryFilterT extends AdAdapter {
    @Override
    public String getDisplayName() {
        return "Country T";
    }
}
