/*
 * Response listener that only logs: after the base ResponseListener handler runs, it writes the
 * raw string reply, or the Volley error text on failure, to the log.
 */
package com.evtetra.finance.callback;

import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.Log;
import com.android.volley.VolleyError;

public class NodifyRequest extends ResponseListener<String> {

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Log.i("通知服务器失败：" + error.toString());
    }

    @Override
    public void onResponse(String response) {
        super.onResponse(response);
        Log.i("通知服务器：" + response);
    }
}
