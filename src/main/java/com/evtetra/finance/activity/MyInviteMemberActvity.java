/*
 * Shows the members the signed-in user has invited, in a paged list with pull-to-refresh,
 * load-more on scroll and an optional user-name search. Every load goes through getMembers, which
 * posts the session cookie, the current page and any search name. The reply goes to one of two
 * listeners: MemberRequest rebuilds the list from the first page, and GetMoreRequest appends the
 * next page. Both listeners share currPage, totalPage, records and the adapter with the scroll
 * listener. After each successful page, currPage holds the number of the next page to ask for.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.adapter.InviteMemberAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.InviteMemberBean;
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

import java.lang.reflect.Type;
import java.util.List;

public class MyInviteMemberActvity extends FinanceActivity implements View.OnClickListener {

    private ListView mLv;
    private PtrClassicFrameLayout mPtrFrame;

    private View footer;
    private LinearLayout footerLl;
    private ProgressBar footerPro;
    private TextView footerTv;

    private LinearLayout loadView;
    private EditText contentEt;
    private Button contentBtn;

    private List<InviteMemberBean.InvitationMembersEntity> records;
    private InviteMemberAdapter adapter;
    private TextView memberMarkTv;

    private User user;
    private String cookie;
    private String url;

    private int totalPage;
    private int currPage;
    private String userName;
    private boolean isLoadingMore;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_invite_member);
    }

    @Override
    protected void findViewLayout() {

        mLv = (ListView) findViewById(R.id.list);

        footer = View.inflate(this, R.layout.footer_my_member, null);
        footerLl = (LinearLayout) footer.findViewById(R.id.footer_ll);
        footerPro = (ProgressBar) footer.findViewById(R.id.progress);
        footerTv = (TextView) footer.findViewById(R.id.tvViewLoadingMore);
        // The member count text lives inside the footer view, not the activity layout, so it
        // scrolls with the end of the list.
        memberMarkTv = (TextView) footer.findViewById(R.id.content);

        loadView = (LinearLayout) findViewById(R.id.loading);

        contentEt = (EditText) findViewById(R.id.content);
        contentBtn = (Button) findViewById(R.id.search);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.view_pager_ptr_frame);

        // The footer must be added before any adapter is set on the list; the first adapter is
        // only set later, in MemberRequest.
        mLv.addFooterView(footer);

        mPtrFrame.setLastUpdateTimeRelateObject(this);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                performTask();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Whether a pull may start refreshing is delegated to a shared helper that is
                // given the current adapter and the list.
                return Utils.checkCanDoRefresh(adapter, mLv);
            }
        });
    }

    @Override
    protected void initializeData() {

        setToolBar(R.string.my_member2);
        user = new User(this);
        cookie = user.getCookie();

        url = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.INVITAT_MEMBER).toString();

        // Both counters start at 1, so the load-more check currPage <= totalPage passes until a
        // response supplies real values.
        currPage = 1;
        totalPage = 1;
    }

    @Override
    protected void setListener() {

        contentBtn.setOnClickListener(this);

        mLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more starts only when scrolling stops on the last row (the footer counts as
                // a row), no load-more is in flight, and a first page has built an adapter.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoadingMore && adapter != null) {
                    // currPage is already the next page to fetch, so it can exceed totalPage by
                    // one once all pages are shown. For example, after page 3 of 3, currPage is 4
                    // and only the footer state changes.
                    if (currPage <= totalPage) {
                        Utils.changeFooterState(1, footerTv, footerPro);
                        // Set before the request and cleared in both GetMoreRequest callbacks, so
                        // repeated idle events cannot send duplicate page requests.
                        isLoadingMore = true;
                        getMembers(new GetMoreRequest());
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

        // A refresh always restarts at page 1, whether it comes from a pull, a search or a
        // returning screen; MemberRequest then replaces the whole list.
        currPage = 1;
        getMembers(new MemberRequest());
    }

    private void getMembers(ResponseListener listener) {

        ApiParams headerParams = new ApiParams().with("cookie", cookie);
        ApiParams params = new ApiParams().with("currPage", String.valueOf(currPage));
        // The name filter is only sent when non-empty, so a blank userName lists all invited
        // members.
        if (!TextUtils.isEmpty(userName)) {
            params.with("userName", userName);
        }

        // The anonymous TypeToken subclass keeps the generic bean type, so the request can parse
        // the reply into InviteMemberBean.
        Type type = new TypeToken<InviteMemberBean>() {
        }.getType();
        PostRequest request = new PostRequest(url, params, headerParams, type, listener);

        executeRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A return from the screen started with Store.REQUEST_CODE reloads page 1, whatever
        // resultCode came back.
        if (requestCode == Store.REQUEST_CODE) {
            performTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.search:
                // userName is stored even when blank. A blank search does not reload, but the next
                // pull-to-refresh then drops the filter.
                userName = contentEt.getText().toString().trim();
                if (!TextUtils.isEmpty(userName)) {
                    performTask();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles a first-page load. It replaces the list contents, and then sets the paging state
     * that load-more continues from.
     */
    class MemberRequest extends ResponseListener<InviteMemberBean> {

        @Override
        public void onStart() {

            super.onStart();
        }

        @Override
        public void onFinish() {

            super.onFinish();
            // Runs for success and failure alike, so the pull header and the loading overlay never
            // stay on screen.
            mPtrFrame.refreshComplete();
            loadView.setVisibility(View.GONE);
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            super.onErrorResponse(error);
            Log.i("获取会员失败：" + error.toString());
            ToastUtlis.requestFailToast(MyInviteMemberActvity.this, getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(InviteMemberBean response) {

            super.onResponse(response);
            int code = response.getCode();
            // Code 0 means data came back; -4 sends the user to the login screen; any other code
            // only shows the server message, if there is one.
            if (code == 0) {

                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();

                records = response.getInvitationMembers();
                memberMarkTv.setText(Html.fromHtml(String.format(getString(R.string.member_mark2), response.getTotalCount())));
                memberMarkTv.setGravity(Gravity.CENTER);
                memberMarkTv.setTextColor(getResources().getColor(R.color.pink));

                if (records != null && records.size() > 0) {
                    footerLl.setVisibility(View.VISIBLE);
                    // With one page only (currPage 1, totalPage 1), the footer goes straight to
                    // its final state.
                    if (currPage == totalPage) {
                        Utils.changeFooterState(2, footerTv, footerPro);
                    } else {
                        Utils.changeFooterState(0, footerTv, footerPro);
                    }

                    // Moves currPage to the next page to fetch. For example, a reply for page 1 of
                    // 3 leaves currPage at 2 for the first load-more.
                    currPage++;
                    adapter = new InviteMemberAdapter(MyInviteMemberActvity.this, records);
                    mLv.setAdapter(adapter);
                } else {
                    // An empty result hides the footer and drops the adapter. Because the scroll
                    // listener requires a non-null adapter, load-more stays off until a refresh
                    // finds members.
                    footerLl.setVisibility(View.GONE);
                    if (adapter != null) {
                        mLv.setAdapter(null);
                        adapter = null;
                    }
                }
            } else if (code == -4) {
                gotoLoginActivity();
            } else {
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(MyInviteMemberActvity.this, msg);
                }
            }
        }
    }

    /**
     * Handles a load-more page. It appends to the list built by MemberRequest, so it relies on
     * records and adapter being non-null, which the scroll listener's adapter check ensures.
     */
    class GetMoreRequest extends ResponseListener<InviteMemberBean> {

        @Override
        public void onErrorResponse(VolleyError error) {

            isLoadingMore = false;
            super.onErrorResponse(error);
            Log.i("获取更多：" + error.toString());
            Utils.changeFooterState(3, footerTv, footerPro);
        }

        @Override
        public void onResponse(InviteMemberBean response) {

            isLoadingMore = false;
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {

                currPage = response.getCurrPage();
                totalPage = response.getTotalPage();
                // The paging counters are overwritten from the reply before the footer is updated.
                // The footer reflects the server's page count even when this page has no members.
                if (currPage == totalPage) {
                    Utils.changeFooterState(2, footerTv, footerPro);
                } else {
                    Utils.changeFooterState(0, footerTv, footerPro);
                }

                List<InviteMemberBean.InvitationMembersEntity> members = response.getInvitationMembers();
                if (members != null && members.size() > 0) {
                    // currPage only advances when members arrived, and the new rows are added to
                    // records, the list the adapter was created with.
                    currPage++;
                    records.addAll(members);
                    adapter.notifyDataSetChanged();
                }
            } else if (code == -4) {
                gotoLoginActivity();
            } else {
                Utils.changeFooterState(3, footerTv, footerPro);
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(MyInviteMemberActvity.this, msg);
                }
            }
        }
    }
}
