/*
 * A one-button screen whose start button opens the home screen and closes this one.
 */
package com.evtetra.finance.activity;

import android.view.View;

import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;

/**
 * First-run guide, shown once per installed version; it leads to the home screen.
 */
public class SplashActivity extends FinanceActivity implements View.OnClickListener {

	private View startBtn;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void findViewLayout() {
		startBtn = findViewById(R.id.start);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	protected void setListener() {
		startBtn.setOnClickListener(this);
	}

	@Override
	protected void performTask() {
	}

	@Override
	public void onClick(View v) {
		gotoActivity(HomeActivity.class);
		// Finishing takes this screen off the back stack, so Back from the home screen does not
		// return here.
		finish();
	}
}
