/*
 * Second share-target tile that mirrors ShareImageItem: same fields, getters and child ids, but
 * its own layout. It stores the same ShareImageItem.ShareItemData type. As in ShareImageItem,
 * setItemData only stores the data, and callers fill the icon and label through the getters.
 */
package com.jalvanex.camera.image.shareimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvanex.camera.R;

public class ShareImageLittleItem extends RelativeLayout {
    private ImageView icon;
    private TextView label;
    private ShareImageItem.ShareItemData itemData;

    public ShareImageLittleItem(Context context) {
        super(context);

        initViews();
    }

    public ShareImageLittleItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public ShareImageLittleItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        final LayoutInflater li = LayoutInflater.from(getContext());
        // Inflates R.layout.jf into this view. The ids looked up below are the same ones
        // ShareImageItem uses, so both layouts must define them.
        li.inflate(R.layout.jf, this, true);

        this.icon = ((ImageView)findViewById(R.id.ac7));
        this.label = ((TextView)findViewById(R.id.ac8));
    }

    public ShareImageItem.ShareItemData getItemData() {
        return this.itemData;
    }

    public void setItemData(ShareImageItem.ShareItemData itemData) {
        this.itemData = itemData;
    }

    public ImageView getmIcon() {
        return this.icon;
    }

    public TextView getmLabel() {
        return this.label;
    }
}
