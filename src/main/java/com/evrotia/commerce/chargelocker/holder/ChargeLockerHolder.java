/*
 * Writes an info-level message under the holder's shared log tag.
 */
package com.evrotia.commerce.chargelocker.holder;

/**
 * The charge-locker holder's log.
 */
public class ChargeLockerHolder {

	public static void log4i(String msg) {
		HolderLogUtils.i(HolderLogUtils.LOG_TAG, msg);
	}
}
