/*
 * Builds its layout in code as a padded column with a title, a message and one button. The button
 * opens the link from EXTRA_GA_LINK with ACTION_VIEW and then closes the page.
 */
package com.jalvanex.camera.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.theme.CustomThemeActivity;

/**
 * The partner cleaner's page: it finds duplicate photos; the button opens its market link (extra
 * GA_LINK).
 */
public class GOSpeedActivity extends CustomThemeActivity {
    /**
     * Key of the string extra that carries the link; without it the button stays disabled.
     */
    public static final String EXTRA_GA_LINK = "com.jalvanex.camera.extra.GA_LINK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String link = getIntent().getStringExtra(EXTRA_GA_LINK);
        // Converts 16dp to pixels: a density of 2.0 gives 32px of padding.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(R.string.gallery_speed_title);
        title.setTextSize(20);
        layout.addView(title);
        TextView message = new TextView(this);
        message.setText(R.string.gallery_speed_message);
        layout.addView(message);
        Button get = new Button(this);
        get.setText(R.string.gallery_speed_get);
        // Disabling the button when there is no link means Uri.parse is never reached with null.
        get.setEnabled(link != null);
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // finish runs only after startActivity succeeds. When no app handles the link,
                    // the exception is swallowed and the page stays open.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    finish();
                } catch (ActivityNotFoundException e) {
                    // No market app on this device.
                }
            }
        });
        layout.addView(get);
        setContentView(layout);
    }
}
