/*
 * Shows two entries, one opening MyCodeActvity and the other MyInviteMemberActvity; nothing is
 * loaded and performTask does nothing.
 */
package com.evtetra.finance.activity;

import android.view.View;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;

public class PropertyActvity extends FinanceActivity implements View.OnClickListener{
	private TextView codeTv,memberTv;
	
	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_property);
	}

	@Override
	protected void findViewLayout() {
		codeTv = (TextView) findViewById(R.id.my_code);
		memberTv = (TextView) findViewById(R.id.my_member);
		
	}

	@Override
	protected void initializeData() {
		// The title is passed as a resolved string rather than as a resource id.
		setToolBar(getString(R.string.my_property));
	}

	@Override
	protected void setListener() {
		codeTv.setOnClickListener(this);
		memberTv.setOnClickListener(this);
	}

	@Override
	protected void performTask() {
		
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view fall through and do nothing.
		switch (v.getId()) {
		case R.id.my_code:
			gotoActivity(MyCodeActvity.class);
			break;
		case R.id.my_member:
			gotoActivity(MyInviteMemberActvity.class);
			break;
		}
	}

}
