package com.evtetra.finance.utils;

public class RegularUtils {

	/**
	 * A mainland mobile number: 11 digits starting with 13-19.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 6 to 16 characters of letters and digits, holding at least one of each.
	 */
	public static boolean isPassword(String password) {
		return password != null && password.matches("(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}");
	}
}
