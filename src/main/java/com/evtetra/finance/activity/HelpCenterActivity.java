/*
 * Loads help-center question groups page by page into an expandable list with a loading footer.
 * The first request is sent from performTask with HelpCenterReq, which builds the adapter from
 * page one. Scrolling to the bottom while idle sends GetMoreRequest, which appends later pages to
 * the same list. Both go through getData, which posts the shared url, the login cookie and
 * currPage. currPage and totalPage carry paging from one response to the next, and isLoadingMore
 * keeps a second page request from starting before the first one returns.
 */
package com.evtetra.finance.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.adapter.HelpExpandAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.HelpCentrBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.Utils;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * 帮助中心界面
 */
public class HelpCenterActivity extends FinanceActivity implements View.OnClickListener {

    private ExpandableListView mLv;
    private HelpExpandAdapter adapter;
    /**
     * Rows of the list; later pages are appended to this list and then adapter is notified.
     */
    private List<HelpCentrBean.HelpCenterEntry> entrys;
    private TextView content;

    private User user;
    private String cookie, url;

    private View footer;
    private TextView footerTv;
    private ProgressBar footerPro;
    /**
     * After each non-empty response, currPage is the page to request next: it is set from the
     * response and then raised by one. Both start at 1, so the first request asks for page 1.
     */
    private int currPage, totalPage;
    /**
     * True from sending a more-request until its response or error arrives; while it is true the
     * scroll listener sends nothing.
     */
    private boolean isLoadingMore;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_help);
    }

    @Override
    protected void findViewLayout() {
        mLv = ((ExpandableListView) findViewById(R.id.list));
        content = (TextView) findViewById(R.id.content);

        footer = View.inflate(this, R.layout.footer_view, null);
        footerPro = (ProgressBar) footer.findViewById(R.id.progress);
        footerTv = (TextView) footer.findViewById(R.id.tvViewLoadingMore);
        mLv.addFooterView(footer);
    }

    @Override
    protected void initializeData() {
        setToolBar(R.string.help_center);
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(FinanceAPI.FINANCE_URL).append(FinanceAPI.HELP_CENTER);
        // Built once and reused for every page.
        url = sbBuffer.toString();

        currPage = 1;
        totalPage = 1;

        user = new User(HelpCenterActivity.this);
        cookie = user.getCookie();
    }

    @Override
    protected void setListener() {
        mLv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group open: expanding a group collapses every other expanded
                // group. adapter is set by then, because the list has no groups before
                // HelpCenterReq sets it.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        if (mLv.isGroupExpanded(i)) {
                            mLv.collapseGroup(i);
                        }
                    }
                }
            }
        });

        mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so the last visible position equals getCount minus
                // one only when the footer is on screen.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE //滚动停止
                        && view.getLastVisiblePosition() == (view.getCount() - 1) && !isLoadingMore && adapter != null) {//滚动到底部
                    // A request is sent only while currPage has not passed totalPage. Once
                    // a response has moved past the last page, the footer gets state 2 and
                    // nothing is sent.
                    if (currPage <= totalPage) {
                        // Example with totalPage 3: after page 1 currPage is 2, and a request for
                        // page 2 moves it to 3. A request for page 3 shows state 2 and moves it to
                        // 4, so the next scroll finds 4 > 3 and sends nothing.
                        Utils.changeFooterState(1, footerTv, footerPro);
                        isLoadingMore = true;
                        getData(new GetMoreRequest());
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

    @Override
    protected void performTask() {
        // First load; HelpCenterReq shows a progress dialog while it runs.
        getData(new HelpCenterReq());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * 获取数据
     */
    private void getData(ResponseListener listener) {
        //header
        ApiParams headers = new ApiParams();
        headers.with("cookie", cookie);
        //input
        ApiParams input = new ApiParams();
        // currPage is read when the request is built, so each call asks for the page the last
        // response left.
        input.with("currPage", String.valueOf(currPage));

        PostRequest<HelpCentrBean> request = new PostRequest<>(
                url, input, headers, new TypeToken<HelpCentrBean>() {
        }.getType(), listener);

        executeRequest(request);
    }

    /**
     * 帮助中心
     */
    class HelpCenterReq extends ResponseListener<HelpCentrBean> {
        /**
         * Created in onStart and dismissed in onFinish, so onFinish needs onStart to have run
         * first on the same listener.
         */
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            dialog = new MyProgressDialog(HelpCenterActivity.this);
            dialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            dialog.dismissProgress();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            ToastUtlis.requestFailToast(HelpCenterActivity.this, getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(HelpCentrBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                // The page numbers in the response replace the local ones before the footer state
                // is chosen.
                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();
                entrys = response.getHelpCenters();
                if (entrys != null && entrys.size() > 0) {
                    // Footer state 2 when the returned page is the last one, state 0 otherwise.
                    if (currPage == totalPage) {
                        Utils.changeFooterState(2, footerTv, footerPro);
                    } else {
                        Utils.changeFooterState(0, footerTv, footerPro);
                    }
                    currPage++;
                    // entrys and adapter are assigned only here. GetMoreRequest appends to entrys
                    // and notifies adapter, so the scroll listener asks for more only once this
                    // load has set the adapter.
                    adapter = new HelpExpandAdapter(HelpCenterActivity.this, entrys);
                    mLv.setAdapter(adapter);
                } else {
                    // Empty first page: footer state 4, and adapter stays null, so the scroll
                    // listener never asks for more.
                    Utils.changeFooterState(4, footerTv, footerPro);
                }
            } else {
                // Nonzero code: the server message is shown only if it is non-empty, and the
                // footer is left as it was.
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(HelpCenterActivity.this, msg);
                }
            }
        }
    }

    /**
     * 获取更多
     */
    class GetMoreRequest extends ResponseListener<HelpCentrBean> {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Cleared first so that a failed load lets the next scroll to the bottom ask again for
            // the same currPage, which was not advanced.
            isLoadingMore = false;
            super.onErrorResponse(error);
            Log.i("获取更多：" + error.toString());
            Utils.changeFooterState(3, footerTv, footerPro);
        }

        @Override
        public void onResponse(HelpCentrBean response) {
            isLoadingMore = false;
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();

                // The footer state is chosen from the returned page before currPage is advanced.
                // When moreData is empty, currPage is not advanced.
                if (currPage == totalPage) {
                    Utils.changeFooterState(2, footerTv, footerPro);
                } else {
                    Utils.changeFooterState(0, footerTv, footerPro);
                }
                List<HelpCentrBean.HelpCenterEntry> moreData = response.getHelpCenters();
                if (moreData != null && moreData.size() > 0) {
                    currPage++;
                    entrys.addAll(moreData);
                    adapter.notifyDataSetChanged();
                }
            } else if (code == -4) {
                gotoLoginActivity();
            } else {
                Utils.changeFooterState(3, footerTv, footerPro);
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(HelpCenterActivity.this, msg);
                }
            }
        }
    }
}
