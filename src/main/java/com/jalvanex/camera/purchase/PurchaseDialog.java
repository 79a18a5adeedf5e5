/*
 * Shows a purchase prompt for a store item with three buttons: VIP, purchase, and pay from the
 * TokenCoinApi integral balance. show() sorts the target into a payType, fills in the text and
 * starts the price and remark lookups. The integral path goes from queryPurchased to
 * onPurchasedCommodityReqSuccess. That step reports an earlier purchase, asks for confirmation
 * when the balance covers the price, or opens the integral wall. The result comes back through
 * onIntegralPurchaseSuccess or onIntegralPurchaseFailed and goes on to the static
 * purchaseListeners list.
 */
package com.jalvanex.camera.purchase;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.account.PurchasedCommodityHttpRequest;
import com.evrotia.commerce.tokencoin.databean.CommodityIconInfo;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.databean.PurchasedCommodity;
import com.evrotia.commerce.tokencoin.databean.ServicePrice;
import com.evrotia.commerce.tokencoin.http.ServicePriceHttpHandler;
import com.evrotia.commerce.tokencoin.integralwall.IntegralwallManager;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.background.account.TokenUtils;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.extra.util.PayManager;
import com.jalvanex.camera.extra.util.PurchaseRecordManager;
import com.jalvanex.camera.extra.util.RemoteInfoListener;
import com.jalvanex.camera.filterstore.activity.PurchaseHelper;
import com.jalvanex.camera.filterstore.bean.FilterContentInfo;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.filterstore.sticker.LocalStickerInfo;
import com.jalvanex.camera.filterstore.sticker.PayableSticker;
import com.jalvanex.camera.filterstore.store.ResourceStoreManager;
import com.jalvanex.camera.store.theme.StoreThemeItem;
import com.jalvanex.camera.store.filter.StoreFilterItem;
import com.jalvanex.camera.theme.CustomThemeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself as the listener to its own buttons and to the TokenCoinApi purchase and
 * purchased-check calls.
 */
