package com.jalvanex.camera.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvanex.camera.ui.CollageView;
import com.jalvanex.camera.utils.RotationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen collage and the shots taken for it so far. When the last cell is shot, the pieces
 * are put together into one picture.
 */
public class CollageManager {
    private final List<CollageView> listViews = new ArrayList<CollageView>();
    private final List<Bitmap> pieces = new ArrayList<Bitmap>();
    private int currentIndex;

    public boolean isCollageMode() {
        return getCurrentCollage().getId() != 0;
    }

    public Collage getCurrentCollage() {
        return CameraConfig.COLLAGES[currentIndex];
    }

    /** The position of the current collage in the list; 0 is the single picture. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCapturedCount() {
        return pieces.size();
    }

    /** Selects the collage with this id and drops the shots taken so far. */
    public void select(int id) {
        for (int i = 0; i < CameraConfig.COLLAGES.length; i++) {
            if (CameraConfig.COLLAGES[i].getId() == id) {
                currentIndex = i;
            }
        }
        pieces.clear();
        for (CollageView view : listViews) {
            view.setSelected(view.getCollage().getId() == id);
        }
    }

    /**
     * Width / height of one cell as the preview shows it. Held sideways (90 or 270 degrees), the
     * grid turns with the device.
     */
    public float getCollageRatio(int orientation) {
        Collage collage = getCurrentCollage();
        if (orientation % 180 != 0) {
            return collage.getRows() / (CameraConfig.COLLAGE_RATIO * collage.getColumns());
        }
        return CameraConfig.COLLAGE_RATIO * collage.getRows() / collage.getColumns();
    }

    /**
     * Keeps one shot. Returns the finished collage once every cell is shot (and starts a new
     * one), else null.
     */
    public Bitmap addPiece(Bitmap piece) {
        pieces.add(piece);
        Collage collage = getCurrentCollage();
        if (pieces.size() < collage.getCellCount()) {
            return null;
        }
        int cellWidth = piece.getWidth();
        int cellHeight = piece.getHeight();
        Bitmap result = Bitmap.createBitmap(cellWidth * collage.getColumns(), cellHeight * collage.getRows(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < pieces.size(); i++) {
            Bitmap bitmap = pieces.get(i);
            RectF cell = collage.getCellRect(i, result.getWidth(), result.getHeight());
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), cell, null);
        }
        pieces.clear();
        return result;
    }

    /** Turns the collage icons in the list with the device. */
    public void rotate(float from, int to) {
        for (CollageView view : listViews) {
            RotationUtils.rotate(view, from, to);
        }
    }

    /** Fills the list with one icon per collage; a tap goes to the listener. */
    public void setupCollageList(LinearLayout layout, View.OnClickListener listener) {
        layout.removeAllViews();
        listViews.clear();
        int size = (int) (48 * layout.getResources().getDisplayMetrics().density);
        for (Collage collage : CameraConfig.COLLAGES) {
            CollageView view = new CollageView(layout.getContext());
            view.setCollage(collage, this);
            view.setSelected(collage == getCurrentCollage());
            view.setOnClickListener(listener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 4;
            lp.rightMargin = size / 4;
            layout.addView(view, lp);
            listViews.add(view);
        }
    }
}
