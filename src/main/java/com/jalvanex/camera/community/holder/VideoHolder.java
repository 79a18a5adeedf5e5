package com.jalvanex.camera.community.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvanex.camera.community.view.TextureVideoView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

/**
 * The views of one video page, kept so its download progress can reach them.
 */
public class VideoHolder {
    public TextureVideoView videoView;
    public CircularProgressBar progressBar;
    public ImageView imageView;
    public RelativeLayout layout;
}
