/*
 * Builds the sticker tool in init: a hidden scroll panel for stickers above a scroll row of
 * package tabs, both filled from the activity's sticker manager. checkEmojiData fills the tab row
 * once the activity reports loading finished, and otherwise shows a wait dialog;
 * dismissWaitingDailog closes that dialog and runs checkEmojiData again. A tab tap, or a package
 * the activity asks to open, goes through dealSelectEmojiTab, which fills the panel with that
 * package's stickers and shows it. A sticker tap hands its bitmap to the CanvasEditEmojiView,
 * which must be set before the first tap.
 */
package com.jalvanex.camera.image.edit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.image.emoji.CanvasEditEmojiView;
import com.jalvanex.camera.image.emoji.util.StickerManager;

import java.util.ArrayList;

/**
 * Sticker tool: a row of sticker packages and, above it, the panel of the chosen package's
 * stickers. A tap on a sticker puts it on the image.
 */
public class EmojiBarView extends LinearLayout {

	private ImageEditActivity activity;
	private CanvasEditEmojiView canvasView;
	private RelativeLayout contentView;
	private LinearLayout tabRow, stickerRow;
	private HorizontalScrollView stickerPanel;
	private ProgressDialog waitingDialog;
	private String selectedPkg;

	public EmojiBarView(Context context) {
		this(context, null);
	}

	public EmojiBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The cast ties this view to ImageEditActivity; any other context throws
		// ClassCastException at construction.
		activity = (ImageEditActivity) context;
	}

	public void setCanvasEditEmojiView(CanvasEditEmojiView view) {
		canvasView = view;
	}

	public void setContentView(RelativeLayout contentView) {
		this.contentView = contentView;
	}

	/**
	 * Must run before checkEmojiData, dealSelectEmojiTab or the panel methods do anything, since
	 * they return early or skip work while tabRow, stickerRow or stickerPanel are null. The panel
	 * is added first so it sits above the tabs in this vertical layout.
	 */
	public void init() {
		stickerPanel = new HorizontalScrollView(getContext());
		stickerRow = new LinearLayout(getContext());
		stickerPanel.addView(stickerRow);
		stickerPanel.setVisibility(GONE);
		addView(stickerPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		HorizontalScrollView tabs = new HorizontalScrollView(getContext());
		tabRow = new LinearLayout(getContext());
		tabs.addView(tabRow);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		checkEmojiData();
	}

	/** Rebuilds the package row from the sticker manager, or waits for it to finish loading. */
	public void checkEmojiData() {
		if (tabRow == null) {
			return;
		}
		// Only one dialog is created however often this runs while loading; it is cancelable (last
		// argument true), and a cancelled dialog is still held in waitingDialog.
		if (!activity.getLoadEmojiFinish()) {
			if (waitingDialog == null) {
				waitingDialog = ProgressDialog.show(getContext(), null,
						getResources().getString(R.string.editor_loading), true, true);
			}
			return;
		}
		// Cleared before rebuilding so repeated calls do not duplicate tabs.
		tabRow.removeAllViews();
		for (final String pkg : activity.mStickerManager.getPackageNames()) {
			TextView tab = new TextView(getContext());
			tab.setText(pkg);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 16, 24, 16);
			tab.setTextColor(getResources().getColor(R.color.image_edit_sencond_text_color));
			// The tag lets dealSelectEmojiTab find this tab by package name when marking the
			// selection.
			tab.setTag(pkg);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dealSelectEmojiTab(pkg, false);
				}
			});
			tabRow.addView(tab);
		}
		// Opens a package requested from outside this bar now that the tabs exist; passing true
		// makes dealSelectEmojiTab call setCheckedStickerPkgNameNull on the activity.
		if (activity.needGoToPkg()) {
			dealSelectEmojiTab(activity.getStickerPkgName(), true);
		}
	}

	public void dismissWaitingDailog() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
			// Rebuilds only after a wait, that is when a dialog was actually showing.
			checkEmojiData();
		}
	}

	/** Opens the panel of the package; fromOutside clears the editor's pending package. */
	public void dealSelectEmojiTab(String pkgName, boolean fromOutside) {
		// Ignores null, calls before init and names the sticker manager does not list, so a
		// requested package that no longer exists opens nothing.
		if (pkgName == null || stickerRow == null
				|| !activity.mStickerManager.getPackageNames().contains(pkgName)) {
			return;
		}
		if (fromOutside) {
			activity.setCheckedStickerPkgNameNull();
		}
		selectedPkg = pkgName;
		// Exactly the tab whose tag equals pkgName ends up selected; every other tab is cleared.
		for (int i = 0; i < tabRow.getChildCount(); i++) {
			tabRow.getChildAt(i).setSelected(pkgName.equals(tabRow.getChildAt(i).getTag()));
		}
		stickerRow.removeAllViews();
		ArrayList<Bitmap> stickers = activity.mStickerManager.getStickers(pkgName);
		// Each sticker cell is 56dp square; at density 3 that is 168 px.
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		for (final Bitmap sticker : stickers) {
			ImageView view = new ImageView(getContext());
			view.setImageBitmap(sticker);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The manager's own Bitmap is passed on each tap; addEmoji sizes the item to a
					// quarter of the image's width and centres it.
					canvasView.addEmoji(sticker);
				}
			});
			stickerRow.addView(view, new LayoutParams(size, size));
		}
		// Shown without animation.
		setEmojiPanelVisible(true, false);
	}

	/** The sticker panel, or null before init(). */
	public View getEmojiPanelButNotInit() {
		return stickerPanel;
	}

	public void setEmojiPanelVisible(boolean visible, boolean animate) {
		if (stickerPanel != null) {
			stickerPanel.setVisibility(visible ? VISIBLE : GONE);
			if (animate) {
				// Visibility changes at once and the animation plays on top of it: top-in when
				// showing, bottom-out when hiding.
				stickerPanel.startAnimation(visible ? activity.getTopIn() : activity.getBottomOut());
			}
		}
	}

	/** Forgets the chosen package; clearPanel also empties the sticker panel. */
	public void restore(boolean clearPanel) {
		selectedPkg = null;
		if (clearPanel && stickerRow != null) {
			stickerRow.removeAllViews();
		}
	}

	/**
	 * True only when a canvas is set and it holds at least one item.
	 */
	public boolean getEmojiIsNeedSave() {
		return canvasView != null && canvasView.hasItems();
	}

	/** No paid sticker dialog is opened from this bar, so no result is its own. */
	public boolean onSVipDialogActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Back from the sticker store: read the packages again. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// refresh reloads on a background thread and swaps in the new packages later on the main
		// thread, so the checkEmojiData call below cannot yet list them.
		if (activity.mStickerManager != null) {
			activity.mStickerManager.refresh();
		}
		checkEmojiData();
	}

	/**
	 * Dismisses the wait dialog without the rebuild that dismissWaitingDailog does.
	 */
	public void destory() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}

	public void doColorUIChange(int primaryColor, int emphasisColor) {
	}

	public void doThemeChanged(int primaryColor, int emphasisColor) {
		// The colours are ignored; only the background drawable is set.
		setBackgroundResource(R.drawable.image_edit_sencond_bg);
	}
}
