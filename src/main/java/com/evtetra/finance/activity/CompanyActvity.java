/*
 * Shows the company introduction by posting a request to the about-us endpoint and rendering the
 * returned HTML in a ProgressWebView. FinanceActivity calls the hooks in order, so webView is
 * bound in findViewLayout before performTask sends the request. CompanyRequest receives the Volley
 * callbacks: it shows a progress dialog from onStart to onFinish, then either loads the content or
 * shows a message.
 */
package com.evtetra.finance.activity;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.AgreementBean;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.MyProgressDialog;
import com.evtetra.finance.view.ProgressWebView;
import com.android.volley.VolleyError;

/**
 * 公司介绍
 */
public class CompanyActvity extends FinanceActivity {

    private ProgressWebView webView;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_company);
    }

    @Override
    protected void findViewLayout() {
        webView = (ProgressWebView) findViewById(R.id.webview);
    }

    @Override
    protected void initializeData() {
        setToolBar(R.string.company_intro);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void performTask() {
        String url = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.ABOUT_US).toString();
        // No form parameters are sent. The TypeToken gives the parser the AgreementBean type, and
        // true lets the response be cached.
        executeRequest(new PostRequest(url, null, new TypeToken<AgreementBean>() {
        }.getType(), new CompanyRequest()), true);
    }

    class CompanyRequest extends ResponseListener<AgreementBean> {

        /**
         * Created on the first onStart and reused on later starts of the same listener.
         */
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
            if (dialog == null) {
                dialog = new MyProgressDialog(CompanyActvity.this);
            }
            dialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            dialog.dismissProgress();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("公司介绍请求失败：" + error.toString());
            ToastUtlis.requestFailToast(CompanyActvity.this, getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(AgreementBean response) {
            super.onResponse(response);
            // Code 0 means success, and an empty body leaves the page as it was. Any other code
            // shows the server message, but only if it has one.
            if (response.getCode() == 0) {
                String content = response.getDealContent();
                if (!TextUtils.isEmpty(content)) {
                    webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                }
            } else {
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(CompanyActvity.this, msg);
                }
            }
        }

    }
}
