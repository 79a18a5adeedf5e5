/*
 * Runs the device camera for the fragment that owns it. Lifecycle calls open and close the camera,
 * touches and motion sensors trigger focus, and the top-bar setters change flash, HDR, zoom,
 * manual parameters and effect flags kept in fields. A shot runs from takePicture through an
 * optional countdown to capture, and onPicture then decodes, rotates, crops and decorates the
 * picture. It also feeds collages, saves to MediaStore and hands the result to the flow that
 * launched the camera. Video runs through startRecording and stopRecording, which unlock and
 * relock the camera around a MediaRecorder writing into a MediaStore file.
 */
package com.jalvanex.camera.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.location.Location;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.camera.fragment.CameraFragment;
import com.jalvanex.camera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.jalvanex.camera.camera.size.PreviewSize;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.image.beauty.BeautyProcessor;
import com.jalvanex.camera.image.edit.FilterAdapter;
import com.jalvanex.camera.image.edit.TileShiftBarView;
import com.jalvanex.camera.image.filter.FilterLoader;
import com.jalvanex.camera.pip.activity.pip.view.PipProcessView;
import com.jalvanex.camera.pip.model.scene.info.PipItem;
import com.jalvanex.camera.utils.AppSettings;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The camera engine behind CameraFragment. It drives the device camera (android.hardware.Camera)
 * on the preview surface, keeps the capture mode (0 video, 1 photo, 2 motion) and the settings of
 * the top bars, and takes and saves pictures and videos to CameraSettings.getDataPath() with a
 * MediaStore row.
 */
