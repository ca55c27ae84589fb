/*
 * Shows the bill entries for one investment as a paged list, with pull-to-refresh and load-more on
 * scroll. performTask fetches page 1 through RecordRequest, which replaces the list and its
 * adapter. Reaching the end of the list while idle fetches the next page through
 * MoreRecordRequest, which appends to the same list. Both go through requestNet, which reads
 * currPage when building the request and raises the shared loading flag; that flag blocks
 * overlapping refreshes and page loads until onFinish clears it. The footer view shows the load
 * state.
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
import com.evtetra.finance.adapter.BillDetailsAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.BillDetailsBean;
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
 * 账单详情
 */
public class BillDetailsActivity extends FinanceActivity {

    private ListView bidLv;
    /**
     * Null until the first successful refresh. The load-more path appends to this same list, which
     * backs the adapter.
     */
    private List<BillDetailsBean.InvestBillsBean> records;
    private boolean loading;  //请求在途
    private View footer;
    private TextView footerTv;
    /**
     * Page count from the last successful response. It is compared with currPage to decide whether
     * to load more.
     */
    private int totalPage;
    /**
     * The page number the next request sends. After a successful response with entries, it names
     * the following page.
     */
    private int currPage;
    private ProgressBar footerProgress;
    private User user;
    private BillDetailsAdapter adapter;
    private PtrClassicFrameLayout mPtrFrame;
    private LinearLayout loadLl;
    private String bidId;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_bill_record);
    }

    @Override
    protected void findViewLayout() {
        bidLv = (ListView) findViewById(R.id.bid_lv);
        loadLl = (LinearLayout) findViewById(R.id.loading);
        footer = View.inflate(this, R.layout.footer_view, null);
        footerProgress = (ProgressBar) footer.findViewById(R.id.progress);
        footerTv = (TextView) footer.findViewById(R.id.tvViewLoadingMore);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.view_pager_ptr_frame);
        // The footer is attached here, before RecordRequest sets any adapter.
        bidLv.addFooterView(footer);
        // 顶部刷新
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                performTask();

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is refused while any request is in flight.
                // Utils.checkCanDoRefresh also receives the adapter, which is null before the
                // first load.
                return !loading && Utils.checkCanDoRefresh(adapter, bidLv);
            }
        });
    }

    @Override
    protected void initializeData() {
        setToolBar(R.string.bill_details);
        // The investment id comes from the "id" intent extra and is sent with every page request.
        bidId = getIntent().getStringExtra("id");
        currPage = 1;
        user = new User(this);
    }

    @Override
    protected void setListener() {
        bidLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row (the footer) visible, no
                // request running, and at least one entry already shown.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)
                        && !loading && records != null && records.size() > 0) {
                    // Example: after page 1 of 3 loads, currPage is 2, so later scrolls fetch
                    // pages 2 and 3. Once page 3 arrives, currPage becomes 4 and the next scroll
                    // only marks the footer as having no more data.
                    if (currPage <= totalPage) {
                        // Footer state 1 is shown while a page is being fetched.
                        Utils.changeFooterState(1, footerTv, footerProgress);
                        requestNet(new MoreRecordRequest());
                    } else {
                        Utils.changeFooterState(2, footerTv, footerProgress);  //没有更多数据
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void performTask() {
        int next = currPage;  //刷新失败时仍接着已显示的页
        // requestNet reads currPage right away, so the request carries page 1 while the field goes
        // straight back to the page already shown. A failed refresh therefore leaves load-more
        // continuing from where it was.
        currPage = 1;
        requestNet(new RecordRequest());
        currPage = next;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result under this request code reloads the list from page 1.
        if (requestCode == Store.REQUEST_CODE) {
            performTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestNet(ResponseListener response) {
        String bidUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.INVEST_BILL).toString();
        // Pages are requested 10 entries at a time.
        ApiParams params = new ApiParams().with("id", bidId).with("currPage", String.valueOf(currPage)).with("limit", "10");
        Log.i("标的id:   " + bidId);
        ApiParams header = new ApiParams().with("cookie", user.getCookie());
        // Set before the request is queued and cleared only in each listener's onFinish.
        loading = true;
        executeRequest(new PostRequest(bidUrl, params, header, new TypeToken<BillDetailsBean>() {
        }.getType(), response));
    }


    /**
     * 获取更多数据
     */
    class MoreRecordRequest extends ResponseListener<BillDetailsBean> {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Clearing the flag here, on success or failure, re-enables both load-more on scroll
            // and pull-to-refresh.
            loading = false;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("获取记录失败：" + error.toString());
            Utils.changeFooterState(3, footerTv, footerProgress);  //加载失败
        }

        @Override
        public void onResponse(BillDetailsBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                // The server's page number replaces the local one before it is advanced below.
                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();
                // Equality means this was the last page. The footer state is chosen before the
                // entries are checked.
                if (currPage == totalPage) {  //没有更多

                    Utils.changeFooterState(2, footerTv, footerProgress);
                } else {  //有更多数据
                    Utils.changeFooterState(0, footerTv, footerProgress);
                }
                List<BillDetailsBean.InvestBillsBean> record = response.getInvestBills();
                if (record != null && record.size() > 0) {
                    // currPage only advances when entries arrived, so an empty page is requested
                    // again on the next scroll.
                    currPage++;
                    // records already backs the adapter, so adding to it and notifying is enough
                    // to show the new rows.
                    records.addAll(record);
                    adapter.notifyDataSetChanged();
                }
            } else if (code == -4) {
                gotoLoginActivity();
            } else {  //加载更多失败
                Utils.changeFooterState(3, footerTv, footerProgress);  //加载失败
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(BillDetailsActivity.this, msg);
                }
            }
        }
    }


    class RecordRequest extends ResponseListener<BillDetailsBean> {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Ends the pull-to-refresh animation and hides the first-load spinner, whether the
            // request succeeded or failed.
            mPtrFrame.refreshComplete();
            loadLl.setVisibility(View.GONE);
            loading = false;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("投资记录：" + error.toString());
            ToastUtlis.requestFailToast(BillDetailsActivity.this, getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(BillDetailsBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();
                // The response list replaces records outright and drops any pages loaded before
                // the refresh.
                records = response.getInvestBills();
                if (currPage == totalPage) {  //没有更多

                    Utils.changeFooterState(2, footerTv, footerProgress);
                } else {  //有更多数据
                    Utils.changeFooterState(0, footerTv, footerProgress);
                }
                if (records != null && records.size() > 0) {
                    currPage++;
                    // A new adapter is built around the new list on each refresh.
                    adapter = new BillDetailsAdapter(BillDetailsActivity.this, records);
                    bidLv.setAdapter(adapter);
                } else {
                    // A missing or empty list clears the adapter and sets footer state 4 (no
                    // data). records is then null or empty, which stops the scroll listener from
                    // loading more.
                    bidLv.setAdapter(null);
                    Utils.changeFooterState(4, footerTv, footerProgress); //没有数据
                }
            } else if (code == -4) {
                gotoLoginActivity();
            } else { //加载数据失败
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(BillDetailsActivity.this, msg);
                }
            }
        }
    }
}
