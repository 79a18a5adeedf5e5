/*
 * Drives the coin purchase flow. It shows the plan dialog with a loading dialog on top, refreshes
 * coin prices through CoinRefresher, then swaps the loading dialog for the refreshed prices. The
 * caller's listener is wrapped, so every outcome closes both dialogs on the activity's UI thread
 * before the caller hears of it. Call the constructor, then showPurchase. dismissPurchase sets a
 * flag that is never cleared, so any later price callbacks from this instance are dropped.
 */
package com.jalvanex.camera.vip.subscription.coin;

import android.app.Activity;
import android.content.DialogInterface;

import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.ui.dialog.LoadingDialog;

public class CoinPurchaseController {

    private Activity activity;
    private int source;
    private LoadingDialog dialog;
    private CoinPurchaseView view;

    // 关闭后不再处理价格加载的回调
    private boolean destroyed;

    public CoinPurchaseController(Activity activity, final CoinPurchaseListener listener, int source) {
        this.activity = activity;
        this.source = source;

        // Wrapper handed to the view; each callback posts to the activity's UI thread, closes both
        // dialogs there and then tells the caller's listener, which may be null.
        final CoinPurchaseListener purchaseListener = new CoinPurchaseListener() {
            @Override
            public void onPurchaseSuccess() {
                CoinPurchaseController.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissPurchase();
                        if (listener != null) {
                            listener.onPurchaseSuccess();
                        }
                    }
                });
            }

            @Override
            public void onPurchaseFailed() {
                CoinPurchaseController.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissPurchase();
                        if (listener != null) {
                            listener.onPurchaseFailed();
                        }
                    }
                });
            }

            @Override
            public void onPurchaseCancel() {
                CoinPurchaseController.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissPurchase();
                        if (listener != null) {
                            listener.onPurchaseCancel();
                        }
                    }
                });
            }
        };

        dialog = new LoadingDialog(activity);
        dialog.setCancelable(true);
        // Cancelling the loading dialog closes both dialogs and reports a cancel through the
        // wrapper, so the caller gets onPurchaseCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissPurchase();
                if (purchaseListener != null)
                    purchaseListener.onPurchaseCancel();
            }
        });
        view = new CoinPurchaseView(this.activity, purchaseListener, this.source);
    }

    public void showPurchase() {
        view.showDialog();
        dialog.show();

        // Success hides only the loading dialog and redraws the prices; failure closes both
        // dialogs without calling the caller's listener.
        CoinRefresher.updatePrices(new CoinRefresher.CoinRefreshListener() {
            @Override
            public void onRefreshSuccess() {
                if (!destroyed) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            view.refreshPrices();
                            // The show event is counted only once prices have loaded.
                            BgDataUploader.uploadRemarkEvent("svip_coin_show", String.valueOf(source));
                        }
                    });
                }
            }

            @Override
            public void onRefreshFailed() {
                if (!destroyed) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissPurchase();
                        }
                    });
                }
            }
        });
    }

    public void dismissPurchase() {
        destroyed = true;
        // Each dialog has its own guard, so an exception from one does not skip the other; errors
        // are only logged. dismiss is used, not cancel, so the cancel listeners do not fire again.
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }catch (Throwable t) {
            DebugLog.error("SVipTokencoin", "", t);
        }
        try {
            if (view.isShowing()) {
                view.dismissDialog();
            }
        }catch (Throwable t) {
            DebugLog.error("SVipTokencoin", "", t);
        }
    }

    /**
     * Outcome callbacks; CoinPurchaseView calls them and this class's wrapper forwards them.
     */
    public interface CoinPurchaseListener {
        void onPurchaseSuccess();
        void onPurchaseFailed();
        void onPurchaseCancel();
    }

}
