/*
 * A 0 to 100 SeekBar that, while pressed, draws its current value in 12 dp white text centred
 * above the thumb position, optionally over a background drawable. The setOnSeekBarChangeListener
 * overload adapts the app's SeekBarChangeListener to the platform listener. The theme methods tint
 * or replace the thumb, track and background.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slider of 0..100 that can show its value above the thumb and takes its colours and drawables
 * from the theme.
 */
public class CustomNumSeekBar extends SeekBar {

	private static final int DEFAULT_COLOR = 0xFF30C3A6;

	private boolean showText = true;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable numBg;

	public CustomNumSeekBar(Context context) {
		this(context, null);
	}

	public CustomNumSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(100);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
		textPaint.setColor(0xFFFFFFFF);
	}

	public void setOnSeekBarChangeListener(final SeekBarChangeListener listener) {
		// Each platform callback is forwarded with this bar as the source; null removes the
		// listener.
		setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				listener.onProgressChanged(CustomNumSeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				listener.onStartTrackingTouch(CustomNumSeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				listener.onStopTrackingTouch(CustomNumSeekBar.this);
			}
		});
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
		invalidate();
	}

	public void setDefaultColorStyle() {
		setDefaultColorStyle(DEFAULT_COLOR);
	}

	/** Tints the progress and the thumb with the given colour. */
	public void setDefaultColorStyle(int color) {
		if (getProgressDrawable() != null) {
			// SRC_IN paints the colour wherever the drawable is opaque, keeping its shape.
			getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		if (getThumb() != null) {
			getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		invalidate();
	}

	/** Background of the value shown above the thumb. */
	public void setNumBgTumb(Drawable drawable) {
		numBg = drawable;
		invalidate();
	}

	public void setTouchTumb(Drawable drawable) {
		setThumb(drawable);
	}

	public void setProgressTumb(Drawable drawable) {
		// A non-null argument only clears the tint from the current progress drawable.
		if (drawable != null && getProgressDrawable() != null) {
			getProgressDrawable().clearColorFilter();
		}
	}

	public void setProgressBgTumb(Drawable drawable) {
		setBackgroundDrawable(drawable);
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The number appears only while the bar is pressed and showText is on.
		if (showText && isPressed()) {
			int available = getWidth() - getPaddingLeft() - getPaddingRight();
			// Width 500 with 20 px padding on each side leaves 460 px of track, so progress 50
			// puts x at 20 + 230 = 250.
			float x = getPaddingLeft() + available * getProgress() / (float) getMax();
			if (numBg != null) {
				int r = (int) textPaint.getTextSize();
				// The background is twice the text size wide and 1.5 times it tall, e.g. 48 by 36
				// px for 24 px text.
				numBg.setBounds((int) x - r, 0, (int) x + r, r + r / 2);
				numBg.draw(canvas);
			}
			// The baseline sits one text size below the top, inside the background box.
			canvas.drawText(String.valueOf(getProgress()), x, textPaint.getTextSize(), textPaint);
		}
	}
}
