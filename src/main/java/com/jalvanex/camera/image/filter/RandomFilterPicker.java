package com.jalvanex.camera.image.filter;

import java.util.Random;

/**
 * Picks filters at random for the camera's random-filter button.
 */
public class RandomFilterPicker {
    private final Random random = new Random();

    /** A position from 0 to count - 1. */
    public int nextIndex(int count) {
        return random.nextInt(count);
    }
}
