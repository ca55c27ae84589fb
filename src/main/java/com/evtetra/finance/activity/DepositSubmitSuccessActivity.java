/*
 * Confirmation screen shown after a submit: it sets the toolbar title and a fixed hint text, and
 * its confirm button simply finishes the activity. It requests nothing from the network, so
 * performTask is empty.
 */
package com.evtetra.finance.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;

public class DepositSubmitSuccessActivity extends FinanceActivity implements View.OnClickListener{
	private Button bt_Confirm;
	private TextView txt_TiShi;

	@Override
	public void onClick(View v) {
		// Only the confirm button has this listener; any other id falls through with no action.
		switch (v.getId()) {
		case R.id.confirm:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_submit_success);
	}

	@Override
	protected void findViewLayout() {
		bt_Confirm = (Button) findViewById(R.id.confirm);
		txt_TiShi = (TextView) findViewById(R.id.txt_tishi);
	}

	@Override
	protected void initializeData() {
		setToolBar(getString(R.string.deposit_succed));
		txt_TiShi.setText(getResources().getString(R.string.member_tishi));
	}

	@Override
	protected void setListener() {
		bt_Confirm.setOnClickListener(this);
	}

	@Override
	protected void performTask() {
		
	}
	
	
}
