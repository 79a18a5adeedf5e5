// Stand-in for Google Mobile Ads' old "formats" com.google.android.gms.ads.formats.NativeAd: a plain
// placeholder ad (headline, body, call to action, images).
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

/**
 * Gives fixed placeholder assets, unlike the SDK, whose assets come from the served ad; destroy()
 * blanks only the text getters, and getImages ignores it.
 */
public abstract class NativeAd {
    private boolean destroyed;

    public CharSequence getHeadline() {
        return destroyed ? null : "Sample ad";
    }

    public CharSequence getBody() {
        return destroyed ? null : "A plain placeholder ad";
    }

    public CharSequence getCallToAction() {
        return destroyed ? null : "Install";
    }

    public List<Image> getImages() {
        return Collections.<Image>singletonList(new Image(1200, 628));
    }

    public void destroy() {
        destroyed = true;
    }

    /** A solid placeholder image of the given size. */
    public static class Image {
        private final Drawable drawable;

        Image(final int width, final int height) {
            drawable = new ColorDrawable(Color.rgb(0x5c, 0x6b, 0xc0)) {
                @Override
                public int getIntrinsicWidth() {
                    return width;
                }

                @Override
                public int getIntrinsicHeight() {
                    return height;
                }
            };
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
