/*
 * Shows toasts from text or a string resource id, with short or long duration; requestFailToast
 * just shows the given text as a short toast.
 */
package com.evtetra.finance.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtlis {

	public static void makeTextShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The int is read as a string resource id, not turned into its decimal text.
	 */
	public static void makeTextShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void makeTextLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void makeTextLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void requestFailToast(Context context, String text) {
		makeTextShort(context, text);
	}
}
