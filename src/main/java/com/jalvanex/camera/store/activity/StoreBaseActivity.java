/*
 * Base store screen that routes item taps, payments and install broadcasts to the abstract hooks a
 * concrete store screen implements. onCreate registers the install receiver and the purchase
 * listener, and onDestroy removes both, then releases the dialogs and pay manager, which are only
 * made on first use. An install broadcast goes to onPipInstalled or onFilterInstalled by its pip
 * flag. A finished purchase goes to dealPayOver with the bought item's package name.
 */
package com.jalvanex.camera.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;

import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.extra.util.PayManager;
import com.jalvanex.camera.filterstore.bean.FilterContentInfo;
import com.jalvanex.camera.filterstore.download.DownloadManager;
import com.jalvanex.camera.filterstore.sticker.PayableSticker;
import com.jalvanex.camera.purchase.PurchaseDialog;
import com.jalvanex.camera.store.util.StoreCallback;
import com.jalvanex.camera.store.view.IStorePage;
import com.jalvanex.camera.store.view.item.StoreHeaderItem;
import com.jalvanex.camera.theme.ZipInstalledNotifyActivity;
import com.jalvanex.camera.vip.subscription.SubscriptionDialog;

/**
 * Base of the store screen: turns item taps into the screen's clickEnter/clickDownload, starts
 * downloads and payments, and passes on installs of filters and pips as they finish.
 */
public abstract class StoreBaseActivity extends ZipInstalledNotifyActivity
        implements IStorePage.ItemClickListener, StoreCallback {
    protected SubscriptionDialog subscriptionDialog;
    private PurchaseDialog purchaseDialog;
    private PayManager payManager;

    /**
     * Reads the package name and the pip flag from the broadcast; when the flag is missing, the
     * install counts as a filter.
     */
    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getStringExtra(DownloadManager.EXTRA_PACKAGE);
            if (intent.getBooleanExtra(DownloadManager.EXTRA_IS_PIP, false)) {
                onPipInstalled(packageName);
            } else {
                onFilterInstalled(packageName);
            }
        }
    };

    /**
     * Registered with PurchaseDialog for this screen's lifetime. Only ExtraItem and
     * FilterContentInfo results reach dealPayOver; other data types and all failures are ignored.
     */
    private final PurchaseDialog.PurchaseListener purchaseListener = new PurchaseDialog.PurchaseListener() {
        @Override
        public void onPurchased(Object data) {
            if (data instanceof ExtraItem) {
                dealPayOver(((ExtraItem) data).getPackageName());
            } else if (data instanceof FilterContentInfo) {
                dealPayOver(((FilterContentInfo) data).getPackageName());
            }
        }

        @Override
        public void onPurchaseFailed(Object data) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filter and pip installs both arrive on this one action, told apart by EXTRA_IS_PIP.
        // Because the receiver is not exported, only broadcasts from within this app are
        // delivered.
        registerReceiver(installReceiver, new IntentFilter(DownloadManager.ACTION_FILTER_INSTALLED), Context.RECEIVER_NOT_EXPORTED);
        PurchaseDialog.addListener(purchaseListener);
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate before releasing whichever helpers were created,
        // so these calls must stay paired with onCreate.
        unregisterReceiver(installReceiver);
        PurchaseDialog.removeListener(purchaseListener);
        if (purchaseDialog != null) {
            purchaseDialog.release();
        }
        if (subscriptionDialog != null) {
            subscriptionDialog.release();
        }
        if (payManager != null) {
            payManager.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(ExtraItem item, ImageView view, boolean banner) {
        clickEnter(item, view, banner);
    }

    @Override
    public void onDownloadClick(ExtraItem item, ImageView view) {
        clickDownload(item, view);
    }

    @Override
    public void onRetryClick() {
        // A retry simply shows and loads the current page again through the subclass.
        onPageReselect();
    }

    /** Shows the current page again (and loads it). */
    public abstract void onPageReselect();

    public abstract void clickDownload(ExtraItem item, ImageView target);

    public abstract void clickEnter(ExtraItem item, ImageView target, boolean banner);

    public abstract void clickMore(StoreHeaderItem header);

    /** An item was paid for. */
    public abstract void dealPayOver(String packageName);

    public void onFilterInstalled(String packageName) {
    }

    public void onPipInstalled(String packageName) {
    }

    protected void startDownload(FilterContentInfo info, ImageView target) {
        // This default ignores the target view; both download starts pass the same value 2 to
        // DownloadManager.
        DownloadManager.getInstance().startDownload(info, 2);
    }

    protected void startStickerDownload(PayableSticker sticker, ImageView target) {
        DownloadManager.getInstance().startDownload(sticker, 2);
    }

    /** The pay choice for a locked item: VIP (0), buy (1) or coins (handled by the dialog). */
    protected void payCoin(final ExtraItem item) {
        // The dialog and its action listener are built once and then reused, so later calls only
        // show it with the new item.
        if (purchaseDialog == null) {
            purchaseDialog = new PurchaseDialog(this);
            purchaseDialog.setListener(new PurchaseDialog.ActionListener() {
                @Override
                public void onAction(int action, Object data) {
                    // Action 0 opens the subscription dialog, made once and shown with 5. Action 1
                    // pays with the data the dialog passes back, but only when it is an ExtraItem.
                    // Any other action does nothing.
                    if (action == 0) {
                        if (subscriptionDialog == null) {
                            subscriptionDialog = new SubscriptionDialog(StoreBaseActivity.this);
                        }
                        subscriptionDialog.show(5);
                    } else if (action == 1 && data instanceof ExtraItem) {
                        if (payManager == null) {
                            payManager = new PayManager(StoreBaseActivity.this);
                        }
                        payManager.pay((ExtraItem) data);
                    }
                }
            });
        }
        purchaseDialog.show(item);
    }

    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The subscription dialog gets the first chance at the result; the pay manager sees it
        // only if the dialog does not claim it. False means neither helper exists or neither
        // claimed it.
        if (subscriptionDialog != null && subscriptionDialog.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return payManager != null && payManager.onActivityResult(requestCode, resultCode, data);
    }
}
