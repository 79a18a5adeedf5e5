package com.jalvanex.camera.gift;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jalvanex.camera.CameraApp;

/**
 * Draws a won gift card: the card picture with the card number written across its lower part.
 */
public class PrizeCardRenderer {

    public static Bitmap createCard(int cardResId, String number) {
        Bitmap card = BitmapFactory.decodeResource(CameraApp.getApplication().getResources(), cardResId)
                .copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(card.getHeight() / 8f);
        paint.setTextAlign(Paint.Align.CENTER);
        new Canvas(card).drawText(number, card.getWidth() / 2f, card.getHeight() * 0.85f, paint);
        return card;
    }
}
