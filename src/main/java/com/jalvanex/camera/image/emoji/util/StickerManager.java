/*
 * Keeps a map from package name to sticker bitmaps, built on a background thread and swapped in on
 * the main thread. The constructor and each refresh clear loadFinish and load a fresh map, then
 * post the swap, set loadFinish and call the listener; after destroy, posted results are dropped.
 * The built-in package comes first, followed by non-empty folders under files/stickers in sorted
 * order. Readers get a copy of the name list, and the map is replaced whole rather than edited.
 */
package com.jalvanex.camera.image.emoji.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.emoji.StickerLoadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * The editor's sticker packages: the built-in one ("default") and each installed package, a
 * folder of images under files/stickers/&lt;package name&gt;/. Loaded off the UI thread.
 */
public class StickerManager {

	public static final String DEFAULT_PACKAGE = "default";
	private static final int[] DEFAULT_STICKERS = { R.drawable.editor_sticker_1,
			R.drawable.editor_sticker_2, R.drawable.editor_sticker_3, R.drawable.editor_sticker_4 };

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile LinkedHashMap<String, ArrayList<Bitmap>> packages = new LinkedHashMap<String, ArrayList<Bitmap>>();
	private volatile boolean loadFinish;
	private StickerLoadListener loadListener;
	private boolean destroyed;

	public StickerManager(Context context) {
		// The application context is kept so the manager does not hold on to the caller's context.
		this.context = context.getApplicationContext();
		refresh();
	}

	public static File getStickerDir(Context context) {
		return new File(context.getFilesDir(), "stickers");
	}

	public void setLoadListener(StickerLoadListener listener) {
		loadListener = listener;
	}

	public boolean isLoadFinish() {
		return loadFinish;
	}

	public ArrayList<String> getPackageNames() {
		return new ArrayList<String>(packages.keySet());
	}

	public ArrayList<Bitmap> getStickers(String pkgName) {
		ArrayList<Bitmap> list = packages.get(pkgName);
		// Unknown names give an empty list rather than null.
		return list != null ? list : new ArrayList<Bitmap>();
	}

	/** Reads the packages again (after an install or a download). */
	public void refresh() {
		loadFinish = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final LinkedHashMap<String, ArrayList<Bitmap>> loaded = load();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A load that finishes after destroy neither replaces the map nor calls a
						// listener.
						if (destroyed) {
							return;
						}
						packages = loaded;
						loadFinish = true;
						if (loadListener != null) {
							loadListener.onLoadFinish();
						}
					}
				});
			}
		}).start();
	}

	private LinkedHashMap<String, ArrayList<Bitmap>> load() {
		LinkedHashMap<String, ArrayList<Bitmap>> map = new LinkedHashMap<String, ArrayList<Bitmap>>();
		ArrayList<Bitmap> builtIn = new ArrayList<Bitmap>();
		for (int id : DEFAULT_STICKERS) {
			Drawable d = context.getResources().getDrawable(id);
			// Drawables without an intrinsic size report -1; Math.max keeps the bitmap at least
			// 1x1.
			int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(b));
			builtIn.add(b);
		}
		map.put(DEFAULT_PACKAGE, builtIn);
		File[] dirs = getStickerDir(context).listFiles();
		if (dirs != null) {
			// Sorting by path keeps the package order the same across loads.
			Arrays.sort(dirs);
			for (File dir : dirs) {
				File[] files = dir.listFiles();
				// listFiles returns null for plain files and unreadable folders, so both are
				// skipped.
				if (!dir.isDirectory() || files == null) {
					continue;
				}
				Arrays.sort(files);
				ArrayList<Bitmap> list = new ArrayList<Bitmap>();
				for (File f : files) {
					// Files that do not decode as images give null and are left out.
					Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
					if (b != null) {
						list.add(b);
					}
				}
				// A folder with no decodable image is not listed as a package.
				if (!list.isEmpty()) {
					map.put(dir.getName(), list);
				}
			}
		}
		return map;
	}

	public void destroy() {
		destroyed = true;
		loadListener = null;
	}
}
