/*
 * Shows a paged list of member records fetched by POST, filtered by a source value chosen with
 * three tabs. performTask resets the page to 1 and sends a MemberRequest. Its response replaces
 * the list, fills the summary text and builds a new MemberAdapter. Scrolling to the bottom sends a
 * GetMoreRequest that appends the next page to the same records list. The two listeners and the
 * scroll listener share currPage, totalPage, records, adapter and isLoadingMore, and
 * initializeData uses views that findViewLayout must have looked up first.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.adapter.MemberAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.MemberBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.Utils;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class MyMemberActvity extends FinanceActivity implements View.OnClickListener{
	private String cookie;
	private String url;
	/**
	 * Sent as the source parameter; onClick maps the all tab to 0, the link tab to 1 and the code
	 * tab to 2.
	 */
	private int source;
	private User user;
	/**
	 * Once a page has arrived, currPage holds the next page to ask for: the server's page plus one
	 * when that page had rows. totalPage starts at 1 and is replaced by each successful response.
	 */
	private int currPage,totalPage;
	/**
	 * Set by the first-page response and shared with the adapter built on it; later pages are
	 * appended in place so notifyDataSetChanged shows them.
	 */
	private List<MemberBean.UserCpsMembersEntity> records;
	private PtrClassicFrameLayout mPtrFrame;
	private View footer;
	private ProgressBar footerPro;
	private TextView footerTv;
	private LinearLayout footerLl;
	private ListView mLv;
	private TextView memberMarkTv,allTv,myCodeTv,myLinkTv;
	private MemberAdapter adapter;
	/**
	 * Set while a next-page request is in flight so repeated idle scroll events do not ask for the
	 * same page twice; both GetMoreRequest callbacks clear it.
	 */
	private boolean isLoadingMore;
	
	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_member);
	}

	@Override
	protected void findViewLayout() {
		mLv = (ListView) findViewById(R.id.bid_lv);
		footer = View.inflate(this, R.layout.footer_my_member, null);
		footerLl = (LinearLayout) footer.findViewById(R.id.footer_ll);
		footerPro = (ProgressBar) footer.findViewById(R.id.progress);
		footerTv = (TextView) footer.findViewById(R.id.tvViewLoadingMore);
		// The summary text sits in the list footer, not in the main layout.
		memberMarkTv = (TextView) footer.findViewById(R.id.content);
		
		allTv = (TextView) findViewById(R.id.all);
		myCodeTv = (TextView) findViewById(R.id.my_code);
		myLinkTv = (TextView) findViewById(R.id.my_link);
		
		mLv.addFooterView(footer);
		mPtrFrame = (PtrClassicFrameLayout)findViewById(R.id.view_pager_ptr_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
			   performTask();
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,View content, View header) {
				// Utils decides whether a pull may start, using the current adapter, which is null
				// until a first page with rows has loaded.
				return Utils.checkCanDoRefresh(adapter,mLv);
			}
		});
	}

	@Override
	protected void initializeData() {
		setToolBar(R.string.my_member);
		user = new User(this);
		// Read once here and sent with every request this screen makes.
		cookie = user.getCookie();
		url = new StringBuffer().append(FinanceAPI.FINANCE_URL).append(FinanceAPI.CPS_USERS).toString();
		totalPage = 1;
		allTv.setSelected(true);
		source = 0;
	}

	@Override
	protected void setListener() {
		allTv.setOnClickListener(this);
		myCodeTv.setOnClickListener(this);
		myLinkTv.setOnClickListener(this);
		
		mLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the last row visible (getCount
				// includes the footer), no load is pending and a first page has produced an
				// adapter.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& view.getLastVisiblePosition() == view.getCount() - 1 && !isLoadingMore && adapter != null) {
					// Example: the first page reports page 1 of 3, so currPage is 2 and page 2 is
					// asked for; after page 3, currPage is 4, 4 <= 3 fails and only the footer
					// changes.
					if (currPage <= totalPage) {
						Utils.changeFooterState(1, footerTv,footerPro);
						isLoadingMore = true;
						getData(new GetMoreRequest());
					} else {
						Utils.changeFooterState(2, footerTv,footerPro);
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
		// Restarting at page 1 is why a refresh, a tab switch or a returning activity replaces the
		// list rather than appending to it.
		currPage = 1;
		getData(new MemberRequest());
	}

	private void getData(ResponseListener listener) {
		ApiParams header = new ApiParams().with("cookie", cookie);
		ApiParams params = new ApiParams().with("currPage", String.valueOf(currPage))
				.with("source", String.valueOf(source)).with("limit", "10");
		PostRequest<MemberBean> request = new PostRequest<MemberBean>(url,params,header,new TypeToken<MemberBean>() {}.getType(), listener);
		executeRequest(request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for Store.REQUEST_CODE reloads from page one, whatever its resultCode.
		if (requestCode == Store.REQUEST_CODE) {
			performTask();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 获取更多
	 *
	 */
	class GetMoreRequest extends ResponseListener<MemberBean>{

		@Override
		public void onErrorResponse(VolleyError error) {
			// Cleared first so that a failed page can be retried by scrolling to the bottom again.
			isLoadingMore = false;
			super.onErrorResponse(error);
			Log.i("获取更多："+error.toString());
			Utils.changeFooterState(3, footerTv,footerPro);
		}

		@Override
		public void onResponse(MemberBean response) {
			isLoadingMore = false;
			super.onResponse(response);
			int code = response.getCode();
			if(code == 0){
				currPage = response.getCurrPage();
				totalPage = response.getTotalPage();
				// The footer follows the server's page numbers before the increment below, so the
				// last page sets state 2 at once.
				if (currPage == totalPage) {
					Utils.changeFooterState(2, footerTv,footerPro);
				} else {
					Utils.changeFooterState(0, footerTv,footerPro);
				}
				List<MemberBean.UserCpsMembersEntity> members = response.getUserCpsMembers();
				// An empty page leaves currPage at the server's value, so the next scroll asks for
				// that same page again.
				if(members != null && members.size() > 0){
					currPage++;
					records.addAll(members);
					adapter.notifyDataSetChanged();
				}
			}else if (code == -4) {
				gotoLoginActivity();
			} else {
				Utils.changeFooterState(3, footerTv,footerPro);
				String msg = response.getMsg();
				if(!TextUtils.isEmpty(msg)){
					ToastUtlis.makeTextShort(MyMemberActvity.this, msg);
				}
			}
		}
		
	}
	
	class MemberRequest extends ResponseListener<MemberBean>{
		/**
		 * Created on the first onStart; onFinish dismisses it and also ends the pull-to-refresh
		 * animation.
		 */
		private MyProgressDialog dialog;
		@Override
		public void onStart() {
			super.onStart();
			if(dialog == null){
				dialog = new MyProgressDialog(MyMemberActvity.this);
			}
			dialog.show();
		}
		@Override
		public void onFinish() {
			super.onFinish();
			mPtrFrame.refreshComplete();
			dialog.dismissProgress();
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Log.i("获取标失败："+error.toString());
			ToastUtlis.requestFailToast(MyMemberActvity.this,getString(R.string.get_data_fail));
		}

		@Override
		public void onResponse(MemberBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if(code == 0){
				currPage = response.getCurrPage();
				totalPage = response.getTotalPage();
				// The response's list becomes records, so GetMoreRequest appends to the same list
				// the new adapter shows.
				records = response.getUserCpsMembers();
				// The summary is filled whenever the code is 0, even when the page has no rows.
				memberMarkTv.setText(Html.fromHtml(String.format(getString(R.string.member_mark), response.getTotalCount(),response.getInviteCodeCount(),response.getLinkSpreadCount(),response.getAllIncome())));
				if(records != null && records.size() > 0){
					footerLl.setVisibility(View.VISIBLE);
					if (currPage == totalPage) {
						Utils.changeFooterState(2, footerTv,footerPro);
					} else {
						Utils.changeFooterState(0, footerTv,footerPro);
					}
					currPage++;
					adapter = new MemberAdapter(MyMemberActvity.this,records);
					mLv.setAdapter(adapter);
				}else{
					// With no rows the list gets no adapter and the footer row is hidden.
					mLv.setAdapter(null);
					footerLl.setVisibility(View.GONE);
				}
			}else if (code == -4) {
				gotoLoginActivity();
			} else {
				String msg = response.getMsg();
				if(!TextUtils.isEmpty(msg)){
					ToastUtlis.makeTextShort(MyMemberActvity.this, msg);
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all:
			checkSource(0);
			break;
		case R.id.my_code:
			checkSource(2);
			break;
		case R.id.my_link:
			checkSource(1);
			break;

		default:
			break;
		}
	}

	/**
	 * Sets source and the selected state of the three tabs, then always reloads from page one; a
	 * type other than 0, 1 or 2 changes nothing but still reloads.
	 */
	private void checkSource(int type){
		switch (type) {
		case 0:
			source = 0;
			allTv.setSelected(true);
			myCodeTv.setSelected(false);
			myLinkTv.setSelected(false);
			break;
		case 1:
			source = 1;
			allTv.setSelected(false);
			myCodeTv.setSelected(false);
			myLinkTv.setSelected(true);
			break;
		case 2:
			source = 2;
			allTv.setSelected(false);
			myCodeTv.setSelected(true);
			myLinkTv.setSelected(false);
			break;
		}
		performTask();
	}
	

}
