/*
 * Shows the signed-in user's account screen: a masked mobile number, the bound email and the
 * real-name status, all read from the user's StoreHelper, plus entries that open the
 * login-password, trade-password, find-trade-password and real-name screens. The submit button
 * posts a logout request that carries the user's cookie. LogoutRequest shows a progress dialog
 * around that call. On success it clears the stored user data, broadcasts an exit notice and
 * closes the screen. onStart reads store, so it relies on initializeData having assigned it first.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.SmsCodeBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.Utils;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: UserActivity
 * @Description: 用户中心
 */
public class UserActivity extends FinanceActivity implements View.OnClickListener {

	private TextView mobilTv;
	private TextView loginPwTv;
	private TextView tradePwTv;
	private Button submitBtn;
	private TextView authTv;
	private TextView emailTv;
	private TextView findTradePwTv;
	private User user;
	private StoreHelper store;
	private LinearLayout authLl;
	/**
	 * Cached from the store on each onStart; it decides which status label is shown.
	 */
	private boolean isAuth;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_user);
	}

	@Override
	protected void findViewLayout() {
		loginPwTv = (TextView) findViewById(R.id.login_pw);
		tradePwTv = (TextView) findViewById(R.id.trade_pw);
		submitBtn = (Button) findViewById(R.id.submit);
		authLl = (LinearLayout) findViewById(R.id.auth);
		authTv = (TextView) findViewById(R.id.auth_status);
		emailTv = (TextView) findViewById(R.id.email_status);
		mobilTv = (TextView) findViewById(R.id.mobil);
		findTradePwTv = (TextView) findViewById(R.id.find_trade_pw);
	}

	@Override
	protected void initializeData() {
		setToolBar(R.string.user_center);
		user = new User(this);
		// store is shared between initializeData and onStart, and both read their values from it.
		store = user.getStore();
		String email = store.getString("email");
		String mobile = store.getString("mobile");
		mobilTv.setText(Utils.replaceAsterisk(mobile, 3, 3));
		// A null or empty email shows the un_bind text instead of a blank field.
		if (TextUtils.isEmpty(email)) {
			emailTv.setText(getString(R.string.un_bind));
		} else {
			emailTv.setText(email);
		}
	}

	@Override
	protected void setListener() {
		loginPwTv.setOnClickListener(this);
		tradePwTv.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		authLl.setOnClickListener(this);
		findTradePwTv.setOnClickListener(this);
	}

	@Override
	protected void performTask() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read in onStart rather than initializeData so the label refreshes each time the screen
		// becomes visible again, for instance after returning from the real-name screen.
		isAuth = store.getBoolean("isAuth");
		if (isAuth) {
			authTv.setText(getString(R.string.authenticated));
		} else {
			authTv.setText(getString(R.string.not_attestation));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_pw:
			gotoActivity(LoginPwActvity.class);
			break;
		case R.id.trade_pw:
			gotoActivity(TradePwActvity.class);
			break;
		case R.id.find_trade_pw:
			gotoActivity(SetTradePwActvity.class);
			break;
		case R.id.auth:
			gotoActivity(AuthNameActivity.class);
			break;
		case R.id.submit:
			// The logout URL is the base FINANCE_URL followed by the LOG_OUT path; the request
			// sends no body parameters, only the session cookie as a header.
			StringBuffer urlbuff = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.LOG_OUT);
			String url = urlbuff.toString();
			Map<String, String> header = new HashMap<String, String>();
			header.put("cookie", user.getCookie());
			// The anonymous TypeToken subclass keeps the generic type, so Gson can parse the
			// response body into SmsCodeBean.
			Type type = new TypeToken<SmsCodeBean>() {
			}.getType();
			PostRequest availableReq = new PostRequest(url, null, header, type, new LogoutRequest());
			executeRequest(availableReq);
			break;
		}
	}

	/**
	 * Callbacks for the logout request. The dialog is created on the first start and reused if
	 * this same listener starts again.
	 */
	class LogoutRequest extends ResponseListener<SmsCodeBean> {

		private MyProgressDialog dialog;

		@Override
		public void onStart() {
			super.onStart();
			if (dialog == null) {
				dialog = new MyProgressDialog(UserActivity.this);
			}
			dialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Relies on onStart having created the dialog before this runs.
			dialog.dismissProgress();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			// Network or server errors show only the logout-failed toast; stored user data is left
			// untouched.
			ToastUtlis.requestFailToast(UserActivity.this, getString(R.string.loginout_fail));
		}

		@Override
		public void onResponse(SmsCodeBean response) {
			super.onResponse(response);
			int code = response.getCode();
			// Code 0 is success: local user data is cleared, an exit broadcast with data=exit goes
			// to receivers of the com.finance.home action, and this screen closes.
			if (code == 0) {
				user.clearUserInfo();
				ToastUtlis.makeTextShort(UserActivity.this, getString(R.string.exit_login_success));
				Intent intent = new Intent();
				intent.setAction("com.finance.home");
				intent.putExtra("data", "exit");
				sendBroadcast(intent);
				finish();
			} else if (code == -4) {
				gotoLoginActivity();
			} else {
				// Any other code shows the server's message, or nothing when that message is
				// empty.
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(UserActivity.this, msg);
				}
			}
		}

	}
}
