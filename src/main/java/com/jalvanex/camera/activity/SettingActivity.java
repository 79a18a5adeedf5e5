/*
 * Builds a padded column in code with a title and two check boxes. Each box starts from the value
 * CameraSettings holds and writes back on every toggle, so there is no separate save step.
 */
package com.jalvanex.camera.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.theme.CustomThemeActivity;

/**
 * The camera settings: grid lines on the preview and mirrored front-camera pictures.
 */
public class SettingActivity extends CustomThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 16dp to pixels for the padding, for example 48px at a density of 3.0.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(R.string.camera_settings_title);
        title.setTextSize(20);
        layout.addView(title);
        CheckBox grid = new CheckBox(this);
        grid.setText(R.string.camera_settings_grid);
        // The box is checked before its listener is attached, so setting the initial state writes
        // nothing back.
        grid.setChecked(CameraSettings.isGridOn());
        grid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Every toggle is stored at once, so the value is kept even if the screen is left
                // right away.
                CameraSettings.setGridOn(checked);
            }
        });
        layout.addView(grid);
        CheckBox mirror = new CheckBox(this);
        mirror.setText(R.string.camera_settings_mirror);
        // Same order as the grid box: the state is loaded first and the listener is attached
        // after.
        mirror.setChecked(CameraSettings.isMirrorFront());
        mirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                CameraSettings.setMirrorFront(checked);
            }
        });
        layout.addView(mirror);
        setContentView(layout);
    }
}
