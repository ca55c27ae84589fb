/*
 * Shows the investment records of one bid, identified by the id extra of the starting intent, in a
 * paged list with pull-to-refresh. performTask resets to page 1 and sends a RecordRequest, whose
 * response sets records and builds the adapter. An idle scroll to the bottom sends a
 * MoreRecordRequest that appends the next page. The two listeners and the scroll listener share
 * currPage, totalPage, records and adapter. requestNet builds each request from the bid id, the
 * current page and a fixed limit of 10.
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
import com.evtetra.finance.adapter.PlanBidRecordAdapter;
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

/**
 * @help 投资记录
 */
public class PlanBidRecordActivity extends FinanceActivity {
	/**
	 * Read from the id extra; 0 when the extra is absent.
	 */
	private int bidId;
	private User user;
	/**
	 * totalPage stays 0 until the first page arrives, so with currPage at 1 the scroll check 1 <=
	 * 0 fails and no next page is asked for before then.
	 */
	private int currPage,totalPage;
	private List<PlanRecordBean.InvestRecordsEntity> records;
	private PtrClassicFrameLayout mPtrFrame;
	private View footer;
	private ProgressBar footerProgress;
	private TextView footerTv;
	private LinearLayout loadLl;
	private ListView bidLv;
	private PlanBidRecordAdapter adapter;
	
	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_scat_record);
	}

	@Override
	protected void findViewLayout() {
		bidLv = (ListView) findViewById(R.id.bid_lv);
		// Shown until the first RecordRequest finishes.
		loadLl = (LinearLayout) findViewById(R.id.loading);
		footer = View.inflate(this, R.layout.footer_view, null);
		footerProgress = (ProgressBar) footer.findViewById(R.id.progress);
		footerTv = (TextView) footer.findViewById(R.id.tvViewLoadingMore);
		mPtrFrame = (PtrClassicFrameLayout)findViewById(R.id.view_pager_ptr_frame);
		
		bidLv.addFooterView(footer);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
			   performTask();
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,View content, View header) {
				// Utils decides whether a pull may start, using the current adapter, which is null
				// before a first page with rows.
				return Utils.checkCanDoRefresh(adapter,bidLv);
			}
		});
	}

	@Override
	protected void initializeData() {
		setToolBar(R.string.invest_record);
		bidId = getIntent().getIntExtra("id", 0);
		currPage = 1;
		user = new User(this);
	}

	@Override
	protected void setListener() {
		bidLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on each idle stop with the last row, the footer included, visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// Example: page 2 of 2 arrives, so currPage becomes 3; then 3 <= 2 fails and
					// the footer is set to state 2 with no request sent.
					if (currPage <= totalPage) {
						Utils.changeFooterState(1, footerTv,footerProgress);
						requestNet(new MoreRecordRequest());
					} else {
						Utils.changeFooterState(2, footerTv,footerProgress);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	@Override
	protected void performTask() {
		// Back to page 1, so a refresh or a returning activity replaces the list.
		currPage = 1;
		requestNet(new RecordRequest());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for Store.REQUEST_CODE reloads from page one, whatever its resultCode.
		if (requestCode == Store.REQUEST_CODE) {
			performTask();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void requestNet(ResponseListener response) {
		// URL and cookie are read on each call, not stored in fields.
		String bidUrl = new StringBuffer().append(FinanceAPI.FINANCE_URL).append(FinanceAPI.GET_BIDS_RECORDS).toString();
		ApiParams params = new ApiParams().with("bidsId", String.valueOf(bidId))
				.with("currPage", String.valueOf(currPage))
				.with("limit", "10");
		ApiParams header = new ApiParams().with("cookie", user.getCookie());
		PostRequest<PlanRecordBean> request = new PostRequest<PlanRecordBean>(bidUrl,params,header,new TypeToken<PlanRecordBean>() {}.getType(), response);
		executeRequest(request);
	}
	
	/**
	 * 下一页
	 *
	 */
	class MoreRecordRequest extends ResponseListener<PlanRecordBean>{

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
			Log.i("获取记录失败："+error.toString());
			// A failed page leaves currPage as it was, so the next scroll to the bottom asks for
			// it again.
			Utils.changeFooterState(3, footerTv,footerProgress);
		}

		@Override
		public void onResponse(PlanRecordBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if(code == 0){
				currPage = response.getCurrPage();
				totalPage = response.getTotalPage();
				// Footer state comes from the server's page numbers before the increment.
				if (currPage == totalPage) {
					Utils.changeFooterState(2, footerTv,footerProgress);
				} else {
					Utils.changeFooterState(0, footerTv,footerProgress);
				}
				List<PlanRecordBean.InvestRecordsEntity> record = response.getInvestRecords();
				// Rows are appended to the list the adapter was built on, so notifyDataSetChanged
				// shows them; an empty page keeps currPage, and the same page is asked for next.
				if (record != null && record.size() > 0) {
					currPage++;
					records.addAll(record);
					adapter.notifyDataSetChanged();
				}
			}else if (code == -4) {
				// A code of -4 leads to the login screen.
				gotoLoginActivity();
			} else {
				Utils.changeFooterState(3, footerTv,footerProgress);
				String msg = response.getMsg();
				if(!TextUtils.isEmpty(msg)){
					ToastUtlis.makeTextShort(PlanBidRecordActivity.this, msg);
				}
			}
		}
		
	}
	
	/**
	 * 第一页
	 *
	 */
	class RecordRequest extends ResponseListener<PlanRecordBean>{
		
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Ends the pull animation and hides the loading layout once the first-page request is
			// over.
			mPtrFrame.refreshComplete();
			loadLl.setVisibility(View.GONE);
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Log.i("投资记录："+error.toString());
			ToastUtlis.requestFailToast(PlanBidRecordActivity.this,getString(R.string.get_data_fail));
		}

		@Override
		public void onResponse(PlanRecordBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if(code == 0){
				currPage = response.getCurrPage();
				totalPage = response.getTotalPage();
				// The response's list becomes records, the backing list of the adapter built
				// below.
				records = response.getInvestRecords();
				// Set before the row check; an empty page then overrides it with state 4.
				if (currPage == totalPage) {
					Utils.changeFooterState(2, footerTv,footerProgress);
				} else {
					Utils.changeFooterState(0, footerTv,footerProgress);
				}
				if(records != null && records.size() > 0){
					currPage++;
					adapter = new PlanBidRecordAdapter(PlanBidRecordActivity.this,records);
					bidLv.setAdapter(adapter);
				}else{
					bidLv.setAdapter(null);
					Utils.changeFooterState(4, footerTv,footerProgress);
				}
			}else if (code == -4) {
				gotoLoginActivity();
			} else {
				String msg = response.getMsg();
				if(!TextUtils.isEmpty(msg)){
					ToastUtlis.makeTextShort(PlanBidRecordActivity.this, msg);
				}
			}
		}
		
	}

}
