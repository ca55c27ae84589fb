/*
 * Wraps android.util.Log with the fixed tag "LOG". Every method first checks the constant DEBUG,
 * which is false, so all calls do nothing until it is set to true.
 */
package com.evtetra.finance.utils;

public class Log {
	private static final String TAG = "LOG";
	private static final boolean DEBUG = false;
	
	public static void i(String msg) {
		if (DEBUG) {
			android.util.Log.i(TAG, msg);
		}
	}
	public static void e(String msg) {
		if (DEBUG) {
			android.util.Log.e(TAG, msg);
		}
	}
	public static void d(String msg) {
		if (DEBUG) {
			android.util.Log.d(TAG, msg);
		}
	}
	public static void v(String msg) {
		if (DEBUG) {
			android.util.Log.v(TAG, msg);
		}
	}
	public static void w(String msg) {
		if (DEBUG) {
			android.util.Log.w(TAG, msg);
		}
	}
}
