/*
 * Serves a fixed list of ready-made views to a ViewPager, adding a page's view when the pager asks
 * for that position and removing it when the page is destroyed. The view itself serves as the page
 * key, so the same view objects are reused rather than recreated.
 */
package com.jalvanex.camera.filterstore.pager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewPagerAdapter(List<View> viewList) {
        views = viewList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches only its own view instance, because the comparison is by reference.
        return view == (object);
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView(views.get(position));
    }
}
