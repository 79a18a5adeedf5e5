/*
 * Builds operation-statistics records for log sequence 103 and uploads them off the caller's
 * thread. A caller fills a StatisticParams through its Builder: the context and operation code are
 * required, other fields are optional, and the result defaults to 1. uploadSqe103StatisticData
 * then joins the fields with "||" on a background HolderAdSdkThread. It passes the record to the
 * inherited uploadStatisticData with sequence 103 and the function id, then writes a labelled copy
 * through HolderLogUtils. The two public entry points set sender and entrance. They add a
 * millisecond timestamp prefix only when the sender equals a fixed package name, compared ignoring
 * case.
 */
package com.evrotia.commerce.chargelocker.holder;

import android.content.Context;
import android.text.TextUtils;

/**
 * 103号统计协议
 * 
 */
public class HolderBaseSeq103OperationStatistic extends HolderAbsBaseStatistic {
	/**
	 * Sequence number passed to uploadStatisticData with every record.
	 */
	public final static int OPERATION_LOG_SEQ = 103;
	/**
	 * Function id stored in every record, because getFunctionId returns it whatever the operation
	 * code.
	 */
	public final static int FUN_ID = 455;
	/* 操作代码OP_CODE */
	protected final static String OC_UNLOCK = "slide_unlock"; // 划屏解锁
	protected final static String OC_SHOW_LOCKER = "f000_locker"; // 锁屏展示
	protected final static String OC_SHOW_AD = "ad_f000"; // 广告展示
	protected final static String OC_CLICK_AD = "ad_a000"; // 广告点击
	protected final static String OC_DATA_REQ = "req_data"; // 数据请求
	protected final static String OC_DATA_NOTI = "noti_data"; // 数据收集日志上报
	protected final static String OC_RIGHT_LOCKER_F000 = "right_locker_f000"; //
	                                                                          // 右滑锁屏的F000
	protected final static String OC_RIGHT_SHOW = "right_show"; // 右滑锁屏的Show
	/** 关闭回充锁 **/
	protected final static String OC_CLOSE_LOCKER = "close_locker"; // 关闭回充锁
	/** 隐藏广告 **/
	protected final static String OC_AD_DELETE = "ad_del"; // 隐藏广告
	/** 点击回充锁关闭按钮 **/
	protected final static String OC_CLICK_CLOSE_BUTTON = "close_bu_cli"; // 点击回充锁关闭按钮
	/** 插入USB线 **/
	protected final static String OC_USB_IN = "in_data_line"; // 插入USB线
	/** 拔出USB线 **/
	protected final static String OC_USB_OUT = "pu_data_line"; // 拔出USB线

	protected final static String ASSOCIATED_OBJ_SEPARATE = ";"; // 关联对象之间的分隔符
	protected final static String SENDER_OBJ_SEPARATE = "#"; // 统计调用对象之间的分隔符

	/**
	 * Does nothing when the operation code is null or empty. Otherwise the caller returns before
	 * the record is built or sent. Null fields are written as the text "null" by StringBuffer.
	 */
	protected static void uploadSqe103StatisticData(final StatisticParams params) {
		if (!TextUtils.isEmpty(params.mOptionCode)) {
			// Copied into a final local so the anonymous Runnable can read it.
			final boolean isGoKeyboard = params.mIsWeridProduct;
			HolderAdSdkThread thread = new HolderAdSdkThread(new Runnable() {
				@Override
				public void run() {
					// Lowers only this worker thread's priority, so formatting and upload yield to
					// foreground work.
					android.os.Process
					        .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					StringBuffer statisticData = new StringBuffer();
					// The timestamp becomes an extra leading field and shifts every later field
					// one place right.
					if (isGoKeyboard) {
						statisticData.append(System.currentTimeMillis()).append("||"); // 毫秒时间戳
					}
					int funId = params.mFunID;
					// Example: uploadChargeLockerHolder(ctx, "a", "b", true) yields
					// "455||a||right_show||1||b||null||1||null||null||null", because the result
					// defaults to 1 and the unset fields append as null.
					statisticData.append(funId).append("||")
					.append(params.mSender).append("||")
					.append(params.mOptionCode).append("||")
					.append(params.mOptionResults).append("||")
					.append(params.mEntrance).append("||")
					.append(params.mTabCategory).append("||")
					.append(params.mPosition).append("||")
					.append(params.mAssociatedObj).append("||")
					.append(params.mAId).append("||").append(params.mRemark);
					// The upload happens before the debug line is built, so a failure while
					// logging cannot stop the upload.
					uploadStatisticData(params.mContext, OPERATION_LOG_SEQ, funId,
					        statisticData);
					// Builds a human-readable copy for the log. It is built even when logging is
					// off, since HolderLogUtils.e checks the flag only when printing.
					StringBuffer sqe103StatisticData = new StringBuffer();
					sqe103StatisticData.append("uploadStatisticData") //
					.append("( /功能点ID : ").append(funId) //
					.append("   /统计对象(mapId) : ").append(params.mSender) //
					.append("   /操作代码 : ").append(params.mOptionCode) //
					.append("   /操作结果 : ").append(params.mOptionResults) //
					.append("   /入口 : ").append(params.mEntrance) //
					.append("   /Tab分类 : ").append(params.mTabCategory) //
					.append("   /位置 : ").append(params.mPosition) //
					.append("   /关联对象 : ").append(params.mAssociatedObj) //
					.append("   /广告ID : ").append(params.mAId) //
					.append("   /备注 : ").append(params.mRemark) //
					.append(" )");
					HolderLogUtils.e("CommerceSDKStatistic",
					        sqe103StatisticData.toString());
				}
			});
			thread.start();
		}
	}

