/*
 * Shows the income screen: it only sets the member layout and the my-income toolbar title, and
 * leaves the view, listener and task hooks empty.
 */
package com.evtetra.finance.activity;

import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;

public class MyIncomeActvity extends FinanceActivity
{

	@Override
	protected void setActivityLayout()
	{
		setContentView(R.layout.activity_member);
	}

	@Override
	protected void findViewLayout()
	{
	}

	@Override
	protected void initializeData()
	{
		setToolBar(R.string.my_income);
	}

	@Override
	protected void setListener()
	{
	}

	@Override
	protected void performTask()
	{
	}

}
