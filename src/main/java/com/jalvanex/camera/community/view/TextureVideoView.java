/*
 * Plays a file through a MediaPlayer that draws into a Surface built from this view's
 * SurfaceTexture. While no surface exists, start() only records the wish, and
 * onSurfaceTextureAvailable replays it. Each release nulls the player, so the next start with a
 * surface and a path creates and prepares a new one.
 */
package com.jalvanex.camera.community.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video file on a TextureView, looping, once its surface is ready.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private String path;
    private MediaPlayer player;
    private Surface surface;
    private boolean startWanted;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        this.path = path;
        // Playback of the old file stops, and the new one plays only after another start().
        release();
    }

    public String getVideoPath() {
        return path;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void start() {
        startWanted = true;
        if (surface == null || path == null) {
            return;
        }
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setSurface(surface);
                player.setLooping(true);
                player.setDataSource(path);
                // Blocks until the file is ready. A failure here falls to the catch, which frees
                // the half-built player so that a later start() retries from scratch.
                player.prepare();
            }
            player.start();
        } catch (Exception e) {
            release();
        }
    }

    public void stop() {
        startWanted = false;
        release();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (startWanted) {
            start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Frees the player before the surface it draws into; returning true lets the view release
        // the SurfaceTexture itself.
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
