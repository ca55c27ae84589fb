/*
 * Collects a URL, tag, headers, params and files, then in build() turns them into a RequestCall
 * for a POST. With no files the params are sent url-encoded; once a file has been added, params
 * and files together go as multipart/form-data. Each setter returns this so calls can be chained.
 */
package com.evtetra.finance.okhttp.builder;

import com.evtetra.finance.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A form POST; with files added it is sent as multipart/form-data.
 */
public class PostFormBuilder extends OkHttpRequestBuilder {

	/**
	 * Each entry is {part name, file name, File}, in that order; build() casts the elements by
	 * these positions.
	 */
	private final List<Object[]> files = new ArrayList<Object[]>();

	public PostFormBuilder addFile(String name, String filename, File file) {
		// The file is not read or checked here; it is only opened when the body is written during
		// sending.
		files.add(new Object[]{name, filename, file});
		return this;
	}

	@Override
	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	@Override
	public PostFormBuilder tag(Object tag) {
		this.tag = tag;
		return this;
	}

	@Override
	public PostFormBuilder headers(Map<String, String> headers) {
		// Stores the caller's map itself, so a later addHeader writes into that map.
		this.headers = headers;
		return this;
	}

	@Override
	public PostFormBuilder addHeader(String key, String val) {
		// Created lazily as a LinkedHashMap, so headers keep their insertion order and a repeated
		// key keeps only its last value.
		if (headers == null) {
			headers = new LinkedHashMap<String, String>();
		}
		headers.put(key, val);
		return this;
	}

	@Override
	public PostFormBuilder params(Map<String, String> params) {
		this.params = params;
		return this;
	}

	@Override
	public PostFormBuilder addParams(String key, String val) {
		// A LinkedHashMap keeps the form fields in the order they were added when the body is
		// built.
		if (params == null) {
			params = new LinkedHashMap<String, String>();
		}
		params.put(key, val);
		return this;
	}

	@Override
	public RequestCall build() {
		RequestBody body;
		// Having at least one file is what switches the body from url-encoded to multipart. A call
		// with no params and no files still posts an empty form.
		if (files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					form.add(param.getKey(), param.getValue());
				}
			}
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					// In multipart, the params become plain text parts placed before all file
					// parts. For example, uid=1 plus one file gives the parts uid, then the file.
					multipart.addFormDataPart(param.getKey(), param.getValue());
				}
			}
			for (Object[] file : files) {
				// The content type is guessed from the file name's extension, so "a.png" gives
				// image/png. An unknown or missing extension gives null, and the part is then sent
				// as application/octet-stream.
				String type = URLConnection.guessContentTypeFromName((String) file[1]);
				multipart.addFormDataPart((String) file[0], (String) file[1], RequestBody.create(
						MediaType.parse(type == null ? "application/octet-stream" : type), (File) file[2]));
			}
			body = multipart.build();
		}
		// A malformed url makes Request.Builder.url throw IllegalArgumentException here, during
		// build.
		Request.Builder builder = new Request.Builder().url(url).tag(tag).post(body);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				builder.addHeader(header.getKey(), header.getValue());
			}
		}
		return new RequestCall(builder.build());
	}
}
