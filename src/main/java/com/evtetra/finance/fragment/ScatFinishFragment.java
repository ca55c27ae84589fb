/*
 * Shows a paged list of records from the SCAT_INVESTED endpoint, ten rows per request, reloading
 * from page 1 on a pull or a matching activity result and appending the next page when scrolling
 * stops at the bottom. getBids sets loading and has the hosting ScatFinanceActivity run a
 * PostRequest; BidsInvestedPwRequest handles reloads by replacing records and the adapter, and
 * GetMoreRequest appends. Both keep currPage one past the last non-empty page returned, which the
 * scroll listener compares with totalPage. Rows have no tap action here.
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
import com.evtetra.finance.activity.ScatFinanceActivity;
import com.evtetra.finance.adapter.ScatFinishAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.FinanceScatFinishBean;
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

public class ScatFinishFragment extends Fragment {
    /**
     * Next page to fetch; 1 at start, then the server's page number plus one after each non-empty
     * page.
     */
    private int currPage;
    /**
     * Page count from the last successful answer; 1 before any, so the first scroll check can
     * pass.
     */
    private int totalPage;
    private ListView bidLv;
    private TextView footerTv;
    private ProgressBar footerPro;
    private View footer;
    private User user;
    /**
     * Hidden when the first reload finishes.
     */
    private LinearLayout loadView;
    /**
     * Null until a reload succeeds; a reload replaces it and each next page adds to it.
     */
    private List<FinanceScatFinishBean.InvestedRecord4BidsEntity> records;
    private boolean loading;// a request of this list is on its way
    private ScatFinishAdapter adapter;
    private PtrClassicFrameLayout mPtrFrame;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bid_finish, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // user and url must be set before performTask sends the first request.
        initData();
        initClickListener();
        performTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only Store.REQUEST_CODE triggers a reload from page 1.
        if (requestCode == Store.REQUEST_CODE) {
            performTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initClickListener() {
        bidLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Waiting for the idle state means one request per stop at the bottom.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // not while a request is on its way, nor before a first page is shown
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)
                            && !loading && records != null && records.size() > 0) {
                        // With totalPage 2 and page 2 shown, currPage is 3, so no request is made
                        // and the footer is set to state 2.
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
     * Sends currPage and a limit of ten with the user's cookie as a header; loading stays true
     * until the listener's onFinish. The cast requires a ScatFinanceActivity host; the reply is
     * parsed as FinanceScatFinishBean.
     */
    private void getBids(ResponseListener listener) {
        ApiParams headers = new ApiParams().with("cookie", user.getCookie());
        Log.i("currPage:   " + currPage);
        ApiParams params = new ApiParams().with("currPage", String.valueOf(currPage)).with("limit", "10");
        loading = true;
        ((ScatFinanceActivity) getActivity()).executeRequest(new PostRequest(url, params, headers, new TypeToken<FinanceScatFinishBean>() {
        }.getType(), listener));
    }

    private void initData() {
        user = new User(getActivity());
        url = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.SCAT_INVESTED).toString();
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

        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Horizontal drags do not start a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                performTask();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // While loading is true a pull is refused, so a reload cannot start over a running
                // next-page request.
                return !loading && Utils.checkCanDoRefresh(adapter, bidLv);
            }
        });
    }

    private void performTask() {
        // until the reload answers, currPage keeps the next page of the list shown
        int next = currPage;
        // The request is built with page 1, then currPage gets its old value back so a failed
        // reload keeps the next page of the rows still shown.
        currPage = 1;
        getBids(new BidsInvestedPwRequest());
        currPage = next;
    }

    class BidsInvestedPwRequest extends ResponseListener<FinanceScatFinishBean> {
        @Override
        public void onFinish() {
            super.onFinish();
            // Ends the pull animation and hides the loading view, then clears loading.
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
        public void onResponse(FinanceScatFinishBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                // Answer page 1 of 1 sets footer state 2 and currPage 2; page 1 of 4 sets state 0
                // and currPage 2.
                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();
                records = response.getInvestedRecord4Bid();
                if (records != null && records.size() > 0) {

                    if (currPage == totalPage) {
                        Utils.changeFooterState(2, footerTv, footerPro);
                    } else {
                        Utils.changeFooterState(0, footerTv, footerPro);
                    }
                    currPage += 1;
                    // Each reload starts a fresh adapter, discarding appended rows.
                    adapter = new ScatFinishAdapter(getActivity(), records);
                    bidLv.setAdapter(adapter);
                } else {
                    // No rows clears the list and sets footer state 4; the scroll guard then
                    // blocks next-page requests until a reload brings rows.
                    bidLv.setAdapter(null);
                    Utils.changeFooterState(4, footerTv, footerPro);
                }
            } else if (code == -4) {
                ((FinanceActivity) getActivity()).gotoLoginActivity();
            } else {
                // Other codes keep the old list and only show the server's message, if any.
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }

    class GetMoreRequest extends ResponseListener<FinanceScatFinishBean> {
        @Override
        public void onFinish() {
            super.onFinish();
            // Pull header and loading view are left alone for a next page.
            loading = false;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("获取更多：" + error.toString());
            // currPage is untouched, so stopping at the bottom again retries the same page.
            Utils.changeFooterState(3, footerTv, footerPro);
        }

        @Override
        public void onResponse(FinanceScatFinishBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {

                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();
                // Set from the page numbers before the rows are checked, so a last page with no
                // rows still gives state 2.
                if (currPage == totalPage) {
                    Utils.changeFooterState(2, footerTv, footerPro);
                } else {
                    Utils.changeFooterState(0, footerTv, footerPro);
                }

                List<FinanceScatFinishBean.InvestedRecord4BidsEntity> content = response.getInvestedRecord4Bid();
                // No rows leaves currPage equal to the returned page, which the next scroll
                // requests again.
                if (content != null && content.size() > 0) {
                    currPage += 1;
                    // Rows go into records, the list the adapter was built with on the last
                    // reload.
                    records.addAll(content);
                    adapter.notifyDataSetChanged();
                }
            } else if (code == -4) {
                ((ScatFinanceActivity) getActivity()).gotoLoginActivity();
            } else {
                // A code other than 0 or -4 sets footer state 3, as a network failure does.
                Utils.changeFooterState(3, footerTv, footerPro);
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }
}
