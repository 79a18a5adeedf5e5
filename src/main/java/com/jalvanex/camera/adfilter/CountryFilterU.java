package com.jalvanex.camera.adfilter;

/**
 * Test-mode switch for the country "U" test set-up.
 */
public class CountryFilterU extends AdAdapter {
    @Override
    public String getDisplayName() {
        return "Country U";
    }
}
