package com.jalvanex.camera.ad.wrapper;

/**
 * One loaded ad with its shown state. An ad older than an hour has expired.
 */
public class AdWrapper<T> implements AdItem {
    static final long EXPIRE_MS = 60L * 60 * 1000;

    private final T ad;
    private final long loadTime = System.currentTimeMillis();
    private boolean shown;

    public AdWrapper(T ad) {
        this.ad = ad;
    }

    public T getAd() {
        return ad;
    }

    @Override
    public Object getAdObject() {
        return ad;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - loadTime > EXPIRE_MS;
    }
}
