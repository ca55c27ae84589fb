/*
 * Runs the forgot-password flow. The user enters a phone number and asks for an SMS code, then
 * types the code and a new password twice. The inputs are checked locally and posted to the
 * forget-password endpoint. The phone field is pre-filled from the device's own number, and a
 * countdown on the code button starts as the code request goes out. Two inner listeners handle the
 * replies: code 0 means success, and any other code shows the server message. A successful reset
 * closes the screen.
 */
package com.evtetra.finance.activity;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.SmsCodeBean;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.DeviceInfo;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.MyCount;
import com.evtetra.finance.utils.RegularUtils;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.MyProgressDialog;
import com.evtetra.finance.view.Mydialog;
import com.android.volley.VolleyError;

public class FindPwActivity extends FinanceActivity implements View.OnClickListener
{

	private EditText phoneEdit, passWordEdit, messageEdit, confirmPWEdit;
	private TextView obtainMessage, submitBtn;

	/**
	 * Countdown bound to the obtain-code view. It is created in initializeData and started from
	 * GetSmsCodeReq.onStart.
	 */
	private MyCount myCount;

	@Override
	protected void setActivityLayout()
	{
		setContentView(R.layout.activity_findpw);
	}

	@Override
	protected void findViewLayout()
	{
		phoneEdit = (EditText) findViewById(R.id.phone);
		passWordEdit = (EditText) findViewById(R.id.pw);
		confirmPWEdit = (EditText) findViewById(R.id.again_pw);
		messageEdit = (EditText) findViewById(R.id.sms_code);
		obtainMessage = (TextView) findViewById(R.id.obtain_message);
		// Button is a TextView subclass, so it fits the TextView-typed field.
		submitBtn = (Button) findViewById(R.id.submit);
	}

	@Override
	protected void initializeData()
	{
		// 验证码倒计时操作
		myCount = new MyCount(Store.MILLISINFUTURE, obtainMessage);
		// 获取设备上存着的手机号
		DeviceInfo deviceInfo = new DeviceInfo(this);
		String phoneNumber = deviceInfo.getNativePhoneNumber();
		// Example: a 14-character number made of a 3-character country prefix and 11 digits gives
		// substring(3), the last 11. A number of 11 characters or fewer makes the start index 0,
		// so it is kept whole.
		if (!TextUtils.isEmpty(phoneNumber))
		{
			// 只保留后11位
			phoneEdit
					.setText(phoneNumber.substring(Math.max(0, phoneNumber.length() - 11)));
		}
	}

