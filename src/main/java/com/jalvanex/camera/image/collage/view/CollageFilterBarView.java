package com.jalvanex.camera.image.collage.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.image.collage.CollageActivity;

/**
 * The filter bar for one piece: a row of colour filters applied to the piece's source bitmap on the
 * CPU. A pick previews on the piece; the screen commits or drops it with the inside bar.
 */
public class CollageFilterBarView extends HorizontalScrollView {
    private static final String[] NAMES = {"Original", "Mono", "Sepia", "Warm", "Cool", "Vivid"};
    private final LinearLayout row;
    private Bitmap sourceBitmap;
    private Bitmap currentBitmap;
    private int selected;
    private int normalColor = 0xFFFFFFFF;
    private int checkedColor = 0xFF2FB5E8;

    public CollageFilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
        for (int i = 0; i < NAMES.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(NAMES[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(24, 24, 24, 24);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            row.addView(item);
        }
    }

    public void setVisibility(int visibility, Bitmap source) {
        setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            sourceBitmap = source;
            currentBitmap = source;
            selected = 0;
            refresh();
        }
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    private void select(int position) {
        selected = position;
        currentBitmap = position == 0 || sourceBitmap == null ? sourceBitmap : apply(sourceBitmap, matrix(position));
        refresh();
        CollageActivity activity = (CollageActivity) getContext();
        activity.setFilterBitmap(currentBitmap);
        activity.showInsideBottomBarWithName(NAMES[position]);
    }

    static ColorMatrix matrix(int position) {
        ColorMatrix m = new ColorMatrix();
        switch (position) {
            case 1:
                m.setSaturation(0);
                break;
            case 2:
                m.setSaturation(0);
                ColorMatrix tone = new ColorMatrix();
                tone.setScale(1.07f, 0.74f, 0.43f, 1f);
                m.postConcat(tone);
                break;
            case 3:
                m.setScale(1.1f, 1f, 0.85f, 1f);
                break;
            case 4:
                m.setScale(0.85f, 1f, 1.15f, 1f);
                break;
            default:
                m.setSaturation(1.6f);
                break;
        }
        return m;
    }

    static Bitmap apply(Bitmap source, ColorMatrix matrix) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    private void refresh() {
        for (int i = 0; i < row.getChildCount(); i++) {
            ((TextView) row.getChildAt(i)).setTextColor(i == selected ? checkedColor : normalColor);
        }
    }

    /** A filter store result names a filter ("extra_name"); the one of that name is picked. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String name = data == null ? null : data.getStringExtra("extra_name");
        for (int i = 0; name != null && i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                select(i);
            }
        }
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        checkedColor = emphasisColor;
        refresh();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    public void destory() {
        sourceBitmap = null;
        currentBitmap = null;
    }
}
