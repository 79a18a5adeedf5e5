package com.jalvanex.camera.background;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvanex.camera.R;
import com.jalvanex.camera.extra.util.DeviceUtils;
import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jalvanex.camera.ui.HorizontalListView;

/**
 * The store button that sits beside a filter list (camera filter panel, editor filter bar) in the
 * new filter layout, with its "new" mark. The mark shows while the store holds a pending page of
 * this bar's store function, and opening the store from here uses that page up.
 */
public class EditBarHelper {
    private final CustomThemeActivity activity;
    private final int functionId;
    private ImageView storeButton;
    private ImageView newMark;

    public EditBarHelper(CustomThemeActivity activity, int functionId) {
        this.activity = activity;
        this.functionId = functionId;
    }

    public void init(RelativeLayout storeLayout, HorizontalListView listView, View.OnClickListener storeClickListener) {
        storeButton = new ImageView(activity);
        storeButton.setScaleType(ImageView.ScaleType.CENTER);
        storeButton.setImageResource(R.drawable.editor_filter_store);
        storeButton.setContentDescription(activity.getString(R.string.editor_filter_store));
        storeButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.image_edit_filter_store_selector_e));
        storeButton.setOnClickListener(storeClickListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        storeLayout.addView(storeButton, params);

        int size = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        newMark = new ImageView(activity);
        newMark.setImageResource(R.drawable.store_new_badge);
        RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(size, size);
        markParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        markParams.setMargins(size, size, size, size);
        storeLayout.addView(newMark, markParams);
        newMark.setVisibility(isPendingHere() ? View.VISIBLE : View.GONE);
        applyColors(activity.getPrimaryColor(), activity.getEmphasisColor());
    }

    private boolean isPendingHere() {
        return DeviceUtils.isPending() && DeviceUtils.getPendingPosition() == functionId;
    }

    public void showNewMark() {
        if (newMark != null) {
            newMark.setVisibility(View.VISIBLE);
        }
    }

    public void hideNewMark() {
        if (newMark != null) {
            newMark.setVisibility(View.GONE);
        }
    }

    /** The store was opened from this bar: the mark goes, and so does the pending page it stood for. */
    public void clearNewMark() {
        hideNewMark();
        if (isPendingHere()) {
            DeviceUtils.setPending(false);
        }
    }

    public void onStoreClick() {
        clearNewMark();
    }

    /** The store icon takes the emphasis colour; the mark keeps its own. */
    public void applyColors(int primaryColor, int emphasisColor) {
        if (storeButton != null) {
            storeButton.setColorFilter(emphasisColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        if (storeButton != null) {
            storeButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.image_edit_filter_store_selector_e));
        }
        applyColors(primaryColor, emphasisColor);
    }
}
