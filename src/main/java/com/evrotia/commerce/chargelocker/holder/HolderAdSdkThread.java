package com.evrotia.commerce.chargelocker.holder;

/**
 * The background thread the charge-locker statistics run on.
 */
public class HolderAdSdkThread extends Thread {

	public HolderAdSdkThread(Runnable runnable) {
		super(runnable, "HolderAdSdkThread");
	}
}
