/*
 * Pages through store pages, each added under an integer key. The keys and pages lists share
 * indices, so a key's position in keys is its page's position in pages. The adapter adds the page
 * itself as the pager child and also uses it as the item object. A selection change sends
 * pageUnselect to the page selected before and pageSelect to the new one. The other methods find a
 * page by key and pass a call to it, or pass install, uninstall and payment events to every page.
 */
package com.jalvanex.camera.store.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** The store's pager: one {@link IStorePage} per page key, in the order the keys were added. */
public class StoreContentView extends ViewPager {
    private final ArrayList<Integer> keys = new ArrayList<Integer>();
    private final ArrayList<IStorePage> pages = new ArrayList<IStorePage>();
    /**
     * Index of the page last told it is selected; -1 before any selection.
     */
    private int last = -1;
    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own item object, which is why pages are added straight to the
            // container.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            IStorePage page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public StoreContentView(Context context) {
        this(context, null);
    }

    public StoreContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(pagerAdapter);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The bound check skips pageUnselect when no page was selected before.
                if (last >= 0 && last < pages.size()) {
                    pages.get(last).pageUnselect();
                }
                last = position;
                pages.get(position).pageSelect();
            }
        });
    }

    public void addPageView(int key, IStorePage page) {
        keys.add(key);
        pages.add(page);
        pagerAdapter.notifyDataSetChanged();
    }

    private IStorePage page(int key) {
        // indexOf returns the first match, so a key added twice only ever reaches its first page.
        // An unknown key gives null, and the forwarding methods below then do nothing.
        int index = keys.indexOf(key);
        return index < 0 ? null : pages.get(index);
    }

    /** Shows the page of the key; the page is told it is selected even when it already shows. */
    public void showPageView(int key) {
        int index = keys.indexOf(key);
        if (index < 0) {
            return;
        }
        // Changing the item fires onPageSelected, which does the selection. Staying on the same
        // item fires nothing, so the page is selected here directly, for example page 0 right
        // after it is added.
        if (getCurrentItem() != index) {
            setCurrentItem(index, false);
        } else {
            last = index;
            pages.get(index).pageSelect();
        }
    }

    public int getIndexKey(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to pageSize() - 1.
        return keys.get(position);
    }

    public int pageSize() {
        return pages.size();
    }

    public void startCenterProgressView(int key) {
        IStorePage page = page(key);
        if (page != null) page.startCenterProgressView();
    }

    public void showNoDataView(int key) {
        IStorePage page = page(key);
        if (page != null) page.showNoDataView();
    }

    public void showErrorView(int key) {
        IStorePage page = page(key);
        if (page != null) page.showErrorView();
    }

    public void getData(int key, int categoryId, int page, boolean refresh) {
        IStorePage storePage = page(key);
        if (storePage != null) storePage.getData(categoryId, page, refresh);
    }

    public void dealInstall(String packageName, boolean isSticker) {
        for (IStorePage page : pages) page.dealInstall(packageName, isSticker);
    }

    public void dealUninstall(String packageName, boolean isSticker) {
        for (IStorePage page : pages) page.dealUninstall(packageName, isSticker);
    }

    public void dealPayOver(String productId) {
        for (IStorePage page : pages) page.dealPayOver(productId);
    }

    public void destory() {
        for (IStorePage page : pages) page.destory();
    }
}
