package com.jalvanex.camera.image.collage.templet;

import android.graphics.RectF;

/**
 * A classic collage layout: one cell per photo, each a rectangle in unit coordinates (0..1 of the
 * collage's width and height).
 */
public class ClassicTemplet {
    private final RectF[] cells;

    public ClassicTemplet(RectF... cells) {
        this.cells = cells;
    }

    public int getCount() {
        return cells.length;
    }

    public RectF[] getCells() {
        return cells;
    }

    public RectF getCell(int index) {
        return cells[index];
    }
}
