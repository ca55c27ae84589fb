/*
 * Handles the server reply to a recharge request and hands a successful order to the PayEco
 * payment plugin. onStart shows a progress dialog and onFinish dismisses it. onResponse reads the
 * JSON envelope's code; on success it strips RetCode and RetMsg from the data object and passes
 * what remains as upPay.Req to PayecoPluginPayIn.doPay. The plugin callback notifies the server
 * through the host activity, then either reports a cancel or opens ResultActivity with the raw
 * result and finishes the host.
 */
package com.evtetra.finance.callback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evtetra.finance.R;
import com.evtetra.finance.activity.ResultActivity;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;
import com.payeco.android.plugin.PayecoPluginPayCallBack;
import com.payeco.android.plugin.PayecoPluginPayIn;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRequest extends ResponseListener<String> {

    private Context mContext;
    private MyProgressDialog dialog;

    /**
     * Later casts require this context to be a FinanceActivity; any other context makes payment,
     * login redirection and finishing throw ClassCastException.
     */
    public RechargeRequest(Context context) {
        mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        //加载弹框
        dialog = new MyProgressDialog(mContext);
        dialog.show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Uses the dialog made in onStart, so onStart must have run first or this throws
        // NullPointerException.
        dialog.dismissProgress();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Log.i("充值失败：" + error.toString());
        //获取数据失败
        ToastUtlis.makeTextShort(mContext, R.string.get_data_fail);
    }

    @Override
    public void onResponse(String response) {
        super.onResponse(response);
        Log.i("成功：" + response);
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws if code is missing or not numeric; the catch below only prints the
            // exception, so the user gets no toast.
            int errCode = json.getInt("code");
            if (errCode == 0) {
                if (json.has("data")) {
                    String dataString = json.getString("data");
                    // With code 0 but no data, or an empty data string, nothing is shown.
                    if (!TextUtils.isEmpty(dataString)) {
                        JSONObject dataJson = new JSONObject(dataString);
                        if (dataJson.has("RetCode") && "0000".equals(dataJson.getString("RetCode"))) {
                            // RetCode and RetMsg are dropped so the plugin receives only the
                            // remaining fields; e.g. {RetCode:0000, RetMsg:ok, A:1} becomes {A:1}.
                            dataJson.remove("RetCode");
                            dataJson.remove("RetMsg");
                            String upPayReqString = dataJson.toString();
                            Map<String, Object> userMap = new HashMap<>();
                            //商户请求参数
                            userMap.put("Environment", "01");                            //接入模式
                            userMap.put("upPay.Req", upPayReqString);                //订单数据和签名数据
                            userMap.put("thePackageName", mContext.getPackageName());                //传入商户App包名
                            Log.i("包名：" + mContext.getPackageName());
                            //调用支付插件
                            PayecoPluginPayIn.doPay(((FinanceActivity) mContext), userMap, new PayecoPluginPayCallBack() {

                                @Override
                                public void callBack(String result, String errCode, String errDesc) {
                                    Log.i("错误：" + errDesc);
                                    // A non-null errCode from the plugin means failure: its code
                                    // and description are shown and no server notification is
                                    // sent.
                                    if (errCode != null) {// 错误回调
                                        ToastUtlis.makeTextShort(mContext, String.format("发生异常，错误码：%s，错误描述：%s", errCode, errDesc));
                                    } else {
                                        Log.i("插件返回的结果：" + result);
                                        //通知服务器
                                        ((FinanceActivity) mContext).notifyServer(mContext, result);
                                        // The server has already been notified before this parse,
                                        // so it also hears about cancelled payments.
                                        try {
                                            JSONObject resultJson = new JSONObject(result);
                                            String code = resultJson.getString("respCode");
                                            // Only W101 keeps the user on this screen; any other
                                            // respCode, a missing respCode or unparsable JSON
                                            // falls through to ResultActivity.
                                            if ("W101".equals(code)) {
                                                ToastUtlis.makeTextShort(mContext, "取消充值");
                                                return;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent = new Intent(mContext, ResultActivity.class);
                                        intent.putExtra("result", result);
                                        mContext.startActivity(intent);
                                        ((FinanceActivity) mContext).finish();
                                    }
                                }
                            });
                        } else {
                            // Reached when RetCode is missing or not 0000: the server's RetMsg is
                            // shown if present, else the raw data string.
                            if (dataJson.has("RetMsg")) {
                                ToastUtlis.makeTextShort(mContext, dataJson.getString("RetMsg"));
                            } else {
                                ToastUtlis.makeTextShort(mContext, "返回数据有误:" + dataString);
                            }
                        }
                    }
                }
            } else if (errCode == -4) {
                //跳转到登录页面
                ((FinanceActivity) mContext).gotoLoginActivity();
            } else {
                // Any code other than 0 and -4 shows msg only when it is present and non-empty;
                // otherwise the reply ends silently.
                if (json.has("msg")) {
                    String msg = json.getString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtlis.makeTextShort(mContext, msg);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
