/*
 * Sends a Volley POST request. getParams supplies the form fields Volley encodes into the body,
 * and getHeaders returns the given headers, or Volley's defaults when null. The reply bytes are
 * decoded with the charset Volley parses from the response headers, and the text goes to the
 * listener. The same listener is passed to the base class as the error listener.
 */
package com.evtetra.finance.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evtetra.finance.network.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POST of form fields and headers whose answer is handed on as the raw text.
 */
public class StringRequest extends Request<String> {

	private final Map<String, String> mParams;
	private final Map<String, String> mHeaders;
	private final ResponseListener<String> mListener;

	public StringRequest(String url, Map<String, String> params, Map<String, String> headers,
			ResponseListener<String> listener) {
		super(Method.POST, url, listener);
		mParams = params;
		mHeaders = headers;
		mListener = listener;
	}

	public ResponseListener<String> getListener() {
		return mListener;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders != null ? mHeaders : super.getHeaders();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// If the parsed charset name is unknown, the platform default charset decodes the
			// bytes instead.
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
