/*
 * Registers each screen with ActivityManager before the subclass hooks run. In onDestroy it
 * unregisters the screen and passes it to RequestManager.cancelAll, the same object executeRequest
 * hands to addRequest. In between, it supplies toolbar setup with a back arrow, navigation
 * helpers, and the request entry points that FinaaceFragment also goes through.
 */
package com.evtetra.finance.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.Request;
import com.evtetra.finance.R;
import com.evtetra.finance.activity.LoginActivity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.callback.NodifyRequest;
import com.evtetra.finance.tool.RequestManager;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.volley.toolbox.StringRequest;

/**
 * Base of every screen: onCreate runs setActivityLayout, findViewLayout, initializeData,
 * setListener and performTask in that order. Every layout carries the toolbar (R.id.toolbar).
 */
public abstract class FinanceActivity extends AppCompatActivity {

	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setActivityLayout();
		findViewLayout();
		initializeData();
		setListener();
		performTask();
	}

	protected abstract void setActivityLayout();

	protected abstract void findViewLayout();

	protected abstract void initializeData();

	protected abstract void setListener();

	protected abstract void performTask();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// finishActivity drops this activity from the ActivityManager stack.
		ActivityManager.getInstance().finishActivity(this);
		RequestManager.cancelAll(this);
	}

	protected void setToolBar(int title) {
		setToolBar(getString(title));
	}

	protected void setToolBar(String title) {
		// The layout must already be set, because the toolbar is looked up in it. The back arrow
		// simply finishes the screen.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The menu listener goes on the toolbar that the call above just stored.
	 */
	protected void setToolBar(int title, Toolbar.OnMenuItemClickListener listener) {
		setToolBar(title);
		toolbar.setOnMenuItemClickListener(listener);
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	protected void gotoActivity(Class<?> mClass) {
		startActivity(new Intent(this, mClass));
	}

	public void gotoLoginActivity() {
		// The result comes back to onActivityResult with Store.REQUEST_CODE, so callers can tell
		// it came from login.
		startActivityForResult(new Intent(this, LoginActivity.class), Store.REQUEST_CODE);
	}

	public void executeRequest(Request<?> request) {
		RequestManager.addRequest(request, this);
	}

	public void executeRequest(Request<?> request, boolean shouldCache) {
		// Sets Volley's cache flag before queueing; the one-argument version leaves the request's
		// own setting.
		request.setShouldCache(shouldCache);
		RequestManager.addRequest(request, this);
	}

	/**
	 * Hands the payment plugin's result to the server, which applies the order when it was paid.
	 */
	public void notifyServer(Context context, String json) {
		String url = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.BANK_STATE).toString();
		// The saved cookie goes in the header and the plugin's JSON is the single form field;
		// NodifyRequest handles the reply.
		ApiParams header = new ApiParams().with("cookie", new User(context).getCookie());
		ApiParams params = new ApiParams().with("json", json);
		executeRequest(new StringRequest(url, params, header, new NodifyRequest()));
	}
}
