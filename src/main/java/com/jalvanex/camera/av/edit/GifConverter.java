/*
 * Converts a video file into a looping GIF on a worker thread. convert() first samples and shrinks
 * frames with MediaMetadataRetriever, then writes a header, one graphic-control and image block
 * per frame, and a trailer to the output file. Each frame is mapped to a fixed 3-3-2 palette and
 * compressed by a fresh LzwWriter. Every listener callback arrives on that worker thread, with
 * progress split evenly between sampling and encoding.
 */
package com.jalvanex.camera.av.edit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a dynamic photo (a short video) into an animated GIF: up to MAX_FRAMES frames, one every
 * FRAME_MS, at most MAX_WIDTH wide, in a fixed 256-colour palette, on a worker thread.
 */
public class GifConverter {
    /**
     * Every callback is made on the converter's own thread, not on the thread that called start.
     */
    public interface GifConvertListener {
        void onSuccess(File file);

        /** progress runs from 0 to 1 */
        void onProgress(float progress);

        void onFailed(File file);
    }

    private static final int FRAME_MS = 100;
    private static final int MAX_FRAMES = 30;
    private static final int MAX_WIDTH = 320;

    private final File in;
    private final File out;
    private final GifConvertListener listener;

    public GifConverter(File in, File out, GifConvertListener listener) {
        this.in = in;
        this.out = out;
        this.listener = listener;
    }

    public void start() {
        new Thread("GifConverter") {
            @Override
            public void run() {
                // IOException and runtime exceptions alike end in onFailed, which receives the
                // same out file that onSuccess would.
                boolean ok;
                try {
                    ok = convert();
                } catch (Exception e) {
                    ok = false;
                }
                if (ok) {
                    listener.onSuccess(out);
                } else {
                    listener.onFailed(out);
                }
            }
        }.start();
    }

    private boolean convert() throws IOException {
        List<Bitmap> frames = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(in.getAbsolutePath());
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = d == null ? 0 : Long.parseLong(d);
            // Duration over FRAME_MS, clamped to 1..MAX_FRAMES: 2500 ms gives 25 frames, 9000 ms
            // gives 30, and a missing or under-100 ms duration samples one frame at time 0.
            int count = (int) Math.max(1, Math.min(MAX_FRAMES, duration / FRAME_MS));
            for (int i = 0; i < count; i++) {
                // getFrameAtTime takes microseconds, so frame 3 is requested at 300000.
                Bitmap frame = retriever.getFrameAtTime(i * FRAME_MS * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                // Undecodable frames are skipped, so the GIF can hold fewer frames than count.
                if (frame != null) {
                    int fw = Math.min(MAX_WIDTH, frame.getWidth());
                    // Shrinks only frames wider than MAX_WIDTH and keeps the aspect ratio:
                    // 1280x720 becomes 320x180.
                    Bitmap small = Bitmap.createScaledBitmap(frame, fw, Math.max(1, frame.getHeight() * fw / frame.getWidth()), true);
                    // createScaledBitmap can return its input when the size already matches, and
                    // recycling it then would destroy the kept frame.
                    if (small != frame) {
                        frame.recycle();
                    }
                    frames.add(small);
                }
                // Sampling fills progress from 0 to 0.5: with 10 frames, the fourth reports 0.2.
                listener.onProgress(0.5f * (i + 1) / count);
            }
        } finally {
            retriever.release();
        }
        if (frames.isEmpty()) {
            return false;
        }
        Bitmap first = frames.get(0);
        // Every frame is scaled to the first frame's size, the one screen size the header
        // declares.
        int w = Math.min(MAX_WIDTH, first.getWidth());
        int h = Math.max(1, first.getHeight() * w / first.getWidth());
        OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
        try {
            writeHeader(os, w, h);
            for (int i = 0; i < frames.size(); i++) {
                Bitmap scaled = Bitmap.createScaledBitmap(frames.get(i), w, h, true);
                writeFrame(os, scaled, w, h);
                if (scaled != frames.get(i)) {
                    scaled.recycle();
                }
                frames.get(i).recycle();
                listener.onProgress(0.5f + 0.5f * (i + 1) / frames.size());
            }
            os.write(0x3B);
        } finally {
            os.close();
        }
        return true;
    }

    /**
     * Writes a little-endian 16-bit field: 320 is written as 0x40, then 0x01.
     */
    private static void writeShort(OutputStream os, int v) throws IOException {
        os.write(v & 0xFF);
        os.write((v >> 8) & 0xFF);
    }

