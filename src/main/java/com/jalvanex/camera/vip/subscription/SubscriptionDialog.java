package com.jalvanex.camera.vip.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.jalvanex.camera.R;

/**
 * Offers the VIP subscription. Buying goes to Play billing, which no service answers on this
 * host, so the purchase ends unpaid.
 */
public class SubscriptionDialog {
    private final Activity activity;
    private AlertDialog dialog;

    public SubscriptionDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(int entrance) {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.store_subscription_title)
                    .setMessage(R.string.store_subscription_message)
                    .setPositiveButton(R.string.store_subscription_buy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            Toast.makeText(activity, R.string.store_subscription_failed, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        dialog.show();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
