package com.jalvanex.camera.image.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalvanex.camera.image.collage.templet.MagazineTemplet;

/**
 * One photo in a magazine template: the template's page (of its width/height ratio) with its
 * background, and the photo cropped into the template's first slot.
 */
public class EditMagazineCollageRelativeLayout extends RelativeLayout {

	private Bitmap sourceBitmap, bgBitmap;
	private MagazineTemplet templet;
	private float ratio = 1f;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public EditMagazineCollageRelativeLayout(Context context) {
		this(context, null);
	}

	public EditMagazineCollageRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setSourceBitmap(Bitmap bitmap) {
		sourceBitmap = bitmap;
		invalidate();
	}

	public void setRatioAnTempletAndBg(float ratio, int position, MagazineTemplet templet, Bitmap bg) {
		this.ratio = ratio;
		this.templet = templet;
		this.bgBitmap = bg;
		invalidate();
	}

	/** Draws the page into the given size. */
	private void drawPage(Canvas canvas, int w, int h) {
		if (bgBitmap != null) {
			canvas.drawBitmap(bgBitmap, null, new Rect(0, 0, w, h), paint);
		} else if (templet != null) {
			canvas.drawColor(templet.getBgColor());
		}
		if (sourceBitmap == null || sourceBitmap.isRecycled()) {
			return;
		}
		RectF slot = templet != null && templet.getCount() > 0 ? templet.getSlot(0) : new RectF(0, 0, 1, 1);
		RectF dst = new RectF(slot.left * w, slot.top * h, slot.right * w, slot.bottom * h);
		// centre-crop the photo to the slot
		float sw = sourceBitmap.getWidth(), sh = sourceBitmap.getHeight();
		float scale = Math.max(dst.width() / sw, dst.height() / sh);
		float cw = dst.width() / scale, ch = dst.height() / scale;
		Rect src = new Rect((int) ((sw - cw) / 2), (int) ((sh - ch) / 2), (int) ((sw + cw) / 2), (int) ((sh + ch) / 2));
		canvas.drawBitmap(sourceBitmap, src, dst, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (templet == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int w = getWidth(), h = (int) (w / ratio);
		if (h > getHeight()) {
			h = getHeight();
			w = (int) (h * ratio);
		}
		int save = canvas.save();
		canvas.translate((getWidth() - w) / 2f, (getHeight() - h) / 2f);
		canvas.clipRect(0, 0, w, h);
		drawPage(canvas, w, h);
		canvas.restoreToCount(save);
	}

	/** A new bitmap of the page as wide as the photo, or null before a template is chosen. */
	public Bitmap getCollageBitmap() {
		if (templet == null || sourceBitmap == null) {
			return null;
		}
		int w = sourceBitmap.getWidth(), h = Math.max(1, (int) (w / ratio));
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawPage(new Canvas(out), w, h);
		return out;
	}
}
