// Stand-in for MoPub's com.mopub.nativeads.MoPubStaticNativeAdRenderer: inflates the ViewBinder's
// layout and fills its views from a placeholder ad.
package com.mopub.nativeads;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MoPubStaticNativeAdRenderer {
    static final String PLACEHOLDER_IMAGE = "android.resource://com.jalvanex.camera/drawable/ad_default";

    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    /**
     * Writes fixed placeholder text and one bundled image, whereas MoPub's renderAdView also takes
     * the ad and shows that ad's own title, text and images.
     */
    void renderAdView(View view) {
        setText(view, viewBinder.titleId, "Sample ad");
        setText(view, viewBinder.textId, "A plain placeholder ad");
        setText(view, viewBinder.callToActionId, "Install");
        setImage(view, viewBinder.iconImageId);
        setImage(view, viewBinder.mainImageId);
        setImage(view, viewBinder.privacyInformationIconImageId);
    }

    private static void setText(View root, int id, String text) {
        View v = id != 0 ? root.findViewById(id) : null;
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    private static void setImage(View root, int id) {
        View v = id != 0 ? root.findViewById(id) : null;
        if (v instanceof ImageView) {
            ((ImageView) v).setImageURI(Uri.parse(PLACEHOLDER_IMAGE));
        }
    }
}