    /** GIF89a header, a 3-3-2 RGB global palette and the loop-forever extension. */
    private static void writeHeader(OutputStream os, int w, int h) throws IOException {
        os.write("GIF89a".getBytes("US-ASCII"));
        writeShort(os, w);
        writeShort(os, h);
        // Screen flags: global colour table present, 8-bit colour resolution, 256 entries; then
        // background index 0 and aspect 0.
        os.write(0xF7);
        os.write(0);
        os.write(0);
        // The top 3 bits of entry i set red, the next 3 set green, and the low 2 set blue.
        for (int i = 0; i < 256; i++) {
            os.write(((i >> 5) & 7) * 255 / 7);
            os.write(((i >> 2) & 7) * 255 / 7);
            os.write((i & 3) * 255 / 3);
        }
        os.write(new byte[] {0x21, (byte) 0xFF, 0x0B});
        os.write("NETSCAPE2.0".getBytes("US-ASCII"));
        os.write(new byte[] {3, 1, 0, 0, 0});
    }

    private static void writeFrame(OutputStream os, Bitmap bitmap, int w, int h) throws IOException {
        // Graphic control extension of 4 bytes with no disposal or transparency flags, then the
        // delay in hundredths of a second, here 10.
        os.write(new byte[] {0x21, (byte) 0xF9, 4, 0});
        writeShort(os, FRAME_MS / 10);
        // Transparent index and block terminator, then an image descriptor placed at 0,0.
        os.write(new byte[] {0, 0, 0x2C, 0, 0, 0, 0});
        writeShort(os, w);
        writeShort(os, h);
        os.write(0);
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] pixels = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Keeps the top 3 bits of red and green and the top 2 of blue, matching the palette's
            // layout: 0xFF8040 maps to 224+16+1 = 241.
            pixels[i] = (byte) ((((c >> 16) & 0xFF) >> 5) << 5 | (((c >> 8) & 0xFF) >> 5) << 2 | ((c & 0xFF) >> 6));
        }
        new LzwWriter(os).write(pixels);
    }

    /** GIF's variable-length LZW, 8-bit colour indexes, packed into sub-blocks of at most 255 bytes. */
    private static class LzwWriter {
        /**
         * GIF reserves 256 for clear and 257 for end of information, so new strings start at 258.
         */
        private static final int CLEAR = 256;
        private static final int END = 257;
        private final OutputStream os;
        private final byte[] block = new byte[255];
        private int blockLength;
        private int bits;
        private int bitCount;
        private int codeSize = 9;
        private int next = 258;
        /**
         * Set when the table resets, so the CLEAR code itself is still written at the old width.
         */
        private boolean cleared;

        LzwWriter(OutputStream os) {
            this.os = os;
        }

        void write(byte[] pixels) throws IOException {
            os.write(8);
            Map<Integer, Integer> table = new HashMap<>();
            emit(CLEAR);
            int prefix = pixels[0] & 0xFF;
            for (int i = 1; i < pixels.length; i++) {
                int k = pixels[i] & 0xFF;
                // Packs the string's code with the next byte; codes stay below 4096 and bytes
                // below 256, so keys never collide.
                Integer code = table.get((prefix << 8) | k);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                emit(prefix);
                if (next < 4096) {
                    table.put((prefix << 8) | k, next++);
                } else {
                    table.clear();
                    next = 258;
                    cleared = true;
                    emit(CLEAR);
                }
                prefix = k;
            }
            emit(prefix);
            emit(END);
            if (bitCount > 0) {
                put(bits & 0xFF);
            }
            flushBlock();
            // A zero-length sub-block ends the frame's image data.
            os.write(0);
        }

        /** Writes a code, then widens the codes once the table outgrows them (back to 9 bits after a clear). */
        private void emit(int code) throws IOException {
            bits |= code << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>= 8;
                bitCount -= 8;
            }
            if (cleared) {
                codeSize = 9;
                cleared = false;
            } else if (codeSize < 12 && next > (1 << codeSize) - 1) {
                codeSize++;
            }
        }

        private void put(int b) throws IOException {
            block[blockLength++] = (byte) b;
            // The one-byte length caps a sub-block at 255 bytes, so a full block is flushed at
            // once.
            if (blockLength == 255) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLength > 0) {
                os.write(blockLength);
                os.write(block, 0, blockLength);
                blockLength = 0;
            }
        }
    }
}
