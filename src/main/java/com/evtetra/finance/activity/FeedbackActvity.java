/*
 * Collects feedback text and posts it to the FEED_BACK endpoint along with the user's session
 * cookie. onClick checks the trimmed text, builds the request and hands it to executeRequest.
 * BackReq shows a progress dialog while the request runs and reports the result by toast. It
 * redirects to login when the server answers -4. The screen stays open after a success.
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

public class FeedbackActvity extends FinanceActivity implements View.OnClickListener{

	private EditText contentEt;
	private Button submitBtn;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	protected void findViewLayout() {
		contentEt = (EditText) findViewById(R.id.content);
		submitBtn = (Button) findViewById(R.id.submit);
	}

	@Override
	protected void initializeData() {
		setToolBar(R.string.feed_back);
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
		case R.id.submit:
			String content = contentEt.getText().toString().trim();
			// Trimmed text shorter than 15 characters is rejected: 14 characters shows
			// feed_back_linit, 15 is sent.
			if (TextUtils.isEmpty(content) || content.length() < 15) {
				ToastUtlis.makeTextLong(this,
						getString(R.string.feed_back_linit));
				return;
			}

			String url = new StringBuffer(FinanceAPI.FINANCE_URL).append(
					FinanceAPI.FEED_BACK).toString();
			// type is always sent as "1"; content is the trimmed text, not the raw input.
			ApiParams params = new ApiParams().with("content", content).with(
					"type", "1");
			// The cookie is read from a new User on each submit rather than cached in a field.
			ApiParams header = new ApiParams().with("cookie",
					new User(this).getCookie());
			executeRequest(new PostRequest<SmsCodeBean>(url, params, header,
					new TypeToken<SmsCodeBean>() {
					}.getType(), new BackReq()));
			break;
		}
	}

	class BackReq extends ResponseListener<SmsCodeBean> {

		private MyProgressDialog dialog;

		@Override
		public void onStart() {
			// A new dialog is made for each request, and super.onStart() is not called here.
			dialog = new MyProgressDialog(FeedbackActvity.this);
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
			ToastUtlis.requestFailToast(FeedbackActvity.this,
					getString(R.string.submit_fail2));
		}

		@Override
		public void onResponse(SmsCodeBean response) {
			super.onResponse(response);
			int code = response.getCode();
			// Success only shows a toast; the text field is not cleared and the activity stays
			// open.
			if (code == 0) {
				ToastUtlis.makeTextShort(FeedbackActvity.this,
						getString(R.string.feed_back2));
			} else if (code == -4) {
				gotoLoginActivity();
			} else {
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(FeedbackActvity.this, msg);
				}

			}

		}

	}

}
