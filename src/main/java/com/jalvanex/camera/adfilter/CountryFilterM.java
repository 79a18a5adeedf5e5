package com.jalvanex.camera.adfilter;

/**
 * Test-mode switch for the country "M" test set-up.
 */
public class CountryFilterM extends AdAdapter {
    @Override
    public String getDisplayName() {
        return "Country M";
    }
}
