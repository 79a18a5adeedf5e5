package com.jalvanex.camera.utils;

import android.widget.Toast;

import com.jalvanex.camera.CameraApp;

/**
 * Short tips as toasts; a new tip replaces the one still showing.
 */
public class ToastUtil {

	private static ToastUtil instance;
	private Toast toast;

	public static synchronized ToastUtil getInstance() {
		if (instance == null) {
			instance = new ToastUtil();
		}
		return instance;
	}

	public void show(int resId) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(CameraApp.getApplication(), resId, Toast.LENGTH_SHORT);
		toast.show();
	}
}
