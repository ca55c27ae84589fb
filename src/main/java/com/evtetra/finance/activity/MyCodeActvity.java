/*
 * Shows a paged list of invited members, with summary figures in a list header, all taken from the
 * user-wealth endpoint. Pull-to-refresh and the search button reset currPage to 1 and run
 * InviteCodeRequest, which fills the header and replaces the adapter. Scrolling to the bottom
 * while idle runs GetMoreRequest, which appends to the shared codes list. Both requests go through
 * getInviteCode, which sends currPage plus optional status and type filters chosen in drop-down
 * popups.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.adapter.MyMemberAdapter;
import com.evtetra.finance.adapter.SiftAdapater;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.SiftBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.bean.UserWealthBean;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.Utils;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class MyCodeActvity extends FinanceActivity implements View.OnClickListener
{
	private TextView numberTv;
	private TextView statusTv;
	private TextView financedTv;
	private TextView inviteCodeTv;
	private TextView valuesTv;
	private Button financeBtn;
	private TextView markTv;
	private ListView mLv;
	private View headView;
	private Button searchBtn;
	private User user;
	private String cookie;
	private String url;
	/**
	 * Holds the next page to request: after each non-empty page it is set from the response and
	 * then incremented; totalPage comes from the latest successful response.
	 */
	private int currPage;
	private int totalPage;
	private MyMemberAdapter adapter;
	private View footer;
	private PopupWindow statusPop;
	private PopupWindow sourcePop;
	/**
	 * Ids chosen in the popups; 0 means the filter is left out of the request, so the entry at
	 * index 0 of each array adds no filter.
	 */
	private int status;
	private int source;
	private PtrClassicFrameLayout mPtrFrame;
	/**
	 * Set only by the search button, so the progress dialog appears for searches but not for
	 * pull-to-refresh; InviteCodeRequest clears it when finishing.
	 */
	private boolean isShowDialog;
	private MyProgressDialog dialog;
	private LinearLayout loadView;
	/**
	 * Rows of the first page; it is passed to the adapter, and GetMoreRequest appends later pages
	 * to it and then notifies the adapter.
	 */
	private List<UserWealthBean.WealthcircleInvites> codes;
	private TextView memberMarkTv;
	private ProgressBar footerPro;
	private TextView footerTv;
	private LinearLayout footerLl;
	private List<SiftBean> statusList;
	private List<SiftBean> sourceList;
	/**
	 * Blocks a second load-more while one is pending; both GetMoreRequest callbacks clear it
	 * first, so an error still allows a retry.
	 */
	private boolean isLoadingMore;
	
	@Override
	protected void setActivityLayout()
	{
		setContentView(R.layout.activity_my_code);
	}

	@Override
	protected void findViewLayout()
	{
		headView = LayoutInflater.from(this).inflate(R.layout.header_member_layout, null);
		financedTv=(TextView) headView.findViewById(R.id.financed);
		inviteCodeTv=(TextView) headView.findViewById(R.id.invite_code);
		valuesTv=(TextView) headView.findViewById(R.id.difference_values);
		statusTv=(TextView) headView.findViewById(R.id.status);
		numberTv=(TextView) headView.findViewById(R.id.number);
		financeBtn=(Button) headView.findViewById(R.id.finance);
		searchBtn=(Button) headView.findViewById(R.id.search);
		footer=View.inflate(this, R.layout.footer_my_member, null);
		footerPro=(ProgressBar) footer.findViewById(R.id.progress);
		footerTv=(TextView) footer.findViewById(R.id.tvViewLoadingMore);
		footerLl=(LinearLayout) footer.findViewById(R.id.footer_ll);
		memberMarkTv=(TextView) footer.findViewById(R.id.content);
		mLv=(ListView) findViewById(R.id.bid_lv);
		loadView=(LinearLayout) findViewById(R.id.loading);
		markTv=(TextView) headView.findViewById(R.id.mark);
		// Header and footer are added before any adapter is set, which older ListView versions
		// require.
		mLv.addHeaderView(headView);
		mPtrFrame=(PtrClassicFrameLayout) findViewById(R.id.view_pager_ptr_frame);
		mLv.addFooterView(footer);
		dialog = new MyProgressDialog(this);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler()
		{
			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				// Refresh restarts at page 1 without setting isShowDialog, so only the pull header
				// shows progress.
				currPage = 1;
				performTask();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
			{
				return Utils.checkCanDoRefresh(adapter, mLv);
			}
		});
	}
	
	@Override
	protected void initializeData()
	{
		setToolBar(getString(R.string.my_code));
		url=new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.USER_WEALTH).toString();
		user = new User(this);
		cookie=user.getCookie();
		currPage=1;
		totalPage=1;
		statusList = new ArrayList<SiftBean>();
		sourceList = new ArrayList<SiftBean>();
		String[] statusArray = getResources().getStringArray(R.array.status);
		String[] sourceArray = getResources().getStringArray(R.array.source);
		// Each SiftBean id equals its array index, and that index is what getInviteCode sends as
		// the filter value.
		for(int i = 0; i<statusArray.length; i++)
		{
			statusList.add(new SiftBean(i, statusArray[i]));
		}
		for(int i = 0; i<sourceArray.length; i++)
		{
			sourceList.add(new SiftBean(i, sourceArray[i]));
		}
	}

	@Override
	protected void setListener()
	{
		numberTv.setOnClickListener(this);
		statusTv.setOnClickListener(this);
		financeBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		mLv.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			//+------------------------------------------------------------
			//| 当不滚动时:SCROLL_STATE_IDLE == scrollState
			//| 当滚动时:SCROLL_STATE_TOUCH_SCROLL == scrollState
			//| 当手指抬起时，但是屏幕还在滚动:SCROLL_STATE_FLING == scrollState
			//+-------------------------------------------------------------
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// getCount includes the header and footer, so the last position is the footer, and
				// the check fires when the footer is scrolled into view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// 判断是否已经是最后一个Item
					if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoadingMore && adapter != null)
					{
						// 判断是否可以加载更多
						if (currPage <= totalPage)
						{
							// 修改Footer状态,显示正在加载中
							Utils.changeFooterState(1,footerTv,footerPro);
							isLoadingMore = true;
							getInviteCode(new GetMoreRequest());
						}
						else
						{
							Utils.changeFooterState(2,footerTv,footerPro);
						}
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				
			}
		});
		
	}
	
	@Override
	protected void performTask()
	{
		getInviteCode(new InviteCodeRequest());
	}
	
	private void getInviteCode(ResponseListener listener)
	{
		// The session cookie travels as a request header named "cookie"; the page number is always
		// sent.
		ApiParams header=new ApiParams().with("cookie", cookie);
		ApiParams params=new ApiParams().with("currPage", String.valueOf(currPage));
		if(status!=0)
		{
			params.with("status", String.valueOf(status));
		}
		if(source!=0)
		{
			// The source filter is sent under the key "type".
			params.with("type", String.valueOf(source));
		}
		Log.i("status:   "+status+"    source: "+source);
		// The response is parsed into UserWealthBean, and the given listener decides whether the
		// page replaces the list or extends it.
		executeRequest(new PostRequest(url, params, header, new TypeToken<UserWealthBean>(){}.getType(), listener));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.number:
			// The number view opens the source list with mark 2 and the status view opens the
			// status list with mark 1; the mark decides which field a selection updates.
			showPop(sourcePop,numberTv, sourceList, 2);
			break;
		case R.id.status:
			showPop(statusPop, statusTv, statusList, 1);
			break;
		case R.id.finance:
			// Sends the broadcast with a "finance" extra and then closes this screen.
			Intent i = new Intent();
			i.putExtra("data", "finance");
			i.setAction("com.finance.home");
			sendBroadcast(i);
			finish();
			break;
		case R.id.search:
			// Choosing a filter only stores its id; the new filters are sent only here, as a fresh
			// first-page request shown with the dialog.
			isShowDialog=true;
			currPage=1;
			getInviteCode(new InviteCodeRequest());
			break;
		default:
			break;
		}
	}

	private void showPop(PopupWindow pop, final TextView tv, List<SiftBean> list, int mark)
	{
		// When no popup is passed in, a new one is built with the width of the anchor view;
		// otherwise the given popup is shown again if it is hidden.
		if(pop == null)
		{
			View view = View.inflate(this, R.layout.pop_listview_layout, null);
			ListView lv = (ListView) view.findViewById(R.id.list);
			final PopupWindow finalPop = new PopupWindow(view, tv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			finalPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			finalPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			SiftAdapater statusAdapter = new SiftAdapater(this, list);
			finalPop.setFocusable(true);
			finalPop.setOutsideTouchable(true);
			// A touch that the list does not consume reaches the content view and dismisses the
			// popup.
			finalPop.getContentView().setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					finalPop.setFocusable(false);
					finalPop.dismiss();
					return true;
				}
			});
			lv.setAdapter(statusAdapter);
			final int finalMark = mark;
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					SiftBean data = (SiftBean) parent.getAdapter().getItem(position);
					tv.setText(data.getTitle());
					tv.setFocusable(true);
					finalPop.dismiss();
					// Mark 1 updates status; any other mark updates source.
					if(finalMark == 1)
					{
						status = data.getId();
					}
					else
					{
						source = data.getId();
					}
					Log.i("status: "+status+"    source:  "+source);
				}
			});
			finalPop.showAsDropDown(tv);
		}
		else
		{
			if(!pop.isShowing())
			{
				pop.setWidth(tv.getWidth());
				pop.setFocusable(true);
				pop.showAsDropDown(tv);
			}
		}
	}

	class InviteCodeRequest extends ResponseListener<UserWealthBean>
	{
		@Override
		public void onStart()
		{
			super.onStart();
			// The dialog appears only for requests started by the search button.
			if(dialog!=null&&isShowDialog)
			{
				dialog.show();
			}
		}
		@Override
		public void onFinish()
		{
			super.onFinish();
			// Hides the initial loading view, ends any pull-to-refresh and resets the dialog flag,
			// whatever the outcome.
			loadView.setVisibility(View.GONE);
			mPtrFrame.refreshComplete();
			isShowDialog=false;
			if(dialog!=null)
			{
				dialog.dismissProgress();
			}
		}
		@Override
		public void onErrorResponse(VolleyError error)
		{
			super.onErrorResponse(error);
			Log.i("获取标失败："+error.toString());
			ToastUtlis.requestFailToast(MyCodeActvity.this, getString(R.string.get_data_fail));
		}
		
		@Override
		public void onResponse(UserWealthBean response)
		{
			super.onResponse(response);
			int code = response.getCode();
			// Code 0 is success, -4 leads to the login screen, and any other code shows the server
			// message when it is non-empty.
			if(code==0)
			{
				// Example: a response for page 1 of 3 leaves the footer ready for more and
				// advances currPage to 2; page 3 of 3 marks the footer as finished.
				currPage=response.getCurrPage();
				totalPage=response.getTotalPage();
				financedTv.setText(String.format(getString(R.string.yuan2), response.getInvestmentTotal()));
				inviteCodeTv.setText(String.format(getString(R.string.ge), response.getCodeNum()));
				valuesTv.setText(String.format(getString(R.string.yuan2), response.getPoorMoney()));
				markTv.setText(String.format(getString(R.string.mark2), response.getAmount()));
				codes = response.getWealthcircleInvites();
				memberMarkTv.setText(Html.fromHtml(String.format(getString(R.string.member_mark2), response.getTotalCount())));
				memberMarkTv.setGravity(Gravity.CENTER);
				memberMarkTv.setTextColor(getResources().getColor(R.color.pink));
				if(codes!=null&&codes.size()>0)
				{
					footerLl.setVisibility(View.VISIBLE);
					if(currPage == totalPage)
					{
						Utils.changeFooterState(2,footerTv, footerPro);
					}else
					{
						Utils.changeFooterState(0, footerTv, footerPro);
					}
					currPage++;
					// A new adapter replaces the list contents, so refresh and search discard
					// earlier pages.
					adapter = new MyMemberAdapter(MyCodeActvity.this,codes);
					mLv.setAdapter(adapter);
				}
				else
				{
					// With no rows the footer is hidden and the adapter is nulled, which keeps the
					// scroll listener from loading more.
					footerLl.setVisibility(View.GONE);
					mLv.setAdapter(null);
					if(adapter!=null)
					{
						adapter=null;
					}
				}
			}
			else if(code==-4)
			{//登陆超时
				gotoLoginActivity();
			}
			else
			{
				String msg = response.getMsg();
				if(!TextUtils.isEmpty(msg))
				{
					ToastUtlis.makeTextShort(MyCodeActvity.this, msg);
				}
			}
		}
	}
	
	class GetMoreRequest extends ResponseListener<UserWealthBean>
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			isLoadingMore = false;
			super.onErrorResponse(error);
			Log.i("获取更多："+error.toString());
			Utils.changeFooterState(3,footerTv,footerPro);
		}
		
		@Override
		public void onResponse(UserWealthBean response)
		{
			isLoadingMore = false;
			super.onResponse(response);
			int code = response.getCode();
			if(code==0)
			{
				// Page arithmetic matches InviteCodeRequest, but the header and the adapter are
				// left as they are.
				currPage=response.getCurrPage();
				totalPage=response.getTotalPage();
				if(currPage == totalPage)
				{
					Utils.changeFooterState(2,footerTv, footerPro);
				}else
				{
					Utils.changeFooterState(0, footerTv, footerPro);
				}
				List<UserWealthBean.WealthcircleInvites> invites = response.getWealthcircleInvites();
				if(invites!=null&&invites.size()>0)
				{
					currPage++;
					// The adapter exists here because the scroll listener only starts a load-more
					// when adapter is non-null.
					codes.addAll(invites);
					adapter.notifyDataSetChanged();
				}
			}
			else if(code==-4)
			{//登陆超时
				gotoLoginActivity();
			}
			else
			{
				// A failure code puts the footer in the same state as a network error.
				Utils.changeFooterState(3,footerTv,footerPro);
				String msg = response.getMsg();
				if(!TextUtils.isEmpty(msg))
				{
					ToastUtlis.makeTextShort(MyCodeActvity.this, msg);
				}
			}
		}
	}
	
}
