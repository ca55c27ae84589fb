/*
 * Shows the details of one financial plan bid and lets the user buy it, open its agreement or view
 * its investment records. The bid id and toolbar title come from the launching intent. The detail
 * request is sent from onStart, so the data reloads each time the screen becomes visible again,
 * for example after returning from a purchase screen. PlanRequest fills the views and keeps the
 * parsed bid in the bid field, which the purchase click needs. Until a successful response
 * arrives, that click does nothing.
 */
package com.evtetra.finance.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.FinancePlanBidInfo;
import com.evtetra.finance.bean.PlanBidEntity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

/**
 * 理财计划页面
 *
 */
public class FinancePlanActvity extends FinanceActivity implements
		View.OnClickListener {

	private TextView aprTv;
	private TextView dateTv;
	private TextView moneyTv;
	private LinearLayout titleLl;
	private LinearLayout descriptionLl;
	private ImageView arrowsIv;
	private TextView dataTv;
	private Button purchaseBtn;
	private TextView agreementTv;
	private TextView investRecordTv;
	private TextView scopeTv;
	private TextView wayTv;
	private TextView incomeTv;
	private TextView exitWayTv;
	private TextView exitCostTv;
	private User user;
	
	/**
	 * Id from the "id" extra, 0 when missing; sent in the detail request and passed on to the
	 * agreement and record screens.
	 */
	private int bidId;
	/**
	 * Null until a successful response carries a bid; the purchase handler checks it before
	 * building the intent.
	 */
	private PlanBidEntity bid;
	/**
	 * Detail endpoint URL built in initializeData and reused by every onStart request.
	 */
	private String url;


	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_plan);
	}

	@Override
	protected void findViewLayout() {
		aprTv = (TextView) findViewById(R.id.apr);
		dateTv = (TextView) findViewById(R.id.date);
		moneyTv = (TextView) findViewById(R.id.money);
		titleLl = (LinearLayout) findViewById(R.id.title);
		arrowsIv = (ImageView) findViewById(R.id.arrows);
		dataTv = (TextView) findViewById(R.id.data);
		purchaseBtn = (Button) findViewById(R.id.purchase);
		agreementTv = (TextView) findViewById(R.id.agreement);
		investRecordTv = (TextView) findViewById(R.id.bid_record);
		scopeTv = (TextView) findViewById(R.id.scope);
		wayTv = (TextView) findViewById(R.id.way);
		incomeTv = (TextView) findViewById(R.id.income);
		exitWayTv = (TextView) findViewById(R.id.exit_way);
		exitCostTv = (TextView) findViewById(R.id.exit_cost);
		descriptionLl = (LinearLayout) findViewById(R.id.description);
	}

	@Override
	protected void initializeData() {
		user = new User(this);
		Intent mIntent = getIntent();
		String title = mIntent.getStringExtra("title");
		bidId = mIntent.getIntExtra("id", 0);
		
		url = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.GET_BID_AGENCY_DETAIL).toString();
		
		setToolBar(title);
		
		}

	@Override
	protected void setListener() {
		purchaseBtn.setOnClickListener(this);
		titleLl.setOnClickListener(this);
		agreementTv.setOnClickListener(this);
		investRecordTv.setOnClickListener(this);

	}

	@Override
	protected void performTask() {

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The int id is sent as text, e.g. 0 becomes "0" when the intent had no id.
		ApiParams params = new ApiParams().with("id", String.valueOf(bidId));
		ApiParams header = new ApiParams().with("cookie", user.getCookie());
		// A new PlanRequest is made per call, so its dialog field starts null and a fresh dialog
		// is created each time.
		executeRequest(new PostRequest<FinancePlanBidInfo>(url, params, header, 
				new TypeToken<FinancePlanBidInfo>(){}.getType(), new PlanRequest()));
		
	}

	class PlanRequest extends ResponseListener<FinancePlanBidInfo> {

		private MyProgressDialog dialog;

		@Override
		public void onStart() {
			super.onStart();
			if (dialog == null) {
				dialog = new MyProgressDialog(FinancePlanActvity.this);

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
			Log.i("获取理财计划详情失败："+error.toString());
			ToastUtlis.requestFailToast(FinancePlanActvity.this, getString(R.string.get_data_fail));
		}

		@Override
		public void onResponse(FinancePlanBidInfo response) {
			super.onResponse(response);
			int code = response.getCode();
			if (code == 0) {
				bid = response.getBid();
				// A success code without a bid sets bid to null and leaves every view as it was,
				// so the purchase click then does nothing.
				if (bid == null) return;
				String apr = bid.getApr()+"%";
				
					SpannableString styledText = new SpannableString(apr);
					int length = apr.length();
					// The number gets style4 and the trailing % gets style5: for an apr of 8.5 the
					// text "8.5%" has length 4, so 0..3 covers "8.5" and 3..4 covers the sign.
					styledText.setSpan(new TextAppearanceSpan(
							FinancePlanActvity.this, R.style.style4), 0, length-1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					styledText.setSpan(new TextAppearanceSpan(
							FinancePlanActvity.this, R.style.style5), length-1,
							length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					aprTv.setText(styledText, TextView.BufferType.SPANNABLE);
				
				dateTv.setText(bid.getPeriod());
				// yuan2 is a format string filled with the remaining amount.
				moneyTv.setText(String.format(getString(R.string.yuan2), bid.getLeftAmout()));
				String data = bid.getDescription();
				// An empty description hides the text view rather than leaving a blank line; a
				// later non-empty one shows it again.
				if (TextUtils.isEmpty(data)) {
					dataTv.setVisibility(View.GONE);
				} else {
					dataTv.setText(data);
					dataTv.setVisibility(View.VISIBLE);
				}

				scopeTv.setText(bid.getInvestRange());
				wayTv.setText(bid.getProtectionType());
				incomeTv.setText(bid.getProfitType());
				exitWayTv.setText(bid.getQuitType());
				exitCostTv.setText(bid.getQuitFee());
				// A sold-out bid disables the button and relabels it full; otherwise the button is
				// re-enabled, which matters because this runs on every reload.
				if (!bid.isSellOut()) {
					purchaseBtn.setEnabled(true);
					purchaseBtn.setText(getString(R.string.purchase));
				} else {
					purchaseBtn.setEnabled(false);
					purchaseBtn.setText(getString(R.string.full));
				}

			} else if (code == -4) {
				gotoLoginActivity();
			} else {
				String info = response.getMsg();
				if (!TextUtils.isEmpty(info)) {
					ToastUtlis.makeTextShort(FinancePlanActvity.this, info);
				}

			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title:
			// Collapsing turns the arrow from 0 to -90 degrees and expanding turns it back, each
			// over 300 ms, while the panel's visibility flips at once.
			if (descriptionLl.getVisibility() == View.VISIBLE) {
				ObjectAnimator mAnimator = ObjectAnimator.ofFloat(arrowsIv,
						"rotation", 0f, -90f);
				mAnimator.setDuration(300);
				mAnimator.start();
				descriptionLl.setVisibility(View.GONE);
			} else {
				ObjectAnimator mAnimator = ObjectAnimator.ofFloat(arrowsIv,
						"rotation", -90f, 0f);
				mAnimator.setDuration(300);
				mAnimator.start();
				descriptionLl.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.agreement:
			Intent i = new Intent(this, AgreementActvity.class);
			// The agreement screen receives the id as a String under "bidId", while the record
			// screen below receives it as an int under "id".
			i.putExtra("bidId", String.valueOf(bidId));
			startActivity(i);
			break;

		case R.id.purchase: // 投标
			if (bid == null) break;
			Intent intent = new Intent();
			// buyType 1 opens the amount input screen and every other value opens the fraction
			// input screen; either way the bid travels as a Parcelable under "bid".
			if (bid.getBuyType() == 1) {
				intent.setClass(this, InputMoneyActvity.class);
			} else {
				intent.setClass(this, InputFractionActvity.class);
			}
			Bundle bundle = new Bundle();
			bundle.putParcelable("bid", bid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case R.id.bid_record:
			Intent intent1 = new Intent(this, PlanBidRecordActivity.class);
			intent1.putExtra("id", bidId);
			startActivity(intent1);
			break;
		default:
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Store.REQUEST_CODE) {
			performTask();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
