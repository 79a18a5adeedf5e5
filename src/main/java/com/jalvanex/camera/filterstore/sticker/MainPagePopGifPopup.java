/*
 * Builds a vertical popup holding one sticker of a pack, its download button and, when given, an
 * ad view, then shows it at a screen position. The sticker comes from drawable resources when
 * setLocal gave a Resources, and otherwise from its URL through KPNetworkImageView. So setLocal
 * and setDownloadClickTextAndListener go before showMainPagePopGif.
 */
package com.jalvanex.camera.filterstore.sticker;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;

/** A sticker of a pack shown large over the screen, with the pack's download button and an ad. */
public class MainPagePopGifPopup extends PopupWindow {
    private final Activity activity;
    /**
     * Names or URLs of the pack's stickers; position picks the one shown and must be a valid
     * index.
     */
    private final String[] stickers;
    private final int position;
    private final View adView;
    private final LinearLayout content;
    private final Button downloadButton;
    private Resources localSource;

    public MainPagePopGifPopup(Activity activity, String[] stickers, int position, View adView) {
        super(activity);
        this.activity = activity;
        this.stickers = stickers;
        this.position = position;
        this.adView = adView;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        downloadButton = new Button(activity);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** Stickers of a pack on the device are drawables of its resources. */
    public void setLocal(boolean local, Resources source) {
        // A Resources passed with local false is ignored, which selects the URL path.
        localSource = local ? source : null;
    }

    public void setDownloadClickTextAndListener(CharSequence text, View.OnClickListener listener) {
        downloadButton.setText(text);
        downloadButton.setOnClickListener(listener);
    }

    /** The ad was closed: it leaves the popup. */
    public void setAdCloseClickListener() {
        if (adView != null) {
            // Removing the ad leaves only the sticker and the button in the content.
            content.removeView(adView);
        }
    }

    public void showMainPagePopGif(View anchor, int gravity, int x, int y) {
        // The sticker is a square half the screen width, e.g. 540 pixels on a 1080-pixel-wide
        // display.
        int size = activity.getResources().getDisplayMetrics().widthPixels / 2;
        String sticker = stickers[position];
        if (localSource != null) {
            ImageView image = new ImageView(activity);
            // The name is looked up as a drawable of the given resources under the activity's
            // package name; getIdentifier returns 0 when no such drawable exists.
            image.setImageDrawable(localSource.getDrawable(localSource.getIdentifier(sticker, "drawable", activity.getPackageName())));
            content.addView(image, new LinearLayout.LayoutParams(size, size));
        } else {
            KPNetworkImageView image = new KPNetworkImageView(activity);
            image.setImageUrl(sticker);
            content.addView(image, new LinearLayout.LayoutParams(size, size));
        }
        // The button goes below the sticker and above the ad, in the order they are added.
        content.addView(downloadButton);
        if (adView != null) {
            // A view can have only one parent, so the ad is detached from wherever it was shown
            // before being added here.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            content.addView(adView);
        }
        showAtLocation(anchor, gravity, x, y);
    }
}
