/*
 * Collects a user name and password and posts them to the login endpoint. On success, it stores
 * the returned cookie for later requests, remembers or clears the user name according to the
 * checkbox, and finishes with Store.RESULT_CODE. initializeData reads the remembered name back to
 * prefill the field. The back key and the toolbar arrow both send a broadcast with action
 * com.finance.home and the data extra exit.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.LoginBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

public class LoginActivity extends FinanceActivity implements View.OnClickListener {
    private EditText nameEt;
    private EditText pwEt;
    private Button loginBtn;
    private TextView forgetPwTv;
    private TextView registerTv;
    /**
     * Last submitted user name; set in onClick and saved by LoginRequest only when the checkbox is
     * ticked.
     */
    private String name;
    private StoreHelper storeHelper;
    private CheckBox checkBox;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void findViewLayout() {
        nameEt = (EditText) findViewById(R.id.phone);
        pwEt = (EditText) findViewById(R.id.pw);
        loginBtn = (Button) findViewById(R.id.submit);
        forgetPwTv = (TextView) findViewById(R.id.forget_pw);
        registerTv = (TextView) findViewById(R.id.register);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
    }

    @Override
    protected void initializeData() {
        setToolBar(R.string.login2);
        //Toolbar左上角的back按钮的回退
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHomeActivity();
            }
        });
        storeHelper = new StoreHelper(this);
        //获取用户最近一次登录的账号
        name = storeHelper.getString("userName");
        if (!TextUtils.isEmpty(name)) {
            nameEt.setText(name);
        }
    }

    @Override
    protected void setListener() {
        registerTv.setOnClickListener(this);
        forgetPwTv.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    protected void performTask() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pw:
                gotoActivity(FindPwActivity.class);
                break;
            case R.id.register:
                gotoActivity(RegisterActivity.class);
                break;
            case R.id.submit:
                // The name is checked before the password, so an empty name is reported first; a
                // request is sent only when both are non-empty.
                name = nameEt.getText().toString().trim();
                String pw = pwEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtlis.makeTextShort(this, R.string.input_user_name);
                } else if (TextUtils.isEmpty(pw)) {
                    ToastUtlis.makeTextShort(this, R.string.password_null);
                } else {
                    String loginUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.LOGIN).toString();
                    ApiParams params = new ApiParams().with("userName", name).with("password", pw);
                    // This request carries no header argument; the cookie is taken from the
                    // response in LoginRequest.
                    executeRequest(new PostRequest(loginUrl, params, new TypeToken<LoginBean>() {
                    }.getType(), new LoginRequest()));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The broadcast is sent after super.onBackPressed, so it goes out as the screen closes.
        startHomeActivity();
    }

    private void startHomeActivity() {
        // Carries only the action com.finance.home and the extra data set to exit.
        Intent broadIntent = new Intent();
        broadIntent.setAction("com.finance.home");
        broadIntent.putExtra("data", "exit");
        sendBroadcast(broadIntent);
    }

    class LoginRequest extends ResponseListener<LoginBean> {
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
            // Created on the first onStart and reused; onFinish relies on that, since it dismisses
            // without a null check.
            if (dialog == null) {
                dialog = new MyProgressDialog(LoginActivity.this);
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
            Log.i("登录失败：" + error.toString());
            ToastUtlis.makeTextShort(LoginActivity.this, getString(R.string.login_fail));
        }

        @Override
        public void onResponse(LoginBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                String cookie = response.getCookie();
                // An empty cookie is not stored and leaves any earlier one in place, yet the login
                // is still treated as successful.
                if (!TextUtils.isEmpty(cookie)) {
                    //保存cookie
                    User user = new User(LoginActivity.this);
                    user.getStore().setString("cookie", cookie);
                }
                ToastUtlis.makeTextShort(LoginActivity.this, getString(R.string.login_success));
                // An unchecked box writes an empty name, so initializeData leaves the field blank
                // next time.
                if (checkBox.isChecked()) {
                    storeHelper.setString("userName", name);
                } else {
                    storeHelper.setString("userName", "");
                }
                //setResult返回结果给上个页面，有点类似于startActivity，它要跟ForResult配合使用
                setResult(Store.RESULT_CODE);
                finish();
            } else {
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(LoginActivity.this, msg);
                }
            }
        }
    }
}
