/*
 * A grid adapter shows share targets from a list of `ShareItemData`. It reuses recycled
 * `ShareImageItem` views and fills each with the entry's icon and label.
 */
package com.jalvanex.camera.image.shareimage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** The share targets in a grid, one ShareImageItem each. */
public class ShareImageAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<ShareImageItem.ShareItemData> data;

    public ShareImageAdapter(Context context, ArrayList<ShareImageItem.ShareItemData> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Only the reference is swapped. The grid redraws once the caller calls
     * `notifyDataSetChanged`.
     */
    public void setData(ArrayList<ShareImageItem.ShareItemData> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any `ShareImageItem` handed back is rebound below, so it must not keep its previous
        // entry's icon or label.
        ShareImageItem item = convertView instanceof ShareImageItem ? (ShareImageItem) convertView : new ShareImageItem(context);
        ShareImageItem.ShareItemData itemData = data.get(position);
        // The entry is stored on the view first, then its icon and label are copied into the
        // view's children.
        item.setItemData(itemData);
        item.getmIcon().setImageDrawable(itemData.getIcon());
        item.getmLabel().setText(itemData.getLabel());
        return item;
    }
}
