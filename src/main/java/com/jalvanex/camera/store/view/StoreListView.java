/*
 * Calls onLoadMore once when the list scrolls to its end. After that it makes no more calls until
 * stopLoadMore clears the loading flag, so the caller must call stopLoadMore after each load,
 * whether it succeeds or fails.
 */
package com.jalvanex.camera.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** A list that asks for its next page when the user scrolls to its end. */
public class StoreListView extends ListView {
    private LoadListener loadListener;
    private boolean loadingMore;

    public StoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // With first 7, visible 3 and total 10, the last row is on screen and a load
                // starts. A total of 0 never triggers, so an empty list does not ask for more.
                if (!loadingMore && loadListener != null && total > 0 && first + visible >= total) {
                    loadingMore = true;
                    loadListener.onLoadMore(StoreListView.this);
                }
            }
        });
    }

    public void setOnLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    public interface LoadListener {
        void onRefresh(StoreListView listView);

        void onLoadMore(StoreListView listView);
    }
}
