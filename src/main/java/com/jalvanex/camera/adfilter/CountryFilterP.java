package com.jalvanex.camera.adfilter;

/**
 * Test-mode switch for the country "P" test set-up.
 */
public class CountryFilterP extends AdAdapter {
    @Override
    public String getDisplayName() {
        return "Country P";
    }
}
