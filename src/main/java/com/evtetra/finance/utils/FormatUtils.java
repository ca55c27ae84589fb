/*
 * Formats numbers to two decimals and tests whether a string is a plain unsigned decimal. The test
 * uses the digit check isNumberString, applied either to the whole string or to each side of a
 * single dot.
 */
package com.evtetra.finance.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class FormatUtils {

    public static String formatData(int data) {
        // The "0.00" pattern always gives two decimals: 5 becomes "5.00" and 3.14159 becomes
        // "3.14". DecimalFormat rounds half-even by default.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(data);
    }

    public static String formatData(double data) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(data);
    }

    // 判断是否是数字
    private static boolean isNumberString(String s) {
        // Stays false for null or empty input, so "" is not a number; the first non-digit
        // character returns false at once.
        boolean result = false;
        String numAllString = "0123456789";
        if (!TextUtils.isEmpty(s)) {
            for (int i = 0; i < s.length(); i++) {
                String charInString = s.substring(i, i + 1);
                if (numAllString.contains(charInString)) {
                    result = true;
                } else {
                    return false;
                }
            }
        }
        return result;
    }

    // 判断是否为浮点数，包括double和float
    public static boolean isFloathString(String s) {
        boolean result = false;
        // "12.5" splits into "12" and "5" and passes. ".5" has an empty first part and fails. "1."
        // splits into one element, since trailing empty strings are dropped, and fails. "1.2.3"
        // gives three parts and fails. s must not be null, because contains is called on it.
        if (!s.contains(".")) {
            result = isNumberString(s);
        } else {
            String[] floatStringPartArray = s.split("\\.");
            if (floatStringPartArray.length == 2) {
                if (isNumberString(floatStringPartArray[0])
                        && isNumberString(floatStringPartArray[1])) {
                    result = true;
                }
            }
        }
        return result;
    }
}
