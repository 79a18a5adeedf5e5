package com.jalvanex.camera.utils;

/**
 * A countdown that ticks every interval on the main thread until it finishes (the platform's
 * CountDownTimer).
 */
public abstract class CountdownTimer extends android.os.CountDownTimer {

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
