package com.jalvanex.camera.ad.wrapper;

/**
 * A loaded ad of any network, as a list row holds it.
 */
public interface AdItem {
    /** The network's own ad object. */
    Object getAdObject();
}
