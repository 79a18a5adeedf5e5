// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView: shows the ad's cover image.
package com.facebook.ads;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MediaView extends ImageView {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cover image only; the real MediaView also plays video.
     */
    public void setNativeAd(NativeAd nativeAd) {
        NativeAd.Image cover = nativeAd.getAdCoverImage();
        setImageURI(cover != null ? Uri.parse(cover.getUrl()) : null);
    }
}
