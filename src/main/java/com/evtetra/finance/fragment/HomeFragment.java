/*
 * Shows a home screen with an auto-cycling image banner above two tabbed, paged lists of bids,
 * plan bids on tab 0 and scattered bids on tab 1, each loaded from the server through the hosting
 * HomeActivity. onCreateView builds the views and wires the listeners, then onActivityCreated
 * resets paging and sends the banner request plus a first-page request for each list. Each list
 * keeps its own next-page counter and total-page count, which the response listeners update.
 * Scrolling to a list's footer requests its next page, while pull-to-refresh reloads page 1 of the
 * visible tab only. Tapping a row opens that bid's detail screen, or the login screen when the
 * stored user has no cookie.
 */
package com.evtetra.finance.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.activity.FinancePlanActvity;
import com.evtetra.finance.activity.HomeActivity;
import com.evtetra.finance.activity.LoginActivity;
import com.evtetra.finance.activity.ScatteredVoteActvity;
import com.evtetra.finance.adapter.HomeImageVpAdapter;
import com.evtetra.finance.adapter.HomeVpAdapter;
import com.evtetra.finance.adapter.PlanAdapter;
import com.evtetra.finance.adapter.ScatAdapter;
import com.evtetra.finance.bean.ImageInfoBean;
import com.evtetra.finance.bean.ImageInfoEntity;
import com.evtetra.finance.bean.PlanBean;
import com.evtetra.finance.bean.PlanBidBean;
import com.evtetra.finance.bean.ScatBean;
import com.evtetra.finance.bean.ScatBidBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.DensityUtil;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.Utils;
import com.evtetra.finance.view.FlowIndicator;
import com.evtetra.finance.view.MyViewPager;
import com.evtetra.finance.view.PagerSlidingTabStrip;
import com.android.volley.VolleyError;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private MyViewPager viewPager;
    private FlowIndicator myView;
    private View view;

    /**
     * Records whether startLunbo has started the banner timer, so repeated start or stop calls
     * reach the pager only once per change.
     */
    private boolean isTaskRun = false;
    private LinearLayout planLoadVeiw;
    private LinearLayout scatLoadVeiw;
    private ListView planLv;
    private ListView scatLv;
    private PlanAdapter planAdapter;
    private ScatAdapter scatAdapter;

    private PagerSlidingTabStrip tabs;
    private ViewPager financeVp;
    private View scatFooter;
    private ProgressBar scatFooterPro;
    private View planFooter;
    private ProgressBar planFooterPro;
    private TextView scatFooterTv;
    private TextView planFooterTv;

    private List<ScatBidBean> scatBids;
    private List<PlanBidBean> planBids;
    /**
     * The page fields hold the next page to request rather than the last one loaded: each
     * successful response sets them to the server's current page and then adds one. The total-page
     * fields stay 0 until a first response arrives.
     */
    private int scatPage;
    private int scatTotalPage;
    private int planPage;
    private int planTotalPage;

    private User user;
    private PtrFrameLayout mPtrFrame;
    /**
     * Set only by the pull-to-refresh handler and cleared by completeRefresh, so the header closes
     * only after a refresh that it started.
     */
    private boolean isRefreshing;
    /**
     * True while a next-page request is in flight for that list; the scroll listener checks it so
     * reaching the footer again does not send a duplicate request.
     */
    private boolean isScatLoadingMore;
    private boolean isPlanLoadingMore;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, null);
        // initView must run before inControl, because the listeners attached there use the lists,
        // pagers and pull frame that initView looks up.
        initView(view);
        inControl();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must precede performTask, because the list requests send planPage and scatPage,
        // which start at 1 here.
        initData();
        performTask();
    }

    /**
     * 初始化变量
     */
    private void initData() {
        planPage = 1;
        scatPage = 1;
        // The User supplies the login cookie that the row click handlers check before opening a
        // detail screen.
        user = new User(getActivity());
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        viewPager = (MyViewPager) view.findViewById(R.id.banner);
        myView = (FlowIndicator) view.findViewById(R.id.myView);
        financeVp = (ViewPager) view.findViewById(R.id.finance_pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        ArrayList<View> views = new ArrayList<View>();
        // Both tab pages are inflated here and passed to HomeVpAdapter in the order plan then
        // scat, so ViewPager item 0 is the plan list and item 1 the scattered list; the refresh
        // handler relies on that order.
        View planView = View.inflate(getActivity(), R.layout.fragment_finaince_plan, null);

        View scatView = View.inflate(getActivity(), R.layout.fragment_finaince_scat, null);
        planLv = (ListView) planView.findViewById(R.id.finance_list);
        // Both page layouts use the same id finance_list, so each lookup must go through its own
        // inflated page rather than the fragment root.
        scatLv = (ListView) scatView.findViewById(R.id.finance_list);
        planLoadVeiw = (LinearLayout) planView.findViewById(R.id.loading);
        scatLoadVeiw = (LinearLayout) scatView.findViewById(R.id.loading);
        mPtrFrame = (PtrFrameLayout) view.findViewById(R.id.view_pager_ptr_frame);
        views.add(planView);
        views.add(scatView);
        String[] titls = getResources().getStringArray(R.array.finance);
        HomeVpAdapter adapter = new HomeVpAdapter(titls, views);

        financeVp.setAdapter(adapter);
        tabs.setViewPager(financeVp);

        //scatLv
        scatFooter = View.inflate(getActivity(), R.layout.footer_view, null);
        // Each list gets a footer row, so the list's count includes one extra row at the end; the
        // scroll listeners treat that row becoming the last visible one as reaching the bottom.
        scatFooterPro = (ProgressBar) scatFooter.findViewById(R.id.progress);
        scatFooterTv = (TextView) scatFooter.findViewById(R.id.tvViewLoadingMore);
        scatLv.addFooterView(scatFooter);

        //planLv
        planFooter = View.inflate(getActivity(), R.layout.footer_view, null);
        planFooterPro = (ProgressBar) planFooter.findViewById(R.id.progress);
        planFooterTv = (TextView) planFooter.findViewById(R.id.tvViewLoadingMore);
        planLv.addFooterView(planFooter);

        // The banner height is set to a third of the screen width, e.g. a 1080 px wide screen
        // gives a 360 px tall banner.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = (mScreenWidth) / 3;
        viewPager.setLayoutParams(params);
    }

    /**
     * 设置监听器
     */
    private void inControl() {
        // Keeps the dot indicator in step with the banner page the user or the timer selects.
        viewPager.addOnPageChangeListener(new MyPageChangeListener());
        // header
        final MaterialHeader header = new MaterialHeader(getActivity());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, DensityUtil.dip2px(getActivity(), 15), 0, DensityUtil.dip2px(getActivity(), 10));
        header.setPtrFrameLayout(mPtrFrame);

        mPtrFrame.setPinContent(true);
        mPtrFrame.setLoadingMinTime(1000);
        mPtrFrame.setDurationToCloseHeader(800);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        // Ignoring horizontal moves lets swipes between tabs and banner pages go to the pagers
        // instead of starting a pull.
        mPtrFrame.disableWhenHorizontalMove(true);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when Utils.checkCanDoRefresh approves the visible tab's
                // adapter and list; tab 0 is the plan list, any other tab the scattered list.
                return financeVp.getCurrentItem() == 0 ? Utils.checkCanDoRefresh(planAdapter, planLv) : Utils.checkCanDoRefresh(scatAdapter, scatLv);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Set before the request so that onFinish of PlanRequest or ScatRequest closes the
                // header through completeRefresh.
                isRefreshing = true;
                if (financeVp.getCurrentItem() == 0) {
                    // Resetting the counter to 1 makes the request fetch the first page, and
                    // PlanRequest then replaces the whole list with a fresh adapter.
                    planPage = 1;
                    getPlanBids(new PlanRequest());
                } else {
                    scatPage = 1;
                    getScatBids(new ScatRequest());
                }
            }
        });
        scatLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires once scrolling stops with the footer
                // as the last visible row; the flag blocks a second request while one is pending.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1 && !isScatLoadingMore) {
                    // Example: with 3 total pages, the first response leaves scatPage at 2, and
                    // loads of pages 2 and 3 move it to 3 and then 4. From then on 4 > 3, so only
                    // footer state 2 is shown and no request goes out.
                    if (scatPage <= scatTotalPage) {
                        Utils.changeFooterState(1, scatFooterTv, scatFooterPro);
                        isScatLoadingMore = true;
                        getScatBids(new ScatMoreRequest());
                    } else {
                        Utils.changeFooterState(2, scatFooterTv, scatFooterPro);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        scatLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping the footer gives null here, since addFooterView with only a View
                // registers the footer with null data; the null check ignores such taps.
                ScatBidBean scatBidBean = (ScatBidBean) parent.getAdapter()
                        .getItem(position);
                if (scatBidBean != null) {
                    int bidId = scatBidBean.getId();
                    String name = scatBidBean.getName();
                    startScatActivity(bidId, name);
                }
            }
        });
        planLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Same bottom-of-list rule as the scattered list, using the plan counters, footer
                // and loading flag.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1 && !isPlanLoadingMore) {
                    if (planPage <= planTotalPage) {
                        Utils.changeFooterState(1, planFooterTv, planFooterPro);
                        isPlanLoadingMore = true;
                        getPlanBids(new PlanMoreRequest());
                    } else {
                        Utils.changeFooterState(2, planFooterTv, planFooterPro);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        planLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // As with the scattered list, a footer tap yields null and is ignored.
                PlanBidBean planBidBean = (PlanBidBean) parent.getAdapter()
                        .getItem(position);
                if (planBidBean != null) {
                    int bidId = planBidBean.getId();
                    String name = planBidBean.getName();
                    startPlanActivity(bidId, name);
                }
            }
        });

    }

    /*
     * 跳转到散标页面，未登录时跳转到登录页面
     */
    private void startScatActivity(int bidId, String name) {
        Intent intent = new Intent();
        // An empty or null cookie counts as logged out; the login intent carries no id or title,
        // so the tapped bid is not passed on.
        if (TextUtils.isEmpty(user.getCookie())) {
            intent.setClass(getActivity(), LoginActivity.class);
        } else {
            intent.setClass(getActivity(), ScatteredVoteActvity.class);
            intent.putExtra("id", bidId);
            intent.putExtra("title", name);
        }
        startActivity(intent);
    }

    /*
     * 跳转到理财计划页面，未登录时跳转到登录页面
     */
    private void startPlanActivity(int id, String name) {
        Intent intent = new Intent();
        if (TextUtils.isEmpty(user.getCookie())) {
            intent.setClass(getActivity(), LoginActivity.class);
        } else {
            intent.setClass(getActivity(), FinancePlanActvity.class);
            intent.putExtra("id", id);
            intent.putExtra("title", name);
        }
        startActivity(intent);
    }

    /**
     * 启动异步操作
     */
    protected void performTask() {
        // The three requests are sent back to back and their responses may arrive in any order;
        // each listener updates only its own views and counters.
        getImages();
        getScatBids(new ScatRequest());
        getPlanBids(new PlanRequest());
    }

    /**
     * 获取图片
     */
    private void getImages() {

        StringBuffer url = new StringBuffer(FinanceAPI.FINANCE_URL);
        url.append(FinanceAPI.PAGE_IMG);
        String imageUrl = url.toString();
        HomeActivity activity = (HomeActivity) getActivity();
        activity.executeRequest(new PostRequest<ImageInfoBean>(imageUrl, null, new TypeToken<ImageInfoBean>() {
        }.getType(), new ImageRequest()), true);
    }

    /**
     * 获取散标信息
     */
    private void getScatBids(ResponseListener request) {

        StringBuffer url = new StringBuffer(FinanceAPI.FINANCE_URL);
        url.append(FinanceAPI.GET_BIDS);
        String scatUrl = url.toString();
        // The page number is read when the request is built, so callers set scatPage first:
        // refresh sets it to 1, and load-more uses the counter already advanced by the last
        // response.
        ApiParams params = new ApiParams().with("currPage", String.valueOf(scatPage));
        HomeActivity activity = (HomeActivity) getActivity();
        // Requests go through HomeActivity.executeRequest, so this fragment must be hosted by
        // HomeActivity or the cast throws ClassCastException.
        activity.executeRequest(new PostRequest<ScatBean>(scatUrl, params, new TypeToken<ScatBean>() {
        }.getType(), request), true);
    }

    /**
     * 获取计划投资信息
     */
    private void getPlanBids(ResponseListener request) {

        StringBuffer url = new StringBuffer(FinanceAPI.FINANCE_URL);
        url.append(FinanceAPI.GET_INVESTPLAN);
        String planUrl = url.toString();
        // Same page rule as the scattered list, using planPage.
        ApiParams params = new ApiParams().with("currPage", String.valueOf(planPage));
        HomeActivity activity = (HomeActivity) getActivity();
        activity.executeRequest(new PostRequest<PlanBean>(planUrl, params, new TypeToken<PlanBean>() {
        }.getType(), request), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner cycles only while the fragment is started; onStop halts it again.
        startLunbo();
    }

    @Override
    public void onStop() {
        super.onStop();
        pauseLunbo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 停止轮播
     */
    public void pauseLunbo() {
        // The null check covers calls made before initView has found the pager, and isTaskRun
        // keeps repeated calls from stopping the timer twice.
        if (viewPager != null) {
            if (isTaskRun) {
                viewPager.stopTimer();
                isTaskRun = false;
            }
        }
    }

    /**
     * 开始轮播
     */
    public void startLunbo() {
        if (viewPager != null) {
            if (!isTaskRun) {
                viewPager.startTimer();
                isTaskRun = true;
            }
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The modulo maps the pager position onto the indicator's dot count, e.g. position 7
            // with 3 images selects dot 1, so the index stays in range even when the position
            // exceeds the number of images.
            int i = position % myView.getCount();
            myView.setSeletion(i);
        }
    }

    class ImageRequest extends ResponseListener<ImageInfoBean> {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("获取散标：" + error.toString());
        }

        @Override
        public void onResponse(ImageInfoBean response) {
            super.onResponse(response);
            int code = response.getCode();
            // A code of 0 is the only one treated as success; an empty or missing image list
            // leaves the previous adapter and dot count in place.
            if (code == 0) {
                List<ImageInfoEntity> viewPagerList = response.getImageInfo();
                if (null != viewPagerList && viewPagerList.size() > 0) {
                    int counts = viewPagerList.size();
                    HomeImageVpAdapter adapter = new HomeImageVpAdapter(getActivity(), viewPagerList);
                    viewPager.setAdapter(adapter);
                    myView.setCount(counts);
                }
            }
        }
    }

    class ScatRequest extends ResponseListener<ScatBean> {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after success or failure, so the loading view is hidden and a pending
            // pull-to-refresh closes either way.
            scatLoadVeiw.setVisibility(View.GONE);
            completeRefresh();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("获取散标：" + error.toString());
            ToastUtlis.requestFailToast(getActivity(), getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(ScatBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                // On success the list gets a new adapter over the returned bids, replacing
                // whatever was shown before a refresh. Footer state 2 is used when this page is
                // the last, 0 otherwise, and 4 when no bids came back.
                scatPage = response.getCurrPage();
                scatTotalPage = response.getTotalPage();
                scatBids = response.getBids();
                if (null != scatBids && scatBids.size() > 0) {
                    scatAdapter = new ScatAdapter(getActivity(), scatBids);
                    scatLv.setAdapter(scatAdapter);
                    if (scatPage == scatTotalPage) {
                        Utils.changeFooterState(2, scatFooterTv, scatFooterPro);
                    } else {
                        Utils.changeFooterState(0, scatFooterTv, scatFooterPro);
                    }
                    // The counter advances only when bids were returned, so an empty first
                    // response leaves scatPage at the server's page.
                    scatPage++;
                } else {
                    Utils.changeFooterState(4, scatFooterTv, scatFooterPro);
                }

            } else {
                // A non-zero code sets footer state 3 and shows the server message, if there is
                // one, as a short toast.
                Utils.changeFooterState(3, scatFooterTv, scatFooterPro);
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }
    class PlanRequest extends ResponseListener<PlanBean> {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            planLoadVeiw.setVisibility(View.GONE);
            completeRefresh();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("获取散标：" + error.toString());
            ToastUtlis.requestFailToast(getActivity(), getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(PlanBean response) {
            super.onResponse(response);
            int code = response.getCode();
            Log.i("理财计划："+code);
            if (code == 0) {
                // Same handling as the scattered first page, using the plan counters, list,
                // adapter and footer.
                planPage = response.getCurrPage();
                planTotalPage = response.getTotalPage();
                planBids = response.getBids();
                if (null != planBids && planBids.size() > 0) {
                    planAdapter = new PlanAdapter(getActivity(), planBids);
                    planLv.setAdapter(planAdapter);
                    if (planPage == planTotalPage) {
                        Utils.changeFooterState(2, planFooterTv, planFooterPro);
                    } else {
                        Utils.changeFooterState(0, planFooterTv, planFooterPro);
                    }
                    planPage++;
                } else {
                    Utils.changeFooterState(4, planFooterTv, planFooterPro);
                }
            } else {
                Utils.changeFooterState(3, planFooterTv, planFooterPro);
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }

    class ScatMoreRequest extends ResponseListener<ScatBean> {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            // No completeRefresh here, because a load-more never sets isRefreshing.
            super.onFinish();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Clearing the flag first lets the user retry by scrolling to the footer again after
            // the failure footer is shown.
            isScatLoadingMore = false;
            super.onErrorResponse(error);
            Log.i("获取散标：" + error.toString());
            Utils.changeFooterState(3, scatFooterTv, scatFooterPro);
        }

        @Override
        public void onResponse(ScatBean response) {
            isScatLoadingMore = false;
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                scatPage = response.getCurrPage();
                scatTotalPage = response.getTotalPage();
                // The footer state is chosen from the returned page before the counter advances,
                // e.g. page 3 of 3 shows state 2 and then sets scatPage to 4.
                if (scatPage == scatTotalPage) {
                    Utils.changeFooterState(2, scatFooterTv, scatFooterPro);
                } else {
                    Utils.changeFooterState(0, scatFooterTv, scatFooterPro);
                }
                List<ScatBidBean> bids = response.getBids();
                if (null != bids && bids.size() > 0) {
                    scatPage++;
                    // New bids are appended to the list the current adapter was built from, and
                    // the adapter is then notified, so earlier rows stay in place. This relies on
                    // a first-page response having already set scatBids and scatAdapter.
                    scatBids.addAll(bids);
                    scatAdapter.notifyDataSetChanged();
                }
            } else {
                Utils.changeFooterState(3, scatFooterTv, scatFooterPro);
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }

    class PlanMoreRequest extends ResponseListener<PlanBean> {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Same retry rule as the scattered load-more: the flag is cleared before the failure
            // footer is shown.
            isPlanLoadingMore = false;
            super.onErrorResponse(error);
            Log.i("获取散标：" + error.toString());
            Utils.changeFooterState(3, planFooterTv, planFooterPro);
        }

        @Override
        public void onResponse(PlanBean response) {
            isPlanLoadingMore = false;
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                planPage = response.getCurrPage();
                planTotalPage = response.getTotalPage();
                // As with the scattered list, the footer is chosen from the returned page and
                // planPage then moves one past it, but only when bids came back.
                if (planPage == planTotalPage) {
                    Utils.changeFooterState(2, planFooterTv, planFooterPro);
                } else {
                    Utils.changeFooterState(0, planFooterTv, planFooterPro);
                }
                List<PlanBidBean> bids = response.getBids();
                if (null != bids && bids.size() > 0) {
                    planPage++;
                    planBids.addAll(bids);
                    planAdapter.notifyDataSetChanged();
                }
            } else {
                Utils.changeFooterState(3, planFooterTv, planFooterPro);
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }
    /**
     * Closes the pull header only while a refresh is in progress, so the initial page loads, which
     * also reach this from onFinish, leave the header alone.
     */
    private void completeRefresh() {
        if (isRefreshing) {
            mPtrFrame.refreshComplete();
            isRefreshing = false;
        }
    }
}
