/*
 * Keeps the locally stored SVIP subscription state in step with the billing service and charges
 * elapsed plan periods. initBilling connects a BillingHelper, queries the inventory, and writes
 * the sync flag, prices and owned plan into SubscriptionManager. ensureSynced starts it until a
 * sync has succeeded, and refreshDaily starts it at most once per 24 hours when a deduction is
 * due. processDeduction and applyPurchase share the stored sku and last deduction time.
 * processDeduction re-anchors that time and reports a charge once a full period of the active plan
 * has passed. applyPurchase turns the unused value of the active plan into time on a newly bought
 * plan.
 */
package com.jalvanex.camera.vip.subscription;

import android.text.TextUtils;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.ad.AdEligibility;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.firebase.event.FirebaseEventLogger;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.iab.BillingHelper;
import com.jalvanex.camera.iab.BillingResult;
import com.jalvanex.camera.iab.Inventory;
import com.jalvanex.camera.vip.subscription.coin.CoinRefresher;

import java.util.Date;

/**
 * 会员同步辅助类
 *
 */
public class SvipSyncHelper {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; refreshDaily compares the time since the last check
     * against it.
     */
    public static final long ONE_DAY_TIME = 24 * 60 * 60 * 1000L;

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls still share one
     * object.
     */
    private static SvipSyncHelper sInstance;
    /**
     * Null until initBilling creates it; releaseBilling puts it back to null when setup or the
     * inventory query fails, which lets a later call start over.
     */
    private BillingHelper mHelper;

