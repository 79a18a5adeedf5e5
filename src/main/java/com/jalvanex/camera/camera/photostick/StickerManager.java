package com.jalvanex.camera.camera.photostick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvanex.camera.CameraApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sticker packs the camera offers, the built-in pack first.
 */
public class StickerManager {
    /** The built-in pack: emoji drawn as text, so it needs no art. */
    public static final String DEFAULT_PACKAGE = "com.jalvanex.camera.sticker.default";
    private static final String[] DEFAULT_STICKERS = {
            "\uD83D\uDE00", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE1C", "\uD83D\uDE31",
            "\u2764\uFE0F", "\u2B50", "\uD83C\uDF89", "\uD83C\uDF38", "\uD83D\uDC51"};
    private static StickerManager instance;
    private final List<String> packageNames = new ArrayList<String>();

    private StickerManager() {
        packageNames.add(DEFAULT_PACKAGE);
    }

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    /** The built-in pack, then each downloaded pack (a folder of images in the sticker folder). */
    public List<String> getPackageNames() {
        List<String> names = new ArrayList<String>(packageNames);
        File[] dirs = packsDir().listFiles();
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    names.add(dir.getName());
                }
            }
        }
        return names;
    }

    /** The stickers of a pack: the built-in pack's texts, or the image files of a downloaded pack. */
    public List<String> getStickers(String packageName) {
        if (DEFAULT_PACKAGE.equals(packageName)) {
            return Arrays.asList(DEFAULT_STICKERS);
        }
        List<String> stickers = new ArrayList<String>();
        File[] files = new File(packsDir(), packageName).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                stickers.add(file.getPath());
            }
        }
        return stickers;
    }

    /** The image of a downloaded pack's sticker (a file path), or null for a built-in one, drawn as text. */
    public static Bitmap getImage(String sticker) {
        return sticker.startsWith(File.separator) ? BitmapFactory.decodeFile(sticker) : null;
    }

    private static File packsDir() {
        return com.jalvanex.camera.image.emoji.util.StickerManager.getStickerDir(CameraApp.getApplication());
    }
}
