package com.jalvanex.camera.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.SettingActivity;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.camera.MainActivity;
import com.jalvanex.camera.extra.util.LocalStickerRegistry;
import com.jalvanex.camera.filterstore.sticker.StickerDetailActivity;
import com.jalvanex.camera.image.TestMedia;
import com.jalvanex.camera.image.emoji.util.StickerManager;
import com.jalvanex.camera.store.activity.StoreActivity;
import com.jalvanex.camera.store.activity.StoreActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFragmentTest {
    private MainActivity activity;
    private CameraFragment fragment;
    private SensorManager sensors;

    /** Starts the camera screen and lets the host camera deliver one preview frame (NV21) of one colour. */
    private void start(Intent intent, int y, int u, int v) {
        Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        activity = controller.setup().get();
        fragment = (CameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.camera_main_container);
        frame(y, y, u, v);
    }

    /** The host camera gives no JPEG: the picture is the last preview frame it delivered (top rows luma yTop). */
    private void frame(int yTop, int y, int u, int v) {
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "cameraController"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height / 2, (byte) yTop);
        Arrays.fill(frame, size.width * size.height / 2, size.width * size.height, (byte) y);
        for (int i = size.width * size.height; i < frame.length; i += 2) {
            frame[i] = (byte) v;
            frame[i + 1] = (byte) u;
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static File[] saved() {
        File[] files = new File(CameraSettings.getDataPath()).listFiles();
        return files == null ? new File[0] : files;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shutter takes the camera's picture and saves it as a JPEG in the camera folder. */
    @Test
    public void shutterSavesPhotoInCameraFolder() {
        start(new Intent(), 128, 128, 128);
        for (File f : saved()) f.delete(); // a late save of an earlier test's camera may have landed here
        click(R.id.a77);

        assertEquals(1, saved().length);
        assertTrue(saved()[0].getName().endsWith(".jpg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved()[0].getPath(), o);
        assertTrue(o.outWidth > 0);
    }

    /** A filter picked by name (Mono) is applied to the saved picture: a red frame is saved grey. */
    @Test
    public void filterIsAppliedToSavedPhoto() {
        start(new Intent().putExtra("com.jalvanex.camera.extra.FILTER_NAME", "Mono"), 100, 90, 220);
        assertEquals("Mono", fragment.getCurrentFilterName());
        click(R.id.a77);

        Bitmap photo = BitmapFactory.decodeFile(saved()[0].getPath());
        int pixel = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);
    }

    /** With the 3 s self-timer the picture is taken only when the countdown ends. */
    @Test
    public void timerDelaysPhoto() {
        start(new Intent(), 128, 128, 128);
        click(R.id.xr);
        assertEquals("3", CameraSettings.getTimerValue());
        click(R.id.a77);
        assertEquals(0, saved().length);

        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, saved().length);
    }

    /** A sticker pack downloaded in the store is in the editor's and the camera's sticker bars; its sticker lands in the photo. */
    @Test
    public void downloadedStickerPackIsInTheStickerBarsAndInThePhoto() throws Exception {
        String cats = "com.jalvanex.camera.sticker.cats";
        StoreActivity store = StoreActivityTest.openStore(2, "Cats");
        StoreActivityTest.tapItem(store, "Cats");
        Robolectric.buildActivity(StickerDetailActivity.class, shadowOf(store).getNextStartedActivity()).setup().get()
                .findViewById(R.id.u_).performClick();
        for (int i = 0; i < 1000 && LocalStickerRegistry.getInstance().find(cats, 0) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        StickerManager editorStickers = new StickerManager(store);
        TestMedia.idleUntil(editorStickers::isLoadFinish);
        assertTrue(editorStickers.getPackageNames().contains(cats));

        start(new Intent(), 100, 90, 220);
        click(R.id.a7_);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (TextView tab : TestMedia.find(fragment.stickBarView, TextView.class)) {
            if (cats.equals(tab.getTag())) {
                tab.performClick();
            }
        }
        TestMedia.find(fragment.stickBarView, ImageView.class).get(0).performClick();
        for (File f : saved()) f.delete();
        click(R.id.a77);
        Bitmap photo = BitmapFactory.decodeFile(saved()[0].getPath());
        int pixel = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 12); // the grey sticker over the red frame
    }

    /** A 2-cell collage: two shutter presses give one picture holding both shots. */
    @Test
    public void collageJoinsShotsIntoOnePicture() {
        start(new Intent(), 128, 128, 128);
        click(R.id.xq);
        android.widget.LinearLayout list = activity.findViewById(R.id.akc);
        list.getChildAt(1).performClick();
        click(R.id.a77);
        assertEquals(0, saved().length);
        click(R.id.a77);

        assertEquals(1, saved().length);
    }

    /** The video tab's shutter starts and then stops a recording, which gets its MediaStore row. */
    @Test
    public void videoShutterRecordsVideo() throws Exception {
        start(new Intent(), 128, 128, 128);
        fragment.selectVideoTab();
        ShadowLooper.idleMainLooper();
        click(R.id.a78);
        assertTrue(((com.jalvanex.camera.camera.CameraController) ReflectionHelpers.getField(fragment,
                "cameraController")).isRecordingActive());
        click(R.id.a78);

        try (android.database.Cursor c = activity.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /** The settings button of the quick settings panel opens the settings screen. */
    @Test
    public void settingsButtonOpensSettings() {
        start(new Intent(), 128, 128, 128);
        click(R.id.xu);
        click(R.id.y1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Motion mode shoots the picture into the selected pip scene: the photo darkened behind a framed copy. */
    @Test
    public void motionShutterSavesPipScene() {
        start(new Intent(), 160, 128, 128);
        fragment.selectPipTab();
        ShadowLooper.idleMainLooper();
        click(R.id.a79);

        Bitmap photo = BitmapFactory.decodeFile(saved()[0].getPath());
        int corner = Color.green(photo.getPixel(2, 2));
        int middle = Color.green(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        assertTrue(corner + " " + middle, middle - corner > 40);
    }

    /** A pip pack downloaded in the store comes back as type 3: the motion tab lists and selects it, and the photo gets its frame. */
    @Test
    public void storePipPackFramesMotionPhoto() throws Exception {
        Intent picked = com.jalvanex.camera.store.activity.StoreActivityTest.downloadPip("Bubble");
        start(new Intent(), 160, 128, 128);
        click(R.id.xn);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 123, picked);
        ShadowLooper.idleMainLooper();
        com.jalvanex.camera.pip.view.TPipStyleListScrollView list = activity.findViewById(R.id.ako);
        assertTrue(list.getTDFSceneInfo("com.jalvanex.camera.pip.bubble") != null);
        assertEquals("com.jalvanex.camera.pip.bubble", fragment.getPipItem().getPackageName());
        click(R.id.a79);

        Bitmap photo = BitmapFactory.decodeFile(saved()[0].getPath());
        int border = photo.getPixel((int) (photo.getWidth() * 0.14f), photo.getHeight() / 2);
        assertTrue(Integer.toHexString(border), Color.blue(border) - Color.red(border) > 100); // Bubble's frame #4DD0E1
    }

    /** The grid toggle shows its own "on" image and draws the grid lines over the preview. */
    @Test
    public void gridToggleDrawsGridOnPreview() {
        start(new Intent(), 128, 128, 128);
        click(R.id.xu);
        click(R.id.xz);
        assertEquals(R.drawable.main_top_grid_on,
                shadowOf(((ImageView) activity.findViewById(R.id.xz)).getDrawable()).getCreatedFromResId());

        android.view.View overlay = activity.findViewById(R.id.j6);
        Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new android.graphics.Canvas(drawn));
        assertTrue(Color.alpha(drawn.getPixel(overlay.getWidth() / 2, (int) (overlay.getHeight() / 3f))) > 0);
    }

    /** A jolt of the phone and then steadiness makes the camera focus again. */
    @Test
    public void steadyAfterMoveRefocuses() {
        start(new Intent(), 128, 128, 128);
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "cameraController"), "camera");
        Sensor accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float[] values : new float[][] {{0, 0, 9.8f}, {0, 4, 9.8f}, {0, 4, 9.8f}}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accel).setValues(values).build());
        }
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    /** Another app's IMAGE_CAPTURE gets the picture back (RESULT_OK with its Uri) and the camera closes. */
    @Test
    public void imageCaptureIntentReturnsPhoto() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 128, 128, 128);
        click(R.id.a77);

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getData() != null);
        assertTrue(activity.isFinishing());
    }

    /** The store button opens the store for a result; a filter picked there becomes the camera's filter. */
    @Test
    public void storeOpensAndItsFilterIsSelected() {
        start(new Intent(), 128, 128, 128);
        click(R.id.xn);
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(opened.intent.getComponent().getClassName().endsWith("StoreActivity"));

        shadowOf(activity).receiveResult(opened.intent, 123, new Intent().putExtra("extra_name", "Sepia")
                .putExtra("extra_return_type", 0));
        assertEquals("Sepia", fragment.getCurrentFilterName());
    }

    /** Back closes the open filter panel first, and only then leaves the screen. */
    @Test
    public void backClosesFilterPanelFirst() {
        start(new Intent(), 128, 128, 128);
        click(R.id.a7b);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_BACK);
        assertTrue((Boolean) ReflectionHelpers.getField(fragment, "filterPanelShown"));
        assertTrue(fragment.onKeyDown(back.getKeyCode(), back));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(!(Boolean) ReflectionHelpers.getField(fragment, "filterPanelShown"));
        int presses = 0;
        while (fragment.onKeyDown(back.getKeyCode(), back) && presses++ < 5) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(presses < 5);
    }

    /** The 1:1 button of the collage panel makes the saved picture square. */
    @Test
    public void squareRatioSavesSquarePhoto() {
        start(new Intent(), 128, 128, 128);
        click(R.id.xq);
        click(R.id.ake);
        click(R.id.a77);

        Bitmap photo = BitmapFactory.decodeFile(saved()[0].getPath());
        assertEquals(photo.getWidth(), photo.getHeight());
    }

    /** A phone held upright but tilted 20 degrees saves an upright 480x640 picture, not a turned one with black corners. */
    @Test
    public void tiltedUprightPhoneSavesUprightPhoto() {
        start(new Intent(), 128, 128, 128);
        Sensor accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] {3.35f, 9.2f, 0}).build());
        click(R.id.a77);

        Bitmap photo = BitmapFactory.decodeFile(saved()[0].getPath());
        assertEquals(480 + "x" + 640, photo.getWidth() + "x" + photo.getHeight());
    }

    /** The mirror toggle shows its own "on" image. With mirror on, the front camera saves what its (mirrored) preview shows (the sensor's top on the right); off, what the sensor sees. */
    @Test
    public void frontMirrorOnSavesAsPreviewShows() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        start(new Intent().putExtra("com.jalvanex.camera.extra.CAMERA_FACING", 2), 40, 128, 128);
        front.orientation = 270; // a front sensor's; the host camera overwrites it with the display orientation
        frame(220, 40, 128, 128);
        click(R.id.a77);
        assertTrue("mirror off saves the sensor's view", rightMinusLeft() < -100);

        click(R.id.xu);
        click(R.id.xy);
        assertEquals(R.drawable.main_top_mirror_on,
                shadowOf(((ImageView) activity.findViewById(R.id.xy)).getDrawable()).getCreatedFromResId());
        front.orientation = 270;
        frame(220, 40, 128, 128);
        click(R.id.a77);
        assertTrue("mirror on saves the preview's view", rightMinusLeft() > 100);
    }

    /** The newest photo's green on its right less that on its left; the photo is then removed. */
    private static int rightMinusLeft() {
        File file = saved()[0];
        Bitmap photo = BitmapFactory.decodeFile(file.getPath());
        file.delete();
        return Color.green(photo.getPixel(photo.getWidth() * 3 / 4, photo.getHeight() / 2))
                - Color.green(photo.getPixel(photo.getWidth() / 4, photo.getHeight() / 2));
    }

    /** The community topic's MOTION_CAPTURE_TO_EDIT_AND_PUBLISH opens the editor to publish the photo to its topic. */
    @Test
    public void motionCaptureToPublishOpensEditorForTopic() {
        start(new Intent("com.jalvanex.camera.action.MOTION_CAPTURE_TO_EDIT_AND_PUBLISH")
                .putExtra("com.jalvanex.camera.extra.TOPIC_ID", 7).putExtra("com.jalvanex.camera.extra.FUNCTION_ID", 3),
                128, 128, 128);
        click(R.id.a79);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalvanex.camera.action.IAMGE_EDIT_AND_PUBLISH", next.getAction());
        assertEquals(7, next.getIntExtra("com.jalvanex.camera.extra.TOPIC_ID", 0));
        assertEquals(3, next.getIntExtra("com.jalvanex.camera.extra.FUNCTION_ID", 0));
    }

    /** Another app's MOTION_CAPTURE gets the photo back (RESULT_OK with its Uri) and the camera closes. */
    @Test
    public void motionCaptureReturnsPhoto() {
        start(new Intent("com.jalvanex.camera.action.MOTION_CAPTURE"), 128, 128, 128);
        click(R.id.a79);

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getData() != null);
        assertTrue(activity.isFinishing());
    }

    /** The server's sale switch, fetched by the setting scan, shows the animated sale banner; a tap opens the VIP screen. */
    @Test
    public void serverSaleShowsBannerThatOpensVip() throws Exception {
        com.jalvanex.stubs.LocalServer.start();
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app.getPackageName() + ".background.StaticScanRunnable").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 800 && !com.jalvanex.camera.utils.DeviceFeatures.isSaleEnabled(); i++) Thread.sleep(25);
        start(new Intent(), 128, 128, 128);

        android.view.View banner = activity.findViewById(R.id.jh);
        assertTrue(((android.graphics.drawable.AnimationDrawable) banner.getBackground()).isRunning());
        banner.performClick();
        assertEquals(com.jalvanex.camera.vip.subscription.SVipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
