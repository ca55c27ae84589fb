/*
 * Lets Volley send its requests through a shared OkHttpClient. For each request it applies the
 * request's timeout, copies the headers, picks GET or a body-carrying POST, runs the call
 * synchronously on the calling thread, and hands the status, headers and body stream back to
 * Volley as an HttpResponse.
 */
package com.evtetra.finance.okhttp.impl;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's transport over OkHttp. Header names reach Volley as the server wrote them.
 */
public class OkHttpStack extends BaseHttpStack {

	private final OkHttpClient client;

	public OkHttpStack(OkHttpClient client) {
		this.client = client;
	}

	@Override
	public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		int timeout = request.getTimeoutMs();
		// Volley's per-request timeout is used as both the read and the write timeout. newBuilder
		// reuses the shared client's pool and keeps its connect timeout.
		OkHttpClient timedClient = client.newBuilder().readTimeout(timeout, TimeUnit.MILLISECONDS)
				.writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
		okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
		// Copying into one map lets additionalHeaders replace a request header with the same key;
		// the order in which headers are sent is not defined.
		Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
		headers.putAll(additionalHeaders);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			builder.addHeader(header.getKey(), header.getValue());
		}
		// Only GET is special-cased. Every other Volley method is sent as POST with the request's
		// body.
		if (request.getMethod() == Request.Method.GET) {
			builder.get();
		} else {
			byte[] body = request.getBody();
			// A null body is sent as an empty byte array, so a body-less POST still carries the
			// request's content type.
			builder.post(RequestBody.create(
					MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body));
		}
		// execute() blocks the current thread. A network failure throws IOException back to
		// Volley, and a non-2xx status is returned as a normal response.
		Response response = timedClient.newCall(builder.build()).execute();
		List<Header> responseHeaders = new ArrayList<Header>();
		Headers received = response.headers();
		for (int i = 0; i < received.size(); i++) {
			// Each header is copied by index, so repeated names such as several Set-Cookie lines
			// all reach Volley.
			responseHeaders.add(new Header(received.name(i), received.value(i)));
		}
		ResponseBody body = response.body();
		// The body stream is handed over unread and is not closed here. A length of -1 means the
		// server sent none.
		return new HttpResponse(response.code(), responseHeaders, (int) body.contentLength(),
				body.byteStream());
	}
}
