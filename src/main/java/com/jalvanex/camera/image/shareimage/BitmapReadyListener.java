/*
 * Callback interface that hands a finished Bitmap to whatever code is waiting for it.
 */
package com.jalvanex.camera.image.shareimage;

import android.graphics.Bitmap;

public interface BitmapReadyListener
{
  void onBitmapReady(Bitmap bitmap);
}
