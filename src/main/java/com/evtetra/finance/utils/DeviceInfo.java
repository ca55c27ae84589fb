/*
 * Reads facts about the device through the given Context: the SIM line number and the display
 * width pixels. Two static helpers report whether a network is connected and whether external
 * storage is mounted.
 */
package com.evtetra.finance.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

public class DeviceInfo {

	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * The SIM's own number, or null when it is unknown or may not be read.
	 */
	public String getNativePhoneNumber() {
		try {
			// getLine1Number may also return null or an empty string when the SIM does not store
			// its number.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
			// Thrown when the app lacks the phone-state permission; callers get null instead.
			return null;
		}
	}

	public int getDisplayWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network, info is null, so the method returns false.
		return info != null && info.isConnected();
	}

	public static boolean hasSDCard() {
		// Only the fully mounted state counts; a read-only or missing card gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
