package com.evrotia.commerce.chargelocker.holder;

import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;

/**
 * Base of the charge-locker statistics: hands a built record to the statistics SDK.
 */
public class HolderAbsBaseStatistic {

	protected static void uploadStatisticData(Context context, int logSeq, int funId, StringBuffer data) {
		StatisticsManager.getInstance(context).uploadStaticDataForOptions(logSeq, funId, data.toString(), null);
	}
}
