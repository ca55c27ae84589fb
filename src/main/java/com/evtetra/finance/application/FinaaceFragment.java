package com.evtetra.finance.application;

import android.app.Fragment;
import android.os.Bundle;

import com.android.volley.Request;

/**
 * Base of the tab fragments: once the view exists, initializeData, setListener and performTask
 * run in that order. Requests go through the hosting FinanceActivity.
 */
public abstract class FinaaceFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeData();
		setListener();
		performTask();
	}

	protected abstract void initializeData();

	protected abstract void setListener();

	protected abstract void performTask();

	protected void executeRequest(Request<?> request) {
		((FinanceActivity) getActivity()).executeRequest(request);
	}
}
