/*
 * Holds an ad data listener through a WeakReference and forwards each SDK callback to it while it
 * is still reachable. The SDK can keep this wrapper without keeping the real listener alive; once
 * that listener is collected, all six callbacks do nothing. The caller must keep its own strong
 * reference, or the listener may be collected before any callback arrives.
 */
package com.jalvanex.camera.ad;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;

import java.lang.ref.WeakReference;

public final class WeakAdDataListener implements AdSdkManager.ILoadAdvertDataListener {

    private WeakReference<AdSdkManager.ILoadAdvertDataListener> listenerRef;

    public WeakAdDataListener(AdSdkManager.ILoadAdvertDataListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Returns null once the listener has been collected; each callback reads it once into a local,
     * so the null check and the forwarded call use the same object.
     */
    private AdSdkManager.ILoadAdvertDataListener getListener() {
        return listenerRef.get();
    }

    @Override
    public void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean adModuleInfoBean) {
        AdSdkManager.ILoadAdvertDataListener listener = getListener();
        if (listener != null) {
            listener.onAdInfoFinish(isSuccess, adModuleInfoBean);
        }
    }

    @Override
    public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
        AdSdkManager.ILoadAdvertDataListener listener = getListener();
        if (listener != null) {
            listener.onAdImageFinish(adModuleInfoBean);
        }
    }

    @Override
    public void onAdFail(int statusCode) {
        AdSdkManager.ILoadAdvertDataListener listener = getListener();
        if (listener != null) {
            listener.onAdFail(statusCode);
        }
    }

    @Override
    public void onAdShowed(Object adObject) {
        AdSdkManager.ILoadAdvertDataListener listener = getListener();
        if (listener != null) {
            listener.onAdShowed(adObject);
        }
    }

    @Override
    public void onAdClicked(Object adObject) {
        AdSdkManager.ILoadAdvertDataListener listener = getListener();
        if (listener != null) {
            listener.onAdClicked(adObject);
        }
    }

    @Override
    public void onAdClosed(Object adObject) {
        AdSdkManager.ILoadAdvertDataListener listener = getListener();
        if (listener != null) {
            listener.onAdClosed(adObject);
        }

    }
}
