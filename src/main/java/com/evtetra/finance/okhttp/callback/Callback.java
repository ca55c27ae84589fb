package com.evtetra.finance.okhttp.callback;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Outcome of a direct OkHttp call. parseNetworkResponse runs on the network thread, the others on
 * the main thread: onBefore, then inProgress while a body is read, then onResponse or onError,
 * then onAfter.
 */
public abstract class Callback<T> {

	public void onBefore(Request request) {
	}

	public void onAfter() {
	}

	public void inProgress(float progress) {
	}

	public abstract T parseNetworkResponse(Response response) throws Exception;

	public abstract void onError(Request request, Exception e);

	public abstract void onResponse(T response);
}
