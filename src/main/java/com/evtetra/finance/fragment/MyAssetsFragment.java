/*
 * Shows the user's account figures (yesterday's income, total income, balance, assets and invested
 * amount) from a POST to the asset endpoint carrying the cookie header, and links to related
 * screens. requestData runs on every onStart and on each pull-to-refresh, both with
 * AssetsPwRequest. On code 0 that listener fills the text views, saves bank and recharge values
 * into the user's store and records isVerified, and its onFinish closes the refresh header.
 * initializeData configures mPtrFrame and mScroll, so initView must have run first. onClick sends
 * each tap to an activity, the deposit button choosing between two by the last isVerified value.
 */
package com.evtetra.finance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.activity.BankCardActvity;
import com.evtetra.finance.activity.DepositActivity;
import com.evtetra.finance.activity.FinancePlantActivity;
import com.evtetra.finance.activity.FundRecordActvity;
import com.evtetra.finance.activity.HomeActivity;
import com.evtetra.finance.activity.RechargeActivity;
import com.evtetra.finance.activity.ScatFinanceActivity;
import com.evtetra.finance.application.FinaaceFragment;
import com.evtetra.finance.bean.AssetsBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.DensityUtil;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

public class MyAssetsFragment extends FinaaceFragment implements
		View.OnClickListener {

	private String url;
	private User user;
	private TextView incomeTotalTv;
	private TextView financePlanTv;
	private TextView scatFinanceTv;
	private TextView assetsTv;
	private TextView receiveMoneyTv;
	private TextView fundRecordTv;
	private TextView myBankTv;
	private TextView rechargeTv;
	private TextView depositTv;
	private TextView yestTv;
	private TextView dateTv;
	/**
	 * Stays false until a response with code 0 sets it, so until then the deposit button opens the
	 * bank card screen.
	 */
	private boolean isVerified;
	private PtrFrameLayout mPtrFrame;
	private ScrollView mScroll;
	private TextView balanceTv;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout attributes are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.fragment_account, null);
		initView(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void performTask() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initializeData() {
		user = new User(getActivity());
		// Built once from the base address plus the asset path and reused by every refresh.
		url = new StringBuffer(FinanceAPI.FINANCE_URL)
				.append(FinanceAPI.USER_ASSET).toString();
		// 设置下拉刷新
		MaterialHeader header = new MaterialHeader(getActivity());
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Pads the header 15dp above and 10dp below, converted to pixels for the screen density.
		header.setPadding(0, DensityUtil.dip2px(getActivity(), 15), 0,
				DensityUtil.dip2px(getActivity(), 10));
		// Linking the header to the frame and registering it as a UI handler lets it animate with
		// the pull progress.
		header.setPtrFrameLayout(mPtrFrame);

		// Pinned content stays still while the header is drawn over it.
		mPtrFrame.setPinContent(true);
		// Keeps the refresh indicator up for at least 1000 ms even when the response is faster,
		// then closes the header over 800 ms.
		mPtrFrame.setLoadingMinTime(1000);
		mPtrFrame.setDurationToCloseHeader(800);
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		// Stops sideways drags from starting a refresh.
		mPtrFrame.disableWhenHorizontalMove(true);

		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Checks mScroll rather than the passed content view, so a pull starts a refresh
				// only when the scroll view is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mScroll, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 请求数据
				requestData();
			}
		});
	}

	@Override
	protected void setListener() {
		fundRecordTv.setOnClickListener(this);
		myBankTv.setOnClickListener(this);
		rechargeTv.setOnClickListener(this);
		depositTv.setOnClickListener(this);
		financePlanTv.setOnClickListener(this);
		scatFinanceTv.setOnClickListener(this);
	}

	private void initView(View view) {
		yestTv = (TextView) view.findViewById(R.id.yestoday_income);
		incomeTotalTv = (TextView) view.findViewById(R.id.income_total);
		balanceTv = (TextView) view.findViewById(R.id.balance);
		financePlanTv = (TextView) view.findViewById(R.id.finance_plan);
		scatFinanceTv = (TextView) view.findViewById(R.id.scat_finance);
		assetsTv = (TextView) view.findViewById(R.id.assets);
		fundRecordTv = (TextView) view.findViewById(R.id.fund_record);
		myBankTv = (TextView) view.findViewById(R.id.my_bank);
		rechargeTv = (TextView) view.findViewById(R.id.recharge);
		depositTv = (TextView) view.findViewById(R.id.deposit);
		dateTv = (TextView) view.findViewById(R.id.date);
		mPtrFrame = (PtrFrameLayout) view.findViewById(R.id.view_pager_ptr_frame);
		mScroll = (ScrollView) view.findViewById(R.id.scroll);
		receiveMoneyTv = (TextView) view.findViewById(R.id.receive_money);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the fragment starts, so the figures reload on return from screens such as
		// recharge or deposit.
		requestData();
	}

	/**
	 * 请求数据
	 */
	private void requestData() {
		ApiParams header = new ApiParams().with("cookie", user.getCookie());
		// Sends no parameters; the request carries only the cookie header.
		executeRequest(new PostRequest(url, null, header,
				new TypeToken<AssetsBean>() {
				}.getType(), new AssetsPwRequest()));
	}

	/**
	 * 获取账户资产详情
	 */
	class AssetsPwRequest extends ResponseListener<AssetsBean> {

		private MyProgressDialog dialog;

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Closes the header opened by a pull; requests sent from onStart end through this same
			// call.
			mPtrFrame.refreshComplete();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			// Errors are only logged, and the text views keep whatever they showed before.
			Log.i("获取资产失败：" + error.toString());

		}

		@Override
		public void onResponse(AssetsBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if (code == 0) {
				yestTv.setText(response.getYestodayIncomeTotal());
				incomeTotalTv.setText(response.getAllIncomeTotal());
				balanceTv.setText(response.getBalance());
				assetsTv.setText(response.getAllAsset());
				receiveMoneyTv.setText(response.getInvestingAmount());
				// Fills the income_date format string with the date the server gives for
				// yesterday.
				dateTv.setText(String.format(getString(R.string.income_date), response.getYestoday()));
				// Saved under fixed key strings in the user's store; anything reading these values
				// must use the same keys.
				StoreHelper store = user.getStore();
				isVerified = response.isVerified();
				store.setBoolean("userBankInfo", response.isUserBankInfo());
				store.setBoolean("bankVerified", isVerified);
				store.setFloat("bankRechargeHighest",
                        response.getBankRechargeHighest());
				store.setFloat("rechargeLowest", response.getRechargeLowest());
			} else if (code == -4) {
				// The response can arrive after the fragment has left its activity, hence the null
				// check; the cast requires a HomeActivity host.
				if (getActivity() != null) {
					((HomeActivity) getActivity()).gotoLoginActivity();
				}
			} else {
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(getActivity(), msg);
				}
			}
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deposit:
                // Goes to DepositActivity only when the last response said the bank card is
                // verified; otherwise it opens the bank card screen.
                if (isVerified) {
                    gotoActivity(DepositActivity.class);
                } else {
                    gotoActivity(BankCardActvity.class);
                }
                break;
            case R.id.finance_plan:
                gotoActivity(FinancePlantActivity.class);
                break;
            case R.id.fund_record:
                gotoActivity(FundRecordActvity.class);
                break;
            case R.id.my_bank:
                gotoActivity(BankCardActvity.class);
                break;
            case R.id.recharge:
                gotoActivity(RechargeActivity.class);
                break;
            case R.id.scat_finance:
                gotoActivity(ScatFinanceActivity.class);
                break;
        }
    }

    /**
	 * 跳转Activity
	 */
	private void gotoActivity(Class mClass) {
		// Starts the target screen with a plain intent carrying no extras.
		Intent intent = new Intent(getActivity(), mClass);
		startActivity(intent);
	}
}
