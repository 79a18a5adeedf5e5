package com.jalvanex.camera.extra.util;

/** Answer of a paged request: result code (1 = success), data and the page it belongs to. */
public interface DataCallback2<T> {
    void onDataLoaded(int errorCode, T result, int categoryId, int page, int pageCount, boolean refresh);
}
