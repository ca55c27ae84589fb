/*
 * Wraps a built OkHttp Request and sends it asynchronously on the shared client. The callback's
 * parse step runs on OkHttp's thread, while onResponse or onError followed by onAfter run on the
 * main thread through the shared Handler. onBefore runs on whichever thread calls execute.
 */
package com.evtetra.finance.okhttp.request;

import android.util.Log;

import com.evtetra.finance.okhttp.OkHttpUtils;
import com.evtetra.finance.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request; execute sends it and hands the outcome to the callback on the main thread.
 */
public class RequestCall {

	private final Request request;

	public RequestCall(Request request) {
		this.request = request;
	}

	public <T> void execute(final Callback<T> callback) {
		final OkHttpUtils utils = OkHttpUtils.getInstance();
		if (utils.getDebugTag() != null) {
			// Logs the method and URL only when OkHttpUtils.debug has set a tag.
			Log.d(utils.getDebugTag(), request.method() + " " + request.url());
		}
		// This runs synchronously before the call is queued.
		callback.onBefore(request);
		utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliverError(callback, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						// Any non-2xx status is turned into an error such as "HTTP 404", so
						// parseNetworkResponse never sees such responses.
						throw new IOException("HTTP " + response.code());
					}
					// Parsing runs here, on OkHttp's thread, and must finish before the response
					// is closed below. That is why FileCallBack and StringCallback read the whole
					// body inside parseNetworkResponse.
					final T result = callback.parseNetworkResponse(response);
					utils.getDelivery().post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(result);
							// onAfter follows onResponse in the same Runnable, so it always comes
							// after the result has been delivered.
							callback.onAfter();
						}
					});
				} catch (Exception e) {
					// Exceptions thrown by the parse step, as well as the status check above,
					// arrive at onError.
					deliverError(callback, e);
				} finally {
					// The response is closed whether parsing succeeded or failed, which frees the
					// connection. The delivered result must not depend on the open body.
					response.close();
				}
			}
		});
	}

	/**
	 * Both failure paths use this method, so onAfter also runs after every error.
	 */
	private void deliverError(final Callback<?> callback, final Exception e) {
		OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
				callback.onAfter();
			}
		});
	}
}
