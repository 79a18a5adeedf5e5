package com.jalvanex.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Landing screen after an edit-and-share session ends: it hands over to the app's main page.
 */
public class ChristmasActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent main = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (main != null) {
			main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main);
		}
		finish();
	}
}
