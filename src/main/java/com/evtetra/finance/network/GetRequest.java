/*
 * Volley GET request that turns the response body into an object of a caller-given type with Gson
 * and passes it to a ResponseListener, which Volley also uses as the error listener. Response
 * caching is switched off for every instance.
 */
package com.evtetra.finance.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class GetRequest<T>extends Request<T> {
    private ResponseListener<T> mListener;
    private Gson  mGson;
	private Type mClazz;

	public GetRequest(String url,Type clazz,ResponseListener<T> listener){
		super(Request.Method.GET,url,listener);
		this.mListener=listener;
		// Gson built this way reads only fields marked @Expose, so unannotated fields in the
		// target type keep their defaults.
		mGson=new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		this.mClazz=clazz;
		setShouldCache(false);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			// Decodes the bytes with the charset named in the Content-Type header, falling back to
			// Volley's default when none is given.
			String json=new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			T parsedGSON=mGson.fromJson(json, mClazz);
			result=Response.success(parsedGSON, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result=Response.error(new ParseError(e));
		}



		return result;
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
	

	
}
