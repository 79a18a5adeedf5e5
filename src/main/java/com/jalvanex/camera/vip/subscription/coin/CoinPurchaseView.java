/*
 * Builds the coin purchase dialog with month, season and year plan cards, shows each plan's coin
 * price from SubscriptionManager, and keeps the chosen plan in selectedPlan. The buy button logs a
 * click event. When the coin balance covers the price, it asks for confirmation and spends coins
 * through TokenCoinApi; otherwise it opens a coin wall for that plan. Both paths report through a
 * listener from createPurchaseListener, which marks coin VIP active on success and forwards
 * results to the controller's listener. CoinPurchaseController shows, refreshes and dismisses the
 * dialog through the public methods.
 */
package com.jalvanex.camera.vip.subscription.coin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralwall.IntegralwallManager;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.ui.SvipDialog;
import com.jalvanex.camera.vip.subscription.SubscriptionManager;

public class CoinPurchaseView {

    private View monthCard;
    private View seasonCard;
    private View yearCard;
    /**
     * 1 is month, 2 is season and any other value is year; it drives the purchased item, the event
     * names and the styling.
     */
    private int selectedPlan;
    private View buyButton;
    private Dialog dialog;
    private Context context;
    /**
     * The controller's wrapper; it is checked for null before every call.
     */
    private CoinPurchaseController.CoinPurchaseListener listener;
    private ImageView monthNumImage;
    private ImageView yearNumImage;
    private ImageView seasonNumImage;
    private ImageView monthCoinImage;
    private ImageView seasonCoinImage;
    private ImageView yearCoinImage;
    private TextView monthLabel;
    private TextView yearLabel;
    private TextView seasonLabel;
    private TextView seasonPriceView;
    private TextView monthPriceView;
    private TextView yearPriceView;
    /**
     * Passed as text with every uploaded event so they can be grouped by where the flow was
     * opened.
     */
    private int entrySource;

    public CoinPurchaseView(Context context, CoinPurchaseController.CoinPurchaseListener listener, int entrySource) {
        this.context = context;
        this.listener = listener;
        this.entrySource = entrySource;
        // Builds all views up front, so showDialog and refreshPrices can be called right after
        // construction.
        initViews();
    }

