/*
 * Tile view for one share target. It inflates its layout into itself, exposes the icon and label
 * views, and carries a ShareItemData set by the caller. ShareItemData bundles a package name, a
 * class name, an icon and a label, and has no setters after construction. setItemData only stores
 * the data, so callers fill the tile's views themselves through getmIcon and getmLabel.
 */
package com.jalvanex.camera.image.shareimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvanex.camera.R;

public class ShareImageItem extends RelativeLayout {
    private ImageView icon;
    private TextView label;
    private ShareItemData itemData;

    public ShareImageItem(Context context) {
        super(context);

        initViews();
    }

    public ShareImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public ShareImageItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        final LayoutInflater li = LayoutInflater.from(getContext());
        // Attaches the inflated children directly to this view, so the findViewById calls below
        // search them.
        li.inflate(R.layout.je, this, true);

        this.icon = ((ImageView)findViewById(R.id.ac7));
        this.label = ((TextView)findViewById(R.id.ac8));
    }

    public ShareItemData getItemData() {
        return this.itemData;
    }

    public void setItemData(ShareItemData itemData) {
        this.itemData = itemData;
    }

    public ImageView getmIcon() {
        return this.icon;
    }

    public TextView getmLabel() {
        return this.label;
    }

    public static class ShareItemData {
        private String packageName;
        private String className;
        private Drawable icon;
        private String label;

        public ShareItemData(String packageName, String className, Drawable icon, String label) {
            this.packageName = packageName;
            this.className = className;
            this.icon = icon;
            this.label = label;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public String getClassName() {
            return this.className;
        }

        public String getLabel() {
            return this.label;
        }

        public Drawable getIcon() {
            return this.icon;
        }
    }

    /**
     * Plain holder for an icon view and a label view, with package-private fields and no logic of
     * its own.
     */
    public static class ItemViewHolder {
        ImageView icon;
        TextView label;
    }
}
