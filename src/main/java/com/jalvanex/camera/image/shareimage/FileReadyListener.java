/*
 * Callback interface that hands a ready File to whatever code requested it.
 */
package com.jalvanex.camera.image.shareimage;

import java.io.File;

public interface FileReadyListener
{
  void onFileReady(File file);
}
