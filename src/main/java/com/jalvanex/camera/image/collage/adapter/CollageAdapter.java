/*
 * Feeds a list or grid with one square image per classic template, each drawn afresh by
 * createThumb on every getView call into a bitmap shaped by the current collage ratio. Style, base
 * bitmap, selected position and select colour are shared state; changing any of them calls
 * notifyDataSetChanged so every visible thumbnail is redrawn. Unselected thumbnails use a fixed
 * grey, the selected one the select colour.
 */
package com.jalvanex.camera.image.collage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvanex.camera.image.collage.templet.ClassicTemplet;
import com.jalvanex.camera.image.collage.util.CollageRatios;

import java.util.ArrayList;

/**
 * Thumbnails of classic templates, each drawn as its cells in the collage ratio (filled with the
 * base bitmap when one is set). The selected one is framed in the emphasis colour.
 */
public class CollageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ClassicTemplet> templets;
    private CollageRatios.CollageStyle style;
    private Bitmap baseBitmap;
    private int selectedPosition;
    private int selectColor = 0xFF2FB5E8;
    /**
     * Thumbnail side in pixels: 56 density-independent pixels, e.g. 112 on a density-2 screen.
     */
    private final int size;

    public CollageAdapter(Context context, ArrayList<ClassicTemplet> templets, CollageRatios.CollageStyle style) {
        this.context = context;
        this.templets = templets;
        this.style = style;
        size = Math.round(56 * context.getResources().getDisplayMetrics().density);
    }

    public void setStyle(CollageRatios.CollageStyle style) {
        this.style = style;
        notifyDataSetChanged();
    }

    public void setBaseBitmap(Bitmap baseBitmap) {
        this.baseBitmap = baseBitmap;
        notifyDataSetChanged();
    }

    public void select(int position, View view) {
        setSelectedPosition(position);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public ClassicTemplet getTemplet(int position) {
        return templets.get(position);
    }

    @Override
    public int getCount() {
        return templets.size();
    }

    @Override
    public Object getItem(int position) {
        return templets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only recycled ImageViews are reused; layout size and padding are set every time because
        // a recycled view may come from any position.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        // A tenth of the side on each edge, e.g. 11 px when size is 112 (integer division).
        int pad = size / 10;
        view.setPadding(pad, pad, pad, pad);
        // A new bitmap is created on each call; the selected position is drawn in the select
        // colour, every other in grey.
        view.setImageBitmap(createThumb(style.ratio, size, position == selectedPosition ? selectColor : 0xFF9E9E9E,
                baseBitmap, templets.get(position).getCells()));
        return view;
    }

    /** Draws cells (unit rects) in a box of the ratio, at most size px, filled with base or the colour. */
    public static Bitmap createThumb(float ratio, int size, int color, Bitmap base, RectF... cells) {
        // The longer side gets the full size: ratio 3/4 with size 112 gives w = 84, h = 112; ratio
        // 16/9 gives w = 112, h = 63. Max(1, ...) keeps an extreme ratio from rounding a side to
        // zero.
        int w = ratio >= 1 ? size : Math.max(1, Math.round(size * ratio));
        int h = ratio >= 1 ? Math.max(1, Math.round(size / ratio)) : size;
        Bitmap thumb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(color);
        float gap = 2;
        Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(gap);
        frame.setColor(color);
        for (RectF cell : cells) {
            // Each unit rect is scaled to the thumbnail and shrunk by the 2 px gap on every side,
            // so cells sharing an edge end up 4 px apart.
            RectF r = new RectF(cell.left * w + gap, cell.top * h + gap, cell.right * w - gap, cell.bottom * h - gap);
            // With a usable base bitmap it is stretched into each cell and outlined in the colour;
            // otherwise the cell is filled solid in that colour.
            if (base != null && !base.isRecycled()) {
                canvas.drawBitmap(base, null, r, paint);
                canvas.drawRect(r, frame);
            } else {
                canvas.drawRect(r, paint);
            }
        }
        return thumb;
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Only the selected thumbnail uses this colour, so only its redraw changes.
        selectColor = emphasisColor;
        notifyDataSetChanged();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
