/*
 * Shows a two-page swipeable screen with a tab strip. The buy fragment is page one and the finish
 * fragment is page two, with titles from the bid_tabs string array. The FinanceActivity hook
 * overrides build the fragments and wire the pager. Activity results are forwarded to both
 * fragments.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evtetra.finance.R;
import com.evtetra.finance.adapter.BidFragVpAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.fragment.PlantBuyFragment;
import com.evtetra.finance.fragment.PlantFinishFragment;
import com.evtetra.finance.view.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 
 * <p> 理财计划 </p>类
 * 
 */
public class FinancePlantActivity extends FinanceActivity
{
	private PagerSlidingTabStrip tabs;
	private ViewPager bidVp;
	private PlantFinishFragment finishFragment;
	private PlantBuyFragment buyFragment;

	@Override
	protected void setActivityLayout()
	{
		setContentView(R.layout.activity_bid_record);
	}

	@Override
	protected void findViewLayout()
	{
		bidVp = (ViewPager) findViewById(R.id.bid_vp);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	}

	@Override
	protected void initializeData()
	{
		setToolBar(R.string.finance_plan);
		ArrayList<Fragment> mList = new ArrayList<Fragment>();
		finishFragment = new PlantFinishFragment();
		buyFragment = new PlantBuyFragment();
		// The adapter gets this list together with the title array, so the order of these two adds
		// decides which fragment sits at which page index.
		mList.add(buyFragment);
		mList.add(finishFragment);
		BidFragVpAdapter adapter = new BidFragVpAdapter(
				getSupportFragmentManager(), mList,
				getResources().getStringArray(R.array.bid_tabs));
		bidVp.setAdapter(adapter);
		// The tab strip is bound only after the pager has its adapter, so it is given a pager that
		// already has pages.
		tabs.setViewPager(bidVp);
	}

	@Override
	protected void setListener()
	{

	}

	@Override
	protected void performTask()
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes to both fragments whatever its request code. This needs initializeData
		// to have created them already, because both fields are only assigned there.
		finishFragment.onActivityResult(requestCode, resultCode, data);
		buyFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
