/*
 * Builds a two-page tabbed screen: a ScatBuyFragment and a ScatFinishFragment go, in that order,
 * into a BidFragVpAdapter with tab titles from the bid_tabs string array, and the tab strip is
 * bound to the pager. initializeData uses the views that findViewLayout looked up, so
 * findViewLayout must run first. Activity results are passed on to both fragments before the
 * superclass handles them.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evtetra.finance.R;
import com.evtetra.finance.adapter.BidFragVpAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.fragment.ScatBuyFragment;
import com.evtetra.finance.fragment.ScatFinishFragment;
import com.evtetra.finance.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class ScatFinanceActivity extends FinanceActivity {
    private ViewPager bidVp;
    private ScatBuyFragment buyFragment;
    private ScatFinishFragment finishFragment;

    private PagerSlidingTabStrip tabs;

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
        setToolBar(R.string.scat_finance);

        // List position sets page order: buyFragment is page 0 and finishFragment page 1, and they
        // pair by index with the bid_tabs titles.
        ArrayList<Fragment> mList = new ArrayList<Fragment>();
        finishFragment = new ScatFinishFragment();
        buyFragment = new ScatBuyFragment();
        mList.add(buyFragment);
        mList.add(finishFragment);
        BidFragVpAdapter adapter = new BidFragVpAdapter(getSupportFragmentManager(),
                mList, getResources().getStringArray(R.array.bid_tabs));
        bidVp.setAdapter(adapter);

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
        // Each fragment gets every result whatever the request code, so each must filter by
        // requestCode itself.
        finishFragment.onActivityResult(requestCode, resultCode, data);
        buyFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
