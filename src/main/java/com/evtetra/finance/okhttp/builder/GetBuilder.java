/*
 * Collects a URL, tag, headers and query params, then in build() turns them into a RequestCall for
 * a GET. Params are appended to the URL's query string and headers are added in insertion order.
 * Each setter returns this so calls can be chained, and build() reads the state as it is when
 * called.
 */
package com.evtetra.finance.okhttp.builder;

import com.evtetra.finance.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET whose params go into the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder {

	@Override
	public GetBuilder url(String url) {
		this.url = url;
		return this;
	}

	@Override
	public GetBuilder tag(Object tag) {
		this.tag = tag;
		return this;
	}

	@Override
	public GetBuilder headers(Map<String, String> headers) {
		// Keeps the caller's map itself rather than a copy, so a later addHeader writes into that
		// map.
		this.headers = headers;
		return this;
	}

	@Override
	public GetBuilder addHeader(String key, String val) {
		// The map is created lazily as a LinkedHashMap so headers are sent in the order they were
		// added; setting a key twice keeps only the last value.
		if (headers == null) {
			headers = new LinkedHashMap<String, String>();
		}
		headers.put(key, val);
		return this;
	}

	@Override
	public GetBuilder params(Map<String, String> params) {
		// Like headers(), this stores the caller's map, and later addParams calls modify it.
		this.params = params;
		return this;
	}

	@Override
	public GetBuilder addParams(String key, String val) {
		if (params == null) {
			params = new LinkedHashMap<String, String>();
		}
		params.put(key, val);
		return this;
	}

	@Override
	public RequestCall build() {
		// A malformed url makes HttpUrl.get throw IllegalArgumentException here, at build time,
		// not when the request is sent.
		HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				query.addQueryParameter(param.getKey(), param.getValue());
			}
		}
		Request.Builder builder = new Request.Builder().url(query.build()).tag(tag);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				builder.addHeader(header.getKey(), header.getValue());
			}
		}
		return new RequestCall(builder.build());
	}
}
