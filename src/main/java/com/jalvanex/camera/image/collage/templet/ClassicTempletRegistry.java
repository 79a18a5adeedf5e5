/*
 * Builds once, at class load, a shared map from photo count to its classic layouts: a grid for
 * every count, column and row strips from 2 photos on, and from 3 photos on a big left half or top
 * 60% with the other photos in strips beside or below it. grid and strips fill any sub-rectangle
 * in unit coordinates, which lets the magazine registry reuse them.
 */
package com.jalvanex.camera.image.collage.templet;

import android.graphics.RectF;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * The classic layouts for 1 to 9 photos, keyed by the photo count.
 */
public class ClassicTempletRegistry {
    public static final int MAX_COUNT = 9;
    public static final SparseArray<ArrayList<ClassicTemplet>> TEMPLETS = new SparseArray<>();

    static {
        for (int n = 1; n <= MAX_COUNT; n++) {
            ArrayList<ClassicTemplet> list = new ArrayList<>();
            // So a count of 1 has one layout, 2 has three, and 3 to 9 have five each.
            list.add(new ClassicTemplet(grid(n, 0, 0, 1, 1)));
            if (n > 1) {
                list.add(new ClassicTemplet(strips(n, 0, 0, 1, 1, true)));
                list.add(new ClassicTemplet(strips(n, 0, 0, 1, 1, false)));
            }
            if (n > 2) {
                // The big cell is placed first, so the first photo gets it.
                list.add(new ClassicTemplet(withBig(new RectF(0, 0, 0.5f, 1), strips(n - 1, 0.5f, 0, 1, 1, false))));
                list.add(new ClassicTemplet(withBig(new RectF(0, 0, 1, 0.6f), strips(n - 1, 0, 0.6f, 1, 1, true))));
            }
            TEMPLETS.put(n, list);
        }
    }

    /** Rows of near-equal cells; the last row spans what the others leave. */
    static RectF[] grid(int n, float l, float t, float r, float b) {
        // E.g. n = 5: cols = ceil(2.236) = 3 and rows = 2; the first row holds 3 cells of width
        // 1/3, the last row 5 - 3 = 2 cells of width 1/2, stretched across the full width.
        int cols = (int) Math.ceil(Math.sqrt(n));
        int rows = (n + cols - 1) / cols;
        RectF[] cells = new RectF[n];
        float h = (b - t) / rows;
        for (int i = 0; i < n; i++) {
            int row = i / cols;
            int inRow = row == rows - 1 ? n - row * cols : cols;
            float w = (r - l) / inRow;
            int col = i - row * cols;
            cells[i] = new RectF(l + col * w, t + row * h, l + (col + 1) * w, t + (row + 1) * h);
        }
        return cells;
    }

    /** n side-by-side strips (columns) or n stacked strips (rows). */
    static RectF[] strips(int n, float l, float t, float r, float b, boolean columns) {
        RectF[] cells = new RectF[n];
        for (int i = 0; i < n; i++) {
            // Cells split the span evenly and touch edge to edge, with no gaps between them.
            cells[i] = columns
                    ? new RectF(l + (r - l) * i / n, t, l + (r - l) * (i + 1) / n, b)
                    : new RectF(l, t + (b - t) * i / n, r, t + (b - t) * (i + 1) / n);
        }
        return cells;
    }

    private static RectF[] withBig(RectF big, RectF[] rest) {
        RectF[] cells = new RectF[rest.length + 1];
        cells[0] = big;
        System.arraycopy(rest, 0, cells, 1, rest.length);
        return cells;
    }
}
