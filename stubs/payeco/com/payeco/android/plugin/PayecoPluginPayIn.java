/*
 * Stand-in for the payment plugin (stubs/payeco), a billing service: it takes no money and shows no
 * cashier. Every order answers UNPAID, as if the user left the cashier (respCode "W101"). Only test
 * code may set paid (same package, under src/test), which answers respCode "0000".
 */
package com.payeco.android.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class PayecoPluginPayIn {

	static boolean paid;

	/**
	 * Answers through callBack on the main thread with the order of params' "upPay.Req" plus
	 * respCode and respDesc (and Status and PayTime when paid).
	 */
	public static void doPay(Activity activity, Map<String, Object> params,
			final PayecoPluginPayCallBack callBack) {
		JSONObject result;
		try {
			result = new JSONObject(String.valueOf(params.get("upPay.Req")));
			if (paid) {
				result.put("respCode", "0000");
				result.put("respDesc", "支付成功");
				result.put("Status", "0000");
				result.put("PayTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			} else {
				result.put("respCode", "W101");
				result.put("respDesc", "未支付");
			}
		} catch (JSONException e) {
			result = null;
		}
		final String json = result == null ? null : result.toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (json == null) {
					callBack.callBack(null, "E001", "订单数据有误");
				} else {
					callBack.callBack(json, null, null);
				}
			}
		});
	}
}
