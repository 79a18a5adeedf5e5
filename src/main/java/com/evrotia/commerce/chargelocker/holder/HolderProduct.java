/*
 * Describes one product by package name and an inclusive version-code range. check returns false
 * only when the given package equals this package ignoring case and the version lies within the
 * range. Empty names, another package or an out-of-range version all return true. produce maps a
 * HolderProductType to a preset subclass, and each subclass only fills the three fields.
 */
package com.evrotia.commerce.chargelocker.holder;

import android.text.TextUtils;

/**
 * 与之匹配的产品需要屏蔽
 *
 */
public class HolderProduct {

    public String mPackageName;
    public int mMinVersionCode;
    public int mMaxVersionCode;

    public boolean check(String packageName, int versionCode) {
        // Logs through ChargeLockerHolder before comparing.
        ChargeLockerHolder.log4i("check==>版本号检查:[目标" + versionCode + ",最大" + mMaxVersionCode + ",最小" + mMinVersionCode + "]");
        // Bounds are inclusive. With ZeroZboost (59 to 64), version 64 returns false and 65
        // returns true.
        return TextUtils.isEmpty(packageName) || TextUtils.isEmpty(mPackageName)
                || !mPackageName.equalsIgnoreCase(packageName)
                || (mMaxVersionCode < versionCode)
                || (mMinVersionCode > versionCode);
    }

    /**
     * Returns a new instance on each call. A null type falls back to the GOMsm preset.
     */
    public static HolderProduct produce(HolderProductType type) {
        if (type != null) {
            switch (type) {
                case ZeroZboost:
                    return new ZeroZboost();
                case Alock:
                    return new Alock();
                case GOKeyboard:
                    return new GOKeyboard();
                case GOMsm:
                    return new GOMsm();
                default:
                    return new GOMsm();
            }
        } else {
            return new GOMsm();
        }
    }

    public static class ZeroZboost extends HolderProduct {
        public ZeroZboost() {
            mPackageName = "com.gto.zero.zboost";
            mMinVersionCode = 59;
            mMaxVersionCode = 64;
        }
    }

    public static class Alock extends HolderProduct {
        public Alock() {
            mPackageName = "com.evrotia.alock";
            mMinVersionCode = 33;
            mMaxVersionCode = 41;
        }
    }

    public static class GOKeyboard extends HolderProduct {
        public GOKeyboard() {
            mPackageName = "com.jb.emoji.gokeyboard";
            mMinVersionCode = 228;
            mMaxVersionCode = 235;
        }
    }

    public static class GOMsm extends HolderProduct {
        public GOMsm() {
            mPackageName = "com.jb.gosms";
            mMinVersionCode = 319;
            mMaxVersionCode = 326;
        }
    }
}
