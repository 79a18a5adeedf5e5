package com.jalvanex.camera.image.shareimage;

import android.graphics.Bitmap;

/**
 * Callback that receives a Bitmap once it is available.
 */
public abstract interface BitmapReadyListener
{
  public abstract void onBitmapReady(Bitmap bitmap);
}
