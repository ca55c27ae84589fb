/*
 * Registration screen: it collects a mobile number, a password typed twice, an SMS code, an
 * optional invite code and an agreement checkbox, and posts them to the register endpoint. A
 * separate POST carrying only the mobile number asks the server for an SMS code and starts the
 * MyCount countdown bound to the code button. findViewLayout must run before initializeData and
 * setListener, since both use the views it looks up. Both requests parse their answer as
 * SmsCodeBean, where code 0 means success and any other code shows the server's msg if it is not
 * empty.
 */
package com.evtetra.finance.activity;

import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class RegisterActivity extends FinanceActivity implements View.OnClickListener{

	private EditText phoneEdit,passWordEdit,confirmPWEdit,messageEdit,inviteEt;
	private CheckBox checked;
	private TextView obtainMessage,submitBtn;
	private String phoneNum,passWord,confirmPW,message,smsUrl;
	private MyCount myCount;
	private MyProgressDialog dialog;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel is reached only when the code button is not clickable, so a countdown still bound
		// to obtainMessage is stopped before the activity goes; the reference is cleared either
		// way.
		if (!obtainMessage.isClickable()) {
			myCount.cancel();
		}
		myCount = null;
	}
	
	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_register);
	}
	
	@Override
	protected void findViewLayout() {
		phoneEdit = (EditText) findViewById(R.id.phone);
		passWordEdit = (EditText) findViewById(R.id.pw);
		confirmPWEdit = (EditText) findViewById(R.id.again_pw);
		messageEdit = (EditText) findViewById(R.id.sms_code);
		checked = (CheckBox) findViewById(R.id.checkbox);
		obtainMessage = (TextView) findViewById(R.id.obtain_message);
		submitBtn = (Button) findViewById(R.id.submit);
		inviteEt = (EditText) findViewById(R.id.invite);
	}

	@Override
	protected void initializeData() {
		
		// The countdown is tied to the code button and started from GetSmsCodeReq.onStart, then
		// stopped in onDestroy.
		myCount = new MyCount(Store.MILLISINFUTURE, obtainMessage);
		dialog = new MyProgressDialog(this);
		// Built once here and reused by every SMS-code request.
		smsUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.SMS_CODE).toString();
		// The label is HTML so the lead-in text and the agreement title show in two different font
		// colours.
		checked.setText(Html.fromHtml("<font color=\"#999999\">我已阅并同意</font><font color=\"#30cde5\">《示例金融注册协议》</font>"));
		String phone = new DeviceInfo(this).getNativePhoneNumber();
		// Prefills the phone field only when the device reports a number; a 14-character number,
		// such as one with a country-code prefix, keeps its characters 3 to 13, while 11 or fewer
		// are used as is.
		if(!TextUtils.isEmpty(phone)){
			// keep only the last 11 digits of the number
			phoneEdit.setText(phone.length() > 11 ? phone.substring(phone.length()-11) : phone);
		}
	}

	@Override
	protected void setListener() {
		// Only the item with id R.id.phone does anything, opening a new Mydialog on each tap;
		// returning true marks every item click as handled.
		Toolbar.OnMenuItemClickListener listener = new Toolbar.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.phone:
					Mydialog dialog = new Mydialog(RegisterActivity.this);
					dialog.show();
					break;
				}
				return true;
			}
		};
		// The toolbar gets the register title and this listener; its items come from menu_register
		// inflated in onCreateOptionsMenu.
		setToolBar(R.string.register,listener);
		obtainMessage.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	protected void performTask() {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_register, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.obtain_message:
			// The number is checked for emptiness, then format, with one toast for the first
			// failure; only a valid number reaches the request.
			phoneNum = phoneEdit.getText().toString().trim();
			if(TextUtils.isEmpty(phoneNum)){
				ToastUtlis.makeTextShort(this, getString(R.string.nomember_phone));
			}else{
				if(!RegularUtils.isMobileNO(phoneNum)){
					ToastUtlis.makeTextShort(this, getString(R.string.phone_wrong));
				}else{
					ApiParams params = new ApiParams().with("mobile", phoneNum);
					// The anonymous TypeToken subclass carries SmsCodeBean as the type the answer
					// is parsed into, and GetSmsCodeReq handles that answer.
					executeRequest(new PostRequest(smsUrl, params , new TypeToken<SmsCodeBean>(){}.getType(), new GetSmsCodeReq()));
				}
			}
			
			break;
		
		case R.id.submit:
			confirmInfo();
			break;
		}
	}
	
	/**
	 * Validates in a fixed order and shows one toast for the first failure: phone present, phone
	 * format, SMS code present, passwords not both empty, passwords equal, password rule,
	 * agreement ticked. Only when every check passes is the register request sent.
	 */
	private void confirmInfo(){
		phoneNum = phoneEdit.getText().toString().trim();
		passWord = passWordEdit.getText().toString().trim();
		confirmPW = confirmPWEdit.getText().toString().trim();
		message = messageEdit.getText().toString().trim();
		String inviteStr = inviteEt.getText().toString().trim();
		
		if(!TextUtils.isEmpty(phoneNum)){
			if(!RegularUtils.isMobileNO(phoneNum)){
				ToastUtlis.makeTextShort(this, getString(R.string.phone_wrong));
			}else if(TextUtils.isEmpty(message)){
				ToastUtlis.makeTextShort(this, getString(R.string.sms_code_null));
			}else if(TextUtils.isEmpty(passWord) && TextUtils.isEmpty(confirmPW)){
				ToastUtlis.makeTextShort(this, getString(R.string.password_null));
			}else if(!TextUtils.equals(passWord, confirmPW)){
				ToastUtlis.makeTextShort(this, getString(R.string.password_differrnt));
			}else if(!RegularUtils.isPassword(passWord)){
				ToastUtlis.makeTextLong(this, R.string.password_rule_toast);
			}else if(!checked.isChecked()){
				ToastUtlis.makeTextShort(this, getString(R.string.checked_agreement));
			}else{
				
				ApiParams params = new ApiParams().with("mobile", phoneNum)
						.with("password", passWord).with("confirmPassword", confirmPW).with("smsCode", message);
				// inviteCode is sent only when the invite field is not blank after trimming.
				if(!TextUtils.isEmpty(inviteStr)){
					params.with("inviteCode", inviteStr);
				}
				String url = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.REGISTER).toString();
				
				executeRequest(new PostRequest(url, params, new TypeToken<SmsCodeBean>(){}.getType(), new RegisterRequest()));
			}
		}else{
			ToastUtlis.makeTextShort(this, getString(R.string.nomember_phone));
		}
		
	}
	
	/**
	 * Keeps its own progress dialog, separate from the activity's dialog field; it is created on
	 * the first onStart and reused if the same listener starts again.
	 */
	class RegisterRequest extends ResponseListener<SmsCodeBean>{
		
		private MyProgressDialog dialog;
		
		@Override
		public void onStart() {
			super.onStart();
			if(dialog == null)
				dialog = new MyProgressDialog(RegisterActivity.this);
			dialog.show();
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			// Relies on onStart having run first, since dialog is only created there.
			dialog.dismissProgress();
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			ToastUtlis.requestFailToast(RegisterActivity.this, getString(R.string.register_fail));
		}
		
		@Override
		public void onResponse(SmsCodeBean response) {
			super.onResponse(response);
			int code = response.getCode();
			// On code 0 the activity finishes right after the success toast.
			if(code == 0){
				ToastUtlis.makeTextShort(RegisterActivity.this, getString(R.string.register_success));
				RegisterActivity.this.finish();
	        }else{
	        	String msg = response.getMsg();
	        	if(!TextUtils.isEmpty(msg))
	        		ToastUtlis.makeTextShort(RegisterActivity.this, msg);
	        }
		}
	}
	
	/**
	 * The countdown starts in onStart, before any answer, so it runs even when the request then
	 * fails or the server returns a non-zero code.
	 */
	class GetSmsCodeReq extends ResponseListener<SmsCodeBean>{

		@Override
		public void onStart() {
			myCount.start();
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			ToastUtlis.requestFailToast(RegisterActivity.this, getString(R.string.get_sms_fail));
		}
		
		@Override
		public void onResponse(SmsCodeBean response) {
			super.onResponse(response);
			int code = response.getCode();
			// Code 0 only confirms by toast; the user then types the received code into the SMS
			// field.
			if(code == 0){
	        	ToastUtlis.makeTextShort(RegisterActivity.this, getString(R.string.get_code_succed));
	        }else{
	        	String msg = response.getMsg();
	        	if(!TextUtils.isEmpty(msg))
	        		ToastUtlis.makeTextShort(RegisterActivity.this, msg);
	        	
	        }
		}
	}
}
