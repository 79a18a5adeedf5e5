/*
 * Shows a hint bubble placed under an anchor view. show adds the bubble to the root, records the
 * guide as shown in AppSettings, and after layout moves it below the anchor, kept within the
 * root's width. dismiss and isVisible both judge visibility by whether the bubble has a parent.
 */
package com.jalvanex.camera.camera;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.utils.AppSettings;

/**
 * A one-time hint bubble under the store button. Showing it counts as seen; a tap or Back
 * closes it.
 */
public class FocusGuide {
    private final ViewGroup root;
    private final ImageView anchor;
    private TextView bubble;

    public FocusGuide(View root, ImageView anchor) {
        // A root that is not a ViewGroup throws ClassCastException here.
        this.root = (ViewGroup) root;
        this.anchor = anchor;
    }

    public void show() {
        if (isVisible()) {
            return;
        }
        // Built once and reused, since dismiss only detaches it.
        if (bubble == null) {
            bubble = new TextView(root.getContext());
            bubble.setText(R.string.camera_focus_guide);
            bubble.setTextColor(Color.WHITE);
            bubble.setBackgroundColor(0xCC30C3A6);
            int pad = (int) (8 * root.getResources().getDisplayMetrics().density);
            bubble.setPadding(pad, pad, pad, pad);
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(bubble, lp);
        // Recorded on every show, before the bubble has been placed.
        AppSettings.setGuideShown(true);
        // Posted so it runs after layout, when the bubble's width is known; until then the bubble
        // sits at the root's top left.
        bubble.post(new Runnable() {
            @Override
            public void run() {
                // Skips placing when there is no anchor or the bubble was dismissed before this
                // ran.
                if (anchor == null || bubble.getParent() == null) {
                    return;
                }
                int[] rootPos = new int[2];
                int[] anchorPos = new int[2];
                root.getLocationInWindow(rootPos);
                anchor.getLocationInWindow(anchorPos);
                // The left edge follows the anchor but is clamped inside the root. An anchor at
                // 900, a root 1080 wide and a bubble 300 wide give min(900, 780) = 780.
                bubble.setX(Math.max(0, Math.min(anchorPos[0] - rootPos[0], root.getWidth() - bubble.getWidth())));
                bubble.setY(anchorPos[1] - rootPos[1] + anchor.getHeight());
            }
        });
    }

    /** Returns true when the guide was showing and is now closed. */
    public boolean dismiss() {
        if (isVisible()) {
            root.removeView(bubble);
            return true;
        }
        return false;
    }

    public boolean isVisible() {
        return bubble != null && bubble.getParent() != null;
    }
}
