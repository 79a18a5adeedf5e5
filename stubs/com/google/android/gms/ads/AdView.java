// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a banner view that shows a plain
// placeholder ad (a solid block with the word "Ad") as soon as it exists; it never loads anything.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(0xFFFFD54F);
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isLoading() {
        return false;
    }

    /** The placeholder belongs to no ad unit. */
    public String getAdUnitId() {
        return null;
    }

    /** Drops the placeholder. */
    public void destroy() {
        removeAllViews();
    }
}
