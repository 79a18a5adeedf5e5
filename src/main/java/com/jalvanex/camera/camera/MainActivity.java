/*
 * Hosts the camera fragment and forwards work to it. The fragment is added on a fresh start and
 * captured in onAttachFragment. Keys, button clicks, new intents, menu openings, chosen activity
 * results and theme or colour changes are then passed on when it exists, some also only when it
 * has a view. On each touch down, it uses the sticker bar and sticker canvas handed to it to drop
 * the sticker frame for touches outside both.
 */
package com.jalvanex.camera.camera;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.jalvanex.camera.R;
import com.jalvanex.camera.camera.fragment.CameraFragment;
import com.jalvanex.camera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.jalvanex.camera.camera.photostick.view.StickBarView;
import com.jalvanex.camera.theme.CustomThemeActivity;

/**
 * The launcher screen. It hosts the camera page (CameraFragment), hands it the keys, the
 * clicks of its buttons, new intents and the results of screens it opened through here.
 */
public class MainActivity extends CustomThemeActivity {
    /**
     * Stays null until the fragment attaches, which is why each forward checks it.
     */
    private CameraFragment cameraFragment;
    private StickBarView stickBarView;
    private PhotoStickerCanvasEditEmojiView canvasEditEmojiView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragment itself, and adding it again
        // here would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.camera_main_container, new CameraFragment()).commit();
        }
    }

    /** The fragment reads its host from setActivity, which must come before its onActivityCreated. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Also runs for a restored fragment, so the reference is set both on fresh starts and
        // after recreation.
        if (fragment instanceof CameraFragment) {
            cameraFragment = (CameraFragment) fragment;
            cameraFragment.setActivity(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later getIntent() returns this one rather than the
        // launch intent.
        setIntent(intent);
        // Skipped while the fragment has no view, though setIntent has still kept the intent.
        if (cameraFragment != null && cameraFragment.getView() != null) {
            cameraFragment.handleIntent(intent);
        }
    }

    /** android:onClick of the camera page's buttons. */
    public void onButtonClick(View view) {
        if (cameraFragment != null) {
            cameraFragment.clickedButton(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees each key first, and only keys it does not consume reach the default
        // handling.
        if (cameraFragment != null && cameraFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (cameraFragment != null && cameraFragment.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (cameraFragment != null) {
            // The fragment is notified, but its answer does not change the result.
            cameraFragment.onMenuOpened(featureId, menu);
        }
        return super.onMenuOpened(featureId, menu);
    }

    /** Screens the camera page opened through this activity (capture 1001, store 1006) answer it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (cameraFragment != null && (requestCode == 1001 || requestCode == 1006)) {
            cameraFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A new theme or colours: the camera page re-skins itself. */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (cameraFragment != null && cameraFragment.getView() != null) {
            cameraFragment.onThemeChanged();
        }
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
        if (cameraFragment != null && cameraFragment.getView() != null) {
            cameraFragment.onColorChanged();
        }
    }

    public void setStickBarView(StickBarView view) {
        this.stickBarView = view;
    }

    public void setCanvasEditEmojiView(PhotoStickerCanvasEditEmojiView view) {
        this.canvasEditEmojiView = view;
    }

    /** A touch away from the framed sticker and from the sticker bar drops the sticker's frame. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first finger down is checked, and moves and lifts pass unchanged.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && canvasEditEmojiView != null
                && stickBarView != null) {
            RectF bound = canvasEditEmojiView.getCurrentTouchRectf();
            int[] bar = new int[2];
            stickBarView.getLocationOnScreen(bar);
            // Only the bar's vertical band counts, so any x within its rows is treated as on the
            // bar.
            boolean onBar = stickBarView.isShown() && event.getRawY() >= bar[1]
                    && event.getRawY() <= bar[1] + stickBarView.getHeight();
            int[] canvas = new int[2];
            canvasEditEmojiView.getLocationOnScreen(canvas);
            // The bound is tested in the canvas view's own coordinates, so raw screen points are
            // shifted. A canvas at (0, 200) and a touch at (100, 500) test (100, 300).
            if (bound != null && !onBar
                    && !bound.contains(event.getRawX() - canvas[0], event.getRawY() - canvas[1])) {
                canvasEditEmojiView.clearBound();
            }
        }
        // Always passed on, so the touch still reaches the views under it after the frame is
        // cleared.
        return super.dispatchTouchEvent(event);
    }
}
