/*
 * Builds two hidden popups, one of colour swatches and one of stroke-size dots, above a
 * three-button tool row that switches the GraffitoView between brush, mosaic and eraser. Brush
 * toggles the colour popup and eraser toggles the size popup, each closing the other. Picking a
 * swatch or dot applies it and closes its popup. mosaicType remembers whichever of brush or mosaic
 * was chosen last. setGraffitoView must be called before the first tap, since every handler calls
 * the doodle view.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvanex.camera.R;
import com.jb.gosms.ui.graffito.GraffitoView;

/**
 * Doodle tool: brush (with a colour popup), mosaic and eraser (with a size popup).
 */
public class DoodleBarView extends LinearLayout {

	private static final int[] COLORS = { 0xFFE53935, 0xFFFFEB3B, 0xFF43A047, 0xFF1E88E5, 0xFFFFFFFF, 0xFF000000 };
	private static final int[] SIZES = { 8, 16, 32 };

	private GraffitoView graffitoView;
	private LinearLayout brushesPopupView, eraserPopupView;
	private int mosaicType = GraffitoView.MODE_BRUSH;
	private ToolRow tools;

	public DoodleBarView(Context context) {
		this(context, null);
	}

	public DoodleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setGraffitoView(GraffitoView view) {
		graffitoView = view;
	}

	public void init() {
		// 32 dp in pixels, used for the swatch size, the colour popup's height and the spacing
		// between dots.
		int size = (int) (32 * getResources().getDisplayMetrics().density);
		brushesPopupView = new LinearLayout(getContext());
		for (final int c : COLORS) {
			View swatch = new View(getContext());
			swatch.setBackgroundColor(c);
			swatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					graffitoView.setPaintColor(c);
					setBrushesPopupView(GONE);
				}
			});
			// Equal weights spread the swatches across the popup.
			brushesPopupView.addView(swatch, new LayoutParams(size, size, 1));
		}
		eraserPopupView = new LinearLayout(getContext());
		for (final int s : SIZES) {
			View dot = new View(getContext());
			dot.setBackgroundResource(R.drawable.editor_size_dot);
			dot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the stroke width in whatever mode is active, not only the eraser.
					graffitoView.setStrokeWidth(s);
					setEraserPopupView(GONE);
				}
			});
			// Each dot is twice the stroke width across in pixels, e.g. 32 px for width 16.
			LayoutParams lp = new LayoutParams(s * 2, s * 2);
			lp.leftMargin = size;
			eraserPopupView.addView(dot, lp);
		}
		// Both popups start hidden until a tool button opens one.
		brushesPopupView.setVisibility(GONE);
		eraserPopupView.setVisibility(GONE);
		addView(brushesPopupView, new LayoutParams(LayoutParams.MATCH_PARENT, size));
		addView(eraserPopupView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The tools are added last, so in this vertical layout the popups sit above them.
		tools = new ToolRow(getContext());
		addView(tools, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** The mode the doodle view starts in after a reset: brush or mosaic. */
	public int getMosaicType() {
		return mosaicType;
	}

	public View getBrushesPopupView() {
		return brushesPopupView;
	}

	public View getEraserPopupView() {
		return eraserPopupView;
	}

	public void setBrushesPopupView(int visibility) {
		// The null checks let these calls run before init without effect.
		if (brushesPopupView != null) {
			brushesPopupView.setVisibility(visibility);
		}
	}

	public void setEraserPopupView(int visibility) {
		if (eraserPopupView != null) {
			eraserPopupView.setVisibility(visibility);
		}
	}

	public void doColorUIChange(int primaryColor, int emphasisColor) {
		if (tools != null) {
			tools.doColorUIChange(primaryColor, emphasisColor);
		}
	}

	public void doThemeChanged(int primaryColor, int emphasisColor) {
		// The background comes from a resource whatever colours are passed.
		setBackgroundResource(R.drawable.image_edit_sencond_bg);
	}

	private class ToolRow extends ToolBarView {
		ToolRow(Context context) {
			super(context, null);
			addButtons(R.string.editor_doodle_brush, R.string.editor_doodle_mosaic, R.string.editor_doodle_eraser);
			// Marks brush as chosen without setting the doodle view's mode.
			select(0);
		}

		@Override
		protected void onButtonClick(int index) {
			select(index);
			if (index == 0) {
				mosaicType = GraffitoView.MODE_BRUSH;
				graffitoView.setMode(GraffitoView.MODE_BRUSH);
				setEraserPopupView(GONE);
				// Tapping brush again hides the colour popup.
				setBrushesPopupView(brushesPopupView.getVisibility() == VISIBLE ? GONE : VISIBLE);
			} else if (index == 1) {
				mosaicType = GraffitoView.MODE_MOSAIC;
				graffitoView.setMode(GraffitoView.MODE_MOSAIC);
				setBrushesPopupView(GONE);
				setEraserPopupView(GONE);
			} else {
				// Eraser leaves mosaicType as it was.
				graffitoView.setMode(GraffitoView.MODE_ERASER);
				setBrushesPopupView(GONE);
				setEraserPopupView(eraserPopupView.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		}
	}
}