    private void initViews() {
        dialog = new SvipDialog(context);
        // All card, image, label and price views come from this one inflated layout, so they must
        // be looked up before refreshPrices runs.
        View view = LayoutInflater.from(context).inflate(R.layout.kg, null, false);
        monthCard = view.findViewById(R.id.ae4);
        seasonCard = view.findViewById(R.id.aed);
        yearCard = view.findViewById(R.id.ae9);

        monthNumImage = view.findViewById(R.id.ae5);
        yearNumImage = view.findViewById(R.id.ae_);
        seasonNumImage = view.findViewById(R.id.aee);

        monthLabel = view.findViewById(R.id.ae6);
        yearLabel = view.findViewById(R.id.aea);
        seasonLabel = view.findViewById(R.id.aef);

        monthCoinImage = view.findViewById(R.id.ae8);
        yearCoinImage = view.findViewById(R.id.aec);
        seasonCoinImage = view.findViewById(R.id.aeh);
        monthPriceView = view.findViewById(R.id.ae7);
        yearPriceView = view.findViewById(R.id.aeb);
        seasonPriceView = view.findViewById(R.id.aeg);
        // Shows whatever prices SubscriptionManager holds now; the controller calls refreshPrices
        // again once CoinRefresher succeeds.
        refreshPrices();

        buyButton = view.findViewById(R.id.aei);
        // The year plan is preselected; card styling comes from the layout until a card is tapped.
        selectedPlan = 3;
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built at click time, so it carries the selected plan's current coin price.
                final CommodityInfo info = buildCommodity(selectedPlan);

                // Click event per plan; any value other than 1 or 2 is logged as yearly.
                if (selectedPlan == 1) {
                    BgDataUploader.uploadRemarkEvent("svip_coin_cl_monthly", String.valueOf(entrySource));
                } else if(selectedPlan == 2){
                    BgDataUploader.uploadRemarkEvent("svip_coin_cl_season", String.valueOf(entrySource));
                } else {
                    BgDataUploader.uploadRemarkEvent("svip_coin_cl_yearly", String.valueOf(entrySource));
                }

                // Enough coins: a confirmation shows the user's current balance and the cost, and
                // only its positive button spends coins.
                if (TokenCoinApi.getInstance(CameraApp.getApplication()).isIntegralEnough(info.mPoints)) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.pi)
                            .setMessage(context.getResources().getString(R.string.pd,
                                    TokenCoinApi.getInstance(CameraApp.getApplication()).getUserIntegral(), info.mPoints))
                            .setPositiveButton(R.string.le, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // selectedPlan is read again on confirm, while the item bought
                                    // is the info captured when Buy was pressed.
                                    if (selectedPlan == 1) {
                                        BgDataUploader.uploadRemarkEvent("svip_coin_buy_monthly", String.valueOf(entrySource));
                                    } else if(selectedPlan == 2){
                                        BgDataUploader.uploadRemarkEvent("svip_coin_buy_season", String.valueOf(entrySource));
                                    } else {
                                        BgDataUploader.uploadRemarkEvent("svip_coin_buy_yearly", String.valueOf(entrySource));
                                    }
                                    TokenCoinApi.getInstance(CameraApp.getApplication()).purchaseCommodityI(info, createPurchaseListener());
                                }
                            })
                            .setNegativeButton(R.string.ch, new DialogInterface.OnClickListener() {
                                // The negative button only closes the alert; no listener call is
                                // made and the plan dialog stays as it was.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {}
                            })
                            .show();
                } else {
                    // Not enough coins: a coin wall opens with a plan-specific wall id and the
                    // same item and a fresh listener, so a purchase made there reports through the
                    // same callbacks.
                    int walldId;
                    if (selectedPlan == 1) {
                        walldId = 1031;
                    } else if(selectedPlan == 2){
                        walldId = 1030;
                    } else {
                        walldId = 1029;
                    }
                    TokenCoinApi.getInstance(CameraApp.getApplication()).openIntegralwall(context, walldId, info, createPurchaseListener());
                    // Logged after the wall is asked to open, whatever the user then does there.
                    BgDataUploader.uploadRemarkEvent("svip_coin_open_wall", String.valueOf(entrySource));
                }
            }
        });

        // Each card tap stores its plan number and restyles all three cards, so exactly one looks
        // selected afterwards.
        monthCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 1;
                selectPlan(selectedPlan);
            }
        });

        seasonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 2;
                selectPlan(selectedPlan);
            }
        });

        yearCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 3;
                selectPlan(selectedPlan);
            }
        });

        // If setting the content throws, the error is logged and construction carries on with the
        // listeners below.
        try {
            dialog.setContentView(view);
        } catch (Throwable t) {
            DebugLog.error("SVipTokencoin", "", t);
        }

        // A cancel of the plan dialog is reported to the listener; dismissDialog uses dismiss,
        // which does not fire this.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onPurchaseCancel();
                }
            }
        });
    }
    // 刷新金币价格
    public void refreshPrices() {
        // Prices come from getCoinPrice with ids 9, 10 and 11, which map to the month, season and
        // year prices; the int becomes text through concatenation.
        monthPriceView.setText(getCoinPrice(9)+"");
        seasonPriceView.setText(getCoinPrice(10)+ "");
        yearPriceView.setText(getCoinPrice(11)+"");
    }

    /**
     * Shows only when not already visible, so a second call has no effect; a thrown error is
     * logged, not passed on.
     */
    public void showDialog() {
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Throwable t) {
            DebugLog.error("SVipTokencoin", "", t);
        }
    }

    /**
     * Unlike show and dismiss, this call has no exception guard.
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Closes without cancelling, so the cancel listener is not called; a thrown error is only
     * logged.
     */
    public void dismissDialog() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable t) {
            DebugLog.error("SVipTokencoin", "", t);
        }
    }

    /**
     * The selected card gets the R.dimen.mk width and the select background, images and colours;
     * the other two get R.dimen.mj and the plain style. Values outside 1 to 3 change nothing. The
     * casts need each card's layout params to be LinearLayout.LayoutParams.
     */
    private void selectPlan(int selectedPlan) {
        Resources res = context.getResources();
        // Plan 1: month card wide and highlighted, season and year plain; height goes back to wrap
        // content each time.
        if (selectedPlan == 1) {
            LinearLayout.LayoutParams paramsSelect = (LinearLayout.LayoutParams) monthCard.getLayoutParams();
            paramsSelect.width = CameraApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mk);
            paramsSelect.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            monthCard.setLayoutParams(paramsSelect);
            monthCard.setBackgroundResource(R.drawable.svip_subs_dialog_bg_up_select);
            monthNumImage.setImageResource(R.drawable.svip_subs_num_month_select);
            monthLabel.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color_select));
            monthPriceView.setTextColor(res.getColor(R.color.svip_subs_freeget_coin_color_select));
            monthCoinImage.setImageResource(R.drawable.svip_subs_coin_month_select);

            LinearLayout.LayoutParams paramsUnselect = (LinearLayout.LayoutParams) seasonCard.getLayoutParams();
            paramsUnselect.width = CameraApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mj);
            paramsUnselect.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            seasonCard.setLayoutParams(paramsUnselect);
            seasonCard.setBackgroundResource(R.drawable.svip_subs_dialog_bg_up);
            seasonNumImage.setImageResource(R.drawable.svip_subs_num_season);
            seasonLabel.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color));
            seasonPriceView.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color));
            seasonCoinImage.setImageResource(R.drawable.svip_subs_coin_season);

            LinearLayout.LayoutParams paramsUnselectYear = (LinearLayout.LayoutParams) yearCard.getLayoutParams();
            paramsUnselectYear.width = CameraApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mj);
            paramsUnselectYear.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            yearCard.setLayoutParams(paramsUnselectYear);
            yearCard.setBackgroundResource(R.drawable.svip_subs_dialog_bg_up);
            yearNumImage.setImageResource(R.drawable.svip_subs_num_year);
            yearLabel.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color));
            yearPriceView.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color));
            yearCoinImage.setImageResource(R.drawable.svip_subs_coin_year);

        } else if(selectedPlan == 2){
            // Plan 2: season card highlighted, month and year plain.
            LinearLayout.LayoutParams paramsUnselect = (LinearLayout.LayoutParams) monthCard.getLayoutParams();
            paramsUnselect.width = CameraApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mj);
            paramsUnselect.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            monthCard.setLayoutParams(paramsUnselect);
            monthCard.setBackgroundResource(R.drawable.svip_subs_dialog_bg_up);
            monthNumImage.setImageResource(R.drawable.svip_subs_num_month);
            monthLabel.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color));
            monthPriceView.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color));
            monthCoinImage.setImageResource(R.drawable.svip_subs_coin_month);

            LinearLayout.LayoutParams paramsSelect = (LinearLayout.LayoutParams) seasonCard.getLayoutParams();
            paramsSelect.width = CameraApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mk);
            paramsSelect.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            seasonCard.setLayoutParams(paramsSelect);
            seasonCard.setBackgroundResource(R.drawable.svip_subs_dialog_bg_up_select);
            seasonNumImage.setImageResource(R.drawable.svip_subs_num_season_select);
            seasonLabel.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color_select));
            seasonPriceView.setTextColor(res.getColor(R.color.svip_subs_freeget_coin_color_select));
            seasonCoinImage.setImageResource(R.drawable.svip_subs_coin_season_select);

            LinearLayout.LayoutParams paramsUnselectYear = (LinearLayout.LayoutParams) yearCard.getLayoutParams();
            paramsUnselectYear.width = CameraApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mj);
            paramsUnselectYear.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            yearCard.setLayoutParams(paramsUnselectYear);
            yearCard.setBackgroundResource(R.drawable.svip_subs_dialog_bg_up);
            yearNumImage.setImageResource(R.drawable.svip_subs_num_year);
            yearLabel.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color));
            yearPriceView.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color));
            yearCoinImage.setImageResource(R.drawable.svip_subs_coin_year);

        } else if (selectedPlan == 3) {
            // Plan 3: year card highlighted, month and season plain.
            LinearLayout.LayoutParams paramsUnselect = (LinearLayout.LayoutParams) monthCard.getLayoutParams();
            paramsUnselect.width = CameraApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mj);
            paramsUnselect.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            monthCard.setLayoutParams(paramsUnselect);
            monthCard.setBackgroundResource(R.drawable.svip_subs_dialog_bg_up);
            monthNumImage.setImageResource(R.drawable.svip_subs_num_month);
            monthLabel.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color));
            monthPriceView.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color));
            monthCoinImage.setImageResource(R.drawable.svip_subs_coin_month);

            LinearLayout.LayoutParams paramsUnselectYear = (LinearLayout.LayoutParams) seasonCard.getLayoutParams();
            paramsUnselectYear.width = CameraApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mj);
            paramsUnselectYear.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            seasonCard.setLayoutParams(paramsUnselectYear);
            seasonCard.setBackgroundResource(R.drawable.svip_subs_dialog_bg_up);
            seasonNumImage.setImageResource(R.drawable.svip_subs_num_season);
            seasonLabel.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color));
            seasonPriceView.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color));
            seasonCoinImage.setImageResource(R.drawable.svip_subs_coin_season);

            LinearLayout.LayoutParams paramsSelect = (LinearLayout.LayoutParams) yearCard.getLayoutParams();
            paramsSelect.width = CameraApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mk);
            paramsSelect.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            yearCard.setLayoutParams(paramsSelect);
            yearCard.setBackgroundResource(R.drawable.svip_subs_dialog_bg_up_select);
            yearNumImage.setImageResource(R.drawable.svip_subs_num_year_select);
            yearLabel.setTextColor(res.getColor(R.color.svip_subs_freeget_month_color_select));
            yearPriceView.setTextColor(res.getColor(R.color.svip_subs_freeget_coin_color_select));
            yearCoinImage.setImageResource(R.drawable.svip_subs_coin_year_select);
        }

    }

    /**
     * Plan 1 gives the monthly SKU with the month coin price, plan 2 the season SKU, and any other
     * value the yearly SKU. The third argument is 30, 90 or 360 to match.
     */
    public CommodityInfo buildCommodity(int selectedPlan) {
        if (selectedPlan == 1) {
            return new CommodityInfo("com.jalvanex.camera.subst.monthlyvip", getCoinPrice(9), 30, null);
        } else if(selectedPlan == 2){
            return new CommodityInfo("com.jalvanex.camera.subst.seasonvip", getCoinPrice(10), 90, null);
        } else {
            return new CommodityInfo("com.jalvanex.camera.subst.yearlyvip", getCoinPrice(11), 360, null);
        }
    }

    /**
     * A new listener per purchase attempt; it reads selectedPlan when the result arrives, not when
     * the purchase started.
     */
    public IntegralwallManager.IIntegralPurchaseListener createPurchaseListener() {
        return new IntegralwallManager.IIntegralPurchaseListener() {
            @Override
            public void onIntegralPurchaseSuccess(CommodityInfo commodityInfo) {
                // A null item on success is ignored: no flag is set, no event is sent and the
                // listener is not called.
                if (commodityInfo != null) {
                    setSvipActive(true);
                    if (selectedPlan == 1) {
                        BgDataUploader.uploadRemarkEvent("svip_coin_pc_monthly", String.valueOf(entrySource));
                    } else if(selectedPlan == 2){
                        BgDataUploader.uploadRemarkEvent("svip_coin_pc_season", String.valueOf(entrySource));
                    } else {
                        BgDataUploader.uploadRemarkEvent("svip_coin_pc_yearly", String.valueOf(entrySource));
                    }
                    if (listener != null) {
                        listener.onPurchaseSuccess();
                    }
                }
            }

            @Override
            public void onIntegralPurchaseFailed(CommodityInfo commodityInfo, int errorCode) {
                // Every error code is reported the same way, and the coin VIP flag is left
                // unchanged.
                if (listener != null) {
                    listener.onPurchaseFailed();
                }
            }
        };
    }

    /**
     * Stores the flag through SubscriptionManager.setCoinVipActive; createPurchaseListener passes
     * true on a successful purchase.
     */
    public void setSvipActive(boolean scan) {
        SubscriptionManager.setCoinVipActive(scan);
    }

    /**
     * Ids 9, 10 and 11 map to the stored month, season and year prices; any other id gives 0.
     */
    public int getCoinPrice(int skuId) {
        if (skuId == 9) {
            return SubscriptionManager.getMonthPrice();
        } else if(skuId == 10){
            return SubscriptionManager.getSeasonPrice();
        } else if (skuId == 11) {
            return SubscriptionManager.getYearPrice();
        }
        return 0;
    }

}
