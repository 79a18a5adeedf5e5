/*
 * Builds the picker in code as two horizontally scrolling rows: the current pack's stickers on top
 * and numbered pack tabs below. init builds the tabs and opens the first pack. Picking a tab runs
 * dealSelectEmojiTab, which syncs the tabs with StickerManager's current pack list, highlights the
 * chosen tab and refills the sticker row. Tapping a sticker shows the canvas view and adds the
 * sticker to it. setCanvasEditEmojiView must be called first, or sticker taps do nothing.
 */
package com.jalvanex.camera.camera.photostick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.camera.fragment.CameraFragment;
import com.jalvanex.camera.camera.photostick.StickerManager;

import java.util.List;

/**
 * The sticker picker under the preview: a tab per sticker pack and a row of that pack's
 * stickers. A tap puts the sticker on the canvas over the preview.
 */
public class StickBarView extends LinearLayout {
    private final LinearLayout tabRow;
    private final LinearLayout stickerRow;
    private PhotoStickerCanvasEditEmojiView canvasView;
    private CameraFragment cameraFragment;
    private View contentView;
    private String currentSelectPackageName;

    public StickBarView(Context context) {
        this(context, null);
    }

    public StickBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The sticker row is added before the tab row, so in this vertical layout the stickers sit
        // above the tabs.
        HorizontalScrollView stickerScroll = new HorizontalScrollView(context);
        stickerRow = new LinearLayout(context);
        stickerScroll.addView(stickerRow);
        addView(stickerScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabRow = new LinearLayout(context);
        tabScroll.addView(tabRow);
        addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCanvasEditEmojiView(PhotoStickerCanvasEditEmojiView view) {
        this.canvasView = view;
    }

    /** The screen's main view, which the bar sits in. */
    public void setContentView(View view) {
        this.contentView = view;
    }

    public void setCameraFragment(CameraFragment fragment) {
        this.cameraFragment = fragment;
    }

    /** Builds the pack tabs and opens the first pack. */
    public void init() {
        List<String> packages = StickerManager.getInstance().getPackageNames();
        buildTabs(packages);
        if (!packages.isEmpty()) {
            // StickerManager always lists its built-in pack first, so the built-in pack is the one
            // opened here.
            dealSelectEmojiTab(packages.get(0), true);
        }
    }

    private void buildTabs(List<String> packages) {
        tabRow.removeAllViews();
        for (int i = 0; i < packages.size(); i++) {
            final String packageName = packages.get(i);
            // Tabs show their 1-based position, for example 1 for the built-in pack, and carry the
            // package name in their tag, which dealSelectEmojiTab matches against.
            TextView tab = newItem(String.valueOf(i + 1), 16);
            tab.setTag(packageName);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealSelectEmojiTab(packageName, true);
                }
            });
            tabRow.addView(tab);
        }
    }

    public String getCurrentselectPackageName() {
        return currentSelectPackageName;
    }

    /**
     * This only records the name; it does not refresh the tabs or the sticker row.
     */
    public void setCurrentselectPackageName(String packageName) {
        this.currentSelectPackageName = packageName;
    }

    /** Shows the pack's stickers and marks its tab; scrollToStart puts the row back at its start. */
    public void dealSelectEmojiTab(String packageName, boolean scrollToStart) {
        // A pack downloaded or removed since the tabs were built changes the tab row.
        List<String> packages = StickerManager.getInstance().getPackageNames();
        // Tabs are rebuilt only when the number of packs differs from the number of tabs; a change
        // that keeps the count the same keeps the old tab row.
        if (packages.size() != tabRow.getChildCount()) {
            buildTabs(packages);
        }
        currentSelectPackageName = packageName;
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            View tab = tabRow.getChildAt(i);
            // packageName must be non-null here, since equals is called on it; a name with no
            // matching tab leaves every tab unselected.
            tab.setSelected(packageName.equals(tab.getTag()));
            tab.setBackgroundColor(tab.isSelected() ? 0x6630C3A6 : Color.TRANSPARENT);
        }
        stickerRow.removeAllViews();
        // For a downloaded pack each sticker is a file path, so getImage decodes a bitmap and gets
        // an image cell; built-in emoji decode to null and get a 32sp text cell.
        for (final String sticker : StickerManager.getInstance().getStickers(packageName)) {
            Bitmap image = StickerManager.getImage(sticker);
            View item = image == null ? newItem(sticker, 32) : newImage(image);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canvasView != null) {
                        // The canvas is made visible before the sticker is added, so the first
                        // sticker shows even if the canvas was hidden.
                        canvasView.setVisibility(VISIBLE);
                        canvasView.addSticker(sticker);
                    }
                }
            });
            stickerRow.addView(item);
        }
        // The parent is the scroll view the constructor wrapped around the row, so a refilled row
        // returns to its first sticker.
        if (scrollToStart && stickerRow.getParent() instanceof HorizontalScrollView) {
            ((HorizontalScrollView) stickerRow.getParent()).scrollTo(0, 0);
        }
    }

    private ImageView newImage(Bitmap image) {
        ImageView item = new ImageView(getContext());
        item.setImageBitmap(image);
        // Image cells are 56 dp squares with 8 dp padding, which leaves a 40 dp area for the
        // bitmap.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        item.setLayoutParams(new LayoutParams(size, size));
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        return item;
    }

    private TextView newItem(String text, int sizeSp) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        item.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        return item;
    }
}
