package com.jalvanex.camera.extra.util;

/** Answer of a one-shot request: a result code (1 = success) and the data. */
public interface DataCallback<T> {
    void onResult(int code, T data);
}
