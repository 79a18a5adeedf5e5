/*
 * Holds one group row as plain stored values: its type code, the list of items shown together, and
 * a composite number.
 */
package com.jalvanex.camera.store.view.item;

import com.jalvanex.camera.extra.bean.ExtraItem;

import java.util.ArrayList;

/** A row of store items shown together (1 theme, 2 sticker, 3 filter). */
public class BannerGroupData extends BannerItemData {
    private int type;
    /**
     * Starts as an empty list, so getExtras is non-null until setExtras is given null. setExtras
     * keeps the given list, not a copy.
     */
    private ArrayList<ExtraItem> extras = new ArrayList<ExtraItem>();
    private int compositeNum;

    public void setType(int type) {
        this.type = type;
    }

    public int getDataType() {
        return type;
    }

    public void setExtras(ArrayList<ExtraItem> extras) {
        this.extras = extras;
    }

    public ArrayList<ExtraItem> getExtras() {
        return extras;
    }

    public void setCompositeNum(int compositeNum) {
        this.compositeNum = compositeNum;
    }

    public int getCompositeNum() {
        return compositeNum;
    }
}
