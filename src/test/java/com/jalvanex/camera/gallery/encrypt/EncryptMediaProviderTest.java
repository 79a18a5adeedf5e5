/*
 * Tests for the private-box media provider and GapFileInputStream. store writes a temporary file
 * in the gap layout: one junk byte before, between and after the two halves of the content. The
 * tests check that reading through the provider or the stream gives back the content without the
 * junk, and that the provider's insert, update, query and delete behave for image and video Uris.
 * All provider calls go through the application's ContentResolver, using the MediaUris constants.
 */
package com.jalvanex.camera.gallery.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptMediaProviderTest {

    /** Writes content in the private-box layout: junk, first half, junk, second half, junk. */
    private static File store(byte[] content) throws Exception {
        File f = File.createTempFile("media", ".bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // With an odd length the second half takes the extra byte; for the 10-byte
            // "0123456789" the file is 7, 01234, 8, 56789, 9, which is 13 bytes.
            int half = content.length / 2;
            out.write(7);
            out.write(content, 0, half);
            out.write(8);
            out.write(content, half, content.length - half);
            out.write(9);
        }
        return f;
    }

    @Test
    public void insertQueryUpdateDeleteAndOpenFile() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] content = "private photo bytes".getBytes("UTF-8");
        ContentValues values = new ContentValues();
        values.put("title", "one");
        values.put("path", store(content).getAbsolutePath());
        // Insert goes to the collection Uri and returns an item Uri that is a child of
        // MediaUris.imageUri.
        Uri uri = resolver.insert(MediaUris.imagesUri, values);
        assertTrue(uri.toString().startsWith(MediaUris.imageUri + "/"));
        assertTrue(MediaUris.isMediaUri(uri.toString()));

        ContentValues rename = new ContentValues();
        rename.put("title", "two");
        // Update on the item Uri reports one changed row, and a title query on the collection then
        // finds the row under its new title.
        assertEquals(1, resolver.update(uri, rename, null, null));
        try (Cursor c = resolver.query(MediaUris.imagesUri, new String[]{"title"}, "title=?", new String[]{"two"}, null)) {
            assertEquals(1, c.getCount());
        }

        // The descriptor is opened on the stored gap-layout file, and GapFileInputStream drops the
        // junk bytes, so the full read equals content.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
             GapFileInputStream in = new GapFileInputStream(pfd.getFileDescriptor())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            assertArrayEquals(content, out.toByteArray());
        }

        // The same values inserted into the video collection point at the same stored path;
        // deleting the whole video collection afterwards removes exactly that one row.
        Uri video = resolver.insert(MediaUris.videosUri, values);
        assertTrue(video.toString().startsWith(MediaUris.videoUri + "/"));
        assertEquals(1, resolver.delete(uri, null, null));
        // A query on the deleted item Uri returns an empty cursor.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(1, resolver.delete(MediaUris.videosUri, null, null));
    }

    @Test
    public void gapStreamReadsByteByByteAndSkips() throws Exception {
        byte[] content = "0123456789".getBytes("UTF-8");
        try (GapFileInputStream in = new GapFileInputStream(store(content))) {
            // available counts the 10 content bytes, not the 13 on disk.
            assertEquals(10, in.available());
            // After skipping two bytes, single-byte reads yield 2 to 9 and then -1, without the
            // trailing junk byte.
            assertEquals(2, in.skip(2));
            StringBuilder sb = new StringBuilder();
            int b;
            while ((b = in.read()) >= 0) sb.append((char) b);
            assertEquals("23456789", sb.toString());
        }
    }

    @Test
    public void unknownUriIsRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri unknown = Uri.parse("content://com.jalvanex.camera.image.encryptMedia/albums");
        // Insert on an item Uri, and getType on the unmatched albums path, must both throw
        // IllegalArgumentException; fail marks the case where no exception came.
        try {
            resolver.insert(ContentUris.withAppendedId(MediaUris.imageUri, 1), new ContentValues());
            fail("insert on a single-item uri");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.getType(unknown);
            fail("type of an unknown uri");
        } catch (IllegalArgumentException expected) {
        }
    }
}
