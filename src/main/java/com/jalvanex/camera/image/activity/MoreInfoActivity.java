/*
 * Shows a plain text summary of one media item read from the launching intent: name and folder,
 * date, pixel size, file size and whether it is a video or a photo. With no item in the intent the
 * activity finishes at once and shows nothing.
 */
package com.jalvanex.camera.image.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvanex.camera.image.BitmapBean;
import com.jalvanex.camera.image.MediaTypes;
import com.jalvanex.camera.theme.CustomThemeActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * Details of one media item ("extra_bean"; "extra_private" for a private-box item).
 */
public class MoreInfoActivity extends CustomThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BitmapBean bean = getIntent().getParcelableExtra("extra_bean");
        boolean isPrivate = getIntent().getBooleanExtra("extra_private", false);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        if (bean == null) {
            finish();
            return;
        }
        StringBuilder sb = new StringBuilder();
        File file = bean.mPath != null ? new File(bean.mPath) : null;
        // For a private-box item the name and folder are left out, while date, size and type still
        // appear.
        if (file != null && !isPrivate) {
            sb.append(file.getName()).append('\n').append(file.getParent()).append('\n');
        }
        sb.append(DateFormat.getDateTimeInstance().format(new Date(bean.mDate))).append('\n');
        // Dimensions are shown only when both are positive, so a zero or unknown size adds no
        // line.
        if (bean.mWidth > 0 && bean.mHeight > 0) {
            sb.append(bean.mWidth).append(" x ").append(bean.mHeight).append('\n');
        }
        if (file != null && file.exists()) {
            // Integer division truncates: a 1500-byte file reads as 1 KB and anything under 1024
            // bytes as 0 KB.
            sb.append(file.length() / 1024).append(" KB\n");
        }
        sb.append(MediaTypes.isVideo(bean.mType) ? "Video" : "Photo");
        text.setText(sb);
        setContentView(text);
    }
}
