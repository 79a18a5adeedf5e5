package com.jalvanex.camera.vip;

/**
 * What one purchase of the VIP screen buys, and for which account.
 */
public class PurchaseParams {
    final int type;
    final boolean sale;
    final String account;

    private PurchaseParams(int type, boolean sale, String account) {
        this.type = type;
        this.sale = sale;
        this.account = account;
    }

    public static PurchaseParams create(int type, boolean sale, String account) {
        return new PurchaseParams(type, sale, account);
    }

    /** The Play product of the type: VIP (1) the sale or normal combo, ads (4), filter (5), test (999); else null. */
    String getSku() {
        switch (type) {
            case VipMainActivity.TYPE_BUY_VIP_FLAG:
                return sale ? "com.jalvanex.camera.combo.sale" : "com.jalvanex.camera.combo.normal";
            case VipMainActivity.TYPE_BUY_ADS_FLAG:
                return "com.jalvanex.camera.combo.ads";
            case VipMainActivity.TYPE_BUY_FILTER_FLAG:
                return "com.jalvanex.camera.combo.filter";
            case VipMainActivity.TYPE_BUY_TEST_FLAG:
                return "android.test.purchased";
            default:
                return null;
        }
    }
}
