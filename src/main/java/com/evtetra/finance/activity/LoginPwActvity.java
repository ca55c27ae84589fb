/*
 * Changes the login password. onClick validates the three fields locally and stops at the first
 * failing rule. It then posts the old, new and confirmation passwords with the stored cookie as
 * header. LoginPwRequest finishes the screen on code 0, sends the user to log in on code -4, and
 * otherwise shows the server message.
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
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.RegularUtils;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

public class LoginPwActvity extends FinanceActivity implements View.OnClickListener {
    private EditText oldPwEt;
    private EditText newPwEt;
    private EditText againPwEt;
    private Button subBtn;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_login_pw);
    }

    @Override
    protected void findViewLayout() {
        oldPwEt = (EditText) findViewById(R.id.old_pw);
        newPwEt = (EditText) findViewById(R.id.new_pw);
        againPwEt = (EditText) findViewById(R.id.again_new_pw);
        subBtn = (Button) findViewById(R.id.submit);
    }

    @Override
    protected void initializeData() {
        setToolBar(R.string.modify_pw);
    }

    @Override
    protected void setListener() {
        subBtn.setOnClickListener(this);
    }

    @Override
    protected void performTask() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                String oldPw = oldPwEt.getText().toString().trim();
                String newPw = newPwEt.getText().toString().trim();
                String againPw = againPwEt.getText().toString().trim();
                // Checked in this order: any empty field, then a mismatch between the new and
                // repeated passwords, then RegularUtils.isPassword on the new one. Only the first
                // failure is shown, the password rule with a long toast.
                if (TextUtils.isEmpty(oldPw) || TextUtils.isEmpty(newPw) || TextUtils.isEmpty(againPw)) {
                    ToastUtlis.makeTextShort(this, R.string.password_null);
                } else if (!TextUtils.equals(newPw, againPw)) {
                    ToastUtlis.makeTextShort(this, R.string.password_differrnt);
                } else if (!RegularUtils.isPassword(newPw)) {
                    ToastUtlis.makeTextLong(this, R.string.password_rule_toast);
                } else {
                    // Both the new password and its confirmation are sent, even though they have
                    // already been compared as equal.
                    ApiParams params = new ApiParams()
                            .with("oldPassword", oldPw)
                            .with("password", newPw)
                            .with("confirmPassword", againPw);
                    String modifyPwUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.MODIFY_PW).toString();
                    // The cookie is read from a new User at submit time, so a cookie saved by a
                    // recent login is used.
                    ApiParams header = new ApiParams().with("cookie", new User(this).getCookie());
                    executeRequest(new PostRequest(modifyPwUrl, params, header, new TypeToken<SmsCodeBean>() {
                    }.getType(), new LoginPwRequest()));
                }
                break;
        }
    }

    /**
     * The response is parsed as SmsCodeBean, and only its code and msg are used.
     */
    class LoginPwRequest extends ResponseListener<SmsCodeBean> {
        /**
         * Created on the first onStart and reused; onFinish dismisses it without a null check, so
         * it relies on onStart having run.
         */
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
            if (dialog == null) {
                dialog = new MyProgressDialog(LoginPwActvity.this);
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
            Log.i("修改密码失败：" + error.toString());
            // Network or parse failures show a generic message and leave the screen open with the
            // fields filled in.
            ToastUtlis.makeTextShort(LoginPwActvity.this, getString(R.string.modify_pw_fail));
        }

        @Override
        public void onResponse(SmsCodeBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                ToastUtlis.makeTextShort(LoginPwActvity.this, getString(R.string.modify_password_success));
                finish();
            } else if (code == -4) {// cookie过期
                gotoLoginActivity();
            } else {
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(LoginPwActvity.this, msg);
                }
            }
        }
    }
}
