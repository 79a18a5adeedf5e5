/*
 * Builds a video preview page from two image views layered in the page: a full-size thumbnail
 * added first so it sits underneath, and a centred play icon drawn above it. Callers fill the
 * thumbnail through getVideoImageView and attach separate click handlers to the icon and the
 * thumbnail.
 */
package com.jalvanex.camera.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvanex.camera.R;

/**
 * Preview page of a video: its thumbnail and a play button that hands the video to a player.
 */
public class VideoImageView extends PreviewPageView {

    private final ImageView videoImageView;
    private final ImageView playView;

    public VideoImageView(Context context) {
        super(context);
        videoImageView = new ImageView(context);
        addView(videoImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the thumbnail so it is drawn on top; hiding it with setPlayViewGone leaves
        // the thumbnail's own click handler working.
        playView = new ImageView(context);
        playView.setImageResource(R.drawable.gallery_video_play);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(playView, lp);
    }

    public ImageView getVideoImageView() {
        return videoImageView;
    }

    public void setPlayVideoListener(View.OnClickListener listener) {
        playView.setOnClickListener(listener);
    }

    public void setVideoImageViewListener(View.OnClickListener listener) {
        videoImageView.setOnClickListener(listener);
    }

    public void setPlayViewGone() {
        playView.setVisibility(View.GONE);
    }
}
