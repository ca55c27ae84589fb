/*
 * Base listener used as both success and error callback for Volley requests; both paths end in
 * onFinish, and onStart and onFinish are empty hooks. Subclasses overriding onResponse or
 * onErrorResponse must call super to keep onFinish firing.
 */
package com.evtetra.finance.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ResponseListener<T> implements Response.ErrorListener,Response.Listener<T>{
    @Override
    public void onErrorResponse(VolleyError error) {
        onFinish();
    }

    @Override
    public void onResponse(T response) {
        onFinish();
    }
    public void onStart(){}
    public void onFinish(){}
}
