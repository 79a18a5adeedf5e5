/*
 * Inserts a VideoView at index 0, behind the thumbnail display layout, and toggles the thumbnail
 * around playback. start hides the thumbnail and plays from the beginning; completion or stop
 * shows it again. After stop, the next start sets the path again before playing.
 * setVideoImageViewListener must come before setup, because setup hands the VideoView whatever
 * listener is stored at that moment.
 */
package com.jalvanex.camera.image;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * Preview page of a dynamic photo: its thumbnail, and the short clip played in place while the
 * page is current.
 */
public class PlayImageView extends PreviewPageView {

    private VideoView videoView;
    private View.OnClickListener tapListener;
    private String videoPath;
    private boolean stopped;

    public PlayImageView(Context context) {
        super(context);
    }

    public void setVideoImageViewListener(View.OnClickListener listener) {
        tapListener = listener;
        setOnClickListener(listener);
    }

    /** Adds this page to the container (on top when current) with the clip of bean. */
    public void setup(ViewGroup container, BitmapBean bean, boolean isCurrent) {
        videoView = new VideoView(getContext());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(videoView, 0, lp);
        videoPath = bean.mPath;
        videoView.setVideoPath(bean.mPath);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                getDisplayView().setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnClickListener(tapListener);
        // The current page is appended last, on top of its siblings; other pages go in at index 0,
        // behind them.
        if (isCurrent) {
            container.addView(this);
        } else {
            container.addView(this, 0);
        }
    }

    public void start() {
        if (videoView != null) {
            getDisplayView().setVisibility(View.INVISIBLE);
            // The stopped flag makes only the first start after a stop reopen the clip from its
            // path.
            if (stopped) {
                videoView.setVideoPath(videoPath);
                stopped = false;
            }
            // Playback always restarts from the beginning, even after a pause.
            videoView.seekTo(0);
            videoView.start();
        }
    }

    public void pause() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
            stopped = true;
            getDisplayView().setVisibility(View.VISIBLE);
        }
    }
}
