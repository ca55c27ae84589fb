/*
 * Shows the bid agreement text for one bid. It posts the bid id from the launching intent, with
 * the saved login cookie, to the agreement endpoint, and renders the returned HTML in a web view.
 * The web view is set up in findViewLayout before performTask sends the request, and
 * AgreementRequest writes its result into that same view. AgreementRequest also shows a progress
 * dialog while the request runs. A result returned under Store.REQUEST_CODE sends the request
 * again.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.AgreementBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.MyProgressDialog;
import com.evtetra.finance.view.ProgressWebView;
import com.android.volley.VolleyError;

/**
 * 协议详情
 */
public class AgreementActvity extends FinanceActivity {

    private ProgressWebView webView;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_company);
    }

    @Override
    protected void findViewLayout() {
        webView = (ProgressWebView) findViewById(R.id.webview);
        webView.requestFocus();
        // The controller is created only to reach its zoom controls and hide them, in addition to
        // turning zoom off in the settings below.
        ZoomButtonsController zbc = new ZoomButtonsController(webView);
        zbc.getZoomControls().setVisibility(View.GONE);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setSupportZoom(false);   //不支持缩放
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSaveFormData(false);
        // LOAD_NO_CACHE makes every load skip the web view's cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        // setDisplayZoomControls is only called on versions above HONEYCOMB.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            settings.setDisplayZoomControls(false);
        }

        webView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    protected void initializeData() {
        setToolBar(R.string.bid_agreement);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void performTask() {
        // The endpoint is the base URL followed by the INVEST_DEAL path.
        String agreementUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.INVEST_DEAL).toString();
        // The bid id is read from the "bidId" intent extra. If the caller did not set it,
        // getStringExtra returns null and that value is sent.
        ApiParams params = new ApiParams().with("bidId", getIntent().getStringExtra("bidId"));
        // The session cookie from User travels in the request header, not in the body.
        ApiParams header = new ApiParams().with("cookie", new User(this).getCookie());
        executeRequest(new PostRequest(agreementUrl, params, header, new TypeToken<AgreementBean>() {
        }.getType(), new AgreementRequest()), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with this request code sends the agreement request again, whatever the result
        // code is.
        if (requestCode == Store.REQUEST_CODE) {
            performTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only logs page start and finish; link loading keeps the default behaviour.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("onPageStarted:  " + url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("onPageFinished:  " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            /**
             * 遇到证书错误,停止加载
             */
            handler.cancel();
        }

    }

    class AgreementRequest extends ResponseListener<AgreementBean> {

        /**
         * Created lazily on the first onStart and reused by later requests that go through this
         * listener.
         */
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
            if (dialog == null) {
                dialog = new MyProgressDialog(AgreementActvity.this);
            }
            dialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // dialog is only created in onStart, so this relies on onStart having run first.
            dialog.dismissProgress();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("请求你失败：" + error.toString());
            ToastUtlis.requestFailToast(AgreementActvity.this, getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(AgreementBean response) {
            super.onResponse(response);
            // Code 0 renders the agreement and -4 sends the user to the login screen. Any other
            // code shows the server's message if there is one.
            int code = response.getCode();
            if (code == 0) {
                String content = response.getDealContent();
                Log.i("协议  ：  " + content);
                if (!TextUtils.isEmpty(content)) {
                    // The HTML string is loaded inline as utf-8 with no base URL. Null or empty
                    // content leaves the page unchanged.
                    webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                }
            } else if (code == -4) {
                gotoLoginActivity();
            } else {
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(AgreementActvity.this, msg);
                }
            }
        }

    }
}
