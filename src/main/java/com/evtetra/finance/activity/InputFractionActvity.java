/*
 * Lets the user choose how many shares of a bid to buy, shows the expected income and submits the
 * purchase. The bid arrives as a Parcelable in the launching Intent. initializeData reads from it
 * the share limit (pieces), the price per share (investAmount) and whether a deal password is
 * needed. The text watcher and the plus and minus buttons keep the share count between 1 and
 * pieces. The purchase click runs its checks in order, then posts the buy request. The response
 * listeners update the shared fields balance and pieces and the local store flags that those
 * checks read.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.AssetsBean;
import com.evtetra.finance.bean.BuyBidBean;
import com.evtetra.finance.bean.PlanBidEntity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.bean.UserInfoBean;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.AgreementSpan;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.FormatUtils;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.TradePwSpan;
import com.evtetra.finance.view.MyProgressDialog;
import com.evtetra.finance.view.ReminderDialog;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 输入购买份数的activity
 */
public class InputFractionActvity extends FinanceActivity implements View.OnClickListener {
	
	private TextView surplusMoneyTv, minusTv, plusTv, incomeTv, partTv, agreementTv,
	pwMarkTv;
	private PlanBidEntity bid;
	private EditText moneyEt, tradePwEt;
	private Button purchaseBtn;
	/**
	 * balance stays -1 until an asset response arrives, and -1 means "not yet known". revenue is
	 * the expected income for one share.
	 */
	private double balance, revenue;
	/**
	 * Upper bound for the share count, used by controlBtn and by the purchase check. It is
	 * recomputed after each successful purchase.
	 */
	private int pieces;
	/**
	 * Price of one share as a decimal string, so the total can be built with BigDecimal without
	 * binary rounding.
	 */
	private String investAmount;
	private boolean isDealPassword;
	private User user;
	private StoreHelper userStore;
	private LinearLayout pwLl;
	
	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_input_fraction);
	}

	@Override
	protected void findViewLayout() {
		surplusMoneyTv = (TextView) findViewById(R.id.surplus_money);
		moneyEt = (EditText) findViewById(R.id.money);
		incomeTv = (TextView) findViewById(R.id.income);
		pwMarkTv = (TextView) findViewById(R.id.trade_pw_mark);
		purchaseBtn = (Button) findViewById(R.id.purchase);
		agreementTv = (TextView) findViewById(R.id.agreement);
		minusTv = (TextView) findViewById(R.id.minus);
		plusTv = (TextView) findViewById(R.id.plus);
		partTv = (TextView) findViewById(R.id.part);
		tradePwEt = (EditText) findViewById(R.id.trade_pw);
		pwLl = (LinearLayout) findViewById(R.id.ll);
	}

	@Override
	protected void initializeData() {
		setToolBar(R.string.purchase);
		
		// The bid extra must be present, because its getters are called on it directly.
		bid = getIntent().getParcelableExtra("bid");
		pieces = bid.getPieces();
		investAmount = bid.getAverageInvestAmount();
		isDealPassword = bid.isDealPassword();
		if (!isDealPassword) {
			pwLl.setVisibility(View.GONE);
		}
		//设置占剩余份数
		String piecesStr = String.format(getString(R.string.fraction), pieces);
		SpannableString styledText = new SpannableString(piecesStr);
		int piecesLength = piecesStr.length();
		// The last character gets style7 and everything before it gets style6; for a 4-character
		// text the ranges are [0,3) and [3,4).
		styledText.setSpan(new TextAppearanceSpan(this, R.style.style6),
				0, piecesLength - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(this, R.style.style7),
				piecesLength - 1, piecesLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		surplusMoneyTv.setText(styledText, TextView.BufferType.SPANNABLE);
		//设置每份金额文字
		partTv.setText(String.format(getString(R.string.part_money), investAmount));
		//设置预期收益
		revenue = bid.getExpectedRevenue();
		
		user = new User(this);
		userStore = user.getStore();
		// Reset to the unknown sentinel so the balance check in onClick is skipped until
		// AssetsPwRequest fills it in.
		balance = -1;
		//根据是否设置了支付密码，在动态设置第二行显示的文字
		setTradePwMark();
		//设置用户协议，并给协议添加超链接
		String agreement = getString(R.string.agreement1);
		//“《...》”固定的文字数目为9，使之作为SpannableStringBuilder的开始下标计算
		int length = agreement.length();
		SpannableStringBuilder style = new SpannableStringBuilder(agreement);
		AgreementSpan span = new AgreementSpan(InputFractionActvity.this, 
				String.valueOf(bid.getId()));
		// The span starts 9 characters from the end, so for a 25-character string it covers
		// indices 16 to 25. It carries the bid id as a string.
		style.setSpan(span, length - 9, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementTv.setText(style);
		agreementTv.setHighlightColor(getResources().getColor(
				android.R.color.transparent));
		// LinkMovementMethod routes taps on the text to its spans, and the transparent highlight
		// color hides the pressed-state background.
		agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 根据是否设置了支付密码，在动态设置第二行显示的文字
	 */
	private void setTradePwMark() {
		String tradePwMark;
		// Reads the locally stored flag, so this method is also called again from UserInfoRequest
		// after that flag is refreshed from the server.
		if (userStore.getBoolean("payPw")) {
			//已经设置支付密码
			tradePwMark = getString(R.string.forget_trade_pw);
		} else {
			//未设置支付密码
			tradePwMark = getString(R.string.trade_pw_mark);
		}
		//给第二行文字添加“忘记交易密码”超链接
		//“ 忘记交易密码 ”固定的文字数目为6，使之作为SpannableStringBuilder的开始下标计算
		int length = tradePwMark.length();
		SpannableStringBuilder style = new SpannableStringBuilder(tradePwMark);
		TradePwSpan tradeSpan = new TradePwSpan(InputFractionActvity.this);
		// Only the last six characters carry the TradePwSpan, whichever of the two strings was
		// picked.
		style.setSpan(tradeSpan, length - 6, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pwMarkTv.setText(style);
		pwMarkTv.setHighlightColor(getResources().getColor(
				android.R.color.transparent));
		pwMarkTv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void setListener() {
		purchaseBtn.setOnClickListener(this);
		minusTv.setOnClickListener(this);
		plusTv.setOnClickListener(this);
		moneyEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String partStr = moneyEt.getText().toString().trim();
				if (!TextUtils.isEmpty(partStr)) {
					int part = Integer.valueOf(partStr);
					// Income is the share count times revenue: with 3 shares and revenue 1.5 this
					// is 4.5, passed to FormatUtils.formatData.
					incomeTv.setText(FormatUtils.formatData(part * revenue));
					
					// Typing a number by hand does not clamp it; only the button states change,
					// and onClick rejects out-of-range counts on purchase.
					controlBtn(part);
				} else {
					//输入框没了内容，为保证不出错，减号按钮设置为不可用，加号为可用
					minusTv.setEnabled(false);
					plusTv.setEnabled(true);
					incomeTv.setText("0.0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//重要：初始化默认值为1，当此处设置默认值后会自动回调监听器的onTextChanged方法，因此先设置对象和监听器
		//然后设置默认值才不会出bug
		moneyEt.setText(String.valueOf(1));
	}

	/**
	 * 根据是否可以购买的份数控制按钮的状态
	 * @param part 份数
	 */
	private void controlBtn(int part) {
		
		if (part <= 1) {
			//当数目为1时，控制减号不可用，加号可用
			minusTv.setEnabled(false);
			plusTv.setEnabled(true);
		} else if (part >= pieces) {
			//当购买的数目等于服务器返回的份数时，控制加号不可用，减号可用
			minusTv.setEnabled(true);
			plusTv.setEnabled(false);
		} else {
			minusTv.setEnabled(true);
			plusTv.setEnabled(true);
		}
	}

	/**
	 * The asset request is sent every time. The user-info request is sent only while the stored
	 * payPw flag is false. Callers reset balance to -1 before calling this again.
	 */
	@Override
	protected void performTask() {
		//获取用户资产
		String address = new StringBuffer(FinanceAPI.FINANCE_URL).append(
				FinanceAPI.USER_ASSET).toString();
		//用户资产的请求参数
		ApiParams assetsParams = new ApiParams().with("cookie", user.getCookie());
		executeRequest(new PostRequest(address, null, assetsParams, new TypeToken<AssetsBean>() {
		}.getType(), new AssetsPwRequest()));
		
		//判断用户是否设置了交易密码,从本地获取
		if (!userStore.getBoolean("payPw")) {
			//获取用户信息,判断用户是否设置了支付密码
			String address2 = new StringBuffer(FinanceAPI.FINANCE_URL).append(
					FinanceAPI.USER_INFO).toString();
			ApiParams params = new ApiParams().with("cookie", user.getCookie());
			// This call passes an extra true argument that the asset request above does not.
			executeRequest(new PostRequest(address2, null, params, new TypeToken<UserInfoBean>() {
			}.getType(), new UserInfoRequest()), true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.minus:
			
			String partMinus = moneyEt.getText().toString().trim();
			if (!TextUtils.isEmpty(partMinus)) {
				// The minus button is disabled at 1, so the buttons alone cannot take the count to
				// 0. The setText below already fires onTextChanged, which calls controlBtn as
				// well.
				int part = Integer.valueOf(partMinus);
				part--;
				moneyEt.setText(String.valueOf(part));
				
				controlBtn(part);
			}
			break;
		case R.id.plus:
			
			String partPlus = moneyEt.getText().toString().trim();
			if (!TextUtils.isEmpty(partPlus)) {
				int part = Integer.valueOf(partPlus);
				part++;
				moneyEt.setText(String.valueOf(part));
				
				controlBtn(part);
			}
			break;
		case R.id.purchase:
			//购买
			String money = moneyEt.getText().toString().trim();
			String tradePw = tradePwEt.getText().toString().trim();
			// The checks run in this order: empty input, range 1..pieces, bank card, balance, deal
			// password. Any failure shows a toast or opens a screen and returns before the
			// request.
			if (TextUtils.isEmpty(money)) {
				ToastUtlis.makeTextShort(this, getString(R.string.part_remaind));
				return;
			}
			int part = Integer.valueOf(money);
			//当用户输入份数为0，手动输入的份数过大等，做相应的温馨提示
			if (part < 1) {
				ToastUtlis.makeTextShort(this, getString(R.string.part_remaind));
				return;
			} else if (part > pieces) {
				ToastUtlis.makeTextShort(this, String.format(
						getString(R.string.most_part), pieces));
				return;
			}
			//根据存储的“是否绑定银行卡”的标识，判断用户是否绑定银行卡。若没有，先去绑定银行卡
			if (!userStore.getBoolean("bankVerified")) {
				ToastUtlis.makeTextShort(this, getString(R.string.bind_card));
				gotoActivity(BankCardActvity.class);
				return;
			}
			//计算出用户实际购买金额
			final BigDecimal sum = new BigDecimal(investAmount).multiply(new BigDecimal(part));
			//判断余额够不够付，余额不足投标金额时，提示用户去充值
			if(balance != -1) {
				if (balance < sum.doubleValue()) {
					ReminderDialog dialog = new ReminderDialog(InputFractionActvity.this);
					dialog.setTitle(getString(R.string.warm_prompt3));
					dialog.setMessage(String.format(getString(R.string.balance_lack), String.valueOf(balance)));
					dialog.setConfirmBtnText(getString(R.string.recharge));
					dialog.setConfirmListener(new ReminderDialog.ConfirmListener() {
						
						@Override
						public void onClick() {
							Intent intent = new Intent(InputFractionActvity.this,
									RechargeActivity.class);
							// Returning from recharge with Store.REQUEST_CODE lands in
							// onActivityResult, which reloads the balance.
							startActivityForResult(intent, Store.REQUEST_CODE);
						}
					});
					dialog.show();
					return;
				}
			}
			// A password is required only when the bid asks for one. A user who has none set is
			// sent to SetTradePwActvity, and no purchase is made.
			if (isDealPassword) {
				//判断是否设置了支付密码，若已经设置，需要判断是否输入了支付密码的情况
				boolean isSetPayPw = user.getStore().getBoolean("payPw");
				if (isSetPayPw) {
					//已经设置支付密码,需要判断是否输入了支付密码
					if (TextUtils.isEmpty(tradePw)) {
						ToastUtlis.makeTextShort(this, getString(R.string.input_trad_pw));
						return;
					}
				} else {
					//未设置支付密码
					Intent intent = new Intent(this, SetTradePwActvity.class);
					startActivity(intent);
					return;
				}
			}
			//购买标
			String address = new StringBuffer(FinanceAPI.FINANCE_URL).append(
					FinanceAPI.CONFIRM_INVEST).toString();
			// investAmount is sent as the exact decimal sum without trailing zeros, so 3 pieces at
			// "100.10" becomes "300.3". When the bid needs no deal password, dealPwd is whatever the
			// hidden field holds, normally empty.
			ApiParams params = new ApiParams().with("bidId", String.valueOf(bid.getId())).with(
					"investAmount", sum.stripTrailingZeros().toPlainString()).with("dealPwd", tradePw).
					with("sign", bid.getSign());
			// The cookie goes in its own ApiParams as the third argument, as in the other
			// requests, while the bid fields form the second.
			ApiParams buyParams = new ApiParams().with("cookie", user.getCookie());
			executeRequest(new PostRequest(address, params, buyParams, new TypeToken<BuyBidBean>(){
			}.getType(), new BuyBidRequest()));
			break;
		}
	}
	
	/**
	 * Handles the buy response. A progress dialog is created on first use and reused on later
	 * purchases; it is shown on start and dismissed on finish.
	 */
	class BuyBidRequest extends ResponseListener<BuyBidBean> {
		
		private MyProgressDialog dialog;

		@Override
		public void onStart() {
			super.onStart();
			if (dialog == null) {
				dialog = new MyProgressDialog(InputFractionActvity.this);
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
			Log.i("购买失败：" + error.toString());
			ToastUtlis.requestFailToast(InputFractionActvity.this, getString(R.string.get_data_fail));
		}

		@Override
		public void onResponse(BuyBidBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if (code == 0) {
				//购买成功
				ToastUtlis.makeTextShort(InputFractionActvity.this, 
						getString(R.string.buy_succed));
				// This replaces the styled remaining-shares text with the raw leftAmout string
				// from the response.
				surplusMoneyTv.setText(response.getLeftAmout());
				//更新剩余份数，并重新获取余额
				pieces = new BigDecimal(response.getLeftAmout()).divide(new BigDecimal(investAmount), 0, RoundingMode.DOWN).intValue();
				balance = -1;
				// The balance is reset to unknown, then the asset request runs again so the next
				// purchase checks against the new balance.
				performTask();
			} else if (code == -4) {
				//未登录
				gotoLoginActivity();
			} else {
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(InputFractionActvity.this, msg);
				}
			}
		}
		
	}
	
	/**
	 * On success it stores the balance, parsed from the response string, and the two bank flags
	 * that onClick checks. onStart and onFinish only call the parent methods.
	 */
	class AssetsPwRequest extends ResponseListener<AssetsBean> {
		
		@Override
		public void onStart() {
			super.onStart();
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Log.i("获取资产失败：" + error.toString());
		}
		
		@Override
		public void onResponse(AssetsBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if (code == 0) {
				// A balance string that is not a number makes Double.valueOf throw here.
				balance = Double.valueOf(response.getBalance());
				userStore.setBoolean("userBankInfo", response.isUserBankInfo());
				userStore.setBoolean("bankVerified", response.isVerified());
			} else if (code == -4) {
				//未登录
				gotoLoginActivity();
			} else {
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(InputFractionActvity.this, msg);
				}
			}
		}
		
	}
	
	/**
	 * Saves profile fields to the local store. Photo and mobile are saved only when non-empty, and
	 * the identity number and real name only for authenticated users. Responses with a non-zero
	 * code are ignored without any message.
	 */
	class UserInfoRequest extends ResponseListener<UserInfoBean> {

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Log.i("获取用户信息失败：" + error.toString());
		}

		@Override
		public void onResponse(UserInfoBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if (code == 0) {
				StoreHelper store = user.getStore();
				String mobile = response.getMobile();
				String idNumber = response.getIdNumber();
				String photo = response.getPhoto();
				String realityName = response.getRealityName();
				boolean isAuth = response.isIsAuthentication();
				if (!TextUtils.isEmpty(photo)) {
					store.setString("photo", photo);
				}
				if (!TextUtils.isEmpty(mobile)) {
					store.setString("mobile", mobile);
				}
				if (isAuth) {
					//是通过实名认证的用户，记录身份证号码、真实姓名
					store.setString("identityId", idNumber);
					store.setString("realName", realityName);
				}
				//获取用户是否设置了支付密码
				boolean hasPayPassword = response.isHasPayPassword();
				// This must be written before setTradePwMark, which reads this same flag to choose
				// its text.
				store.setBoolean("payPw", hasPayPassword);
				//再根据是否设置支付密码动态设置第二行文字
				setTradePwMark();
				//将是否实名认证的标识记录在本地
				store.setBoolean("isAuth", isAuth);
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result for this request code triggers a reload, including a cancelled recharge.
		if (requestCode == Store.REQUEST_CODE) {
			//从充值界面返回，重置余额并重新获取资产信息
			balance = -1;
			performTask();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
