package com.jalvanex.camera.image.collage.templet;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * The magazine pages for 1 to 9 photos, keyed by the photo count. Each page leaves a band of its
 * background free around the photo slots.
 */
public class MagazineTempletRegistry {
    public static final SparseArray<ArrayList<MagazineTemplet>> TEMPLETS = new SparseArray<>();

    static {
        for (int n = 1; n <= ClassicTempletRegistry.MAX_COUNT; n++) {
            ArrayList<MagazineTemplet> list = new ArrayList<>();
            list.add(new MagazineTemplet(3f / 4f, 0xFFF2E6D0,
                    ClassicTempletRegistry.grid(n, 0.06f, 0.2f, 0.94f, 0.94f)));
            list.add(new MagazineTemplet(1f, 0xFF2B3A55,
                    ClassicTempletRegistry.strips(n, 0.25f, 0.05f, 0.95f, 0.95f, false)));
            list.add(new MagazineTemplet(9f / 16f, 0xFFC94C4C,
                    ClassicTempletRegistry.strips(n, 0.05f, 0.05f, 0.95f, 0.8f, n < 4)));
            TEMPLETS.put(n, list);
        }
    }
}
