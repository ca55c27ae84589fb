/*
 * Shows a paged list of system messages, fetched by a POST to the message endpoint with the user's
 * cookie as a header and the page number as a parameter. onActivityCreated sets up state and
 * listeners and sends the first-page request with MsgRequest, which builds the adapter over the
 * returned list. Scrolling to the footer while pages remain sends the same request with
 * GetMoreRequest, which appends to that list. Both listeners share currPage and totalPage: a
 * success stores the server's page and moves currPage past it when messages came back. Tapping a
 * message opens ReadMsgFragment on the back stack and marks the message read.
 */
package com.evtetra.finance.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.activity.MsgActivity;
import com.evtetra.finance.adapter.MsgAdapter;
import com.evtetra.finance.bean.MsgBean;
import com.evtetra.finance.bean.SystemMessagesEntity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.Utils;
import com.android.volley.VolleyError;

import java.util.List;

public class MsgFragment extends Fragment {

	private String url;
	private User user;
	private ListView mLv;
	private String cookie;
	/**
	 * GetMoreRequest appends each later page to this list and then calls notifyDataSetChanged on
	 * the adapter that MsgRequest built from it.
	 */
	private List<SystemMessagesEntity> records;
	private MsgAdapter adapter;
	private LinearLayout loadView;
	private View footer;
	private TextView footerTv;
	private ProgressBar footerPro;
	/**
	 * Holds the next page to ask for, not the one on screen. Example: the first response says page
	 * 1 of 3, so this becomes 2; loading more then fetches page 2 (becomes 3) and page 3 (becomes
	 * 4), and 4 > 3 stops further requests.
	 */
	private int currPage;
	private int totalPage;
	/**
	 * Stays true until a first-page response returns code 0; while it is true, onActivityResult
	 * sends the first-page request again.
	 */
	private boolean isFirstLoad;
	/**
	 * Blocks a second load-more request while one is in flight; both GetMoreRequest callbacks
	 * clear it.
	 */
	private boolean isLoadingMore;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_msg, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mLv = (ListView) view.findViewById(R.id.list);
		footer = View.inflate(getActivity(), R.layout.footer_view, null);
		footerPro = (ProgressBar) footer.findViewById(R.id.progress);
		footerTv = (TextView) footer.findViewById(R.id.tvViewLoadingMore);
		loadView = (LinearLayout) view.findViewById(R.id.loading);
		// Adding a footer makes the ListView wrap any adapter set later in a
		// HeaderViewListAdapter, which is why onItemClick unwraps it before reading items.
		mLv.addFooterView(footer);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initListener();
		// initData must run first because getMessages reads user, url and currPage.
		getMessages(new MsgRequest());
	}

	private void initListener() {
		mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Fires only when scrolling stops with the last row, the footer included in
					// getCount, in view, no load running, and a first page has created the
					// adapter.
					if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoadingMore && adapter != null) {
						// Because currPage already points past the last page fetched, currPage <=
						// totalPage means at least one page is still unfetched.
						if (currPage <= totalPage) {
							// 正在加载更多中加载中
							Utils.changeFooterState(1, footerTv, footerPro);
							isLoadingMore = true;
							getMessages(new GetMoreRequest());
						} else {
							// 全部加载完毕显示加载完毕
							Utils.changeFooterState(2, footerTv, footerPro);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 转换适配器
				HeaderViewListAdapter ha = (HeaderViewListAdapter) parent
                        .getAdapter();
				MsgAdapter adapter = (MsgAdapter) ha.getWrappedAdapter();
				SystemMessagesEntity entity = (SystemMessagesEntity) adapter
                        .getItem(position);
				if (entity != null) {
					ReadMsgFragment readFragment = new ReadMsgFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelable("data", entity);
					readFragment.setArguments(bundle);
					FragmentManager manager = getFragmentManager();
					// Adds the reader over R.id.content and puts the transaction on the back
					// stack, so Back removes it and shows the list again.
					manager.beginTransaction()
                            .add(R.id.content, readFragment)
                            .addToBackStack(null)
                            .commit();
					// Changes only the in-memory entity; notifyDataSetChanged redraws its row with
					// the new status.
					entity.setReadStatus("已读");
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initData() {
		user = new User(getActivity());
		cookie = user.getCookie();
		url = new StringBuffer(FinanceAPI.FINANCE_URL)
				.append(FinanceAPI.MESSAGE).toString();
		// Both start at 1 so the first request asks for page 1 and the scroll check passes once an
		// adapter exists.
		currPage = 1;
		totalPage = 1;
		isFirstLoad = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests the first page again on return from another activity, but only while no first
		// page has succeeded.
		if (isFirstLoad) {
			getMessages(new MsgRequest());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 请求当前页的消息
	 */
	private void getMessages(ResponseListener msgRequest) {
		// Reads the cookie from user on every call.
		ApiParams header = new ApiParams().with("cookie", user.getCookie());
		ApiParams params = new ApiParams().with("currPage",
                String.valueOf(currPage));
		((MsgActivity) getActivity()).executeRequest(new PostRequest(url,
                params, header, new TypeToken<MsgBean>() {
        }.getType(), msgRequest), true);
	}

	/**
	 * 加载更多请求
	 */
	class GetMoreRequest extends ResponseListener<MsgBean> {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Cleared before anything else so scrolling again can retry; currPage is unchanged, so
			// the same page is requested.
			isLoadingMore = false;
			super.onErrorResponse(error);
			Log.i("获取更多：" + error.toString());
			Utils.changeFooterState(3, footerTv, footerPro);
		}

		@Override
		public void onResponse(MsgBean response) {
			isLoadingMore = false;
			super.onResponse(response);
			int code = response.getCode();
			if (code == 0) {
				// 设置页码
				currPage = response.getCurrPage();
				totalPage = response.getTotalPage();
				// Compared before currPage is advanced, so equality means the page just received
				// is the last one.
				if (currPage == totalPage) {
					// 全部加载完毕显示加载完毕
					Utils.changeFooterState(2, footerTv, footerPro);
				} else {
					Utils.changeFooterState(0, footerTv, footerPro);
				}

				// 更新数据
				List<SystemMessagesEntity> messages = response.getSystemMessages();
				if (messages != null && messages.size() > 0) {
					// 页码+1
					currPage++;
					records.addAll(messages);
					adapter.notifyDataSetChanged();
				}
			} else if (code == -4) {
				// 跳到登录页面
				((MsgActivity) getActivity()).gotoLoginActivity();
			} else {
				// 获取更多失败
				Utils.changeFooterState(3, footerTv, footerPro);
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(getActivity(), msg);
				}
			}

		}
	}

	/**
	 * 初始获取数据
	 */
	class MsgRequest extends ResponseListener<MsgBean> {

		@Override
		public void onFinish() {
			super.onFinish();
			loadView.setVisibility(View.GONE);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Log.i("获取标失败：" + error.toString());
			ToastUtlis.makeTextShort(getActivity(),
                    getString(R.string.get_data_fail));
		}

		@Override
		public void onResponse(MsgBean response) {
			super.onResponse(response);
			int code = response.getCode();
			if (code == 0) {
				// Cleared only on code 0, which stops onActivityResult from re-requesting.
				isFirstLoad = false;

				// 设置页码
				currPage = response.getCurrPage();
				totalPage = response.getTotalPage();
				// Replaces the list with the server's, which may be null.
				records = response.getSystemMessages();
				if (records != null && records.size() > 0) {
					if (currPage == totalPage) {
						// 全部加载完毕显示加载完毕
						Utils.changeFooterState(2, footerTv, footerPro);
					} else {
						Utils.changeFooterState(0, footerTv, footerPro);
					}
					// currPage+1
					currPage++;
					// The adapter is made only for a non-empty first page; otherwise it stays null
					// and the scroll listener never loads more.
					adapter = new MsgAdapter(getActivity(), records);
					mLv.setAdapter(adapter);
				} else {
					// 全部加载完毕没有更多信息
					Utils.changeFooterState(4, footerTv, footerPro);
				}
			} else if (code == -4) {
				// 跳到登录页面
				((MsgActivity) getActivity()).gotoLoginActivity();
			} else {
				// 获取信息失败
				String msg = response.getMsg();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtlis.makeTextShort(getActivity(), msg);
				}

			}
		}
	}
}