    public static synchronized SvipSyncHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SvipSyncHelper();
        }

        return sInstance;
    }

    private SvipSyncHelper() {

    }

    /**
     * 未同步时初始化内购并查询订阅
     */
    public void ensureSynced() {
        if (!SubscriptionManager.isSynced()) {
            initBilling();
        }
    }

    /**
     * 每天检查价格、检查本地存储的过期 SVIP 订阅，然后扣除本地时长
     */
    public void refreshDaily() {
        // The check time is stored before any work, so refreshDaily will not retry within the same
        // 24 hours even if the billing sync below fails.
        if (System.currentTimeMillis() - SubscriptionManager.getLastCheckTime() >= ONE_DAY_TIME) {
            SubscriptionManager.setLastCheckTime(System.currentTimeMillis());
            // Billing setup and deduction run only when SubscriptionManager reports a deduction is
            // due; the coin price refresh below runs on every daily pass.
            if (SubscriptionManager.shouldDeduct()) {
                initBilling();
                processDeduction();
            }
            CoinRefresher.updatePrices(null);
        }
    }

    private void initBilling() {
        // A non-null helper means setup already ran or is still running, so repeated calls do
        // nothing; only the failure paths clear it.
        if (mHelper == null) {
            mHelper = new BillingHelper(CameraApp.getApplication(), "YOUR_BASE64_PUBLIC_KEY");
            mHelper.startSetup(new BillingHelper.BillingSetupListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    if (result.isSuccess()) {
                        mHelper.queryInventoryAsync(false, null, new BillingHelper.InventoryQueryListener() {
                            @Override
                            public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
                                if (result.isSuccess()) {
                                    SubscriptionManager.setSynced(true);
                                    // Maps the monthly, yearly, yearly-on-sale and season SKUs
                                    // into SubscriptionManager, with null in the fourth to sixth
                                    // slots.
                                    SubscriptionManager.setPrices(inv.getSkuDetails("com.jalvanex.camera.subst.monthlyvip"),
                                            inv.getSkuDetails("com.jalvanex.camera.subst.yearlyvip"),
                                            inv.getSkuDetails("com.jalvanex.camera.subst.yearlyviponsales"),
                                            null,
                                            null,
                                            null,
                                            inv.getSkuDetails("com.jalvanex.camera.subst.seasonvip"));
                                    // The active subscription is an owned one, the recorded one
                                    // while it stays owned; none owned clears it.
                                    String activeSku = "";
                                    for (String sku : new String[]{"com.jalvanex.camera.subst.monthlyvip",
                                            "com.jalvanex.camera.subst.seasonvip", "com.jalvanex.camera.subst.yearlyvip",
                                            "com.jalvanex.camera.subst.yearlyviponsales"}) {
                                        // Example: with monthly and yearly owned and yearly stored
                                        // as active, monthly is taken first and then replaced by
                                        // yearly because it matches; with nothing stored it stays
                                        // monthly, the first owned in array order.
                                        if (inv.hasPurchase(sku) && (activeSku.isEmpty() || sku.equals(SubscriptionManager.getActiveSku()))) {
                                            activeSku = sku;
                                        }
                                    }
                                    SubscriptionManager.setActiveSku(activeSku);

                                    // Marks the analytics user as VIP whenever ads may not be
                                    // shown.
                                    FirebaseEventLogger.getInstance().setVipUser(!AdEligibility.canShowAds());
                                } else {
                                    // Either failure disposes the helper and nulls it, so the next
                                    // ensureSynced or refreshDaily call sets billing up from
                                    // scratch.
                                    releaseBilling();
                                }
                            }
                        });
                    } else {
                        releaseBilling();
                    }
                }
            });
        }
    }

    /**
     * Needs mHelper to be non-null; it is only reached from inside the helper's own callbacks.
     */
    private void releaseBilling() {
        mHelper.dispose();
        mHelper = null;
    }

    // 不做处理
    public void onSkuSynced(String sku, String token,String receipt) {
    }

    /**
     * 上传本地存储的过期 SVIP 订阅的时长，然后记录更新日期
     */
    public void processDeduction() {
        long newTime = System.currentTimeMillis();
        long lastDeductionTime = SubscriptionManager.getLastDeductionTime();
        // activeSku is the plan last seen owned by the inventory query; sku is the plan whose time
        // is being charged locally.
        String activeSku = SubscriptionManager.getActiveSku();
        String sku = SubscriptionManager.getSku();
        String token = SubscriptionManager.getToken();
        String receipt = SubscriptionManager.getReceipt();

        if (DebugLog.isEnabled()) {
            DebugLog.debug("SVipSyncHelper", "newTime: " + new Date(newTime).toLocaleString());
            DebugLog.debug("SVipSyncHelper", "lastDeductionTime: " + new Date(lastDeductionTime).toLocaleString());
        }

        boolean justBuy = false;
        // First use, with no active plan or no charge yet: if a plan is stored, its clock starts
        // now and nothing is reported.
        if (TextUtils.isEmpty(activeSku) || lastDeductionTime == 0) {
            justBuy = true;
            if (!TextUtils.isEmpty(sku)) {
                SubscriptionManager.setSku(sku);
                SubscriptionManager.setLastDeductionTime(newTime);
            }
        }

        // Charging also needs a stored sku, and a negative last deduction time is skipped.
        if (!justBuy && !TextUtils.isEmpty(activeSku) && lastDeductionTime > 0 && !TextUtils.isEmpty(sku)) {
            boolean isActualByMonth = SkuUtils.isMonthly(activeSku);
            boolean isNowByMonth = SkuUtils.isMonthly(sku);
            boolean isActualBySeason = SkuUtils.isSeason(activeSku);
            boolean isNowBySeason = SkuUtils.isSeason(sku);

            long MS_THIRTY_DAYS = 30 * 1000 * 60 * 60 * 24l;
            long MS_NINETY_DAYS = 90 * 1000 * 60 * 60 * 24l;
            long MS_YEAR_DAYS = 365 * 1000 * 60 * 60 * 24l;

            // Period lengths are 30 days for monthly, 90 for season and 365 for anything else, for
            // both the active and the stored plan.
            long notUsedLongActualOne = isActualByMonth ? MS_THIRTY_DAYS : (isActualBySeason ? MS_NINETY_DAYS : MS_YEAR_DAYS);
            long usedLongNowOne = isNowByMonth ? MS_THIRTY_DAYS : (isNowBySeason ? MS_NINETY_DAYS : MS_YEAR_DAYS);

            // Example: active monthly, stored yearly, last charge 40 days ago gives dif = 10 days;
            // a charge is reported, leftTime = 10 days mod 365 days = 10 days, and the anchor
            // moves to 30 days after the old one. With the last charge 20 days ago, dif = -10 days
            // and nothing changes.
            long dif = newTime - lastDeductionTime - notUsedLongActualOne;
            if (dif >= 0) {
                reportDeduction(sku, token,receipt);
                long leftTime = dif % usedLongNowOne;
                long tmpTime = newTime - leftTime;
                SubscriptionManager.setSku(sku);
                SubscriptionManager.setLastDeductionTime(tmpTime);
            }
        }
    }

    /**
     * Fixed amounts used only for prorating in applyPurchase; any other SKU, including null,
     * yields 0.
     */
    private float priceForSku(String sku) {
        float price = 0f;
        if ("com.jalvanex.camera.subst.monthlyvip".equals(sku)) {
            price = 5.99f;
        } else if ("com.jalvanex.camera.subst.yearlyvip".equals(sku)) {
            price = 35.88f;
        } else if ("com.jalvanex.camera.subst.yearlyviponsales".equals(sku)) {
            price = 17.94f;
        } else if("com.jalvanex.camera.subst.seasonvip".equals(sku)){
            price = 14.97f;
        }
        return price;
    }

    /**
     * 使用购买或绑定的会员订阅
     */
    public void applyPurchase(String sku, String token,String receipt) {
        // With no stored plan, the purchase is charged at once and its period starts now.
        if (TextUtils.isEmpty(SubscriptionManager.getSku())) {
            reportDeduction(sku, token, receipt);
            SubscriptionManager.setSku(sku);
            SubscriptionManager.setLastDeductionTime(System.currentTimeMillis());
        } else {
            // Brings the last deduction time up to date before the unused value is measured.
            processDeduction();
            final long newTime = System.currentTimeMillis();
            long lastDeductionTime = SubscriptionManager.getLastDeductionTime();
            String activeSku = SubscriptionManager.getActiveSku();
            float price = 0f;

            //计算剩余的余额
            if (!TextUtils.isEmpty(activeSku) && lastDeductionTime > 0) {
                // dayPrice holds the active plan's period length in milliseconds: 30, 90 or 365
                // days.
                float dayPrice = SkuUtils.isMonthly(activeSku) ? (30 * 24 * 60 * 60 * 1000f)
                        : (SkuUtils.isSeason(activeSku) ? (90 * 24 * 60 * 60 * 1000f) : (365 * 24 * 60 * 60 * 1000f));
                long used = newTime - lastDeductionTime;
                long tmpF = (long) (dayPrice - used);
                // Example: a monthly plan 15 of 30 days in leaves half of 5.99, so price is about
                // 2.995.
                price = (tmpF / dayPrice) * priceForSku(activeSku);
            }

            // An overrun plan would give a negative value; it is clamped so it carries no credit.
            if(price < 0){
                price = 0;
            }

            //计算时长
            long dayMode = SkuUtils.isMonthly(sku) ? 30 * 24 * 60 * 60 * 1000L
                    : (SkuUtils.isSeason(sku) ? 90 * 24 * 60 * 60 * 1000L : 365 * 24 * 60 * 60 * 1000L);
            // Example continued: buying yearly at 35.88 gives 2.995 / 35.88 × 365 days, about 30.5
            // days of credit.
            long daysLeft = (long) (price / priceForSku(sku) * dayMode);
            SubscriptionManager.setSku(sku);
            // Puts the anchor so that one full period of the new plan, counted from it, ends
            // daysLeft from now; with no credit, that period ends now.
            SubscriptionManager.setLastDeductionTime(newTime - dayMode + daysLeft);
        }
    }

    /**
     * 上传扣费统计
     */
    private void reportDeduction(String sku, String token,String receipt) {
        DebugLog.debug("SVipSyncHelper", "SVIP 订阅上传扣费统计，sku = " + sku);
        // Uploads only when isValidToken accepts the token; the receipt is sent, the token itself
        // is not.
        if (isValidToken(token)) {
            BgDataUploader.uploadScanEvent(sku, 1, 0, "", null, receipt);
        }
    }

    public static boolean isValidToken(String token) {
        // Accepts a non-empty token of at least 100 characters, or one containing ".AO-J"; null
        // and empty tokens are rejected.
        return !TextUtils.isEmpty(token) && (token.length() >= 100 || token.contains(".AO-J"));
    }

}
