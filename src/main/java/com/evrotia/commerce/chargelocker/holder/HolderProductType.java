/*
 * Enum of product kinds, each carrying an int equal to its ordinal. fromValue turns that int back
 * into a constant.
 */
package com.evrotia.commerce.chargelocker.holder;

public enum HolderProductType {

    ZeroZboost(0),
    Alock(1),
    GOKeyboard(2),
    GOMsm(3);

    private final static int VALUE_MIN = 0;
    /**
     * Equals the number of constants, 4, so 0 to 3 are valid.
     */
    private final static int VALUE_MAX = HolderProductType.values().length;

    private int mValue;

    private HolderProductType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static HolderProductType fromValue(int value) {
        // Indexes values() by ordinal, which matches getValue only because each mValue equals its
        // ordinal. Out-of-range input such as 4 or -1 returns null.
        return (VALUE_MAX > value && value >= VALUE_MIN) ? values()[value] : null;
    }
}
