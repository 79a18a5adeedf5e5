/*
 * Wraps a layout that must contain cancel and confirm images, a name label and a CustomNumSeekBar.
 * onFinishInflate binds them by id, so every other method needs the view to be inflated from that
 * layout. setType shows either the label or the slider, and the other methods pass text, progress,
 * colours and listeners to those children.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvanex.camera.R;

/**
 * Bottom bar shown while a tool is open: cancel and confirm buttons around either a name (type 1)
 * or a slider (type 2).
 */
public class BottomInsideBarView extends RelativeLayout {

	public static final int TYPE_NAME = 1;
	public static final int TYPE_PROGRESS = 2;

	private ImageView cancelButton, confirmButton;
	private TextView nameText;
	private CustomNumSeekBar seekBar;

	public BottomInsideBarView(Context context) {
		this(context, null);
	}

	public BottomInsideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		cancelButton = (ImageView) findViewById(R.id.im);
		confirmButton = (ImageView) findViewById(R.id.rj);
		nameText = (TextView) findViewById(R.id.editor_inside_name);
		seekBar = (CustomNumSeekBar) findViewById(R.id.editor_inside_seekbar);
	}

	/** The listener goes to the cancel and confirm buttons. */
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The bar itself gets no listener; both buttons share this one, which must tell them apart
		// by the clicked view.
		cancelButton.setOnClickListener(l);
		confirmButton.setOnClickListener(l);
	}

	public void setConfirmEnable(boolean enable) {
		confirmButton.setEnabled(enable);
		// A disabled confirm button is also dimmed to 40 percent opacity.
		confirmButton.setAlpha(enable ? 1f : 0.4f);
	}

	public void setType(int type) {
		// Any type other than 1 or 2 hides both the name and the slider.
		nameText.setVisibility(type == TYPE_NAME ? View.VISIBLE : View.GONE);
		seekBar.setVisibility(type == TYPE_PROGRESS ? View.VISIBLE : View.GONE);
	}

	public void setNameText(String name) {
		nameText.setText(name);
	}

	public void setNameText(int resId) {
		nameText.setText(resId);
	}

	public void setSeekBarColor(int color) {
		seekBar.setDefaultColorStyle(color);
	}

	public void setSeekBarDefaultColor() {
		seekBar.setDefaultColorStyle();
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	public int getProgress() {
		return seekBar.getProgress();
	}

	public void setOnProgressChangeListener(SeekBarChangeListener listener) {
		seekBar.setOnSeekBarChangeListener(listener);
	}

	public void doColorUIChange(int primaryColor, int emphasisColor) {
		// Only the slider follows the emphasis colour.
		seekBar.setDefaultColorStyle(emphasisColor);
	}

	public void doThemeChanged(int primaryColor, int emphasisColor) {
		// The name colour comes from a resource, not from the colours passed in.
		nameText.setTextColor(getResources().getColor(R.color.image_edit_sencond_text_color));
	}
}
