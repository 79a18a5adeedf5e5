/*
 * Forwards every broadcast it receives to the PurchaseListener given at construction, without
 * reading the intent. ACTION holds the purchases-updated action that a caller can register this
 * receiver for.
 */
package com.jalvanex.camera.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final PurchaseListener listener;

    public interface PurchaseListener {
        void onPurchasesUpdated();
    }

    public IabBroadcastReceiver(PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener turns the receiver into a no-op instead of throwing.
        if (listener != null) listener.onPurchasesUpdated();
    }
}
