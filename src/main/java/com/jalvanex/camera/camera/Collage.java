package com.jalvanex.camera.camera;

import android.graphics.RectF;

/**
 * A collage layout: a grid of cells, each taken as one shot. Id 0 is the plain single picture.
 */
public class Collage {
    private final int id;
    private final int columns;
    private final int rows;

    public Collage(int id, int columns, int rows) {
        this.id = id;
        this.columns = columns;
        this.rows = rows;
    }

    public int getId() {
        return id;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getCellCount() {
        return columns * rows;
    }

    /** Cell i of a width x height picture, row by row. */
    public RectF getCellRect(int index, float width, float height) {
        float cellWidth = width / columns;
        float cellHeight = height / rows;
        int column = index % columns;
        int row = index / columns;
        return new RectF(column * cellWidth, row * cellHeight, (column + 1) * cellWidth, (row + 1) * cellHeight);
    }
}
