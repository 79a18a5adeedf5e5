package com.jalvanex.camera.background.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The user's account for the coin service: the device's first Google account.
 */
public class TokenUtils {
    private static final String ACCOUNT_TYPE = "com.google";

    /** The account's name, or "" when the device holds no Google account. */
    public static String getAccountId(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0].name : "";
    }

    /** The device's Google accounts. */
    public static Account[] getAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
    }
}
