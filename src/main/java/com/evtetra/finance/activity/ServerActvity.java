/*
 * Service-center screen. performTask posts to the service-center URL with no parameters, and
 * AboutUsRequest puts the email, phone, Weibo and WeChat values into text views, keeping the two
 * account strings in fields as well. Click handlers read those values back. The phone row opens a
 * Mydialog with the number, the email row starts a mailto intent, and the Weibo and WeChat rows
 * show a dialog that copies the account to the clipboard. Each click does nothing while its value
 * is empty.
 */
package com.evtetra.finance.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.ServiceCenterBean;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.MyProgressDialog;
import com.evtetra.finance.view.Mydialog;
import com.evtetra.finance.view.ReminderDialog;
import com.android.volley.VolleyError;

public class ServerActvity extends FinanceActivity implements View.OnClickListener {

	private TextView mailTv;
	private TextView phoneTv;
	private TextView sinaTv;
	private TextView weixinTv;
	private LinearLayout xinlangLl;
	private LinearLayout wechatLl;
	private LinearLayout serverLineLl;
	/**
	 * Filled only by a code-0 response. They stay null before that, and TextUtils.isEmpty treats
	 * null as empty, so those clicks do nothing.
	 */
	private String sina;
	private String wechat;
	/**
	 * Each dialog is built on its first click and then reused. Its message is fixed to the account
	 * value at that moment, while the copy listener reads the field again at confirm time.
	 */
	private ReminderDialog sinaDialog;
	private ReminderDialog wechatDialog;
	private LinearLayout serverEmailLl;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_server);
	}

	@Override
	protected void findViewLayout() {
		mailTv = (TextView) findViewById(R.id.mail);
		phoneTv = (TextView) findViewById(R.id.phone);
		sinaTv = (TextView) findViewById(R.id.sina);
		weixinTv = (TextView) findViewById(R.id.weixin);
		xinlangLl = (LinearLayout) findViewById(R.id.xinlang);
		wechatLl = (LinearLayout) findViewById(R.id.wechat);
		serverLineLl = (LinearLayout) findViewById(R.id.server_line);
		serverEmailLl = (LinearLayout) findViewById(R.id.server_email);
	}

	@Override
	protected void initializeData() {
		setToolBar(R.string.service_center);
	}

	@Override
	protected void setListener() {
		serverEmailLl.setOnClickListener(this);
		xinlangLl.setOnClickListener(this);
		wechatLl.setOnClickListener(this);
		serverLineLl.setOnClickListener(this);
	}

	@Override
	protected void performTask() {
		String loginUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.SERVICE_CENTER).toString();
		executeRequest(new PostRequest(loginUrl, null, new TypeToken<ServiceCenterBean>() {
		}.getType(), new AboutUsRequest()), true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.server_line:
				// The number is taken from the view's text, trimmed, rather than from the
				// response.
				String phone = phoneTv.getText().toString().trim();
				if (!TextUtils.isEmpty(phone)) {
					Mydialog dialog = new Mydialog(this, phone);
					dialog.show();
				}
				break;
			case R.id.server_email:
				String mail = mailTv.getText().toString().trim();
				if (!TextUtils.isEmpty(mail)) {
					try {
						// ACTION_SENDTO with a mailto URI asks only email apps to handle it. Any
						// exception, such as having no app for mailto, is caught and ignored, so
						// the tap has no effect.
						Intent data = new Intent(Intent.ACTION_SENDTO);
						data.setData(Uri.parse("mailto:" + mail));
						data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						data.addFlags(Intent.FLAG_FROM_BACKGROUND);
						startActivity(data);
					} catch (Exception e) {

					}

				}
				break;
			case R.id.xinlang:
				if (!TextUtils.isEmpty(sina)) {
					if (sinaDialog == null) {
						sinaDialog = new ReminderDialog(this);
						sinaDialog.setTitle(getString(R.string.sina));
						sinaDialog.setMessage(sina);
						sinaDialog.setConfirmBtnText(getString(R.string.copy));
						sinaDialog.setConfirmListener(new ReminderDialog.ConfirmListener() {
							@Override
							public void onClick() {
								// Puts the current sina value on the clipboard as plain text with
								// the label "content", then confirms with a long toast.
								ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("content",
										sina);
								myClipboard.setPrimaryClip(clip);
								ToastUtlis.makeTextLong(ServerActvity.this, R.string.copyed2);
							}
						});
					}
					sinaDialog.show();

				}
				break;
			case R.id.wechat:
				if (!TextUtils.isEmpty(wechat)) {
					if (wechatDialog == null) {
						wechatDialog = new ReminderDialog(this);
						wechatDialog.setTitle(getString(R.string.wechat));
						wechatDialog.setMessage(wechat);
						wechatDialog.setConfirmBtnText(getString(R.string.copy));
						wechatDialog.setConfirmListener(new ReminderDialog.ConfirmListener() {
							@Override
							public void onClick() {
								// Same as the Weibo copy, but with the wechat field.
								ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("content",
										wechat);
								myClipboard.setPrimaryClip(clip);
								ToastUtlis.makeTextLong(ServerActvity.this, R.string.copyed2);
							}
						});
					}
					wechatDialog.show();

				}
				break;
			default:
				break;
		}
	}

	/**
	 * A new listener is created for each request. Its progress dialog is created in onStart and
	 * dismissed in onFinish, so onFinish depends on onStart having run first.
	 */
	class AboutUsRequest extends ResponseListener<ServiceCenterBean> {
		private MyProgressDialog dialog;

		@Override
		public void onStart() {
			super.onStart();
			if (dialog == null) {
				dialog = new MyProgressDialog(ServerActvity.this);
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
			Log.i("客服中心请求失败：" + error.toString());
			ToastUtlis.requestFailToast(ServerActvity.this, getString(R.string.get_data_fail));
		}

		@Override
		public void onResponse(ServiceCenterBean response) {
			super.onResponse(response);
			int code = response.getCode();
			// Only code 0 fills the views and fields. Any other code leaves them unchanged and
			// shows the server message if there is one.
			if (code == 0) {
				mailTv.setText(response.getCustomServiceEmail());
				phoneTv.setText(response.getCustomServicePhone());
				sina = response.getWeiboAccount();
				wechat = response.getWeixinAccount();
				sinaTv.setText(sina);
				weixinTv.setText(wechat);
			} else {
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(ServerActvity.this, msg);
				}
			}
		}

	}
}
