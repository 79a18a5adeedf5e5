/*
 * Builds one alert dialog that offers the yearly subscription. Its buy button starts a billing
 * helper, which sets up billing and then launches the purchase; its coin button opens the coin
 * purchase controller instead. The dialog is built on the first show and reused after that, and
 * release tears down both the helper and the dialog, so a later show builds fresh ones. A failure
 * on either path is reported with a toast.
 */
package com.jalvanex.camera.vip.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.jalvanex.camera.R;
import com.jalvanex.camera.vip.subscription.coin.CoinPurchaseController;

/**
 * Offers the VIP subscription: bought through Play billing ({@link SubscriptionHelper}), or with
 * coins ({@link CoinPurchaseController}). A purchase counts only when billing reports it paid.
 */
public class SubscriptionDialog {
    private static final String YEARLY_SKU = "com.jalvanex.camera.subst.yearlyvip";
    private final Activity activity;
    private AlertDialog dialog;
    private SubscriptionHelper helper;
    private int entrance;

    public SubscriptionDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(int entrance) {
        // Once the activity is finishing nothing is shown, so no dialog gets attached to a window
        // that is going away.
        if (activity.isFinishing()) {
            return;
        }
        // The entrance is stored before the reuse check, so a reused dialog still carries the
        // latest one; the coin button reads this field when it is clicked, not when the dialog was
        // built.
        this.entrance = entrance;
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.store_subscription_title)
                    .setMessage(R.string.store_subscription_message)
                    .setPositiveButton(R.string.store_subscription_buy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            purchase();
                        }
                    })
                    .setNeutralButton(R.string.vip_coin_buy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            new CoinPurchaseController(activity, new CoinPurchaseController.CoinPurchaseListener() {
                                @Override
                                public void onPurchaseSuccess() {
                                }

                                @Override
                                public void onPurchaseFailed() {
                                    Toast.makeText(activity, R.string.lg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onPurchaseCancel() {
                                }
                            }, SubscriptionDialog.this.entrance).showPurchase();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        dialog.show();
    }

    /** Buys the yearly subscription through billing. */
    private void purchase() {
        // Any earlier helper is released first, so pressing buy again leaves only one billing
        // connection open.
        if (helper != null) {
            helper.release();
        }
        helper = new SubscriptionHelper(activity, new SubscriptionHelper.Callback(activity) {
            @Override
            public void onSetupFinished(boolean success) {
                // The purchase is launched only after setup reports success; a failed setup goes
                // through the callback's own failure method and shows the same toast as a failed
                // purchase.
                if (success) {
                    helper.purchase(YEARLY_SKU, true);
                } else {
                    onPurchaseFailed(YEARLY_SKU);
                }
            }

            @Override
            public void onPurchaseSuccess(String productId, boolean isSub) {
            }

            @Override
            public void onPurchaseFailed(String productId) {
                Toast.makeText(activity, R.string.store_subscription_failed, Toast.LENGTH_SHORT).show();
            }
        }, entrance);
        helper.startSetup();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This always answers false, so SVipActivity passes every activity result on to the
        // platform.
        return false;
    }

    public void release() {
        if (helper != null) {
            helper.release();
            helper = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Nulling the dialog makes the next show build a new one rather than reuse a dismissed
        // one.
        dialog = null;
    }
}
