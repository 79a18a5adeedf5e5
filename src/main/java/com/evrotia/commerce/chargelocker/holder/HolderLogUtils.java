/*
 * Wraps android.util.Log behind one static flag. Every output method prints only while
 * sIS_SHOW_LOG is true, which is false until printLog(true) is called. One overload of i prefixes
 * the tag with the calling object's class and method.
 */
package com.evrotia.commerce.chargelocker.holder;

import android.util.Log;

/**
 * 日志工具类
 * 
 */
public class HolderLogUtils {
	/**
	 * Global switch read by every logging method. Because it is public, it can also be set without
	 * printLog.
	 */
	public static boolean sIS_SHOW_LOG = false;

	public final static String TAG_SHOW_LOG = "showlog";
	public final static String LOG_TAG = "ChargeLocker";

	public static void printLog(boolean isPrint) {
		sIS_SHOW_LOG = isPrint;
	}

	public static void d(String tag, String msg) {
		if (sIS_SHOW_LOG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (sIS_SHOW_LOG) {
			Log.i(tag, msg);
		}
	}

	/**
	 * createTag runs only when logging is on, so the stack-trace cost is paid only then.
	 */
	public static final void i(String tag, String msg, Object thisObject) {
		if (sIS_SHOW_LOG) {
			Log.i(createTag(tag, thisObject), msg);
		}
	}

	public static void w(String tag, String msg) {
		if (sIS_SHOW_LOG) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, Throwable tr) {
		if (sIS_SHOW_LOG) {
			Log.w(tag, tr);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (sIS_SHOW_LOG) {
			Log.w(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (sIS_SHOW_LOG) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sIS_SHOW_LOG) {
			Log.e(tag, msg, tr);
		}
	}

	public static void v(String tag, String msg) {
		if (sIS_SHOW_LOG) {
			Log.v(tag, msg);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (sIS_SHOW_LOG) {
			Log.v(tag, msg, tr);
		}
	}

	/**
	 * Not gated by sIS_SHOW_LOG, so it always formats the trace.
	 */
	public static final String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	/**
	 * Example: tag "T" and an object of class a.B, called from method foo, give the fixed prefix
	 * followed by "a.B::foo@T". Stack index 2 skips createTag and i, so this holds only while
	 * createTag is called directly from i. A null object gives prefix plus tag, and any exception
	 * returns the name built so far.
	 */
	private static final String createTag(String tag, Object thisObject) {
		String headName = "com.jb@";
		try {
			if (null != thisObject) {
				headName += thisObject.getClass().getName();
				headName += "::";
				headName += new Exception().getStackTrace()[2].getMethodName();
				headName += "@";
			}
			headName += tag;
		} catch (Exception e) {
		}
		return headName;
	}
}
