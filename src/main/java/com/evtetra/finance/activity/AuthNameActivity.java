/*
 * Runs real-name verification. The user types a name and an ID number, which are posted with the
 * login cookie to the verification endpoint. On success the values are saved in the user's store
 * along with an isAuth flag, and the form is locked. On a later visit, initializeData reads that
 * flag, refills the form from the store with the ID number masked, and locks the form at once so
 * no second request can be sent. The name and idNum fields carry the submitted values from onClick
 * to the response callback.
 */
package com.evtetra.finance.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.SmsCodeBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.DeviceInfo;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.Utils;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

/**
 * 实名认证
 */
public class AuthNameActivity extends FinanceActivity implements View.OnClickListener {
    private EditText nameEt; //真实姓名
    private EditText idNumEt; //身份证号
    private Button submitBtn; //确定
    /**
     * Created in initializeData. Both the stored values and the request cookie come through it.
     */
    private User user;
    /**
     * Set on each submit so that onResponse saves exactly what was sent, even if the inputs change
     * while the request runs.
     */
    private String name;
    private String idNum;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_auth);
    }

    @Override
    protected void findViewLayout() {
        nameEt = (EditText) findViewById(R.id.name);
        idNumEt = (EditText) findViewById(R.id.id_num);
        submitBtn = (Button) findViewById(R.id.submit);
    }

    @Override
    protected void initializeData() {
        setToolBar(R.string.authentication_name);
        user = new User(this);
        StoreHelper userStore = user.getStore();
        boolean isAuth = userStore.getBoolean("isAuth");
        if (isAuth) {
            String realName = userStore.getString("realName");
            String id = userStore.getString("identityId");
            nameEt.setText(realName);
            // The displayed ID is passed through Utils.replaceAsterisk with 3 and 3. The fields
            // are disabled right after, so this masked text is never submitted.
            idNumEt.setText(Utils.replaceAsterisk(id, 3, 3));
            changeState();
        }
    }

    @Override
    protected void setListener() {
        submitBtn.setOnClickListener(this);
    }

    @Override
    protected void performTask() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit: //提交
                // Inputs are trimmed, so entries made only of whitespace count as empty and are
                // rejected below.
                name = nameEt.getText().toString().trim();
                idNum = idNumEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtlis.makeTextShort(this, R.string.input_real_name);
                    return;
                }
                if (TextUtils.isEmpty(idNum)) {
                    ToastUtlis.makeTextShort(this, R.string.input_id_num);
                    return;
                }
                ApiParams params = new ApiParams().with("realityName", name).with("idNumber", idNum);
                ApiParams header = new ApiParams().with("cookie", user.getCookie());
                String authUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.AUTHENT).toString();
                // The reply is parsed as SmsCodeBean, and only its code and message are read.
                executeRequest(new PostRequest(authUrl, params, header, new TypeToken<SmsCodeBean>() {
                }.getType(), new AuthNameRequest()));
                break;
        }
    }

    /**
     * 完成认证后修改状态
     */
    private void changeState() {
        // Disabling the button as well as both inputs is what prevents a repeat submission.
        nameEt.setEnabled(false);
        idNumEt.setEnabled(false);
        submitBtn.setEnabled(false);
        submitBtn.setText(getString(R.string.authenticated));
    }

    class AuthNameRequest extends ResponseListener<SmsCodeBean> {

        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
            // Created once per listener and reused; onFinish dismisses it.
            if (dialog == null) {
                dialog = new MyProgressDialog(AuthNameActivity.this);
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
            // A failed request is reported as no connection when the device is offline, and as a
            // verification failure otherwise.
            if (!DeviceInfo.isNetworkConnected(AuthNameActivity.this)) {
                ToastUtlis.makeTextLong(AuthNameActivity.this, R.string.no_connection);
            } else {
                ToastUtlis.makeTextShort(AuthNameActivity.this, getString(R.string.auth_fail));
            }
        }

        @Override
        public void onResponse(SmsCodeBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                // These stored values are what initializeData reads on the next visit to show the
                // locked form.
                StoreHelper store = user.getStore();
                store.setString("realName", name);
                store.setString("identityId", idNum);
                store.setBoolean("isAuth", true);
                changeState();
                ToastUtlis.makeTextShort(AuthNameActivity.this, getString(R.string.auth_succed));
            } else if (code == -4) {
                gotoLoginActivity();
            } else {
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(AuthNameActivity.this, msg);
                }
            }
        }

    }
}
