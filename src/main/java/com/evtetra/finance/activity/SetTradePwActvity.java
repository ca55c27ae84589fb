/*
 * Lets the user set a trade password that is confirmed by an SMS code. initializeData fills the
 * phone field from the stored "mobile" value, or, if none is stored, fetches user info whose
 * listener saves the mobile, identity and flags. After that, a non-empty device number replaces
 * the field's text. Tapping obtainMessage posts the phone number to the SMS endpoint and starts
 * the countdown. Submit checks the code and that both passwords match, then posts them with the
 * session cookie; a -4 code from the user-info or set-password reply opens login.
 */
package com.evtetra.finance.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.SmsCodeBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.bean.UserInfoBean;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.DeviceInfo;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.MyCount;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

public class SetTradePwActvity extends FinanceActivity implements View.OnClickListener {
	private MyCount myCount;
	private TextView obtainMessage;
	private Button subBtn;
	private TextView mobileEt;
	private EditText smsEt;
	private EditText pwEt;
	private EditText newPwEt;
	private User user;
	/**
	 * Every click rereads this from the phone field, so the value loaded in initializeData only
	 * seeds the UI.
	 */
	private String phoneNum;
	/**
	 * Built once in initializeData and reused for every code request.
	 */
	private String smsUrl;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_set_trade_pw);
	}

	@Override
	protected void findViewLayout() {
		mobileEt = (TextView) findViewById(R.id.phone);
		smsEt = (EditText) findViewById(R.id.sms_code);
		obtainMessage = (TextView) findViewById(R.id.obtain_message);
		pwEt = (EditText) findViewById(R.id.pw);
		newPwEt = (EditText) findViewById(R.id.new_pw);
		subBtn = (Button) findViewById(R.id.submit);
	}

	@Override
	protected void initializeData() {
		// A non-empty "title" extra replaces the default set_trade_pw toolbar title.
		String title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			setToolBar(title);
		}else{
			setToolBar(R.string.set_trade_pw);
		}
		user = new User(this);

		phoneNum = user.getStore().getString("mobile");
		// The user-info request is sent only when no mobile is stored; UserInfoRequest fills the
		// field when the reply arrives.
		if (TextUtils.isEmpty(phoneNum)) {
			String url = new StringBuffer(FinanceAPI.FINANCE_URL)
					.append(FinanceAPI.USER_INFO).toString();
			ApiParams header = new ApiParams().with("cookie",
					user.getCookie());
			executeRequest(new PostRequest<UserInfoBean>(url, null, header,
					new TypeToken<UserInfoBean>() {}.getType(),
					new UserInfoRequest()), true);
		}else{
			mobileEt.setText(phoneNum);
		}
		smsUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.SMS_CODE)
				.toString();
		// The countdown is bound to obtainMessage and is started by GetSmsCodeReq.onStart, not
		// here.
		myCount = new MyCount(Store.MILLISINFUTURE, obtainMessage);

		DeviceInfo deviceInfo = new DeviceInfo(this);
		String phoneNumber = deviceInfo.getNativePhoneNumber();
		// This runs after the stored number was set, so a non-empty device number replaces it in
		// the field.
		if(!TextUtils.isEmpty(phoneNumber)){
			// 取号码末尾11位，去掉可能带有的国际区号
			int start = Math.max(0, phoneNumber.length() - 11);
			// A 14-character value gives start 3 and keeps its last 11 characters; a value of 11
			// characters or fewer gives start 0 and is kept whole.
			mobileEt.setText(phoneNumber.substring(start));
		}
	}

	@Override
	protected void setListener() {
		subBtn.setOnClickListener(this);
		obtainMessage.setOnClickListener(this);
	}

	@Override
	protected void performTask() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!obtainMessage.isClickable()) {
			myCount.cancel();
		}
		myCount = null;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			phoneNum = mobileEt.getText().toString().trim();
			String pw = pwEt.getText().toString().trim();
			String newPw = newPwEt.getText().toString().trim();
			String sms = smsEt.getText().toString().trim();
			// The code is checked before the passwords, so an empty code shows only its own
			// message.
			if(TextUtils.isEmpty(sms)){
				ToastUtlis.makeTextShort(this, getString(R.string.sms_code_null));
				return;
			}
			// Both fields must be non-empty and equal after trimming, so "123456" and " 123456 "
			// count as the same password.
			if (!TextUtils.isEmpty(pw) && !TextUtils.isEmpty(newPw)) {
				if (!TextUtils.equals(pw, newPw)) {
					ToastUtlis.makeTextShort(this, R.string.password_differrnt);
				} else {
					// The server gets both password copies and the code; the phone number is not
					// sent, only the cookie header goes with them.
					ApiParams param = new ApiParams()
							.with("payPassword", pw)
							.with("confirmPaypassword", newPw)
							.with("smsCode",sms);
					ApiParams head = new ApiParams().with("cookie",
							user.getCookie());
					String registerUrl = new StringBuffer(FinanceAPI.FINANCE_URL)
							.append(FinanceAPI.SET_PAY_PW).toString();
					executeRequest(new PostRequest<SmsCodeBean>(registerUrl,
							param, head, new TypeToken<SmsCodeBean>() {}.getType(), new TradePwRequest()));
				}
			} else {
				ToastUtlis.makeTextShort(this, R.string.password_null);
			}
			break;
		case R.id.obtain_message:
			phoneNum = mobileEt.getText().toString().trim();
			// An empty phone field sends nothing, shows no message and leaves the countdown idle.
			if (!TextUtils.isEmpty(phoneNum)) {
				ApiParams params = new ApiParams().with("mobile", phoneNum);
				ApiParams header = new ApiParams().with("cookie",
						user.getCookie());
				executeRequest(new PostRequest<SmsCodeBean>(smsUrl, params,
						header, new TypeToken<SmsCodeBean>() {
						}.getType(), new GetSmsCodeReq()));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * The progress dialog is created on the first onStart and reused, and it is dismissed in
	 * onFinish.
	 */
	class UserInfoRequest extends ResponseListener<UserInfoBean> {
		private MyProgressDialog dialog;

		@Override
		public void onStart() {
			super.onStart();
			if (dialog == null) {
				dialog = new MyProgressDialog(SetTradePwActvity.this);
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
			// 获取个人信息失败
			Log.i("获取用户信息失败：" + error.toString());
			ToastUtlis.requestFailToast(SetTradePwActvity.this,
					getString(R.string.get_data_fail));
		}

		@Override
		public void onResponse(UserInfoBean response) {
			super.onResponse(response);
			int code = response.getCode();
			// Code 0 stores the profile and -4 opens login; any other code is ignored without a
			// message.
			if (code == 0) {
				StoreHelper store = user.getStore();
				String mobile = response.getMobile();
				String idNumber = response.getIdNumber();
				String realityName = response.getRealityName();
				boolean isAuth = response.isIsAuthentication();
				// An empty mobile leaves both the store and the field unchanged.
				if (!TextUtils.isEmpty(mobile)) {
					store.setString("mobile", mobile);
					mobileEt.setText(mobile);
				}
				// Identity number and real name are saved only for authenticated accounts, while
				// both flags below are written on every code 0 reply.
				if (isAuth) {
					store.setString("identityId", idNumber);
					store.setString("realName", realityName);
				}
				store.setBoolean("payPw", response.isHasPayPassword());
				store.setBoolean("isAuth", isAuth);
			} else if (code == -4) {
				gotoLoginActivity();
			}
		}
	}

	class TradePwRequest extends ResponseListener<SmsCodeBean> {
		private MyProgressDialog dialog;

		@Override
		public void onStart() {
			super.onStart();
			if (dialog == null) {
				dialog = new MyProgressDialog(SetTradePwActvity.this);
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
			ToastUtlis.requestFailToast(SetTradePwActvity.this,
					getString(R.string.set_trade_fail));
		}

		@Override
		public void onResponse(SmsCodeBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if (code == 0) {
				// Writes the same "payPw" flag that UserInfoRequest stores from the server,
				// keeping it true after a successful set.
				user.getStore().setBoolean("payPw", true);
				ToastUtlis.makeTextShort(SetTradePwActvity.this,getString(R.string.set_trade_succed));
				finish();
			} else if (code == -4) {
				gotoLoginActivity();
			} else {
				// Other codes show the server's message; an empty message shows nothing.
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(SetTradePwActvity.this, msg);
				}
			}
		}
	}

	/**
	 * onStart skips super and shows no dialog; the countdown starts when the request starts,
	 * before any reply, and keeps running if the request fails.
	 */
	class GetSmsCodeReq extends ResponseListener<SmsCodeBean> {
		@Override
		public void onStart() {
			myCount.start();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			ToastUtlis.requestFailToast(SetTradePwActvity.this,
					getString(R.string.get_sms_fail));
		}

		@Override
		public void onResponse(SmsCodeBean response) {
			super.onResponse(response);
			int code = response.getCode();
			// There is no -4 branch here, so any non-zero code, -4 included, only shows the server
			// message.
			if (code == 0) {
				ToastUtlis.makeTextShort(SetTradePwActvity.this, getString(R.string.get_code_succed));
			} else {
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(SetTradePwActvity.this, msg);
				}
			}
		}
	}
}
