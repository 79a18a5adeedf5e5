/*
 * Lays out a Facebook NativeAd as one horizontal row: a square icon, a title that takes the
 * remaining width and a small close image. The whole row is then registered with the ad for
 * interaction. The close image is built once in the constructor and re-added on every load. Taps
 * on it go to the listener set through setAdCloseListner.
 */
package com.jalvanex.camera.filterstore.sticker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.jalvanex.camera.R;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;

/** A Facebook native ad in the sticker popup: icon, title and a close control. */
public class StickerAdView extends LinearLayout {
    private final ImageView closeView;
    /**
     * May stay null, and a close tap then does nothing.
     */
    private AdCloseListener closeListener;

    public StickerAdView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.store_ad_close);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onAdClose();
                }
            }
        });
    }

    public void setAdCloseListner(AdCloseListener listener) {
        closeListener = listener;
    }

    public void load(NativeAd ad, int height) {
        // Clears the previous ad's children so repeated loads replace the row instead of stacking
        // a second one.
        removeAllViews();
        KPNetworkImageView icon = new KPNetworkImageView(getContext());
        if (ad.getAdIcon() != null) {
            icon.setImageUrl(ad.getAdIcon().getUrl());
        }
        addView(icon, new LayoutParams(height, height));
        TextView title = new TextView(getContext());
        title.setText(ad.getAdTitle());
        addView(title, new LayoutParams(0, height, 1));
        // The close image is a third of the row height, so a 90 px row gets a 30 px square.
        addView(closeView, new LayoutParams(height / 3, height / 3));
        ad.registerViewForInteraction(this);
    }
}
