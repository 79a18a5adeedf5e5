// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd: loadAd() fills a plain
// placeholder ad (title, body, icon, cover, call to action); registered views report impressions
// and clicks to the AdListener.
package com.facebook.ads;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    /** Placeholder art: an image packaged with the app, so nothing is fetched. */
    static final String PLACEHOLDER_IMAGE = "android.resource://com.jalvanex.camera/drawable/ad_default";

    private final String placementId;
    private AdListener adListener;
    private boolean loaded;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** An empty placement id is refused: nothing loads and the listener hears an error. */
    public void loadAd() {
        if (placementId == null || placementId.isEmpty()) {
            if (adListener != null) {
                adListener.onError(this, new AdError("No fill"));
            }
            return;
        }
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getId() {
        return placementId;
    }

    public String getAdTitle() {
        return loaded ? "Sample ad" : null;
    }

    public String getAdBody() {
        return loaded ? "A plain placeholder ad" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(PLACEHOLDER_IMAGE, 96, 96) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(PLACEHOLDER_IMAGE, 1200, 628) : null;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    /** The ad counts as seen once bound to a view; a tap on any listed view is a click. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registeredView = view;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View v : clickableViews) {
            v.setOnClickListener(click);
        }
        if (adListener != null) {
            adListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        registeredView = null;
    }

    public void destroy() {
        unregisterView();
        loaded = false;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null) {
            imageView.setImageURI(Uri.parse(image.getUrl()));
        }
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
