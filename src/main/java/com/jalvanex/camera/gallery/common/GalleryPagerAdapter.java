/*
 * Serves a fixed list of gallery fragments to a ViewPager, with one page for each list entry in
 * list order.
 */
package com.jalvanex.camera.gallery.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The gallery's three tab fragments.
 */
public class GalleryPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept by reference, so position i is always fragments.get(i) and the
     * page count follows the list's size.
     */
    private final ArrayList<BaseGalleryFragment> fragments;

    public GalleryPagerAdapter(FragmentManager fm, ArrayList<BaseGalleryFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
