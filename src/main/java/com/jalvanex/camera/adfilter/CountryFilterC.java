package com.jalvanex.camera.adfilter;

/**
 * Test-mode switch for the country "C" test set-up.
 */
public class CountryFilterC extends AdAdapter {
    @Override
    public String getDisplayName() {
        return "Country C";
    }
}
