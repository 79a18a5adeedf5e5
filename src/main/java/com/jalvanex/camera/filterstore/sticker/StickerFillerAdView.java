/*
 * Shows an AdInfoBean as a horizontal row: a square network icon sized to the given height, with
 * the ad's name filling the rest of the width.
 */
package com.jalvanex.camera.filterstore.sticker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;

/** The ad SDK's own (offline) ad in the sticker popup: icon and name. */
public class StickerFillerAdView extends LinearLayout {
    public StickerFillerAdView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void load(AdInfoBean ad, int height) {
        // Each load replaces the previous row instead of appending to it.
        removeAllViews();
        KPNetworkImageView icon = new KPNetworkImageView(getContext());
        icon.setImageUrl(ad.getIcon());
        addView(icon, new LayoutParams(height, height));
        TextView name = new TextView(getContext());
        name.setText(ad.getName());
        addView(name, new LayoutParams(0, height, 1));
    }
}
