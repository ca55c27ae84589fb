/*
 * Shows the investment records of one bid as a paged list, ten per page. A pull-to-refresh, or a
 * return from a request coded Store.REQUEST_CODE, runs RecordRequest for page 1, which replaces
 * the list and adapter; stopping a scroll on the footer runs MoreRecordRequest, which appends the
 * next page. Both share currPage, the next page to request, totalPage from the server, the records
 * list and the loading flag that requestNet sets and each listener clears in onFinish. Code -4
 * sends the user to login.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.adapter.ScatBidRecordAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.PlanRecordBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.Utils;
import com.android.volley.VolleyError;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class ScatBidRecordActivity extends FinanceActivity {

	private ListView bidLv;
	private View footer;
	private ScatBidRecordAdapter adapter;
	/**
	 * bidId comes from the intent extra "id", 0 if absent; after a non-empty load currPage holds
	 * the page after the one received.
	 */
	private int bidId,currPage;
	private User user;
	private List<PlanRecordBean.InvestRecordsEntity> records;
	private boolean loading; // a request of this list is on its way
	private ProgressBar footerProgress;
	private TextView footerTv;
	private int totalPage;
	private LinearLayout loadLl;
	private PtrClassicFrameLayout mPtrFrame;
	
	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_scat_record);
	}

	@Override
	protected void findViewLayout() {
		bidLv = (ListView) findViewById(R.id.bid_lv);
		loadLl = (LinearLayout) findViewById(R.id.loading);
		footer = View.inflate(this, R.layout.footer_view, null);
		footerProgress = (ProgressBar) footer.findViewById(R.id.progress);
		footerTv = (TextView) footer.findViewById(R.id.tvViewLoadingMore);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.view_pager_ptr_frame);

		// The footer is added before any adapter is set, which ListView requires on older Android
		// versions.
		bidLv.addFooterView(footer);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				performTask();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is refused while a request is running; the rest of the test is left to
				// Utils.checkCanDoRefresh.
				return !loading && Utils.checkCanDoRefresh(adapter, bidLv);
			}
		});
	}

	@Override
	protected void initializeData() {
		setToolBar(R.string.bid_record);
		bidId = getIntent().getIntExtra("id", 0);
		currPage = 1;
		user = new User(this);
	}

	@Override
	protected void setListener() {
		bidLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible. getCount includes the
				// footer, so that row is the footer. Not while a request is on its way, nor before a
				// first page is shown.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
						&& !loading && records != null && records.size() > 0){
					// Example: with totalPage 3, after page 1 arrives currPage is 2 and page 2 is
					// requested; after page 3 currPage is 4, so only footer state 2 is set.
					if(currPage <= totalPage){
						Utils.changeFooterState(1, footerTv, footerProgress);
						requestNet(new MoreRecordRequest());
					}else{
						Utils.changeFooterState(2, footerTv, footerProgress);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
		});
	}

	@Override
	protected void performTask() {
		// A refresh always restarts from page 1 and replaces the adapter. Until it answers,
		// currPage keeps the next page of the list shown.
		int next = currPage;
		currPage = 1;
		// requestNet copies currPage into the params before returning, so restoring it right after
		// does not change the page sent.
		requestNet(new RecordRequest());
		currPage = next;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for Store.REQUEST_CODE reloads from page 1, whatever its resultCode.
		if(requestCode == Store.REQUEST_CODE){
			performTask();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Setting loading before sending makes the scroll and refresh guards reject a second request
	 * until a listener's onFinish clears it.
	 */
	private void requestNet(ResponseListener response){
		String bidUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.GET_BIDS_RECORDS).toString();
		ApiParams params = new ApiParams().with("bidsId", String.valueOf(bidId))
				.with("currPage", String.valueOf(currPage)).with("limit", "10");
		ApiParams header = new ApiParams().with("cookie", user.getCookie());
		loading = true;
		executeRequest(new PostRequest(bidUrl, params, header, new TypeToken<PlanRecordBean>(){}.getType(), response));
	}
	
	class RecordRequest extends ResponseListener<PlanRecordBean>{
		
		@Override
		public void onStart() {
			super.onStart();
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			// Stops the pull-to-refresh animation and hides the initial loading layout before
			// letting new requests through.
			mPtrFrame.refreshComplete();
			loadLl.setVisibility(View.GONE);
			loading = false;
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Log.i("投资记录："+error.toString());
			ToastUtlis.requestFailToast(ScatBidRecordActivity.this, getString(R.string.get_data_fail));
		}
		
		@Override
		public void onResponse(PlanRecordBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if(code == 0){
				currPage = response.getCurrPage();
				totalPage = response.getTotalPage();
				records = response.getInvestRecords();
				// State 2 on the last page, 0 otherwise; an empty page overrides it with state 4
				// and clears the adapter. Example: page 1 of 1 sets state 2 and moves currPage to
				// 2, so a later scroll to the footer sets state 2 without a request.
				if(currPage == totalPage){
					Utils.changeFooterState(2, footerTv, footerProgress);
				}else{
					Utils.changeFooterState(0, footerTv, footerProgress);
				}
				if(records != null && records.size() > 0){
					currPage++;
					adapter = new ScatBidRecordAdapter(ScatBidRecordActivity.this, records);
					bidLv.setAdapter(adapter);
				}else{
					bidLv.setAdapter(null);
					Utils.changeFooterState(4, footerTv, footerProgress);
				}
			}else if(code == -4){
				gotoLoginActivity();
			}else{
				String msg = response.getMsg();
	        	if(!TextUtils.isEmpty(msg))
	        		ToastUtlis.makeTextShort(ScatBidRecordActivity.this, msg);
			}
		}
	}
	
	class MoreRecordRequest extends ResponseListener<PlanRecordBean>{
		
		@Override
		public void onStart() {
			super.onStart();
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			loading = false;
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Log.i("获取记录失败："+error.toString());
			Utils.changeFooterState(3, footerTv, footerProgress);
		}
		
		@Override
		public void onResponse(PlanRecordBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if(code == 0){
				// An empty page leaves currPage at the received page, so the next scroll to the
				// footer asks for that page again while currPage <= totalPage.
				currPage = response.getCurrPage();
				totalPage = response.getTotalPage();
				if(currPage == totalPage){
					Utils.changeFooterState(2, footerTv, footerProgress);
				}else{
					Utils.changeFooterState(0, footerTv, footerProgress);
				}
				List<PlanRecordBean.InvestRecordsEntity>  record = response.getInvestRecords();
				if(record != null && record.size() > 0){
					currPage++;
					records.addAll(record);
					adapter.notifyDataSetChanged();
				}
			}else if(code == -4){
				gotoLoginActivity();
			}else{
				// Footer state 3 marks both a failed request and a non-zero code other than -4.
				Utils.changeFooterState(3, footerTv, footerProgress);
				String msg = response.getMsg();
	        	if(!TextUtils.isEmpty(msg))
	        		ToastUtlis.makeTextShort(ScatBidRecordActivity.this, msg);
			}
		}
	}
}
