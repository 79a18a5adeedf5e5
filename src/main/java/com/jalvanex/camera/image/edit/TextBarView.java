/*
 * Builds a row with a text field, five colour swatches and an add button. A swatch tap only stores
 * its colour; the add button passes the field's text and that colour to the CanvasEditTextView and
 * empties the field, while the chosen colour stays for the next add. init must run, and the canvas
 * view be set, before the add button is tapped.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.compose.CanvasEditTextView;

/**
 * Text tool: type a text and add it to the image in the chosen colour.
 */
public class TextBarView extends LinearLayout {

	private static final int[] COLORS = { 0xFFFFFFFF, 0xFF000000, 0xFFE53935, 0xFFFFEB3B, 0xFF1E88E5 };

	private CanvasEditTextView canvasView;
	private RelativeLayout contentView;
	private EditText input;
	/**
	 * White until a swatch is tapped.
	 */
	private int color = COLORS[0];

	public TextBarView(Context context) {
		this(context, null);
	}

	public TextBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setContentView(RelativeLayout contentView) {
		this.contentView = contentView;
	}

	public void setCanvasEditEmojiView(CanvasEditTextView view) {
		canvasView = view;
	}

	public void init() {
		input = new EditText(getContext());
		input.setSingleLine(true);
		input.setHint(R.string.editor_text_hint);
		// Zero width and weight 1 let the field take whatever space the swatches and button leave.
		addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		for (final int c : COLORS) {
			View swatch = new View(getContext());
			swatch.setBackgroundColor(c);
			swatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					color = c;
				}
			});
			// Swatches are 28dp with a quarter of that as left margin: at density 2, 56 px with a
			// 14 px margin.
			int size = (int) (28 * getResources().getDisplayMetrics().density);
			LayoutParams lp = new LayoutParams(size, size);
			lp.leftMargin = size / 4;
			addView(swatch, lp);
		}
		Button add = new Button(getContext());
		add.setText(R.string.editor_text_add);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				canvasView.addText(input.getText().toString(), color);
				input.setText("");
			}
		});
		addView(add, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public boolean getTextIsNeedSave() {
		// True only when a canvas is set and it holds at least one item.
		return canvasView != null && canvasView.hasItems();
	}

	public void doColorUIChange(int primaryColor, int emphasisColor) {
	}

	public void doThemeChanged(int primaryColor, int emphasisColor) {
		setBackgroundResource(R.drawable.image_edit_sencond_bg);
	}
}
