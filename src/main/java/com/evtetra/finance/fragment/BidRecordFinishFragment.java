/*
 * Shows a paged list of the user's invested bid records in a ListView. The records come from POST
 * requests that carry the stored cookie as a header and the page number as a parameter. A full
 * load goes through performTask and BidsInvestedPwRequest and replaces the list and adapter; it
 * runs on first display, on pull-to-refresh, or on return from an activity started with
 * Store.REQUEST_CODE. Scrolling to the bottom goes through GetMoreRequest, which appends to the
 * same records list. Both paths share currPage, totalPage, records, adapter and the loading flag,
 * and the host must be a BidRecordActivity because getBids sends every request through it.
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

public class BidRecordFinishFragment extends Fragment {

    /**
     * The request target and cookie header are filled once by initData, and getBids needs both, so
     * initData must run before the first performTask.
     */
    private String url;
    private String cookie;
    private View footer;
    private User user;
    /**
     * This is the next page to request, not the page last shown: each successful non-empty
     * response sets it from the server's currPage and then adds one. totalPage comes from the same
     * responses.
     */
    private int currPage;
    private int totalPage;
    private ListView bidLv;
    private ProgressBar footerPro;
    private TextView footerTv;
    private LinearLayout loadView;
    private BidFinishAdapter adapter;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * This backs the current adapter; GetMoreRequest appends into it and then notifies the adapter
     * built from it.
     */
    private List<InvestRecordsEntity> records;
    private boolean loading;// a request of this list is on its way

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bid_finish, null);
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs before performTask because the first request reads the url, cookie and
        // currPage that it sets.
        initData();
        initClickListener();
        performTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for Store.REQUEST_CODE reloads from page 1, whatever resultCode is.
        if (requestCode == Store.REQUEST_CODE) {
            performTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initClickListener() {
        bidLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // not while a request is on its way, nor before a first page is shown
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)
                            && !loading && records != null && records.size() > 0) {
                        // Example: after page 2 of 3 loads, currPage is 3, so 3 <= 3 requests page
                        // 3. After that currPage is 4, and the else branch only shows footer state
                        // 2 without a request.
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

    private void getBids(ResponseListener listener) {
        // The request body takes currPage as it is at this moment, so callers set currPage before
        // calling and may change it afterwards, as performTask does.
        ApiParams header = new ApiParams()
                .with("cookie", cookie);
        Log.i("currPage:   " + currPage);
        ApiParams params = new ApiParams()
                .with("currPage", String.valueOf(currPage));

        PostRequest request = new PostRequest(
                url,
                params,
                header,
                new TypeToken<BidInvestedBean>() {
                }.getType(),
                listener);

        // loading is set before the request is handed off and cleared in each listener's onFinish;
        // the scroll listener and checkCanDoRefresh both refuse to start another request while it
        // is true.
        loading = true;
        ((BidRecordActivity) getActivity()).executeRequest(
                request
        );
    }

    private void initData() {
        user = new User(getActivity());
        cookie = user.getCookie();
        url = new StringBuffer(FinanceAPI.FINANCE_URL)
                .append(FinanceAPI.BIDS_INVESTED)
                .toString();
        // Pages count from 1, matching the page performTask asks for.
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

        // The footer is added before any adapter is set; changeFooterState switches its text and
        // progress bar as paging state changes.
        bidLv.addFooterView(footer);

        mPtrFrame.setLastUpdateTimeRelateObject(BidRecordFinishFragment.this);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                performTask();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is refused while a request is out, so a refresh cannot overlap a page
                // load. adapter is still null until the first non-empty response.
                return !loading && Utils.checkCanDoRefresh(adapter, bidLv);
            }
        });
    }

    private void performTask() {
        // Every full reload starts again from page 1, whether it comes from pull-to-refresh, a
        // returning activity or first display. Until it answers, currPage keeps the next page of
        // the list shown.
        int next = currPage;
        currPage = 1;
        getBids(new BidsInvestedPwRequest());
        // Restoring right after getBids works because the page number was already copied into
        // params. If the reload fails, scrolling still continues from the old next page.
        currPage = next;
    }

    /**
     * Handles full reloads: on finish it hides the initial loading view and ends the
     * pull-to-refresh animation. On success it replaces records and builds a new adapter instead
     * of appending.
     */
    class BidsInvestedPwRequest extends ResponseListener<BidInvestedBean> {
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
            Log.i("获取标失败：" + error.toString());
            ToastUtlis.requestFailToast(getActivity(), getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(BidInvestedBean response) {
            super.onResponse(response);
            int code = response.getCode();
            // Code 0 is success, -4 sends the user to login, and any other code shows the server
            // message if there is one.
            if (code == 0) {
                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();

                records = response.getInvestRecords();
                if (records != null && records.size() > 0) {
                    // This is checked before currPage++, so it compares the page just received:
                    // page 3 of 3 sets state 2, and page 1 of 3 sets state 0.
                    if (currPage == totalPage) {
                        Utils.changeFooterState(2, footerTv, footerPro);
                    } else {
                        Utils.changeFooterState(0, footerTv, footerPro);
                    }
                    // Advance to the next page so scrolling asks for the one after this. A refresh
                    // asks for page 1 and sets it again here.
                    currPage++;
                    adapter = new BidFinishAdapter(getActivity(), records);
                    bidLv.setAdapter(adapter);
                } else {
                    // An empty result clears the list and leaves records null or empty, so the
                    // scroll listener never asks for more.
                    bidLv.setAdapter(null);
                    Utils.changeFooterState(4, footerTv, footerPro);
                }
            } else if (code == -4) {
                ((FinanceActivity) getActivity()).gotoLoginActivity();
            } else {
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }

    /**
     * Handles appended pages: it keeps the existing adapter and only clears loading on finish,
     * leaving the pull-to-refresh frame and loading view alone.
     */
    class GetMoreRequest extends ResponseListener<BidInvestedBean> {
        @Override
        public void onFinish() {
            super.onFinish();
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
            int code = response.getCode();
            if (code == 0) {
                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();
                // The footer is set from the received page even when that page holds no records.
                // In that case currPage is not advanced, so the next scroll to the end asks for
                // the same page again.
                if (currPage == totalPage) {
                    Utils.changeFooterState(2, footerTv, footerPro);
                } else {
                    Utils.changeFooterState(0, footerTv, footerPro);
                }
                List<InvestRecordsEntity> bids = response.getInvestRecords();
                if (bids != null && bids.size() > 0) {
                    currPage++;
                    // This adds to the list the adapter was built from and then notifies it, so
                    // the list grows in place instead of being rebuilt with setAdapter.
                    records.addAll(bids);
                    adapter.notifyDataSetChanged();
                }
            } else if (code == -4) {
                ((BidRecordActivity) getActivity()).gotoLoginActivity();
            } else {
                // Any other code gives footer state 3, the same state that a network error sets.
                Utils.changeFooterState(3, footerTv, footerPro);
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }
}
