/*
 * Shows a paged list of investment records fetched by POST from one endpoint, with pull-to-refresh
 * for a full reload and scroll-to-bottom for the next page. onActivityCreated sets up state and
 * the scroll listener, then performTask asks for page 1. Every request goes through getBids, which
 * adds the user's cookie and sets loading until a listener's onFinish clears it.
 * BidsInvestedRequest replaces records and the adapter, while GetMoreRequest appends to records,
 * so paging starts only after a non-empty first page.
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
import com.evtetra.finance.activity.FinancePlantActivity;
import com.evtetra.finance.adapter.PlantBuyAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.FinancePlantBuyBean;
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
 * description: 理财 - 买标 - 已投标
 */
public class PlantBuyFragment extends Fragment {
    private String url;
    /**
     * Created in initData from the host activity; getBids reads its cookie for each request, so
     * initData must run before the first call.
     */
    private User user;

    private ListView bidLv;
    /**
     * Set only when a full reload returns records; GetMoreRequest appends to records and then
     * notifies this adapter, so that branch needs a non-empty first page to have run.
     */
    private PlantBuyAdapter adapter;
    private View footer;// footerview
    private ProgressBar footerPro;// footer中的progress
    private TextView footerTv;// footer中的提示文字
    /**
     * Page number getBids sends next. A non-empty answer for page 2 of 3 leaves 3, the scroll
     * check 3 <= 3 asks for page 3, and its answer leaves 4, which ends paging.
     */
    private int currPage;// 当前页
    private int totalPage;// 总页数
    /**
     * Replaced by each full reload, possibly with null, and grown by GetMoreRequest; the scroll
     * check reads it before paging.
     */
    private List<FinancePlantBuyBean.InvestingRecord4AgencysEntity> records;// 标的数据
    private boolean loading;// a request of this list is on its way
    private LinearLayout loadView;
    private PtrClassicFrameLayout mPtrFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bid_buy, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView has already run from onCreateView, so bidLv exists for the scroll listener, and
        // initData comes before performTask because getBids needs user and url.
        initData();
        initClickListener();
        performTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == Store.REQUEST_CODE){
            performTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initClickListener() {
        bidLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state 0 is AbsListView.SCROLL_STATE_IDLE. getCount() includes the footer
                // added in initView, so this fires once scrolling stops with the footer as the
                // last visible row, unless a request is on its way or no first page is shown.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                        && !loading && records != null && records.size() > 0) {
                    // currPage is the next page to fetch, so it may equal totalPage; once it
                    // exceeds totalPage only footer state 2 is set and nothing is sent.
                    if (currPage <= totalPage) {
                        Utils.changeFooterState(1, footerTv, footerPro);
                        getBids(new GetMoreRequest());
                    } else {
                        Utils.changeFooterState(2, footerTv, footerPro);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    // 请求网络
    private void getBids(ResponseListener reqListener) {
        ApiParams header = new ApiParams();
        header.with("cookie", user.getCookie());
        ApiParams params = new ApiParams();
        // Each page asks for ten records; currPage is read here, when the request is built.
        params.with("currPage", String.valueOf(currPage)).with("limit", "10");
        PostRequest<FinancePlantBuyBean> request = new PostRequest<>(url, params, header, new TypeToken<FinancePlantBuyBean>() {
        }.getType(), reqListener);
        // Set before the request is handed to the activity and cleared only in the listeners'
        // onFinish; scroll paging and pull refresh both check it.
        loading = true;
        ((FinancePlantActivity) getActivity()).executeRequest(request);
    }

    private void initData() {
        user = new User(getActivity());
        url = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.INVESTINT_BID).toString();
        // Page 1 of 1 until the first answer gives the real counts.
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
        bidLv.addFooterView(footer);

        //-----------------------设置刷新------------------------------------------------
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull starts a full reload; BidsInvestedRequest.onFinish calls refreshComplete
                // to end the pull.
                performTask();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // adapter stays null until the first non-empty load and is passed to Utils as it
                // is. No refresh starts while a request is on its way.
                return !loading && Utils.checkCanDoRefresh(adapter, bidLv);
            }
        });
    }

    private void performTask() {
        // Every full reload restarts at page 1, and its response replaces the list instead of
        // appending to it. Until it answers, currPage keeps the next page of the list shown.
        int next = currPage;
        currPage = 1;
        // getBids turns currPage into a string parameter, so restoring it on the next line does
        // not change the page sent.
        getBids(new BidsInvestedRequest());
        currPage = next;
    }

    // 获取更多
    class GetMoreRequest extends ResponseListener<FinancePlantBuyBean> {

        @Override
        public void onFinish() {
            super.onFinish();
            loading = false;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("获取更多：" + error.toString());
            // A failed page sets footer state 3 and leaves currPage unchanged, so the next scroll
            // retries that page.
            Utils.changeFooterState(3, footerTv, footerPro);
        }

        @Override
        public void onResponse(FinancePlantBuyBean response) {
            super.onResponse(response);

            int code = response.getCode();
            if (code == 0) {
                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();

                // Compared before the increment below: page 3 of 3 sets footer state 2, then
                // currPage becomes 4 and the scroll check stops paging.
                if (currPage == totalPage) {
                    Utils.changeFooterState(2, footerTv, footerPro);
                } else {
                    Utils.changeFooterState(0, footerTv, footerPro);
                }

                List<FinancePlantBuyBean.InvestingRecord4AgencysEntity> list = response.getInvestingRecord4Agencys();
                // An empty page leaves currPage at the page received, so the next scroll at the
                // bottom asks for that page again.
                if (list != null && list.size() > 0) {
                    currPage++;
                    records.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            } else if(code == -4){
                ((FinancePlantActivity) getActivity()).gotoLoginActivity();
            } else {
                // Other codes set footer state 3 as a failed request does, plus the server's
                // message when one came.
                Utils.changeFooterState(3, footerTv, footerPro);
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }

    //  获取已投标
    class BidsInvestedRequest extends ResponseListener<FinancePlantBuyBean> {

        @Override
        public void onFinish() {
            super.onFinish();
            // Ends the pull animation and hides the first-load view, whether the reload came from
            // a pull, onActivityCreated or onActivityResult.
            mPtrFrame.refreshComplete();
            loadView.setVisibility(View.GONE);
            loading = false;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("获取标失败：" + error.toString());
            ToastUtlis.requestFailToast(getActivity(), getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(FinancePlantBuyBean response) {
            super.onResponse(response);

            int code = response.getCode();
            if (code == 0) {
                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();
                records = response.getInvestingRecord4Agencys();
                // 设置数据
                if (records != null && records.size() > 0) {
                    if (currPage == totalPage) {
                        Utils.changeFooterState(2, footerTv, footerPro);
                    } else {
                        Utils.changeFooterState(0, footerTv, footerPro);
                    }
                    // Raised only after the footer check: page 1 of 1 sets state 2 and leaves
                    // currPage 2, so the next scroll sets state 2 without a request.
                    currPage++;
                    adapter = new PlantBuyAdapter(getActivity(), records);
                    bidLv.setAdapter(adapter);

                } else {
                    // With no records the list is emptied and footer state 4 set; the adapter
                    // field keeps its old value, and the empty records keep the scroll check from
                    // paging.
                    bidLv.setAdapter(null);
                    Utils.changeFooterState(4, footerTv, footerPro);
                }
            } else if(code == -4){
                ((FinanceActivity) getActivity()).gotoLoginActivity();
            } else {
                // Any other code leaves the shown list, currPage and totalPage as they were and
                // only shows the server's message if one came.
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }
}
