/*
 * Shows investment records as two swipeable tabs, in progress and finished, each in its own
 * fragment. A pager adapter holds the fragment list and the tab titles, and the tab strip is bound
 * to the pager after the adapter is set. Results from launched activities are passed on to both
 * fragments.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evtetra.finance.R;
import com.evtetra.finance.adapter.BidFragVpAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.fragment.BidRecordBuyFragment;
import com.evtetra.finance.fragment.BidRecordFinishFragment;
import com.evtetra.finance.view.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 投资记录页面
 */
public class BidRecordActivity extends FinanceActivity {

    private ViewPager bidVp;
    private PagerSlidingTabStrip tabs;
    private BidRecordFinishFragment finishFragment;
    private BidRecordBuyFragment buyFragment;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_bid_record);
    }

    @Override
    protected void findViewLayout() {
        bidVp = (ViewPager) findViewById(R.id.bid_vp);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
    }

    @Override
    protected void initializeData() {
        setToolBar(R.string.bid_record);
        ArrayList<Fragment> mList = new ArrayList<Fragment>();
        finishFragment = new BidRecordFinishFragment();
        buyFragment = new BidRecordBuyFragment();
        // List order sets page order, and titles are taken from R.array.bid_tabs by position. The
        // array must therefore list the buy tab first.
        mList.add(buyFragment);  //购买中
        mList.add(finishFragment);  //已完成
        BidFragVpAdapter adapter = new BidFragVpAdapter(getSupportFragmentManager(), mList, getResources().getStringArray(R.array.bid_tabs));
        bidVp.setAdapter(adapter);
        // The strip reads its tabs from the pager's adapter, so it is bound only after setAdapter.
        tabs.setViewPager(bidVp);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void performTask() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both fragments receive every result, no matter which one started the request.
        finishFragment.onActivityResult(requestCode, resultCode, data);
        buyFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
