package com.jalvanex.camera.camera.photostick;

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

    public List<String> getPackageNames() {
        return packageNames;
    }

    /** The stickers of a pack; packs other than the built-in one are empty until downloaded. */
    public List<String> getStickers(String packageName) {
        if (DEFAULT_PACKAGE.equals(packageName)) {
            return Arrays.asList(DEFAULT_STICKERS);
        }
        return new ArrayList<String>();
    }
}
