package com.evtetra.finance.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.evtetra.finance.okhttp.builder.GetBuilder;
import com.evtetra.finance.okhttp.builder.PostFormBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One shared OkHttpClient (Volley sends through it too) and the builders of direct calls, whose
 * callbacks run on the main thread.
 */
public class OkHttpUtils {

	private static OkHttpUtils instance;
	private OkHttpClient client = new OkHttpClient();
	private final Handler delivery = new Handler(Looper.getMainLooper());
	private String debugTag;

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	/**
	 * Logs each direct call under the given tag.
	 */
	public OkHttpUtils debug(String tag) {
		debugTag = tag;
		return this;
	}

	public void setConnectTimeout(long timeout, TimeUnit unit) {
		client = client.newBuilder().connectTimeout(timeout, unit).build();
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	public Handler getDelivery() {
		return delivery;
	}

	public String getDebugTag() {
		return debugTag;
	}
}
