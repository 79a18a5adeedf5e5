/*
 * Keeps one process-wide holder for the private "integralshop_setting" preferences. The holder is
 * created lazily, under a lock, from the application context.
 */
package com.evrotia.commerce.tokencoin.integralshop.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SpManager {
	/**
	 * data存放的sharedpreference文件名称
	 */
	public static final String SETTING = "integralshop_setting";
	
	private SharedPreferences mSp;
	
	private static SpManager sInstance;
	
	private SpManager(Context context){
		mSp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
	}
	
	public static SpManager getInstance(Context context){
		if(sInstance == null){
			synchronized(SpManager.class){
				if(sInstance == null){
					// The application context is used so the singleton does not hold on to a
					// shorter-lived context.
					sInstance = new SpManager(context.getApplicationContext());
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * mSp is already set in the constructor, so the context argument is used only if mSp is null.
	 */
	public SharedPreferences getSharedPreferences(Context context) {
		if(mSp != null){
			return mSp;
		} else {
			mSp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
			return mSp;
		}
	}

}
