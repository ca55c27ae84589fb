/*
 * Shows a paged list of invested bids with pull-to-refresh and load-more on scroll. performTask
 * fetches page 1 with BidsInvestedRequest and replaces the list and adapter, while reaching the
 * footer row fetches currPage with GetMoreRequest and appends to records. Both go through getBids,
 * which sets loading, and each listener's onFinish clears it, so the scroll and refresh checks
 * never start a second request while one is pending. currPage and totalPage are shared by both
 * paths and rewritten from every successful reply.
 */
package com.evtetra.finance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.activity.BidRecordActivity;
import com.evtetra.finance.adapter.BidFinishAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.BidInvestedBean;
import com.evtetra.finance.bean.InvestRecordsEntity;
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

public class BidRecordBuyFragment extends Fragment {

    /**
     * After a successful load this holds the next page to ask for: the reply's page plus one when
     * rows came back, e.g. page 2 of 3 leaves 3.
     */
    private int currPage;
    /**
     * Null until the first load returns rows; GetMoreRequest appends to it and then notifies the
     * adapter built from it.
     */
    private List<InvestRecordsEntity> records;
    private boolean loading;// a request of this list is on its way
    private ListView bidLv;
    private View footer;
    private LinearLayout loadView;
    private TextView footerTv;
    private ProgressBar footerPro;
    private int totalPage;
    private BidFinishAdapter adapter;
    private PtrClassicFrameLayout mPtrFrame;
    private String cookie;
    private String url;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bid_buy, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must precede performTask, since getBids reads the cookie, url and currPage set
        // there.
        initData();
        initClickListener();
        performTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for Store.REQUEST_CODE reloads from page 1, whatever the resultCode, and
        // without checking loading.
        if (requestCode == Store.REQUEST_CODE) {
            performTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initClickListener() {
        //加载更多的监听器
        bidLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = view.getLastVisiblePosition();
                    // getCount includes the footer, so this is true when the footer row is
                    // visible; not while a request is on its way, nor before a first page is shown.
                    if (lastVisiblePosition == view.getCount() - 1
                            && !loading && records != null && records.size() > 0) {
                        // Pages are requested while currPage is at most totalPage; e.g. with 3
                        // pages, after page 3 loads currPage is 4, so the footer gets state 2 and
                        // no request is sent.
                        if (currPage <= totalPage) {
                            Utils.changeFooterState(1, footerTv, footerPro);
                            getBids(new GetMoreRequest());
                        } else {
                            Utils.changeFooterState(2, footerTv, footerPro);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Sends currPage as the page parameter and the cookie as a header, passing the reply to the
     * given listener; the host must be a BidRecordActivity.
     */
    private void getBids(ResponseListener responseListener) {

        //请求头部cookie
        ApiParams headerParams = new ApiParams().with("cookie", cookie);
        //请求参数
        ApiParams requestParams = new ApiParams().with("currPage", String.valueOf(currPage));
        //请求
        PostRequest request = new PostRequest(url, requestParams, headerParams, new TypeToken<BidInvestedBean>() {
        }.getType(), responseListener);
        // Stays true until the listener's onFinish, which both listeners use to clear it.
        loading = true;
        ((BidRecordActivity) getActivity()).executeRequest(request);
    }

    private void initData() {
        user = new User(getActivity());
        cookie = user.getCookie();
        url = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.BIDS_INVESTEDING).toString();
        // Starting both at 1 makes the first request ask for page 1 and lets the scroll check pass
        // until a reply sets real values.
        currPage = 1;
        totalPage = 1;

    }

    private void initView(View view) {
        bidLv = (ListView) view.findViewById(R.id.bid_lv);
        footer = View.inflate(getActivity(), R.layout.footer_view, null);
        footerPro = (ProgressBar) footer.findViewById(R.id.progress);
        footerTv = (TextView) footer.findViewById(R.id.tvViewLoadingMore);
        loadView = (LinearLayout) view.findViewById(R.id.loading);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.view_pager_ptr_frame);
        // Added once; the scroll listener relies on it being the last row.
        bidLv.addFooterView(footer);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.disableWhenHorizontalMove(true);//横向滑动时不触发刷新
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                performTask();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // adapter is still null until the first load succeeds. No refresh starts while a
                // request is on its way.
                return !loading && Utils.checkCanDoRefresh(adapter, bidLv);
            }
        });
    }

    private void performTask() {
        // Both refresh and reload restart at page 1. On success, records and adapter are replaced
        // rather than appended to. Until it answers, currPage keeps the next page of the list shown.
        int next = currPage;
        // getBids reads currPage while building its parameters, so page 1 is sent and the old
        // value is restored right after; e.g. with pages 1 to 3 shown, currPage goes 4, 1, then
        // back to 4.
        currPage = 1;
        getBids(new BidsInvestedRequest());
        currPage = next;
    }

    class GetMoreRequest extends ResponseListener<BidInvestedBean> {

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after success or failure, so a failed page can be retried by scrolling to the
            // footer again.
            loading = false;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("获取更多：" + error.toString());
            Utils.changeFooterState(3, footerTv, footerPro);
        }

        @Override
        public void onResponse(BidInvestedBean response) {
            super.onResponse(response);
            int errCode = response.getCode();
            if (errCode == 0) {
                // currPage advances only when the reply has rows; an empty page leaves it at the
                // reply's page, so the next scroll asks for that page again.
                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();
                if (currPage == totalPage) {
                    Utils.changeFooterState(2, footerTv, footerPro);
                } else {
                    Utils.changeFooterState(0, footerTv, footerPro);
                }
                List<InvestRecordsEntity> list = response.getInvestRecords();
                if (list != null && list.size() > 0) {
                    currPage++;
                    // The scroll listener only sends this request once records holds rows.
                    records.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            } else if (errCode == -4) {
                //跳转到登录页面
                ((BidRecordActivity) getActivity()).gotoLoginActivity();
            } else {
                // Other codes get footer state 3, the same state a network error sets, plus the
                // server's message if there is one.
                Utils.changeFooterState(3, footerTv, footerPro);
                String errMsg = response.getMsg();
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtlis.makeTextShort(getActivity(), errMsg);
                }
            }
        }
    }

    class BidsInvestedRequest extends ResponseListener<BidInvestedBean> {

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs whatever the outcome: it ends the pull-to-refresh animation, hides the
            // first-load view and allows new requests.
            mPtrFrame.refreshComplete();
            loadView.setVisibility(View.GONE);
            loading = false;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("获取标失败：" + error.toString());
            //获取数据失败
            ToastUtlis.requestFailToast(getActivity(), getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(BidInvestedBean response) {
            super.onResponse(response);
            int errCode = response.getCode();
            if (errCode == 0) {
                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();
                // records may come back null or empty. In that case the footer shows state 4 and
                // the rows shown before are cleared.
                records = response.getInvestRecords();
                if (records != null && records.size() > 0) {
                    // E.g. page 1 of 1 gives state 2 and currPage 2, which is above totalPage, so
                    // scrolling to the footer sends nothing; page 1 of 5 gives state 0 and
                    // currPage 2.
                    if (currPage == totalPage) {
                        Utils.changeFooterState(2, footerTv, footerPro);
                    } else {
                        Utils.changeFooterState(0, footerTv, footerPro);
                    }
                    currPage++;
                    // Each successful reload builds a new adapter over the new records list
                    // instead of reusing the old one.
                    adapter = new BidFinishAdapter(getActivity(), records);
                    bidLv.setAdapter(adapter);
                } else {
                    bidLv.setAdapter(null);
                    Utils.changeFooterState(4, footerTv, footerPro);
                }
            } else if (errCode == -4) {
                //跳转到登录页面
                ((FinanceActivity) getActivity()).gotoLoginActivity();
            } else {
                String errMsg = response.getMsg();
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtlis.makeTextShort(getActivity(), errMsg);
                }
            }
        }
    }
}
