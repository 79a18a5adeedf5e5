package com.jalvanex.camera.image.collage.templet;

import android.graphics.RectF;

/**
 * A magazine page: its width/height ratio, the colour its background art is drawn in, and one slot
 * per photo in unit coordinates.
 */
public class MagazineTemplet {
    private final float ratio;
    private final int bgColor;
    private final RectF[] slots;

    public MagazineTemplet(float ratio, int bgColor, RectF... slots) {
        this.ratio = ratio;
        this.bgColor = bgColor;
        this.slots = slots;
    }

    public float getRatio() {
        return ratio;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getCount() {
        return slots.length;
    }

    public RectF[] getSlots() {
        return slots;
    }

    public RectF getSlot(int index) {
        return slots[index];
    }
}
