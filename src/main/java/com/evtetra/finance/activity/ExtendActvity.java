/*
 * Menu screen whose three text entries each open one activity: the link, member and code pages.
 * The views are found, the toolbar is titled, and each entry is wired to onClick, which switches
 * on the view id. It sends no network request.
 */
package com.evtetra.finance.activity;

import android.view.View;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;

public class ExtendActvity extends FinanceActivity implements View.OnClickListener{
	
	private TextView linkTv;
	private TextView memberTv;
	private TextView codeTv;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_extend);
	}

	@Override
	protected void findViewLayout() {
		linkTv = (TextView) findViewById(R.id.my_link);
		memberTv = (TextView) findViewById(R.id.my_member);
		codeTv = (TextView) findViewById(R.id.my_code);
		
	}

	@Override
	protected void initializeData() {
		setToolBar(R.string.my_extend);
		
	}

	@Override
	protected void setListener() {
		linkTv.setOnClickListener(this);
		memberTv.setOnClickListener(this);
		codeTv.setOnClickListener(this);
		
	}

	@Override
	protected void performTask() {
		
	}

	@Override
	public void onClick(View v) {
		
		// Each id maps to exactly one target screen; any other id does nothing.
		switch(v.getId()){
		case R.id.my_link:
			gotoActivity(MyLinkActvity.class);
			break;
		case R.id.my_member:
			gotoActivity(MyMemberActvity.class);
			break;
		case R.id.my_code:
			gotoActivity(MyCodeActvity.class);
			break;
		default:
			
		}
		
		
	}

}
