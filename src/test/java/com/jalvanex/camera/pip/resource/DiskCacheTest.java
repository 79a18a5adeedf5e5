/*
 * Checks where the two disk caches read files from and what load returns when a file is missing,
 * undecodable, or when the decoder throws. Each test writes small PNGs straight into the directory
 * the cache should read, then loads them by name through a decoder.
 */
package com.jalvanex.camera.pip.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiskCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a blank 4 × 3 PNG, so a successful load is recognised by its width of 4 or height of
     * 3.
     */
    private static void writePng(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void diskCacheLoadsFromCacheDirOfPackage() throws Exception {
        DiskCache cache = new DiskCache(context, "pk1");
        // DiskCache for package pk1 reads from opens/pk1 under the app's cache directory.
        writePng(new File(context.getCacheDir(), "opens/pk1/frame"));
        Bitmap bitmap = (Bitmap) cache.load("frame", new BitmapDecoder());
        assertEquals(4, bitmap.getWidth());
        // A name with no file gives null rather than an exception.
        assertNull(cache.load("missing", new BitmapDecoder()));
    }

    @Test
    public void onlineCacheUsesOnlineResDirAndUnreadableFileGivesNull() throws Exception {
        OnlineDiskCache cache = new OnlineDiskCache(context, "pk2");
        // OnlineDiskCache reads from the package's folder under the app's private onlineRes
        // directory.
        File dir = new File(context.getDir("onlineRes", Context.MODE_PRIVATE), "pk2");
        writePng(new File(dir, "good"));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "bad"))) {
            out.write("not an image".getBytes("UTF-8"));
        }
        assertEquals(3, ((Bitmap) cache.load("good", new FallbackBitmapDecoder())).getHeight());
        // Bytes that are not an image give null.
        assertNull(cache.load("bad", new FallbackBitmapDecoder()));
        // An exception thrown inside the decoder is also turned into null by load.
        assertNull(cache.load("good", is -> { throw new IllegalStateException("decoder failed"); }));
    }
}
