/*
 * Loads the user's bank card, maximum amount and balance from the WITHDRAW_INFO endpoint and shows
 * them, then on submit checks the typed amount against that balance. If the user has a payment
 * password, it posts the amount and password to APPWITHDRAW. Otherwise it opens the screen for
 * setting a password. Both requests send the session cookie read once in initializeData. The
 * stored "payPw" flag links the parts: the bank-info response writes it, and both the label
 * builder and the submit handler read it. onClick fills money and tradePw, which deposit() then
 * sends, and a success opens DepositSubmitSuccessActivity and closes this screen.
 */
package com.evtetra.finance.activity;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.SmsCodeBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.bean.WithdrawInfoBean;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.TradePwSpan;
import com.evtetra.finance.utils.Utils;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

public class DepositActivity extends FinanceActivity implements
		View.OnClickListener {

	private TextView bankNameTv;
	private TextView bankNumTv;
	private ImageView bankIconIv;
	private EditText moneyEt;
	private Button depositBtn;
	private TextView maxDepositTv;
	private TextView balanceTv;
	private EditText tradePwEt;

	private EditText getMoneyEt;
	private boolean isUse;
	/**
	 * Session cookie read once in initializeData and sent as the "cookie" header on both requests.
	 */
	private String cookie;
	/**
	 * Trimmed amount text from the last passing submit check; deposit() sends it unchanged as the
	 * "amount" parameter.
	 */
	private String money;

	/**
	 * Trimmed payment password typed at submit time, sent as "payPassword"; it is only read when
	 * the stored flag says a password exists.
	 */
	private String tradePw;
	private TextView tradeTv;
	private User user;
	/**
	 * Store holding the "payPw" flag: written from the bank-info response, read when building the
	 * label and again on submit.
	 */
	private StoreHelper userStore;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_deposit);

	}

	@Override
	protected void findViewLayout() {
		bankNameTv = (TextView) findViewById(R.id.bank_name);
		bankNumTv = (TextView) findViewById(R.id.bank_num);
		bankIconIv = (ImageView) findViewById(R.id.bank_icon);
		moneyEt = (EditText) findViewById(R.id.money);
		depositBtn = (Button) findViewById(R.id.submit);
		maxDepositTv = (TextView) findViewById(R.id.maxWithdrawMoney);
		balanceTv = (TextView) findViewById(R.id.balance);
		tradePwEt = (EditText) findViewById(R.id.trade_pw);
		getMoneyEt = (EditText) findViewById(R.id.money);
		tradeTv = (TextView) findViewById(R.id.trade_pw_mark);

	}

	@Override
	protected void initializeData() {
		setToolBar(R.string.deposit);
		user = new User(this);
		cookie = user.getCookie();
		userStore = user.getStore();
		// The flag read here is whatever was stored before this screen's request; onResponse later
		// updates the store but does not rebuild this label.
		String forgetTradePw = null;
		if (userStore.getBoolean("payPw")) {
			forgetTradePw = getString(R.string.forget_trade_pw);
		} else {
			forgetTradePw = getString(R.string.deposit_pw);
		}

		int start = forgetTradePw.length();
		SpannableStringBuilder style = new SpannableStringBuilder(forgetTradePw);
		TradePwSpan span = new TradePwSpan(this);
		// The span covers the last four characters, so each of the two strings needs at least four
		// characters or setSpan gets a negative start; a 10-character string gets the clickable
		// span over 6..10.
		style.setSpan(span, start - 4, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tradeTv.setText(style);
		tradeTv.setHighlightColor(getResources().getColor(
				android.R.color.transparent)); // 设置点击后的颜色为透明，否则会一直出现高亮
		tradeTv.setMovementMethod(LinkMovementMethod.getInstance()); // 开始响应点击事件

	}

	@Override
	protected void setListener() {
		depositBtn.setOnClickListener(this);
	}

	@Override
	protected void performTask() {
		// The info request carries only the cookie header and no body parameters; its response
		// fills the bank, limit and balance views.
		ApiParams header = new ApiParams().with("cookie", cookie);
		StringBuffer buffer = new StringBuffer(FinanceAPI.FINANCE_URL)
				.append(FinanceAPI.WITHDRAW_INFO);
		executeRequest(new PostRequest<WithdrawInfoBean>(
				buffer.toString(), null, header,
				new TypeToken<WithdrawInfoBean>() {
				}.getType(), new BankInfoRequest()));

	}

	class BankInfoRequest extends ResponseListener<WithdrawInfoBean> {

		/**
		 * Created on the first onStart and reused if this listener starts again.
		 */
		private MyProgressDialog dialog;

		@Override
		public void onStart() {
			super.onStart();
			if (dialog == null) {
				dialog = new MyProgressDialog(DepositActivity.this);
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
			Log.i("用户银行信息银行：" + error.toString());
			ToastUtlis.requestFailToast(DepositActivity.this, getString(R.string.get_data_fail));
		}

		@Override
		public void onResponse(WithdrawInfoBean response) {
			super.onResponse(response);
			int code = response.getCode();
			// Code 0 is success, -4 sends the user to login, and any other code shows the server
			// message when there is one.
			if (code == 0) {
				String bankName = response.getBankName();
				String bankNum = response.getAccount();
				// This stored flag decides on submit whether the password is required or the user
				// is sent to set one.
				userStore.setBoolean("payPw", response.isHasPayPassword()); // 是否有交易密码
				bankNameTv.setText(bankName);
				if (!TextUtils.isEmpty(bankNum)) {
					bankNum = Utils.bankFormat(bankNum, 4);
					bankNumTv.setText(bankNum);
				}

				if (!TextUtils.isEmpty(bankName)) {
					int icon = Utils.bankIcon(bankName);
					// -1 from Utils.bankIcon means no icon matches, so the image view is left
					// unchanged.
					if (icon != -1) {
						bankIconIv.setImageResource(icon);
					}
				}

				maxDepositTv.setText(response.getMaxWithdrawMoney());
				// This text is what onClick parses as the upper limit for the amount.
				balanceTv.setText(response.getBalance());

			} else if (code == -4) {
				gotoLoginActivity();
			} else {
				String info = response.getMsg();
				if (!TextUtils.isEmpty(info)) {
					ToastUtlis.makeTextShort(DepositActivity.this, info);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.submit:
			money = moneyEt.getText().toString().trim();
			if (TextUtils.isEmpty(money)) {
				ToastUtlis.makeTextShort(this, R.string.input_money);
				return;
			}

			// The limit is the balance text on screen, so this check depends on the bank-info
			// response having filled balanceTv; until then submitting shows get_data_fail. An
			// amount equal to the balance passes: with a balance of 100.00, an input of 100 is sent
			// and 100.01 is rejected.
			String balanceText = balanceTv.getText().toString().trim();
			double amount;
			double balance;
			try {
				amount = Double.valueOf(money);
				balance = Double.valueOf(balanceText);
			} catch (NumberFormatException e) {
				// A blank balance means the info response has not filled it yet, so get_data_fail
				// is shown; otherwise the amount or the balance text failed to parse and the user
				// is asked for an amount again.
				ToastUtlis.makeTextShort(this, TextUtils.isEmpty(balanceText) ? R.string.get_data_fail : R.string.input_money);
				return;
			}
			if (amount > balance) {
				balanceText = String.format(getString(R.string.most_deposit_money),
						balanceText);
				ToastUtlis.makeTextLong(this, balanceText);
				return;
			}

			// With a payment password the typed password is required before deposit(); without one
			// nothing is sent and the user is taken to set a password.
			if (userStore.getBoolean("payPw")) {
				tradePw = tradePwEt.getText().toString().trim();
				if (TextUtils.isEmpty(tradePw)) {
					ToastUtlis.makeTextShort(this, R.string.input_trade_pw);
					return;
				}
				deposit();
			} else {
				gotoActivity(SetTradePwActvity.class);
			}

			break;
		default:
			break;
		}
	}

	private void deposit() {

		StringBuffer buffer = new StringBuffer(FinanceAPI.FINANCE_URL)
				.append(FinanceAPI.APPWITHDRAW);
		ApiParams header = new ApiParams().with("cookie", cookie);
		// Both values come from the fields onClick just filled, so deposit() is only meaningful
		// right after a passing submit check.
		ApiParams params = new ApiParams().with("amount", money).with(
				"payPassword", tradePw);
		executeRequest(new PostRequest<SmsCodeBean>(
				buffer.toString(), params, header,
				new TypeToken<SmsCodeBean>() {
				}.getType(), new DepositReq()));
	}

	class DepositReq extends ResponseListener<SmsCodeBean> {

		private MyProgressDialog dialog;

		@Override
		public void onStart() {
			// Unlike BankInfoRequest this builds a new dialog on every start and does not call
			// super.onStart().
			dialog = new MyProgressDialog(DepositActivity.this);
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
			ToastUtlis.requestFailToast(DepositActivity.this,
					getString(R.string.get_data_fail));
		}

		@Override
		public void onResponse(SmsCodeBean response) {
			super.onResponse(response);
			int code = response.getCode();
			// On success the confirmation screen opens and this one finishes, so going back does
			// not return to the filled form.
			if (code == 0) {
				gotoActivity(DepositSubmitSuccessActivity.class);
				finish();
			} else if (code == -4) {
				gotoLoginActivity();
			} else {
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(DepositActivity.this, msg);
				}
			}
		}

	}

}
