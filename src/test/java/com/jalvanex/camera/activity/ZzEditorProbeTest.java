package com.jalvanex.camera.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzEditorProbeTest {

    static ImageEditActivity open() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap src = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 80; y++) src.setPixel(x, y, Color.rgb(x * 2, y * 3, 100));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            src.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity caller = Robolectric.setupActivity(Activity.class);
        ImageEditActivity.startImageEditActivity(caller, Uri.fromFile(photo), 0, 256, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().visible().get();
        TestMedia.idleUntil(() -> cur(editor) != null);
        return editor;
    }

    static Bitmap cur(ImageEditActivity e) throws Exception {
        Field f = ImageEditActivity.class.getDeclaredField("currentDrawable");
        f.setAccessible(true);
        Object d = f.get(e);
        return d == null ? null : ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
    }

    static void click(ImageEditActivity e, int id) throws Exception {
        View v = e.findViewById(id);
        System.out.println("click " + e.getResources().getResourceEntryName(id) + " -> " + v + " vis " + (v == null ? -1 : v.isShown()));
        v.performClick();
        TestMedia.idleUntil(() -> true);
        for (int i = 0; i < 20; i++) { Thread.sleep(20); org.robolectric.shadows.ShadowLooper.idleMainLooper(); }
    }

    static void drag(View v) {
        long t = SystemClock.uptimeMillis();
        int w = v.getWidth(), h = v.getHeight();
        System.out.println("drag on " + v + " size " + w + "x" + h);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 3f, h / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w / 2f, h / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w / 2f, h / 2f, 0));
    }

    static void dump(View v, String ind) {
        if (!v.isShown()) return;
        String id = v.getId() > 0 ? safeName(v) : "";
        String txt = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + txt + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception x) { return "" + v.getId(); }
    }

    void tool(int tab, int toolId, ProbeAction a) throws Exception {
        ImageEditActivity e = open();
        Bitmap before = cur(e); int bp = before.getPixel(60, 40), bc = before.getPixel(1,1);
        try {
            click(e, tab);
            if (toolId != 0) click(e, toolId);
            if (a != null) a.run(e);
            dump(e.findViewById(R.id.zy), "  ");
            click(e, R.id.rj);
            Bitmap after = cur(e);
            System.out.println("RESULT " + e.getResources().getResourceEntryName(toolId == 0 ? tab : toolId) + " changed=" + (after != before) + " size " + after.getWidth() + "x" + after.getHeight() + " px " + Integer.toHexString(after.getPixel(after.getWidth()/2, after.getHeight()/2)) + " corner " + Integer.toHexString(after.getPixel(1,1)) + " vs " + Integer.toHexString(bp) + "/" + Integer.toHexString(bc) + " save enabled " + e.findViewById(R.id.in).isEnabled());
        } catch (Throwable t) {
            System.out.println("RESULT FAIL " + toolId + " " + t);
            t.printStackTrace(System.out);
        }
    }

    interface ProbeAction { void run(ImageEditActivity e) throws Exception; }


    static void child(ImageEditActivity e, Class<?> bar, int i) throws Exception {
        for (View v : TestMedia.find(e.getWindow().getDecorView(), View.class)) {
            if (bar.isInstance(v) && v.isShown()) { ((ViewGroup) v).getChildAt(i).performClick(); settle(); return; }
        }
        throw new AssertionError("no bar " + bar);
    }
    static void settle() throws Exception { for (int i = 0; i < 20; i++) { Thread.sleep(20); org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); } }
    static void seek(ImageEditActivity e, int progress) throws Exception {
        android.widget.SeekBar sb = null;
        for (android.widget.SeekBar v : TestMedia.find(e.getWindow().getDecorView(), android.widget.SeekBar.class)) if (v.isShown()) sb = v;
        System.out.println("seekbar " + sb + " " + (sb == null ? 0 : sb.getWidth()));
        sb.setProgress(progress);
        shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, progress, true);
        settle();
    }
    @Test public void crop() throws Exception { tool(R.id.a0r, R.id.a9_, e -> child(e, com.jalvanex.camera.image.edit.CropBarView.class, 1)); }
    @Test public void rotate() throws Exception { tool(R.id.a0r, R.id.a09, e -> child(e, com.jalvanex.camera.image.edit.RotateBarView.class, 1)); }
    @Test public void adjust() throws Exception { tool(R.id.a0q, 0, e -> { child(e, com.jalvanex.camera.image.edit.AdjustBarView.class, 0); seek(e, 90); }); }
    @Test public void filter() throws Exception { tool(R.id.a0a, 0, e -> {
        android.widget.AdapterView<?> l = (android.widget.AdapterView<?>) e.findViewById(R.id.a18);
        l.performItemClick(l.getChildAt(1), 1, 1); settle(); }); }
    @Test public void frame() throws Exception { tool(R.id.a0r, R.id.a9h, null); }
    @Test public void mirror() throws Exception { tool(R.id.a0r, R.id.a0_, null); }
    @Test public void doodle() throws Exception { tool(R.id.a0r, R.id.a9d, e -> drag(e.findViewById(R.id.a0w))); }
    @Test public void text() throws Exception { tool(R.id.a0r, R.id.a9f, e -> {
        android.widget.EditText t = TestMedia.find(e.getWindow().getDecorView(), android.widget.EditText.class).get(0);
        t.setText("Hi");
        android.widget.Button b = TestMedia.find(e.getWindow().getDecorView(), android.widget.Button.class).get(0);
        b.performClick(); settle(); }); }
    @Test public void sticker() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickers/default");
        dir.mkdirs();
        Bitmap s = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888); s.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) { s.compress(Bitmap.CompressFormat.PNG, 100, out); }
        tool(R.id.a0r, R.id.a9a, e -> {
            dump(e.findViewById(R.id.zy), "S ");
            android.widget.TextView tab = null;
            for (android.widget.TextView v : TestMedia.find(e.findViewById(R.id.zy), android.widget.TextView.class)) if ("default".equals(v.getText().toString())) tab = v;
            tab.performClick(); settle();
            dump(e.findViewById(R.id.zy), "S2 ");
            for (android.widget.ImageView v : TestMedia.find(e.findViewById(R.id.zy), android.widget.ImageView.class)) if (v.isShown()) { v.performClick(); break; }
            settle();
        }); }
    @Test public void beauty() throws Exception { tool(R.id.a0r, R.id.a9b, e -> {
        click(e, R.id.a2g); settle(); settle();
        System.out.println("inner confirm enabled " + e.findViewById(R.id.rj).isEnabled());
        click(e, R.id.rj); }); }
    @Test public void beautyWhiten() throws Exception { tool(R.id.a0r, R.id.a9b, e -> {
        click(e, R.id.a2i); seek(e, 90); click(e, R.id.rj); }); }
    @Test public void tilt() throws Exception { tool(R.id.a0r, R.id.a9e, null); }
    @Test public void magazine() throws Exception { tool(R.id.a0r, R.id.a9i, null); }

    void beautyTab(int tab, ProbeAction a) throws Exception { tool(R.id.a0r, R.id.a9b, e -> {
        click(e, tab); settle(); if (a != null) a.run(e); settle(); System.out.println("inner confirm enabled " + e.findViewById(R.id.rj).isEnabled()); click(e, R.id.rj); }); }
    @Test public void bSmooth() throws Exception { beautyTab(R.id.a2h, null); }
    @Test public void bSkin() throws Exception { beautyTab(R.id.a2j, e -> seek(e, 90)); }
    @Test public void bHair() throws Exception { beautyTab(R.id.a2k, e -> drag(e.findViewById(R.id.a0y))); }
    @Test public void bLip() throws Exception { beautyTab(R.id.a2l, e -> drag(e.findViewById(R.id.a13))); }
    @Test public void bEyes() throws Exception { beautyTab(R.id.a2m, e -> { seek(e, 80); drag(e.findViewById(R.id.a11)); }); }
    @Test public void bTail() throws Exception { beautyTab(R.id.a2n, e -> seek(e, 90)); }
    @Test public void save() throws Exception {
        ImageEditActivity e = open();
        click(e, R.id.a0r); click(e, R.id.a09); child(e, com.jalvanex.camera.image.edit.RotateBarView.class, 1); click(e, R.id.rj);
        click(e, R.id.in); for (int i = 0; i < 5; i++) settle();
        System.out.println("SAVE result " + shadowOf(e).getResultCode() + " " + shadowOf(e).getResultIntent() + " data " + (shadowOf(e).getResultIntent() == null ? null : shadowOf(e).getResultIntent().getData()) + " finishing " + e.isFinishing());
    }
}
