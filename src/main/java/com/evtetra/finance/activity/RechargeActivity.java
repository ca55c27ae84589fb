/*
 * Opens the recharge screen with one of two fragments, chosen from the bankVerified flag kept in
 * the user's store: RechargeFragment when it is true, RechargeFirstFragment otherwise. The choice
 * is made once in initializeData, and the other lifecycle hooks are empty.
 */
package com.evtetra.finance.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.fragment.RechargeFirstFragment;
import com.evtetra.finance.fragment.RechargeFragment;

public class RechargeActivity extends FinanceActivity {
	private User user;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_recharge);

	}

	@Override
	protected void findViewLayout() {

	}

	@Override
	protected void initializeData() {
		setToolBar(R.string.recharge);
		user = new User(this);
		// The flag is read through User's store each time the screen is initialized, so a change
		// elsewhere takes effect on the next visit.
		boolean bankVerified = user.getStore().getBoolean("bankVerified");
		if (bankVerified) {
			addFragment(new RechargeFragment());
		} else {
			addFragment(new RechargeFirstFragment());
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void performTask() {
		
	}

	/**
	 * Puts the fragment into the content container and commits at once; the isAdded check skips a
	 * fragment that is already attached.
	 */
	private void addFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (!fragment.isAdded()) {
			transaction.add(R.id.content, fragment);
			transaction.commit();
		}
	}

}
