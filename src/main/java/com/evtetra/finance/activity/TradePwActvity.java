/*
 * Changes an existing trade password. Submit reads the old, new and repeated passwords and rejects
 * empty fields or a mismatch with a toast. Otherwise it posts all three with the session cookie to
 * the modify endpoint. TradePwRequest shows progress, finishes the screen on code 0, opens login
 * on -4, and otherwise shows the server's message.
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
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

public class TradePwActvity extends FinanceActivity implements View.OnClickListener {
	private Button subBtn;
	private EditText old_pw_Et;
	private EditText new_pw_Et;
	private EditText again_pw_Et;
	
	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_trade_pw);
	}

	@Override
	protected void findViewLayout() {
		//获取旧密码
		old_pw_Et=(EditText) findViewById(R.id.old_pw);
		//获取新密码
		new_pw_Et=(EditText) findViewById(R.id.new_pw);
		//再次输入新密码
		again_pw_Et=(EditText) findViewById(R.id.again_new_pw);
		//提交
		subBtn = (Button) findViewById(R.id.submit);
	}

	@Override
	protected void initializeData() {
		setToolBar(R.string.modify_trade_pw);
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
			String old_pw=old_pw_Et.getText().toString().trim();
			String new_pw=new_pw_Et.getText().toString().trim();
			String again_pw=again_pw_Et.getText().toString().trim();
			// Any one empty field shows password_null; the match is checked only when all three
			// are filled, so only one message appears per tap.
			if(TextUtils.isEmpty(old_pw)||TextUtils.isEmpty(new_pw)||TextUtils.isEmpty(again_pw)){
				ToastUtlis.makeTextShort(this, R.string.password_null);
			}else if(!TextUtils.equals(new_pw, again_pw)){
				ToastUtlis.makeTextShort(this, R.string.password_differrnt);
			}else{
				// Old and new passwords are not compared here; the repeat is sent along with the
				// new one.
				ApiParams params=new ApiParams()
									.with("oldPaypassword", old_pw)
									.with("payPassword", new_pw)
									.with("confirmPaypassword", again_pw);
				// A fresh User is built on each submit just to read the cookie; the activity keeps
				// no User field.
				ApiParams header=new ApiParams().with("cookie", new User(this).getCookie());
				String registerUrl=new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.MODIFY_PAY_PW).toString();
				executeRequest(new PostRequest<SmsCodeBean>(registerUrl, params, header, new TypeToken<SmsCodeBean>(){}.getType(),
						new TradePwRequest()));
			}
			break;

		default:
			break;
		}

	}

	class TradePwRequest extends ResponseListener<SmsCodeBean> {
		private MyProgressDialog dialog;

		@Override
		public void onStart() {
			super.onStart();
			// The dialog is created on the first onStart and reused by later calls on this
			// listener.
			if (dialog == null) {
				dialog = new MyProgressDialog(TradePwActvity.this);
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
			ToastUtlis.requestFailToast(TradePwActvity.this,getString(R.string.modify_pw_fail));
		}

		@Override
		public void onResponse(SmsCodeBean response) {
			super.onResponse(response);
			int code = response.getCode();
			// Unlike the set-password screen, success writes no local flag; it only toasts and
			// closes.
			if (code == 0) {
				ToastUtlis.makeTextShort(TradePwActvity.this, getString(R.string.modify_password_success));
				finish();
			}else if (code == -4) {
				gotoLoginActivity();
			}
			 else {
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(TradePwActvity.this, msg);
				}
			}
		}
	}
}
