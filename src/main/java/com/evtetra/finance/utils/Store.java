/*
 * Shared constants: a file name and keys for stored user data (TradePwSpan reads PAY_PW through
 * StoreHelper), request and result codes for activity results, a broadcast action with its extras,
 * and the countdown timing used by MyCount.
 */
package com.evtetra.finance.utils;

public class Store {
	/**
	 * This flag is true and separate from Log.DEBUG, which is false, so it does not switch on the
	 * logging wrapper.
	 */
	public static final boolean DEBUG = true;
	public static final int ACCESSABLE = 0;
	public static final String FILE_NAME = "impcredit";
	public static final String USER_NAME = "userName";
	public static final String COOKIE = "cookie";
	/**
	 * These three codes (291, 292 and 293) are distinct from ChooseImageUtils' codes 0 to 2, so
	 * results from both can be handled in one activity.
	 */
	public static final int REQUEST_CODE = 291;
	public static final int RESULT_CODE = 292;
	public static final int CANCEL_CODE = 293;
	public static final String IS_AUTH = "isAuth";
	public static final String PAY_PW = "payPw";
	public static final String EMAIL = "email";
	public static final String ICON_URL = "photo";
	public static final String BANK_VERIFIED = "bankVerified";
	public static final String REAL_NAME = "realName";
	public static final String IDENTITY_ID = "identityId";
	public static final String MOBILE = "mobile";
	public static final String USER_BANK = "userBankInfo";
	// 最高和最低充值
	public static final String RECHARGE_LOWEST = "rechargeLowest";
	public static final String RECHARGE_HIGH = "bankRechargeHighest";
	// 退出的广播
    public static final String HOME_ACTION = "com.finance.home";
	public static final String HOME_BROADCAST_KEY = "data";
	public static final String HOME_FINANCE = "finance";
	public static final String HOME_EXIT = "exit";
	//倒计时
	public static final long MILLISINFUTURE = 120 * 1000;
	/**
	 * MyCount's TextView constructor uses this one-second interval. With MILLISINFUTURE at 120000
	 * ms, the label counts down whole seconds over two minutes.
	 */
	public static final long COUNT_DOWN_INTERVAL = 1000;
}
