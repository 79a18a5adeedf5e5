package com.jalvanex.camera.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The dialog that holds the VIP offers: no title, the content is the caller's.
 */
public class SvipDialog extends Dialog {

    public SvipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
