/*
 * Feeds the collage base layout from a magazine template: the cell count and each cell's rectangle
 * come from the template, the aspect ratio from the stored ratio, and each piece is a rectangle
 * view. setRatioAnTempletAndBg stores the ratio and template, applies any background, then
 * rebuilds and asks for a new layout.
 */
package com.jalvanex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.jalvanex.camera.image.collage.templet.MagazineTemplet;

/**
 * A magazine page: the template's slots over its background art, in the template's ratio. The
 * photos fill the slots in order; there is no spacing or rounding to adjust.
 */
public class MagazineCollageRelativeLayout extends CollageRelativeLayout {
    private MagazineTemplet magazineTemplet;
    /**
     * Square until setRatioAnTempletAndBg supplies the page's ratio.
     */
    private float ratio = 1f;

    public MagazineCollageRelativeLayout(Context context) {
        super(context);
    }

    public MagazineCollageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatioAnTempletAndBg(float ratio, int index, MagazineTemplet templet, Bitmap bg) {
        this.ratio = ratio;
        this.magazineTemplet = templet;
        if (bg != null) {
            setBgDrawable(new BitmapDrawable(getResources(), bg));
        }
        // The rebuild comes after both fields are assigned, since getCellCount and getCell read
        // the template; a null bg keeps the previous background.
        rebuild();
        requestLayout();
    }

    @Override
    protected int getCellCount() {
        // With no template yet, the layout has zero cells.
        return magazineTemplet == null ? 0 : magazineTemplet.getCount();
    }

    @Override
    protected RectF getCell(int index) {
        return magazineTemplet.getSlot(index);
    }

    @Override
    protected float getRatio() {
        return ratio;
    }

    @Override
    protected CollagePathView createPiece() {
        return new MagazineChildRectfView(getContext());
    }

    @Override
    protected float getSpacing(float frameWidth) {
        // Two percent of the frame width, e.g. 20 px for a 1000 px frame.
        return frameWidth * 0.02f;
    }

    @Override
    protected float getCornerRadius(RectF piece) {
        return 0;
    }
}
