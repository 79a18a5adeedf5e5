package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab button: an icon above a label (the label is the android:text of the layout tag, read
 * through the contentDescription).
 */
public class CustomTabButton extends LinearLayout {

	private final ImageView imageView;
	private final TextView textView;
	private int textColor, selectedTextColor;

	public CustomTabButton(Context context) {
		this(context, null);
	}

	public CustomTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		imageView = new ImageView(context);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(12);
		textView.setSingleLine(true);
		addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The superclass constructor has already read the content description from the layout
		// attributes, so it can serve as the first label.
		if (getContentDescription() != null) {
			textView.setText(getContentDescription());
		}
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

	/** selectedColor 0 (transparent) keeps the normal colour when selected. */
	public void setTextColor(int color, int selectedColor) {
		textColor = color;
		selectedTextColor = selectedColor;
		// Applies at once for the current selected state.
		updateTextColor();
	}

	/** resId -1 leaves the image out. */
	public void setThemeImageRes(int resId, int selectedResId) {
		if (resId != -1) {
			imageView.setImageResource(resId);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// The colour is worked out again after the state changes.
		updateTextColor();
	}

	private void updateTextColor() {
		textView.setTextColor(isSelected() && selectedTextColor != 0 ? selectedTextColor : textColor);
	}
}