	@Override
	protected void setListener()
	{
		// A menu item whose id equals R.id.phone opens Mydialog. Every click returns true, so each
		// item counts as handled here.
		Toolbar.OnMenuItemClickListener listener = new Toolbar.OnMenuItemClickListener()
		{
			public boolean onMenuItemClick(MenuItem item)
			{
				switch (item.getItemId())
				{
				case R.id.phone:
					Mydialog dialog = new Mydialog(FindPwActivity.this);
					dialog.show();
					break;
				default:
					break;
				}
				return true;
			}
		};
		// The listener is handed to the base class's toolbar setup, together with the title.
		setToolBar(R.string.find_pw, listener);

		obtainMessage.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	protected void performTask()
	{

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The items clicked above come from the menu_register menu inflated here.
		getMenuInflater().inflate(R.menu.menu_register, menu);
		return true;
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.obtain_message:
			// An empty or badly formed number only shows a toast and returns, so no request is
			// sent.
			String phoneNum = phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum))
			{
				ToastUtlis.makeTextShort(this, R.string.nomember_phone);
				return;
			}
			if (!RegularUtils.isMobileNO(phoneNum))
			{
				ToastUtlis.makeTextShort(this, R.string.phone_wrong);
				return;
			}
			ApiParams params = new ApiParams().with("mobile", phoneNum);
			StringBuffer sb = new StringBuffer(FinanceAPI.FINANCE_URL)
					.append(FinanceAPI.SMS_CODE);
			String smsUrl = sb.toString();
			// The anonymous TypeToken subclass captures SmsCodeBean as the type the response body
			// is parsed into.
			PostRequest request = new PostRequest(smsUrl, params,
					new TypeToken<SmsCodeBean>()
					{
					}.getType(), new GetSmsCodeReq());
			executeRequest(request);
			break;
		case R.id.submit:
			checkData();
			break;
		}
	}

	private void checkData()
	{
		String phoneNum = phoneEdit.getText().toString().trim();
		String passWord = passWordEdit.getText().toString().trim();
		String confirmPW = confirmPWEdit.getText().toString().trim();
		String message = messageEdit.getText().toString().trim();
		// Checks run in a fixed order: phone format, SMS code, empty passwords, match, then
		// password rule. The first one that fails shows its toast and stops. An empty phone goes
		// to the final else branch.
		if (!TextUtils.isEmpty(phoneNum))
		{
			if (!RegularUtils.isMobileNO(phoneNum))
			{
				ToastUtlis.makeTextShort(this, R.string.phone_wrong);
				return;
			}
			if (TextUtils.isEmpty(message))
			{
				ToastUtlis.makeTextShort(this, R.string.sms_code_null);
				return;
			}

			// password_null appears only when both fields are empty. With "abc" and "" this
			// passes, and the equality check below reports password_differrnt instead.
			if (TextUtils.isEmpty(passWord) && TextUtils.isEmpty(confirmPW))
			{
				ToastUtlis.makeTextShort(this, R.string.password_null);
				return;
			}

			if (!TextUtils.equals(passWord, confirmPW))
			{
				ToastUtlis.makeTextShort(this, R.string.password_differrnt);
				return;
			}
			// The rule is tested on one password only, because the check above has already made
			// both equal.
			boolean isPassword = RegularUtils.isPassword(passWord);
			if (!isPassword)
			{
				ToastUtlis.makeTextLong(this, R.string.password_rule_toast);
				return;
			}
			ApiParams params = new ApiParams().with("mobile", phoneNum)
					.with("password", passWord)
					.with("confirmPassword", confirmPW)
					.with("smsCode", message);
			StringBuffer sb = new StringBuffer(FinanceAPI.FINANCE_URL)
					.append(FinanceAPI.FORGET_PW);
			String registerUrl = sb.toString();
			// SmsCodeBean is reused here, since only the code and message of the reply are read.
			PostRequest request = new PostRequest(registerUrl, params,
					new TypeToken<SmsCodeBean>()
					{
					}.getType(), new FindPwRequest());
			executeRequest(request);
		}
		else
		{
			ToastUtlis.makeTextShort(this, R.string.nomember_phone);
		}
	}

	class GetSmsCodeReq extends ResponseListener<SmsCodeBean>
	{

		@Override
		public void onStart()
		{
			// The countdown starts when the request begins, not when it succeeds, so it runs even
			// if sending the code later fails.
			myCount.start();
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			super.onErrorResponse(error);
			ToastUtlis.requestFailToast(FindPwActivity.this,
					getString(R.string.get_sms_fail));
		}

		@Override
		public void onResponse(SmsCodeBean response)
		{
			super.onResponse(response);
			int code = response.getCode();
			// For a non-zero code, an empty server message shows nothing at all.
			if (code == 0)
			{
				ToastUtlis.makeTextShort(FindPwActivity.this,
						getString(R.string.get_code_succed));
			}
			else
			{
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg))
				{
					ToastUtlis.makeTextShort(FindPwActivity.this, msg);
				}
			}
		}

	}

	class FindPwRequest extends ResponseListener<SmsCodeBean>
	{
		/**
		 * The dialog is made lazily in onStart. Each submit builds a new FindPwRequest, so each
		 * request gets its own dialog.
		 */
		private MyProgressDialog dialog;

		@Override
		public void onStart()
		{
			super.onStart();
			if (dialog == null)
			{
				dialog = new MyProgressDialog(FindPwActivity.this);

			}
			dialog.show();
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
			// This relies on onStart having run first, because the dialog is only created there.
			dialog.dismissProgress();
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			super.onErrorResponse(error);
			ToastUtlis.requestFailToast(FindPwActivity.this,
					getString(R.string.set_pw_fail));
		}

		@Override
		public void onResponse(SmsCodeBean response)
		{
			super.onResponse(response);
			int code = response.getCode();
			if (code == 0)
			{
				ToastUtlis.makeTextShort(FindPwActivity.this,
						getString(R.string.set_pw_su));
				// The screen closes only on code 0. Other codes leave the form filled so the user
				// can retry.
				finish();
			}
			else
			{
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg))
				{
					ToastUtlis.makeTextShort(FindPwActivity.this, msg);
				}
			}
		}

	}
}