public class PurchaseDialog implements View.OnClickListener, IntegralwallManager.IIntegralPurchaseListener,
        PurchasedCommodityHttpRequest.IPurchasedCommodityRequestListener {

    /**
     * Supplies resources, the UI thread and the parent window for every dialog and toast here.
     */
    private CustomThemeActivity activity;
    /**
     * Built on the first show() and reused by later calls.
     */
    private AlertDialog dialog;
    private AlertDialog confirmDialog;
    /**
     * This view and the ones below are looked up in createDialog, so they stay null until the
     * first show().
     */
    private KPNetworkImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private TextView vipButton;
    private TextView purchaseButton;
    private TextView payCoinButton;
    /**
     * Told which button was pressed, with the current target: 0 for VIP, 1 for purchase, 2 for pay
     * with integral.
     */
    private ActionListener listener;

    /**
     * The item the dialog currently describes; each show() replaces it.
     */
    private Object target;
    /**
     * Copy of target taken just before a purchase starts. The integral purchase callbacks report
     * this item, so a later show() for another item does not change what they report.
     */
    private Object pendingTarget;
    private ProgressDialog loadingDialog;

    // 0: unknown, 1: normal item, 2: sticker, 3: vip item
    private int payType;
    /**
     * Null for unrecognised targets; in that case the integral button skips the purchase check.
     */
    private String commodityId;

    /**
     * Whole-number price strings filled in by queryPrices. They stay null until a query succeeds,
     * then are kept for later show() calls on this instance.
     */
    private String coinPrice;
    private String integralPrice;
    /**
     * Static, so a listener added here hears purchase results from every PurchaseDialog instance
     * until it is removed.
     */
    private static ArrayList<PurchaseListener> purchaseListeners;

    /**
     * True while a price query runs, so show() and the integral button don't start a second one.
     * Only setLoading writes it, and only on the UI thread.
     */
    private boolean loading;

    public PurchaseDialog(CustomThemeActivity activity) {
        this.activity = activity;
        loading = false;
    }

    public void show(Object target) {
        // On the first call createDialog builds and shows the dialog. Errors while showing are
        // printed and not rethrown, and the method carries on.
        try {
            if (dialog == null) {
                createDialog();
            } else {
                dialog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.target = target;

        // Any one of the four unlock flags is enough: level becomes 1 and the VIP button gets the
        // unlocked text.
        int level = (CameraSettings.isUnlockedA() || CameraSettings.isUnlockedB()|| CameraSettings.isUnlockedC()||CameraSettings.isUnlockedD()) ? 1 : 0;
        boolean unlockedAll = level != 0;

        Resources resources = activity.getResources();
        String payPrice = "";
        String title = "";
        String remark = "";

        // The type checks set payType. A VIP FilterContentInfo and a StoreFilterItem give 3, and
        // other FilterContentInfo and StoreThemeItem give 1. PayableSticker gives 2, and anything
        // else gives 0 with no commodity id. getPayType uses the same mapping, so change both
        // together.
        if (target instanceof FilterContentInfo) {
            FilterContentInfo info = (FilterContentInfo) this.target;
            commodityId = info.getCommodityId();
            if (info.isVip()) {
                payType = 3;
                payPrice = resources.getString(R.string.ps);
            } else {
                payType = 1;
                payPrice = resources.getString(R.string.pr);
            }
            title = info.getName();
            remark = info.getRemark();
            iconView.setDefaultImageResId(R.color.store_default_color);
            iconView.setImageUrl(null);
            iconView.setImageUrl(info.getIconUrl());
        } else if (target instanceof StoreThemeItem) {
            StoreThemeItem info = (StoreThemeItem) this.target;
            commodityId = info.getCommodityId();
            payType = 1;
            payPrice = resources.getString(R.string.pr);
            title = info.getName();
            remark = info.getRemark();
            iconView.setDefaultImageResId(R.color.store_default_color);
            iconView.setImageUrl(null);
            iconView.setImageUrl(info.getResourceUrl());
        } else if (target instanceof StoreFilterItem) {
            StoreFilterItem info = (StoreFilterItem) this.target;
            commodityId = info.getCommodityId();
            payType = 3;
            payPrice = resources.getString(R.string.ps);
            title = info.getName();
            remark = info.getRemark();
            iconView.setDefaultImageResId(R.color.store_default_color);
            iconView.setImageUrl(null);
            iconView.setImageUrl(info.getResourceUrl());
        } else if (target instanceof PayableSticker) {
            payType = 2;
            // Local stickers are shown without an icon URL; the icon is decoded from resources.
            // Product type 0 takes them from the installed package, any other type from the
            // sticker's file. The drawable is looked up by name in the package named by the
            // commodity id.
            if (target instanceof LocalStickerInfo) {
                LocalStickerInfo info = (LocalStickerInfo) this.target;
                commodityId = info.getCommodityId();
                payPrice = resources.getString(R.string.pv);
                title = info.getName();
                remark = info.getRemark();

                iconView.setImageUrl(null);
                Resources stickerRes = null;
                if (info.isProductType(0)) {
                    stickerRes = ResourceStoreManager.getInstance().getPackageResources(info.getCommodityId());
                } else {
                    stickerRes = ResourceStoreManager.getInstance().getFileResources(info.getFilePath(),
                            info.getCommodityId());
                }
                iconView.setImageBitmap(BitmapFactory.decodeResource(
                        stickerRes,
                        stickerRes.getIdentifier(info.getIcon(), "drawable", info.getCommodityId())));
            } else {
                PayableSticker info = (PayableSticker) this.target;
                commodityId = info.getCommodityId();
                payPrice = resources.getString(R.string.pv);
                title = info.getName();
                remark = info.getRemark();
                iconView.setDefaultImageResId(R.color.store_default_color);
                iconView.setImageUrl(null);
                iconView.setImageUrl(info.getIcon());
            }
        } else {
            payType = 0;
            commodityId = null;
        }

        if (unlockedAll) {
            vipButton.setText(R.string.cu);
        } else {
            vipButton.setText(R.string.cs);
        }
        // For payType 3 the title shows a fixed string in place of the price.
        titleView.setText(resources.getString(R.string.ol, payType == 3 ? resources
                .getString(R.string.pu) : payPrice));
        messageView.setText(resources.getString(R.string.ct, resources.getString(R.string.camera_app_name), title,
                payPrice));
        // Starting text; refreshPurchaseText may replace it once a remark is known.
        purchaseButton.setText(resources.getString(R.string.cr, payPrice.toLowerCase()));
        payCoinButton.setText(resources.getString(R.string.cp,
                payType == 3 ? resources.getString(R.string.ps) : payPrice.toLowerCase()));

        // Prices cached by an earlier query are used at once. Otherwise one query starts, unless
        // one is already running.
        if (!TextUtils.isEmpty(integralPrice) && !TextUtils.isEmpty(coinPrice)) {
            onPricesLoaded();
        } else {
            if (!isLoading()) {
                setLoading(true);
                queryPrices();
            }
        }

        // With no remark yet, it is fetched asynchronously. The callback stores it only if the
        // dialog still shows the same commodity id, so a late reply for an earlier item is
        // dropped.
        if (TextUtils.isEmpty(remark)) {
            if (this.target instanceof ExtraItem) {
                PayManager.fetchRemoteInfo((ExtraItem) this.target, activity, new RemoteInfoListener() {
                    @Override
                    public void onRemoteInfo(String commodityId, String remark) {
                        if (PurchaseDialog.this.target != null
                                && ((ExtraItem) PurchaseDialog.this.target).getCommodityId().equals(commodityId)) {
                            ((ExtraItem) PurchaseDialog.this.target).setRemark(remark);
                            refreshPurchaseText();
                        }
                    }
                });
            } else if (this.target instanceof FilterContentInfo) {
                PurchaseHelper.purchaseFilter((FilterContentInfo) this.target, activity, new RemoteInfoListener() {
                    @Override
                    public void onRemoteInfo(String commodityId, String remark) {
                        if (PurchaseDialog.this.target != null
                                && ((FilterContentInfo) PurchaseDialog.this.target).getCommodityId().equals(commodityId)) {
                            ((FilterContentInfo) PurchaseDialog.this.target).setRemark(remark);
                            refreshPurchaseText();
                        }
                    }
                });
            }
        } else {
            // A remark that is already known goes into the button text straight away.
            refreshPurchaseText();
        }
        // Records that the dialog was shown, tagged with payType as text, e.g. "2" for a sticker.
        BgDataUploader.uploadRemarkEvent("custom_s_choose_dialog", payType + "");
    }

    private void createDialog() {
        // show() comes before setContentView because AlertDialog installs its own layout when it
        // is first shown, which would replace one set earlier.
        dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        // Back dismisses the dialog; a touch outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.ay);
        Window window = dialog.getWindow();
        titleView = (TextView) window.findViewById(R.id.title);
        iconView = (KPNetworkImageView) window.findViewById(R.id.k6);
        messageView = (TextView) window.findViewById(R.id.k7);
        vipButton = (TextView) window.findViewById(R.id.k9);
        purchaseButton = (TextView) window.findViewById(R.id.k_);
        payCoinButton = (TextView) window.findViewById(R.id.k8);

        vipButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        payCoinButton.setOnClickListener(this);
    }

    /**
     * Rewrites the purchase button from the target's remark and the lowercased price string for
     * its payType. payType 0 leaves the text as show() set it. So do types 1 and 3 when the target
     * is neither a FilterContentInfo nor an ExtraItem.
     */
    private void refreshPurchaseText() {
        Resources resources = activity.getResources();
        if (payType == 1) {
            if (target instanceof FilterContentInfo) {
                purchaseButton.setText(resources.getString(R.string.cq, ((FilterContentInfo) target).getRemark(),
                        resources.getString(R.string.pr).toLowerCase()));
            } else if (target instanceof ExtraItem) {
                purchaseButton.setText(resources.getString(R.string.cq, ((ExtraItem) target).getRemark(), resources
                        .getString(R.string.pr).toLowerCase()));
            }
        } else if (payType == 2) {
            purchaseButton.setText(resources.getString(R.string.cq, ((ExtraItem) target).getRemark(), resources
                    .getString(R.string.pv).toLowerCase()));
        } else if (payType == 3) {
            if (target instanceof FilterContentInfo) {
                purchaseButton.setText(resources.getString(R.string.cq, ((FilterContentInfo) target).getRemark(),
                        resources.getString(R.string.ps).toLowerCase()));
            } else if (target instanceof ExtraItem) {
                purchaseButton.setText(resources.getString(R.string.cq, ((ExtraItem) target).getRemark(), resources
                        .getString(R.string.ps).toLowerCase()));
            }
        }
    }

    private void onPricesLoaded() {
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * The change runs on the UI thread: at once when already there, otherwise posted. Clearing the
     * flag also hides the loading spinner, and the spinner's dismiss listener then runs
     * queryPurchased.
     */
    public void setLoading(final boolean isLoading) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = isLoading;
                if (!isLoading) {
                    hideLoading();
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onClick(View v) {
        // Each button tells the listener its action code, dismisses the dialog and records an
        // event tagged with payType.
        int id = v.getId();
        if (id == R.id.k9) {
            if (listener != null) {
                listener.onAction(0, target);
            }
            dialog.dismiss();
            BgDataUploader.uploadRemarkEvent("custom_cli_buy_vip", payType + "");
        } else if (id == R.id.k_) {
            if (listener != null) {
                listener.onAction(1, target);
            }
            dialog.dismiss();
            BgDataUploader.uploadRemarkEvent("custom_cli_purchase", payType + "");
        } else if (id == R.id.k8) {
            // Without a commodity id there is nothing to check, and the click only reports action
            // 2.
            if (!TextUtils.isEmpty(commodityId)) {
                // With no account id a toast is shown. The method returns before the listener call
                // and dismiss, so the dialog stays open.
                if (TextUtils.isEmpty(TokenUtils.getAccountId(CameraApp.getApplication()))) {
                    Toast.makeText(activity, R.string.qq, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // With prices missing, the spinner goes up and a price query starts if none is
                    // running. When loading clears, the spinner's dismissal runs queryPurchased,
                    // so the purchase check still follows.
                    if (TextUtils.isEmpty(integralPrice) || TextUtils.isEmpty(coinPrice)) {
                        showLoading();
                        if (!isLoading()) {
                            setLoading(true);
                            queryPrices();
                        }
                    } else {
                        queryPurchased();
                    }
                }
            }
            // Reached for every click on this button except a missing account, whether or not a
            // check was started.
            if (listener != null) {
                listener.onAction(2, target);
            }
            dialog.dismiss();
            BgDataUploader.uploadRemarkEvent("custom_cli_pay_coin", payType + "");
        }
    }

    @Override
    public void onIntegralPurchaseSuccess(CommodityInfo info) {
        // Reports pendingTarget rather than target, and tags the event with its type from
        // getPayType.
        BgDataUploader.uploadRemarkEvent("custom_pay_coin_success", "" + getPayType(pendingTarget));

        showIntegralBalance();
        // Records the commodity as bought locally before the listeners are told.
        PurchaseRecordManager.getInstance().addPurchased(info.mCommodityId);
        if (purchaseListeners != null) {
            for (PurchaseListener purchaseListener : purchaseListeners) {
                purchaseListener.onPurchased(pendingTarget);
            }
        }
    }

    @Override
    public void onIntegralPurchaseFailed(CommodityInfo info, int result) {
        // The result code is not used; every listener gets onPurchaseFailed with pendingTarget.
        BgDataUploader.uploadRemarkEvent("custom_pay_coin_fail", "" + getPayType(pendingTarget));

        showToast(R.string.lg);
        if (purchaseListeners != null) {
            for (PurchaseListener purchaseListener : purchaseListeners) {
                purchaseListener.onPurchaseFailed(pendingTarget);
            }
        }
    }

    private void queryPrices() {
        // Requests two service prices in one call. The reply is read by position: the first entry
        // is the coin price and the second the integral price.
        TokenCoinApi.getInstance(CameraApp.getApplication()).queryServicePrice(new int[] { 8,
                3 }, new int[] { getServiceId(1),
                        getServiceId(2) }, new ServicePriceHttpHandler.IServicePriceQueryListener() {
            @Override
            public void onServicePriceQuerySuccess(List<ServicePrice> priceList) {
                // With fewer than two entries nothing is stored and only loading is cleared. A
                // queryPurchased set off by that then shows its missing-price toast.
                if (priceList != null && priceList.size() >= 2) {
                    final ServicePrice coinPrice = priceList.get(0);
                    final ServicePrice integralPrice = priceList.get(1);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Prices are cut to int before being stored as text, e.g. 30.9 becomes
                            // "30".
                            PurchaseDialog.this.coinPrice = String.valueOf((int) coinPrice.mPrice);
                            PurchaseDialog.this.integralPrice = String.valueOf((int) integralPrice.mPrice);

                            onPricesLoaded();
                        }
                    });
                }
                // Both updates reach the UI thread in this order. So the prices are stored before
                // clearing loading can dismiss the spinner and start queryPurchased.
                setLoading(false);
            }

            @Override
            public void onServicePriceQueryFail(int errorCode) {
                setLoading(false);
            }
        });
    }

    /**
     * Types 1 and 3 use coinPrice, type 2 uses integralPrice, and any other type gives 0 without
     * parsing. Both strings must be loaded first, since Double.valueOf cannot parse null; e.g.
     * "30" gives 30.
     */
    private int getPrice(int payType) {
        Double price = 0d;
        if (payType == 1 || payType == 3) {
            price = Double.valueOf(coinPrice);
        } else if (payType == 2) {
            price = Double.valueOf(integralPrice);
        }
        return price.intValue();
    }

    /**
     * Same type-to-code mapping as show(), computed from any object. This lets the callbacks
     * classify pendingTarget apart from the payType field.
     */
    private int getPayType(Object object) {
        int payType = 0;
        if (object instanceof FilterContentInfo) {
            if (((FilterContentInfo) object).isVip()) {
                payType = 3;
            } else {
                payType = 1;
            }
        } else if (object instanceof PayableSticker) {
            payType = 2;
        } else if (object instanceof StoreThemeItem) {
            payType = 1;
        } else if (object instanceof StoreFilterItem) {
            payType = 3;
        }
        return payType;
    }

    @Override
    public void onPurchasedCommodityReqSuccess(final List<PurchasedCommodity> purchasedList) {
        // Runs on the UI thread. Only the first entry of the list is examined. An empty or null
        // list, or a first entry that is another commodity or not purchased, leads to buying. That
        // means the confirm dialog when the balance covers the price, otherwise the integral wall
        // with pendingTarget set.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasedList == null || purchasedList.size() < 1) {
                    CommodityInfo commodityInfo = new CommodityInfo(commodityId, getPrice(payType), new CommodityIconInfo(
                            activity, R.drawable.image_edit_tool_sticker_store));
                    if (TokenCoinApi.getInstance(CameraApp.getApplication()).isIntegralEnough(commodityInfo.mPoints)) {
                        showPurchaseConfirm(
                                TokenCoinApi.getInstance(CameraApp.getApplication()).getUserIntegral(),
                                commodityInfo.mPoints);
                    } else {
                        pendingTarget = target;
                        TokenCoinApi.getInstance(CameraApp.getApplication()).openIntegralwall(activity,
                                getServiceId(payType), commodityInfo, PurchaseDialog.this);
                    }
                } else {
                    PurchasedCommodity purchasedCommodity = purchasedList.get(0);
                    // A matching purchased entry means the item was bought before. It is recorded
                    // locally and listeners get target, with no integral spent.
                    if (commodityId.equals(purchasedCommodity.mCommodityId) && purchasedCommodity.isPurchased()) {
                        showToast(R.string.li);
                        PurchaseRecordManager.getInstance().addPurchased(purchasedCommodity.mCommodityId);
                        if (purchaseListeners != null) {
                            for (PurchaseListener purchaseListener : purchaseListeners) {
                                purchaseListener.onPurchased(target);
                            }
                        }
                    } else {
                        CommodityInfo commodityInfo = new CommodityInfo(commodityId, getPrice(payType),
                                new CommodityIconInfo(activity, R.drawable.image_edit_tool_sticker_store));
                        if (TokenCoinApi.getInstance(CameraApp.getApplication()).isIntegralEnough(
                                commodityInfo.mPoints)) {
                            showPurchaseConfirm(
                                    TokenCoinApi.getInstance(CameraApp.getApplication()).getUserIntegral(),
                                    commodityInfo.mPoints);
                        } else {
                            pendingTarget = target;
                            TokenCoinApi.getInstance(CameraApp.getApplication()).openIntegralwall(activity,
                                    getServiceId(payType), commodityInfo, PurchaseDialog.this);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPurchasedCommodityReqFail() {
        // Failure only shows a toast; listeners are not told.
        showToast(R.string.m8);
    }

    /**
     * Maps payType to a TokenCoinApi service id; 0 and unknown codes fall back to the id used for
     * type 1.
     */
    private int getServiceId(int payType) {
        int serviceId = 1032;
        if (payType == 1) {
            serviceId = 1032;
        } else if (payType == 2) {
            serviceId = 1033;
        } else if (payType == 3) {
            serviceId = 1034;
        }
        return serviceId;
    }

    private void queryPurchased() {
        // Checks the prices again because the spinner's dismissal also leads here, possibly after
        // a failed price query. The check covers just the current commodity id. Its reply goes to
        // onPurchasedCommodityReqSuccess or onPurchasedCommodityReqFail.
        if (TextUtils.isEmpty(integralPrice) || TextUtils.isEmpty(coinPrice)) {
            showToast(R.string.m8);
        } else {
            CommodityInfo info = new CommodityInfo(commodityId, getPrice(payType), new CommodityIconInfo(activity,
                    R.drawable.image_edit_tool_sticker_store));
            List<String> list = new ArrayList<String>();
            list.add(info.mCommodityId);
            TokenCoinApi.getInstance(CameraApp.getApplication()).queryCommoditysIsPuchased(
                    activity, list, true, this);
        }
    }

    private void showPurchaseConfirm(final int userIntegral, final int needIntegral) {
        // Built once; later calls only update the message with the new balance and cost and show
        // it again. The button handlers read target, payType and commodityId when clicked, so they
        // act on the current item.
        try {
            Resources resources = activity.getResources();
            if (confirmDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.pi);
                builder.setMessage(resources.getString(R.string.lh, userIntegral, needIntegral));
                builder.setNegativeButton(R.string.ch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BgDataUploader.uploadRemarkEvent("custom_p_c_d_cancel", "" + payType);
                    }
                });
                builder.setPositiveButton(R.string.f7, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the purchase starts, so the result callbacks report this
                        // item.
                        pendingTarget = target;
                        CommodityInfo commodityInfo = new CommodityInfo(commodityId, getPrice(payType),
                                new CommodityIconInfo(activity, R.drawable.image_edit_tool_sticker_store));
                        TokenCoinApi.getInstance(CameraApp.getApplication()).purchaseCommodityI(
                                commodityInfo, PurchaseDialog.this);
                        dialog.dismiss();
                        BgDataUploader.uploadRemarkEvent("custom_p_c_d_confirm", "" + payType);
                    }
                });
                confirmDialog = builder.create();
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.setCancelable(true);
                confirmDialog.show();
            } else {
                confirmDialog.setMessage(resources.getString(R.string.lh, userIntegral, needIntegral));
                confirmDialog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static interface ActionListener {
        public void onAction(int action, Object data);
    }

    /**
     * Told the item after a new or earlier purchase, or after a failed integral purchase.
     */
    public static interface PurchaseListener {
        public void onPurchased(Object data);

        public void onPurchaseFailed(Object data);
    }

    /**
     * The list is created on the first add. Adding the same listener twice makes it hear each
     * result twice.
     */
    public static void addListener(PurchaseListener listener) {
        if (purchaseListeners == null) {
            purchaseListeners = new ArrayList<PurchaseListener>();
        }
        purchaseListeners.add(listener);
    }

    /**
     * Removes one registration, so a listener added twice needs two calls.
     */
    public static void removeListener(PurchaseListener listener) {
        if (purchaseListeners != null) {
            purchaseListeners.remove(listener);
        }
    }

    public void showLoading() {
        // Built once and not cancelable by the user. Its dismissal runs queryPurchased, which is
        // how the integral button carries on after prices arrive. show() comes before
        // setContentView so the custom spinner layout, full width and centred, replaces the
        // default content.
        if (loadingDialog == null) {
            View contentView = activity.getLayoutInflater().inflate(R.layout.ic, null, false);
            loadingDialog = new ProgressDialog(activity, ProgressDialog.THEME_TRADITIONAL);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;

            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    queryPurchased();
                }
            });
            loadingDialog.show();
            loadingDialog.setContentView(contentView, lp);
        } else {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Only dismisses a visible spinner. Clearing loading after a query that show() started,
        // with no spinner up, therefore does not trigger queryPurchased.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showToast(final int id) {
        // Skips a finishing activity. It posts to the UI thread so that the purchase callbacks can
        // call it from any thread.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showIntegralBalance() {
        // Shows the price for pendingTarget's pay type and the current balance; nothing is shown
        // when pendingTarget is null.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pendingTarget != null) {
                        int payType = getPayType(pendingTarget);
                        Toast.makeText(
                                activity,
                                activity.getResources().getString(
                                        R.string.lj,
                                        getPrice(payType),
                                        TokenCoinApi.getInstance(CameraApp.getApplication()).getUserIntegral()),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public void release() {
    }
}