	/**
	 * Records OC_RIGHT_SHOW, with position "1" when isShow is true and "0" otherwise. context must
	 * not be null, because the Builder calls getApplicationContext on it.
	 */
	public static void uploadChargeLockerHolder(Context context, String sender,
	        String entrance, boolean isShow) {
		StatisticParams.Builder builderCommon = new StatisticParams.Builder(context,
		        OC_RIGHT_SHOW);
		builderCommon.sender(sender).entrance(entrance);
		builderCommon.position(isShow ? "1" : "0");
		// Calling equalsIgnoreCase on the literal means a null sender gives false instead of
		// throwing.
		builderCommon.mIsWeridProduct = "com.jb.emoji.gokeyboard".equalsIgnoreCase(sender);
		uploadSqe103StatisticData(builderCommon.build());
	}

	/**
	 * Same as uploadChargeLockerHolder but with OC_RIGHT_LOCKER_F000 and no position, so the
	 * position field is written as "null".
	 */
	public static void uploadChargeLockerHolderShow(Context context, String sender,
	        String entrance) {
		StatisticParams.Builder builderCommon = new StatisticParams.Builder(context,
		        OC_RIGHT_LOCKER_F000);
		builderCommon.sender(sender).entrance(entrance);
		builderCommon.mIsWeridProduct = "com.jb.emoji.gokeyboard".equalsIgnoreCase(sender);
		uploadSqe103StatisticData(builderCommon.build());
	}

	/**
	 * An immutable snapshot of one record. mFunID is derived from the operation code, while every
	 * other field is copied from the Builder.
	 */
	static class StatisticParams {

		public final Context mContext;
		public final String mOptionCode;
		public final int mFunID;
		public final String mSender; // 统计对象（统计调用对象）
		public final int mOptionResults; // 操作结果
		public final String mEntrance; // 入口
		public final String mTabCategory;
		public final String mPosition; // 位置
		public final String mAssociatedObj; // 关联对象（关联协议数据）
		public final String mAId;
		public final String mRemark; // 备注
		public final boolean mIsWeridProduct;

		public StatisticParams(Builder builder) {
			mContext = builder.mContext;
			mOptionResults = builder.mOptionResults;
			mOptionCode = builder.mOptionCode;
			mFunID = getFunctionId(builder.mOptionCode);
			mSender = builder.mSender;
			mEntrance = builder.mEntrance;
			mTabCategory = builder.mTabCategory;
			mPosition = builder.mPosition;
			mAssociatedObj = builder.mAssociatedObj;
			mAId = builder.mAId;
			mRemark = builder.mRemark;
			mIsWeridProduct = builder.mIsWeridProduct;
		}

		/**
		 * 通过操作代码获取ID
		 */
		protected static int getFunctionId(String optionCode) {
			// Ignores optionCode and always returns FUN_ID.
			return FUN_ID;
		}

		/**
		 * 设置次要参数
		 */
		static class Builder {

			private final Context mContext;
			private final String mOptionCode;
			private String mSender; // 统计对象（统计调用对象）
			/**
			 * Stays 1 unless optionResults is called.
			 */
			private int mOptionResults = 1; // 操作结果
			private String mEntrance; // 入口
			private String mTabCategory;
			private String mPosition; // 位置
			private String mAssociatedObj; // 关联对象（关联协议数据）
			private String mAId;
			private String mRemark; // 备注
			/**
			 * Has no setter. The enclosing class assigns it directly, which Java allows for
			 * private members of a nested class.
			 */
			private boolean mIsWeridProduct;

			public Builder(Context context, String optionCode) {
				// Keeps the application context rather than the caller's, so a record does not
				// hold on to a short-lived context while it waits for the background thread.
				mContext = context.getApplicationContext();
				mOptionCode = optionCode;
			}

			/**
			 * 统计对象
			 */
			public Builder sender(String sender) {
				mSender = sender;
				return this;
			}

			/**
			 * 操作结果, 默认 1
			 */
			public Builder optionResults(int optionResults) {
				mOptionResults = optionResults;
				return this;
			}

			/**
			 * 入口
			 */
			public Builder entrance(String entrance) {
				mEntrance = entrance;
				return this;
			}

			/**
			 * Tab分类
			 */
			public Builder tabCategory(String tabCategory) {
				mTabCategory = tabCategory;
				return this;
			}

			/**
			 * 位置
			 */
			public Builder position(String position) {
				mPosition = position;
				return this;
			}

			/**
			 * 关联对象（关联协议数据）
			 */
			public Builder associatedObj(String associatedObj) {
				mAssociatedObj = associatedObj;
				return this;
			}

			/**
			 * 广告ID
			 */
			public Builder aId(String aId) {
				mAId = aId;
				return this;
			}

			/**
			 * 备注
			 */
			public Builder remark(String remark) {
				mRemark = remark;
				return this;
			}

			/**
			 * Each call makes a new snapshot, so later setter calls do not change records already
			 * built.
			 */
			public StatisticParams build() {
				return new StatisticParams(this);
			}
		}
	}
}
