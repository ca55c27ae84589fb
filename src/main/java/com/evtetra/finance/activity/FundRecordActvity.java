/*
 * Shows the user's fund transactions as a paged list. Each page is fetched with a POST that
 * carries the stored cookie as a header and currPage as a parameter. The first load and
 * pull-to-refresh use FunRecordRequest, which replaces the adapter. Scrolling to the end uses
 * GetMoreRequest, which appends rows. currPage, totalPage, records and loading are shared by both
 * listeners. The loading flag keeps a second request from starting while one is in flight. A reply
 * with code -4 sends the user to login.
 */
package com.evtetra.finance.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.adapter.FundRecordAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.FunRecordBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.bean.UserDetailsEntity;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.Utils;
import com.android.volley.VolleyError;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class FundRecordActvity extends FinanceActivity {

	private User user;
	private PtrClassicFrameLayout mPtrFrame;
	private ListView bidLv;
	private FundRecordAdapter adapter;
	private LinearLayout loadView;
	private String cookie, url;
	private List<UserDetailsEntity> records;
	/**
	 * After a successful response, currPage holds the next page to ask for. If the server answers
	 * page 2, it is stored and incremented to 3.
	 */
	private int currPage, totalPage; // 当前页面和总页数
	/**
	 * Set in getData and cleared in both listeners' onFinish. Refresh and load-more are refused
	 * while it is true.
	 */
	private boolean loading; // 请求在途
	private View footer;
	private TextView footerTv;
	private ProgressBar footerPro;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_fund_record);
	}

	@Override
	protected void findViewLayout() {
		bidLv = (ListView) findViewById(R.id.bid_lv);
		// The footer is added before any setAdapter call, which older Android versions require for
		// footer views.
		footer = View.inflate(this, R.layout.footer_view, null);
		footerPro = (ProgressBar) footer.findViewById(R.id.progress);
		footerTv = (TextView) footer.findViewById(R.id.tvViewLoadingMore);
		loadView = (LinearLayout) findViewById(R.id.loading);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.view_pager_ptr_frame);

		// 加载底部listView
		bidLv.addFooterView(footer);
		// 设定PTR
		mPtrFrame.setLastUpdateTimeRelateObject(this);

		// 下拉刷新
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// getData reads currPage at once to build its parameters, so this request asks for
				// page 1. currPage is then restored at once: 3 becomes 1 for the request, then 3
				// again. A successful refresh overwrites it with the server's page plus one.
				int next = currPage; // 刷新失败时仍接着已显示的页
				currPage = 1;
				getData(new FunRecordRequest());
				currPage = next;
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

				return !loading && Utils.checkCanDoRefresh(adapter, bidLv);
			}
		});
	}

	@Override
	protected void initializeData() {
		setToolBar(R.string.money_record);
		user = new User(this);
		cookie = user.getCookie();

		StringBuffer sb = new StringBuffer(FinanceAPI.FINANCE_URL).append(
				FinanceAPI.TRANSACT_RECORDS);
		url = sb.toString();

		currPage = 1;
		totalPage = 1;
	}

	@Override
	protected void setListener() {
		// listview设置滑动监听事件
		bidLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so this fires when the footer is the last visible
				// row and scrolling has stopped. With currPage 3 and totalPage 3, page 3 is
				// requested. Afterwards currPage becomes 4, and the next scroll only shows footer
				// state 2.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !loading && records != null && records.size() > 0) {
					// 加载更多
					if (currPage <= totalPage) {
						Utils.changeFooterState(1, footerTv, footerPro);
						getData(new GetMoreRequest());
					} else if (currPage > totalPage) {
						Utils.changeFooterState(2, footerTv, footerPro);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void performTask() {
		getData(new FunRecordRequest());
	}

	/**
	 * 请求资金记录
	 */
	private void getData(ResponseListener listener) {
		// The session cookie travels as a request header, while the page number is sent as a
		// string parameter.
		ApiParams header = new ApiParams().with("cookie", cookie);
		ApiParams params = new ApiParams().with("currPage",
				String.valueOf(currPage));
		PostRequest request = new PostRequest(url, params, header, new TypeToken<FunRecordBean>() {
		}.getType(), listener);
		// The flag is raised before the request is queued, so a scroll or pull arriving meanwhile
		// is ignored.
		loading = true;
		executeRequest(request);
	}

	class FunRecordRequest extends ResponseListener<FunRecordBean> {

		@Override
		public void onFinish() {
			super.onFinish();
			mPtrFrame.refreshComplete();
			loadView.setVisibility(View.GONE);
			loading = false;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Log.i("获取资金记录失败：" + error.toString());
			ToastUtlis.requestFailToast(FundRecordActvity.this,
					getString(R.string.get_data_fail));
		}

		@Override
		public void onResponse(FunRecordBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if (code == 0) {
				currPage = response.getCurrPage();
				totalPage = response.getTotalPage();
				records = response.getUserDetails();
				// For an empty page the old adapter stays, but records now points at the empty
				// list, so the scroll listener stops asking for more.
				if (records != null && records.size() > 0) {
					if (currPage == totalPage) {
						Utils.changeFooterState(2, footerTv, footerPro);
					} else {
						Utils.changeFooterState(0, footerTv, footerPro);
					}
					currPage++;
					// A new adapter is built on every successful first-page load, which replaces
					// whatever rows were shown before.
					adapter = new FundRecordAdapter(FundRecordActvity.this,
							records);
					bidLv.setAdapter(adapter);
				}
			} else if (code == -4) { // 重新登录
				gotoLoginActivity();
			} else {
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(FundRecordActvity.this, msg);
				}
			}
		}

	}

	class GetMoreRequest extends ResponseListener<FunRecordBean> {

		@Override
		public void onFinish() {
			super.onFinish();
			loading = false;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Log.i("获取更多：" + error.toString());
			// currPage is not incremented on error, so the next scroll to the bottom asks for the
			// same page again.
			Utils.changeFooterState(3, footerTv, footerPro);
		}

		@Override
		public void onResponse(FunRecordBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if (code == 0) {
				currPage = response.getCurrPage();
				totalPage = response.getTotalPage();
				// The footer state is set from the page counts before checking whether any rows
				// came back.
				if (currPage == totalPage) {
					Utils.changeFooterState(2, footerTv, footerPro);
				} else {
					Utils.changeFooterState(0, footerTv, footerPro);
				}
				List<UserDetailsEntity> details = response.getUserDetails();
				if (details != null && details.size() > 0) {
					currPage++;
					// Rows are appended to records, the list the adapter was built with, and then
					// the adapter is notified.
					records.addAll(details);
					adapter.notifyDataSetChanged();
				}
			} else if (code == -4) {
				gotoLoginActivity();
			} else {
				Utils.changeFooterState(3, footerTv, footerPro);
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(FundRecordActvity.this, msg);
				}
			}
		}
	}

}
