package com.jalvanex.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.gallery.view.ScreenStateHolder;
import com.jalvanex.camera.theme.CustomThemeActivity;

/**
 * The app lock: locks the private box at once, so that it asks for its password the next time it
 * opens, as it does after the screen goes off.
 */
public class AppLockActivity extends CustomThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(R.string.gallery_app_lock);
        title.setTextSize(20);
        layout.addView(title);
        TextView message = new TextView(this);
        message.setText(R.string.gallery_app_lock_message);
        layout.addView(message);
        Button lock = new Button(this);
        lock.setText(R.string.gallery_lock_now);
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenStateHolder.screenOff = true;
                finish();
            }
        });
        layout.addView(lock);
        setContentView(layout);
    }
}
