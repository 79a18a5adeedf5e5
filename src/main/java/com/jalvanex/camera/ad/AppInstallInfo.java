/*
 * Derives install age from this app's first-install time as reported by the package manager. Each
 * static method looks up the package info again on every call. On any failure, the day count falls
 * back to 1 and the timestamp falls back to the current time.
 */
package com.jalvanex.camera.ad;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalvanex.camera.CameraApp;

/**
 * 用户安装信息
 */
public class AppInstallInfo {

	private static AppInstallInfo instance;
	
	static {
		if (null == instance) {
			instance = new AppInstallInfo();
		}
	}
	
	private AppInstallInfo() {
		
	}
	
	/**
	 * 安装天数(>= 1)
	 */
	public static int getInstallDays() {
		int days = 1;
		PackageManager pm = CameraApp.getApplication().getPackageManager();
		
		try {
			PackageInfo packageInfo = pm.getPackageInfo(CameraApp.getApplication().getPackageName(), 0);
			long installTime = packageInfo.firstInstallTime;
			float elapsedDays = (System.currentTimeMillis() - installTime) * 1f / 1000f / 60f / 60f / 24f;
			// The install day itself counts as day 1: 0.4 elapsed days gives 1, 1.0 gives 2 and
			// 2.7 gives 3; a negative elapsed time, such as after a clock change, also gives 1.
			days = elapsedDays < 1f ? 1 : ((int) elapsedDays + 1);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return days;
	}
	
	public static long getInstallTimeMillis() {
		long installTime;
		PackageManager pm = CameraApp.getApplication().getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(CameraApp.getApplication().getPackageName(), 0);
			installTime = packageInfo.firstInstallTime;
		} catch (Throwable e) {
			e.printStackTrace();
			installTime = System.currentTimeMillis();
		}
		
		return installTime;
	}
	
}
