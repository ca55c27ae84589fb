/*
 * Volley POST request that sends a form-parameter map, with optional replacement headers, and
 * parses the body with Gson into a caller-given type. When the parsed object is a LoginBean, the
 * first Set-Cookie value from the response headers is copied onto it. The listener serves both as
 * Volley's error listener and as the success target in deliverResponse, and RequestManager reads
 * it through getmListener to fire onStart.
 */
package com.evtetra.finance.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtetra.finance.bean.LoginBean;
import com.evtetra.finance.utils.Log;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostRequest<T> extends Request<T> {
    private ResponseListener<T> mListener;
    private Gson  mGson;
	private Type mClazz;
	private Map<String, String> mParams;
    private Map<String, String> mHeader;

	public PostRequest(String url, Map<String,String > params, Type clazz, ResponseListener<T> listener){
		super(Request.Method.POST,url,listener);
		this.mListener=listener;
		// Unlike GetRequest, this Gson reads every field, not only @Expose ones; null
		// serialization and pretty printing affect output only.
		mGson =new GsonBuilder().serializeNulls().setPrettyPrinting().create();
		this.mClazz=clazz;
		this.mParams=params;
	}

    public PostRequest(String url, Map<String,String > params, Map<String,String > header,  Type clazz, ResponseListener<T> listener){
        super(Request.Method.POST,url,listener);
        this.mListener=listener;
        mGson =new GsonBuilder().serializeNulls().setPrettyPrinting().create();
        this.mClazz=clazz;
        this.mParams=params;
        this.mHeader = header;
    }

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			String json=new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.i("请求成功: " + json);
			T parsedGSON = mGson.fromJson(json, mClazz);
			//获取Header 判断解析类型
			if(parsedGSON instanceof LoginBean){
				Map<String, String> headers = response.headers;

				// Runs on the header map's text form, e.g. "{Set-Cookie=JSESSIONID=abc; Path=/}":
				// the lazy match stops at the first semicolon, giving
				// "Set-Cookie=JSESSIONID=abc;".
				Pattern p = Pattern.compile("Set-Cookie.*?;");
				Matcher m = p.matcher(headers.toString());

				while (m.find()) {
					String group = m.group();
					Log.i("获取cookie");
					((LoginBean)parsedGSON).setCookie(group.substring(11, group.length() - 1));
					// Only the first matching cookie is kept.
					break;
				}
			}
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

	/**
	 * Volley form-encodes this map as the body; a null or empty map sends no body.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

    public ResponseListener getmListener() {
        return mListener;
    }
    /**
     * Custom headers replace Volley's defaults entirely instead of merging with them.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if(mHeader != null){
            return mHeader;
        }else {
            return super.getHeaders();
        }
    }
}