public class CameraController {
    /**
     * Internal flash names, index-aligned with CAMERA_FLASH_MODES, so indexOf on this array
     * selects the camera value in the other one. The order off, on, auto, torch is also the order
     * switchFlashMode cycles through.
     */
    private static final String[] FLASH_MODES = {"flash_off", "flash_on", "flash_auto", "flash_torch"};
    private static final String[] CAMERA_FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_TORCH};
    /**
     * Largest number of pictures in one long-press burst; startLongCapture loads burstLeft with it
     * and onPicture counts it down.
     */
    private static final int BURST_MAX = 20;

    private final CameraFragment fragment;
    private final Activity activity;
    private final GLSurfaceView preview;
    private final FocusOverlay focusOverlay;
    private final CollageManager collageManager = new CollageManager();
    /**
     * Main-looper handler for the self-timer runnable and the record ticker; release removes
     * everything posted to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScaleGestureDetector scaleDetector;

    /**
     * The open camera, or null while closed; most setters and getters do nothing or return a
     * default when it is null.
     */
    private Camera camera;
    /**
     * Index chosen by findCamera, or -1 when no camera of the wanted facing exists and
     * Camera.open() picked the default one.
     */
    private int cameraId = -1;
    private boolean facingFront;
    /**
     * 0 video, 1 photo, 2 motion; the constructor may restore it from saved state.
     */
    private int captureMode;
    /**
     * Long side over short side of the camera's preview size, set in openCamera.
     */
    private double previewRatio;
    /**
     * One of FLASH_MODES; openCamera resets it to off when the newly opened camera cannot do it.
     */
    private String flashMode = "flash_off";
    private boolean beautyOn;
    private boolean vignetteOn;
    /** 0 off, 1 radial, 2 linear. */
    private int tiltShift;
    /**
     * Relative position of the sharp band; resetTiltShift puts it back at 0.5.
     */
    private float tiltShiftCenter = 0.5f;
    /**
     * Position in the filter list after its leading entries (see getFilterInfo); -1 means no
     * filter.
     */
    private int filterIndex = -1;
    /**
     * Zoom as a fraction 0 to 1 of the camera's maximum, kept while the camera is closed so
     * openCamera can apply it again.
     */
    private float zoomPercent;
    /**
     * Snapped by setOrientation to 0, 90, 180 or 270.
     */
    private int orientation;
    private int displayRotation;
    /**
     * Together with hidden this decides when the camera may be open: openCamera is reached only
     * while resumed and not hidden.
     */
    private boolean resumed;
    private boolean hidden;
    private PipItem pipItem;
    private PhotoStickerCanvasEditEmojiView stickerView;
    /**
     * Latest preview buffer and its size from the preview callback, read by frameToBitmap when the
     * picture callback gives no usable JPEG.
     */
    private byte[] lastFrame;
    private Camera.Size frameSize;
    /**
     * Self-timer runnable waiting on handler; while set, takePicture ignores further presses.
     */
    private Runnable pendingCapture;
    /**
     * True from camera.takePicture until its callback; it blocks overlapping captures, long
     * captures and the refocus after movement.
     */
    private boolean capturing;
    /**
     * Pictures still allowed in the running long-press burst; 0 when no burst is running.
     */
    private int burstLeft;
    private boolean motionActive;
    /**
     * Non-null exactly while recording; the code reads recording state from it.
     */
    private MediaRecorder recorder;
    /**
     * MediaStore row and open descriptor the recorder writes into; closeVideo clears both.
     */
    private Uri videoUri;
    private ParcelFileDescriptor videoFd;
    private boolean recordingPaused;
    /**
     * Previous accelerometer reading, compared with each new one in onAccelChanged.
     */
    private float[] lastAccel;
    private boolean moved;
    /**
     * Start of the current unpaused stretch; recordedBefore sums earlier stretches, so paused time
     * is left out of the length.
     */
    private long recordStartTime;
    private long recordedBefore;
    /**
     * Shows the recorded time once a second; it stops rescheduling itself once recorder is null,
     * and stopRecording also removes it.
     */
    private final Runnable recordTicker = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                fragment.updateRecordTime(getRecordedMillis());
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public CameraController(CameraFragment fragment, Bundle savedState, GLSurfaceView preview,
                            FocusOverlay focusOverlay, int cameraSource) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.preview = preview;
        this.focusOverlay = focusOverlay;
        this.captureMode = cameraSource;
        // Saved state wins over the requested source, so a recreated fragment comes back with the
        // same facing and mode.
        if (savedState != null) {
            facingFront = savedState.getBoolean("camera_facing_front", false);
            captureMode = savedState.getInt("camera_capture_mode", cameraSource);
        }
        // Each pinch step adds the scale factor minus 1 to the zoom fraction. For example, a
        // factor of 1.05 at 0.30 gives 0.35, clamped to 0..1, after which the zoom bar and UI
        // message 3 follow.
        scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoomPercent(zoomPercent + (detector.getScaleFactor() - 1f));
                fragment.updateZoomBar(zoomPercent);
                fragment.getUiHandler().sendEmptyMessage(3);
                return true;
            }
        });
        // Every touch on the preview goes to onPreviewTouch for pinch zoom and tap focus.
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onPreviewTouch(event);
            }
        });
    }

    // ---- lifecycle ----

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
        // The camera stays closed while the fragment is hidden; onVisible opens it later.
        if (!hidden) {
            openCamera();
        }
    }

    public void onPause() {
        resumed = false;
        // Cancels the self-timer before closing, so no delayed capture stays queued for a closed
        // camera.
        cancelPendingCapture();
        closeCamera();
    }

    public void onStop() {
    }

    public void onHidden() {
        hidden = true;
        // Keeps resumed as it is, so onVisible can reopen the camera.
        closeCamera();
    }

    public void onVisible() {
        hidden = false;
        if (resumed) {
            openCamera();
        }
    }

    public void onConfigChanged() {
        if (camera != null) {
            // Applies the preview orientation again to the open camera.
            camera.setDisplayOrientation(getDisplayOrientation());
        }
    }

    public void release() {
        cancelPendingCapture();
        closeCamera();
        // Drops every runnable posted to handler, including the record ticker and the self-timer.
        handler.removeCallbacksAndMessages(null);
    }

    public void saveState(Bundle outState) {
        // These keys must match the ones the constructor reads.
        outState.putBoolean("camera_facing_front", facingFront);
        outState.putInt("camera_capture_mode", captureMode);
    }

    /** Stops what a capture holds on to: a pending timer and a running burst. */
    public void releaseCapture() {
        cancelPendingCapture();
        burstLeft = 0;
    }

    // ---- sensors and orientation ----

    /** A jolt or a turn of the device, then steadiness: the camera refocuses at the centre. */
    public void onAccelChanged(SensorEvent event) {
        float[] values = event.values;
        if (lastAccel != null) {
            // Sums the absolute change over the three axes. For example, (0, 9.8, 0) to (1, 9,
            // 0.5) gives 1 + 0.8 + 0.5 = 2.3, which is above 1.5, so the device counts as moved.
            float delta = Math.abs(values[0] - lastAccel[0]) + Math.abs(values[1] - lastAccel[1])
                    + Math.abs(values[2] - lastAccel[2]);
            if (delta > 1.5f) {
                moved = true;
            } else if (moved && delta < 0.3f) {
                moved = false;
                if (!capturing && recorder == null) {
                    setCameraKeyPressed(true);
                }
            }
        }
        // Copied because the sensor framework may reuse the values array for later events.
        lastAccel = values.clone();
    }

    public void onGyroChanged(SensorEvent event) {
        // A rotation rate summing above 1 over the axes also marks movement; the accelerometer
        // then decides when the device has settled.
        if (Math.abs(event.values[0]) + Math.abs(event.values[1]) + Math.abs(event.values[2]) > 1f) {
            moved = true;
        }
    }

    /** Device orientation in degrees (0, 90, 180, 270): pictures are turned upright by it. */
    public void setOrientation(int orientation) {
        // Rounds to the nearest quarter turn and wraps. For example, 300 gives round(3.33) = 3, so
        // 270; 350 gives 4, so 360 and then 0; -80 gives -90, which floorMod turns into 270.
        this.orientation = Math.floorMod(Math.round(orientation / 90f) * 90, 360);
    }

    public void setDisplayRotation(int degree) {
        this.displayRotation = degree;
    }

    // ---- camera device ----

    private void openCamera() {
        // An open camera is left as it is, so repeated resume and visible calls do not open it
        // twice.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws when the camera is unavailable; that case and a null result both
            // end in the error dialog.
            cameraId = findCamera(facingFront);
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            fragment.showCameraErrorDialog();
            return;
        }
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = params.getPreviewSize();
        // For example, 1920x1080 gives 1.777; a zero height is skipped so the ratio keeps its
        // previous value.
        if (size != null && size.height > 0) {
            previewRatio = Math.max(size.width, size.height) / (double) Math.min(size.width, size.height);
        }
        // A mode picked on one camera may not exist on the other, so it falls back to off.
        if (!isFlashSupported(params, flashMode)) {
            flashMode = "flash_off";
        }
        applyFlash(params);
        // Only cameras listing an "hdr" scene get the stored HDR choice applied.
        if (isHdrSupported(params)) {
            params.setSceneMode(CameraSettings.isHdrOn() ? "hdr" : Camera.Parameters.SCENE_MODE_AUTO);
        }
        camera.setParameters(params);
        camera.setDisplayOrientation(getDisplayOrientation());
        // Keeps each preview frame for the frameToBitmap fallback.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                lastFrame = data;
                frameSize = cam.getParameters().getPreviewSize();
            }
        });
        try {
            camera.setPreviewDisplay(preview.getHolder());
        } catch (IOException e) {
            fragment.showCameraErrorDialog();
        }
        camera.startPreview();
        // Applies again a zoom carried over from before the camera closed.
        if (zoomPercent > 0) {
            setZoomPercent(zoomPercent);
        }
        fragment.requestPreviewLayout();
        fragment.updatePreviewMask();
        fragment.refreshFlashState();
        fragment.updateHdrIcon(false);
        fragment.hideCover();
    }

    private void closeCamera() {
        // Recording uses the unlocked camera, so it is stopped and the camera relocked before the
        // release.
        stopRecording();
        if (camera != null) {
            // The preview callback is cleared before stopping, so no frame reaches a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Cleared so a shot cut short by closing does not block later captures.
        capturing = false;
    }

    private static int findCamera(boolean front) {
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first camera with the wanted facing, or -1 when there is none.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return -1;
    }

    private int getDisplayOrientation() {
        if (cameraId < 0) {
            // 90 is used when no camera index is known.
            return 90;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera's preview is mirrored, so its sensor angle is negated, e.g. 270
            // becomes 90. A back camera uses its sensor angle directly.
            return (360 - info.orientation % 360) % 360;
        }
        return info.orientation;
    }

    /** The rotation that turns the sensor image upright for the current device orientation. */
    private int getPictureRotation() {
        int sensor = 90;
        if (cameraId >= 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            sensor = info.orientation;
        }
        // For example, a back sensor at 90 with the device at 90 gives 180, and a front sensor at
        // 270 with the device at 90 gives (270 - 90 + 360) % 360 = 180.
        return facingFront ? (sensor - orientation + 360) % 360 : (sensor + orientation) % 360;
    }

    private void restart() {
        closeCamera();
        // Reopens only while resumed and visible; otherwise the next onResume or onVisible opens
        // the newly chosen camera.
        if (resumed && !hidden) {
            openCamera();
        }
    }

    public void switchCamera() {
        // With one camera there is nothing to switch; only the cover the UI put up is removed.
        if (Camera.getNumberOfCameras() < 2) {
            fragment.hideCover();
            return;
        }
        facingFront = !facingFront;
        restart();
    }

    public void setFacingBack() {
        if (facingFront) {
            facingFront = false;
            restart();
        }
    }

    public void setFacingFront() {
        if (!facingFront) {
            facingFront = true;
            restart();
        }
    }

    /** Height / width of the preview, e.g. 1.333 for 4:3; 0 before the camera is open. */
    public double getRatio() {
        return previewRatio;
    }

    /** The size of the preview as shown, or null before it is laid out. */
    public PreviewSize getPreviewSize() {
        // Width and height are 0 until the view is laid out.
        if (preview.getWidth() <= 0 || preview.getHeight() <= 0) {
            return null;
        }
        return new PreviewSize(preview.getWidth(), preview.getHeight());
    }

    /** The picture ratio changed: the preview masks follow it. */
    public void refreshPreview() {
        fragment.updatePreviewMask();
    }

    public void refreshTheme() {
        focusOverlay.setColor(fragment.getEmphasisColor());
    }

    // ---- touch: focus and pinch zoom ----

    private boolean onPreviewTouch(MotionEvent event) {
        // Touches over the filter-close area or the zoom bar are left to those views.
        if (fragment.isMovingOnFilterClose(event) || fragment.isZoomBarTouched()) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        // A finger lift that ends a pinch is not taken as a tap to focus.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !scaleDetector.isInProgress()) {
            focusAt(event.getX(), event.getY());
        }
        return true;
    }

    private void focusAt(float x, float y) {
        if (camera == null) {
            return;
        }
        focusOverlay.showFocus(x, y);
        // The overlay is shown first and gets the result from the callback; if autoFocus throws,
        // it is told the focus failed.
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    focusOverlay.setFocusResult(success);
                }
            });
        } catch (RuntimeException e) {
            focusOverlay.setFocusResult(false);
        }
    }

    /** The focus key: half-press focuses. */
    public void setCameraKeyPressed(boolean pressed) {
        // A release (pressed false) does nothing.
        if (pressed && preview.getWidth() > 0) {
            focusAt(preview.getWidth() / 2f, preview.getHeight() / 2f);
        }
    }

    // ---- zoom ----

    public void setZoomPercent(float percent) {
        // Clamped to 0..1, then converted to a zoom index, e.g. 0.35 with a maximum of 60 gives
        // 21. The fraction is kept even without a camera, for openCamera.
        zoomPercent = Math.max(0f, Math.min(1f, percent));
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params.isZoomSupported()) {
                params.setZoom(Math.round(zoomPercent * params.getMaxZoom()));
                camera.setParameters(params);
            }
        }
    }

    public void zoomIn() {
        zoomBy(0.1f);
    }

    public void zoomOut() {
        zoomBy(-0.1f);
    }

    /**
     * Each zoom button moves a tenth of the range; setZoomPercent clamps at the ends.
     */
    private void zoomBy(float step) {
        setZoomPercent(zoomPercent + step);
        fragment.updateZoomBar(zoomPercent);
        fragment.getUiHandler().sendEmptyMessage(3);
    }

    // ---- flash, light, HDR, mirror ----

    /** True where the camera has no flash (a front camera): the screen lights the face instead. */
    public boolean hasLight() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        // True only for a front camera whose flash list is missing or lacks "on".
        return facingFront && (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_ON));
    }

    public String getFlashMode() {
        return flashMode;
    }

    /** Steps to the next flash mode the camera supports: off, on, auto, torch. */
    public void switchFlashMode() {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // Tries the modes after the current one in order, wrapping around. For example, from on
        // with only off and auto supported, the next mode is auto. An unknown current mode (index
        // -1) starts at off.
        int index = indexOf(FLASH_MODES, flashMode);
        for (int i = 1; i <= FLASH_MODES.length; i++) {
            String next = FLASH_MODES[(index + i) % FLASH_MODES.length];
            if (isFlashSupported(params, next)) {
                flashMode = next;
                break;
            }
        }
        // When no mode in the cycle is supported the flash stays as it was.
        applyFlash(params);
        camera.setParameters(params);
        fragment.onFlashModeChanged(flashMode, true);
    }

    private static boolean isFlashSupported(Camera.Parameters params, String mode) {
        List<String> modes = params.getSupportedFlashModes();
        int index = indexOf(FLASH_MODES, mode);
        // Off counts as supported even when the camera lists no flash modes.
        return "flash_off".equals(mode) || (modes != null && index >= 0 && modes.contains(CAMERA_FLASH_MODES[index]));
    }

    private void applyFlash(Camera.Parameters params) {
        int index = indexOf(FLASH_MODES, flashMode);
        List<String> modes = params.getSupportedFlashModes();
        // A mode the camera does not list leaves the parameters unchanged.
        if (modes != null && index >= 0 && modes.contains(CAMERA_FLASH_MODES[index])) {
            params.setFlashMode(CAMERA_FLASH_MODES[index]);
        }
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isHdrSupported() {
        return camera != null && isHdrSupported(camera.getParameters());
    }

    private static boolean isHdrSupported(Camera.Parameters params) {
        List<String> scenes = params.getSupportedSceneModes();
        return scenes != null && scenes.contains("hdr");
    }

    public boolean isHdrEnabled() {
        return CameraSettings.isHdrOn();
    }

    /** While HDR is on the other effects are blocked, and HDR itself can always be turned off. */
    public boolean isHdrBlocked() {
        return isHdrEnabled();
    }

    public void setHdr(boolean on) {
        // Stored even without a camera or HDR support; openCamera applies it the next time.
        CameraSettings.setHdrOn(on);
        if (camera != null && isHdrSupported()) {
            Camera.Parameters params = camera.getParameters();
            params.setSceneMode(on ? "hdr" : Camera.Parameters.SCENE_MODE_AUTO);
            camera.setParameters(params);
        }
    }

    /** Front-camera pictures saved as the preview shows them (mirrored). */
    public boolean isMirrorOn() {
        return CameraSettings.isMirrorFront();
    }

    public void setMirror(boolean on) {
        CameraSettings.setMirrorFront(on);
    }

    // ---- effects ----

    public void setFilterIndex(int index) {
        this.filterIndex = index;
    }

    /** Filter changes take effect at once, so there is never one in progress to cancel. */
    public void cancelFilterChange() {
    }

    public boolean isFilterApplied() {
        return filterIndex >= 0;
    }

    public void enableBeauty() {
        beautyOn = true;
        captureMode = 1;
        fragment.updateBeautyIcon();
        fragment.hideCover();
    }

    /** Also the way back to photo mode from video and motion (the photo tab calls it). */
    public void disableBeauty() {
        beautyOn = false;
        stopRecording();
        captureMode = 1;
        fragment.updateBeautyIcon();
        fragment.updatePipListVisibility();
        fragment.hideCover();
    }

    public boolean isBeautyOn() {
        return beautyOn;
    }

    public void toggleVignette() {
        vignetteOn = !vignetteOn;
        fragment.updateVignetteIcon(true);
    }

    public boolean isVignetteOn() {
        return vignetteOn;
    }

    /** Off, radial, linear, off. The first time it is turned on the tip explains it. */
    public void toggleTiltShift() {
        // Cycles 0, 1, 2, 0; the tip is shown only when turning it on and only while
        // TiltShiftHelper still has it visible.
        tiltShift = (tiltShift + 1) % 3;
        fragment.updateTiltShiftIcon(true);
        if (tiltShift != 0 && TiltShiftHelper.isTipVisible()) {
            fragment.showTiltShiftTip();
        }
    }

    /** Puts the sharp band back in the middle. */
    public void resetTiltShift() {
        tiltShiftCenter = 0.5f;
    }

    public boolean isRadialTiltShiftOn() {
        return tiltShift == 1;
    }

    public boolean isLinearTiltShiftOn() {
        return tiltShift == 2;
    }

    public void setStickerView(PhotoStickerCanvasEditEmojiView view) {
        this.stickerView = view;
    }

    public void setPipItem(PipItem item) {
        this.pipItem = item;
    }

    // ---- modes ----

    public int getCaptureMode() {
        return captureMode;
    }

    public boolean isVideoMode() {
        return captureMode == 0;
    }

    public void switchToVideo() {
        captureMode = 0;
        fragment.updatePipListVisibility();
        // Reopens the camera for recording.
        restart();
        fragment.hideCover();
    }

    /** Motion mode shoots a pip scene: its list is shown and filled. */
    public void switchToMotion() {
        stopRecording();
        captureMode = 2;
        fragment.updatePipListVisibility();
        fragment.loadPipItems();
        fragment.hideCover();
    }

    public boolean isMotionActive() {
        return motionActive;
    }

    public void openSettings() {
        fragment.openSettings();
    }

    public CollageManager getCollageManager() {
        return collageManager;
    }

    public void selectCollage(int id) {
        // The manager keeps the chosen layout; the fragment redraws the collage cells.
        collageManager.select(id);
        fragment.updateCollage();
    }

    // ---- manual parameters ----

    public List<String> getSupportedWhiteBalance() {
        return camera != null ? camera.getParameters().getSupportedWhiteBalance() : null;
    }

    public String getWhiteBalance() {
        return camera != null ? camera.getParameters().getWhiteBalance() : null;
    }

    public void setWhiteBalance(String value) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setWhiteBalance(value);
            camera.setParameters(params);
        }
    }

    /** The ISO values the camera lists ("iso-values"), e.g. auto, ISO100, ISO200. */
    public List<String> getSupportedIso() {
        // "iso-values" and "iso" are read as raw parameter keys; the result is null when the
        // camera is closed or the key is missing or empty.
        String values = camera != null ? camera.getParameters().get("iso-values") : null;
        if (TextUtils.isEmpty(values)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (String value : values.split(",")) {
            list.add(value.trim());
        }
        return list;
    }

    public String getIso() {
        return camera != null ? camera.getParameters().get("iso") : null;
    }

    /** Takes a label as the scale shows it ("400" or "auto") and sets the camera's own form. */
    public void setIso(String label) {
        List<String> supported = getSupportedIso();
        if (camera == null || supported == null) {
            return;
        }
        for (String value : supported) {
            // Matches the value itself or its "ISO" form, e.g. "400" matches "ISO400"; a label
            // with no match leaves ISO unchanged.
            if (value.equals(label) || value.equals("ISO" + label)) {
                Camera.Parameters params = camera.getParameters();
                params.set("iso", value);
                camera.setParameters(params);
                return;
            }
        }
    }

    /** Exposure compensation steps from the camera's minimum to its maximum. */
    public List<String> getSupportedExposure() {
        if (camera == null) {
            return null;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> list = new ArrayList<String>();
        // For example, a minimum of -3 and a maximum of 3 gives seven entries, "-3" to "3".
        for (int i = params.getMinExposureCompensation(); i <= params.getMaxExposureCompensation(); i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    public int getExposure() {
        return camera != null ? camera.getParameters().getExposureCompensation() : 0;
    }

    public void setExposure(String value) {
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setExposureCompensation(Integer.parseInt(value));
                camera.setParameters(params);
            } catch (NumberFormatException e) {
                // not a step of this camera
            }
        }
    }

    // ---- taking pictures ----

    /**
     * Takes a picture (photo and motion modes, after the self-timer unless immediately) or
     * starts and stops recording (video mode).
     */
    public void takePicture(boolean immediately) {
        // In video mode the shutter starts or stops recording, and the timer does not apply.
        if (captureMode == 0) {
            toggleVideoRecording();
            return;
        }
        // Ignored while a shot is in flight or a timer is counting.
        if (camera == null || capturing || pendingCapture != null) {
            return;
        }
        // A timer value that is not a number becomes 0, so the picture is taken at once.
        int delay = immediately ? 0 : parseSeconds(CameraSettings.getTimerValue());
        if (delay > 0) {
            startCountdown(delay);
        } else {
            capture();
        }
    }

    private void startCountdown(int seconds) {
        // UI message 2 carries the seconds in arg1 for the countdown display.
        Message msg = fragment.getUiHandler().obtainMessage(2);
        msg.arg1 = seconds;
        msg.sendToTarget();
        pendingCapture = new Runnable() {
            @Override
            public void run() {
                // Cleared before capture, so takePicture accepts new presses once the shot is
                // done.
                pendingCapture = null;
                capture();
            }
        };
        handler.postDelayed(pendingCapture, seconds * 1000L);
    }

    private static int parseSeconds(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean hasPendingCapture() {
        return pendingCapture != null;
    }

    public void cancelPendingCapture() {
        if (pendingCapture != null) {
            // Also drops the queued countdown message and resets the shown count to 0.
            handler.removeCallbacks(pendingCapture);
            pendingCapture = null;
            fragment.getUiHandler().removeMessages(2);
            fragment.updateCountdown(0);
        }
    }

    /** A long press shoots pictures one after another while the shutter is held. */
    public boolean startLongCapture() {
        // Refused in video mode, while collaging or during another shot; false lets the caller
        // treat the press differently.
        if (captureMode == 0 || camera == null || capturing || collageManager.isCollageMode()) {
            return false;
        }
        // Loaded before the first shot; onPicture counts down and stops the burst when the shutter
        // is released.
        burstLeft = BURST_MAX;
        capture();
        return true;
    }

    private void capture() {
        if (camera == null) {
            return;
        }
        capturing = true;
        // True only while a motion-mode shot is in flight.
        motionActive = captureMode == 2;
        // Fixed at the press, so turning the device while the picture comes in does not change it.
        final int rotation = getPictureRotation();
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                capturing = false;
                motionActive = false;
                if (camera != null) {
                    // takePicture stops the preview, so it is started again before the picture is
                    // processed.
                    camera.startPreview();
                }
                onPicture(data, rotation);
            }
        });
    }

    private void onPicture(byte[] data, int rotation) {
        // An empty or undecodable JPEG falls back to the last preview frame.
        Bitmap picture = data != null && data.length > 0 ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
        if (picture == null) {
            picture = frameToBitmap();
        }
        if (picture == null) {
            // UI message 10 shows the failure text, and any burst ends.
            Message msg = fragment.getUiHandler().obtainMessage(10, activity.getString(R.string.camera_capture_failed));
            msg.sendToTarget();
            burstLeft = 0;
            return;
        }
        picture = finishPicture(picture, rotation);
        if (collageManager.isCollageMode()) {
            // addPiece returns null until every cell is filled; then the whole collage is saved
            // instead of the single piece.
            Bitmap whole = collageManager.addPiece(picture);
            fragment.updateCollage();
            if (whole == null) {
                // Before the last cell nothing is saved, and the next cell is scheduled.
                scheduleNextCollageShot();
                return;
            }
            picture = whole;
        }
        Uri uri = save(picture);
        // A null uri means save already reported the failure, so the gallery icon and delivery are
        // skipped.
        if (uri != null) {
            fragment.updateGalleryIcon(picture, 0);
            deliver(uri, picture);
        }
        // A burst goes on while the count stays above 0 after the decrement and the shutter is
        // held. With 20, pictures 1 to 19 each trigger another, and picture 20 brings the count to
        // 0 and stops. A single shot has 0 and stops at once.
        if (burstLeft > 0 && --burstLeft > 0 && fragment.isShutterPressed()) {
            capture();
        } else {
            burstLeft = 0;
        }
    }

    /** The next collage cell: shot after the collage delay (if any), on the other camera if asked. */
    private void scheduleNextCollageShot() {
        if (AppSettings.isCollageSwitchOn()) {
            switchCamera();
        }
        int delay = AppSettings.getCollageDelay();
        // With no delay nothing is scheduled, and the next cell waits for the shutter.
        if (delay > 0) {
            startCountdown(delay);
        }
    }

    /** The last preview frame (NV21) as a picture, when the camera gave no JPEG. */
    private Bitmap frameToBitmap() {
        if (lastFrame == null || frameSize == null) {
            return null;
        }
        int width = frameSize.width;
        int height = frameSize.height;
        // NV21 needs width*height luma bytes plus half as many chroma bytes, e.g. 460800 for
        // 640x480; a shorter buffer is rejected.
        if (lastFrame.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Each chroma row serves two luma rows and holds V then U for each pair of pixels; x &
            // ~1 rounds x down to that pair.
            int uvRow = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (lastFrame[y * width + x] & 0xFF) - 16);
                int v = (lastFrame[uvRow + (x & ~1)] & 0xFF) - 128;
                int u = (lastFrame[uvRow + (x & ~1) + 1] & 0xFF) - 128;
                // Limited-range BT.601 YUV-to-RGB coefficients; each channel is clamped to 0..255.
                int r = clamp((int) (1.164f * luma + 1.596f * v));
                int g = clamp((int) (1.164f * luma - 0.813f * v - 0.391f * u));
                int b = clamp((int) (1.164f * luma + 2.018f * u));
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /** Upright, mirrored if asked, cropped to the chosen ratio, with the effects, vignette, the pip scene (motion) and stickers. */
    private Bitmap finishPicture(Bitmap picture, int rotation) {
        Matrix matrix = new Matrix();
        // Rotates upright, then mirrors horizontally for a front picture when the mirror setting
        // is on.
        matrix.postRotate(rotation);
        if (facingFront && isMirrorOn()) {
            matrix.postScale(-1, 1);
        }
        Bitmap result = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
        // Target width over height: the collage cell ratio, 1 for square, 0.75 for 3:4, and 0
        // keeps the full frame.
        float ratio = collageManager.isCollageMode() ? collageManager.getCollageRatio(orientation)
                : CameraSettings.isSquarePicture() ? 1f : CameraSettings.isRectPicture() ? 0.75f : 0f;
        if (ratio > 0) {
            int width = result.getWidth();
            int height = result.getHeight();
            // Crops around the centre. For example, 4000x3000 at 0.75 is too wide, so w = 2250
            // starting at x = 875. 3000x4000 at 1 is too tall, so h = 3000 starting at y = 500.
            if (width / (float) height > ratio) {
                int w = Math.round(height * ratio);
                result = Bitmap.createBitmap(result, (width - w) / 2, 0, w, height);
            } else {
                int h = Math.round(width / ratio);
                result = Bitmap.createBitmap(result, 0, (height - h) / 2, width, h);
            }
        }
        // Copied to a mutable ARGB_8888 bitmap so the Canvas below can draw into it.
        result = applyEffects(result).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        if (vignetteOn) {
            Paint paint = new Paint();
            // Clear up to 55% of a radius of three quarters of the longer side, then darkening
            // towards 0xB0 black at the edge.
            float radius = Math.max(result.getWidth(), result.getHeight()) * 0.75f;
            paint.setShader(new RadialGradient(result.getWidth() / 2f, result.getHeight() / 2f, radius,
                    new int[] {Color.TRANSPARENT, Color.TRANSPARENT, 0xB0000000}, new float[] {0f, 0.55f, 1f},
                    Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
        }
        if (captureMode == 2 && pipItem != null) {
            result = PipProcessView.drawScene(result, pipItem);
            // The canvas follows the bitmap drawScene returns, so stickers land on the scene.
            canvas = new Canvas(result);
        }
        // Stickers are drawn only in photo mode, when the view is shown and holds some. clearBound
        // is called before drawing.
        if (captureMode == 1 && stickerView != null && stickerView.getVisibility() == View.VISIBLE
                && stickerView.getWidth() > 0 && !stickerView.getBeans().isEmpty()) {
            stickerView.clearBound();
            canvas.save();
            // Scales view coordinates up to the picture, e.g. a 1080-wide view over a 3000-wide
            // picture scales by about 2.78.
            canvas.scale(result.getWidth() / (float) stickerView.getWidth(),
                    result.getHeight() / (float) stickerView.getHeight());
            stickerView.draw(canvas);
            canvas.restore();
        }
        return result;
    }

    /** The chosen filter, beauty (as the editor's default smoothing) and tilt-shift, as the preview shows them. */
    private Bitmap applyEffects(Bitmap picture) {
        if (filterIndex >= 0) {
            // The filter is built for this picture only and released right after it is applied.
            GPUImageFilter filter = FilterLoader.createFilter(activity, getFilterInfo(filterIndex));
            picture = filter.apply(picture);
            FilterLoader.releaseFilter(filter);
        }
        if (beautyOn) {
            // Beauty smoothing at strength 10.
            picture = BeautyProcessor.process(picture, 10);
        }
        if (tiltShift != 0) {
            TileShiftBarView.TiltShiftFilter filter = new TileShiftBarView.TiltShiftFilter();
            filter.radial = tiltShift == 1;
            picture = filter.apply(picture);
        }
        return picture;
    }

    /** The filter of setFilterIndex: the list's entries after "Original" (and the store entry of the old layout). */
    private FilterInfo getFilterInfo(int index) {
        // Skips the leading list entries: index 0 is position 1 in the new layout and 2 in the
        // old. A position past the end gives null.
        int position = index + (AppSettings.isNewFilterLayout() ? 1 : 2);
        FilterAdapter adapter = fragment.getFilterAdapter();
        if (adapter != null) {
            return position < adapter.getCount() ? adapter.getFilterInfo(position) : null;
        }
        // Without an adapter the loader's full list is used, with the same offset.
        List<FilterInfo> filters = FilterLoader.getFilterList(activity);
        return position < filters.size() ? filters.get(position) : null;
    }

    private Uri save(Bitmap picture) {
        // Milliseconds in the name keep burst pictures from sharing a name.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // Orientation 0, since the pixels are already turned upright.
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        Location location = fragment.getLocation();
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }
        // The row is created first, and the JPEG bytes are then written through its uri.
        Uri uri = insertMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, name);
        try {
            OutputStream out = activity.getContentResolver().openOutputStream(uri);
            try {
                picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            // On a write failure the row is deleted, message 10 shows the failure and null is
            // returned.
            if (uri != null) {
                activity.getContentResolver().delete(uri, null, null);
            }
            fragment.getUiHandler().obtainMessage(10, activity.getString(R.string.camera_capture_failed)).sendToTarget();
            return null;
        }
        return uri;
    }

    /**
     * A new MediaStore row for a file in the save folder (CameraSettings.getDataPath()); its
     * content is then written through the returned Uri.
     */
    private Uri insertMedia(Uri collection, ContentValues values, String name) {
        File dir = new File(CameraSettings.getDataPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later the row gets a path under DCIM named after the save folder's
            // last part; older versions create the folder and store the absolute file path.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + dir.getName());
        } else {
            dir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
        }
        return activity.getContentResolver().insert(collection, values);
    }

    /** For a launch by another app or flow, the picture goes where that launch asked. */
    private void deliver(Uri uri, Bitmap picture) {
        Intent intent = activity.getIntent();
        if (fragment.isImageCaptureIntent() || fragment.isMotionCaptureIntent()) {
            // With EXTRA_OUTPUT the picture is also written there, and if that fails the
            // MediaStore uri is returned instead.
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Intent result = new Intent();
            if (output != null) {
                try {
                    OutputStream out = activity.getContentResolver().openOutputStream(output);
                    try {
                        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    } finally {
                        out.close();
                    }
                    result.setData(output);
                } catch (IOException | RuntimeException e) {
                    result.setData(uri);
                }
            } else {
                result.setData(uri);
                // Without an output the caller gets the uri plus a thumbnail an eighth of the size
                // plus 1, e.g. 4000x3000 gives 501x376.
                result.putExtra("data", Bitmap.createScaledBitmap(picture, picture.getWidth() / 8 + 1,
                        picture.getHeight() / 8 + 1, true));
            }
            // The launching activity gets RESULT_OK and the camera finishes.
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        } else if (fragment.isCaptureAndEdit()) {
            // Other flows open the editor on the saved picture, for editing, sharing or
            // publishing.
            ImageEditActivity.startImageEditActivity(activity, uri, 0, Intent.ACTION_EDIT, 1001, false);
        } else if (fragment.isCaptureAndShare() || fragment.isMotionCaptureAndShare()) {
            ImageEditActivity.startImageEditActivityAndShare(activity, uri, 0, false);
        } else if (fragment.isCaptureToEditAndPublish() || fragment.isMotionCaptureToEditAndPublish()) {
            ImageEditActivity.startImageEditActivityAndPublish(activity, uri, 0, false,
                    fragment.getTopicId(), fragment.getFunctionId());
        }
    }

    // ---- video ----

    public boolean isRecordingActive() {
        return recorder != null;
    }

    /** Starts recording, or stops and saves the recording under way. */
    public void toggleVideoRecording() {
        if (recorder != null) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    public void toggleVideoPause() {
        if (recorder == null) {
            return;
        }
        // Resuming starts a new stretch; pausing adds the finished stretch. For example, 5 s
        // recorded, a 10 s pause, then 3 s more gives 8 s.
        if (recordingPaused) {
            recorder.resume();
            recordStartTime = System.currentTimeMillis();
            recordingPaused = false;
        } else {
            recorder.pause();
            recordedBefore += System.currentTimeMillis() - recordStartTime;
            recordingPaused = true;
        }
        fragment.updatePauseIcon(recordingPaused);
    }

    private long getRecordedMillis() {
        return recordingPaused ? recordedBefore : recordedBefore + System.currentTimeMillis() - recordStartTime;
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        // The camera must be unlocked before MediaRecorder.setCamera. On any failure the recorder
        // is released, the camera relocked, the row deleted and -1 reported.
        camera.unlock();
        recorder = new MediaRecorder();
        try {
            videoUri = insertMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, name);
            videoFd = activity.getContentResolver().openFileDescriptor(videoUri, "w");
            recorder.setCamera(camera);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Uses the same rotation as pictures so the video plays upright.
            recorder.setOrientationHint(getPictureRotation());
            recorder.setOutputFile(videoFd.getFileDescriptor());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            camera.lock();
            closeVideo(false);
            fragment.onRecordStateChanged(-1, e.getMessage());
            return;
        }
        // Timing starts only after the recorder has started; the ticker then shows it every
        // second.
        recordedBefore = 0;
        recordingPaused = false;
        recordStartTime = System.currentTimeMillis();
        fragment.onRecordingStateChanged(true);
        fragment.refreshFlashState();
        handler.post(recordTicker);
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        // stop throws when nothing usable was recorded; the file then counts as not saved.
        handler.removeCallbacks(recordTicker);
        boolean saved = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            saved = false;
        }
        // Read before the recorder is cleared; paused time is excluded.
        long duration = getRecordedMillis();
        recorder.release();
        recorder = null;
        if (camera != null) {
            camera.lock();
        }
        fragment.onRecordingStateChanged(false);
        fragment.refreshFlashState();
        // Kept because closeVideo clears videoUri.
        Uri uri = videoUri;
        saved = closeVideo(saved);
        if (saved) {
            ContentValues values = new ContentValues();
            // A saved video gets its duration, UI message 5 and, for a video capture launch, is
            // returned to the caller.
            values.put(MediaStore.Video.Media.DURATION, duration);
            activity.getContentResolver().update(uri, values, null, null);
            fragment.getUiHandler().sendEmptyMessage(5);
            if (fragment.isVideoCaptureIntent()) {
                activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
                activity.finish();
            }
        }
        // 0 reports a saved video, -1 a failed one.
        fragment.onRecordStateChanged(saved ? 0 : -1, null);
    }

    /** Closes the video file; a recording that failed loses its MediaStore row. */
    private boolean closeVideo(boolean keep) {
        if (videoFd != null) {
            try {
                videoFd.close();
            } catch (IOException e) {
                // A descriptor that fails to close also discards the recording.
                keep = false;
            }
            videoFd = null;
        }
        if (!keep && videoUri != null) {
            activity.getContentResolver().delete(videoUri, null, null);
        }
        videoUri = null;
        return keep;
    }
}
