/*
 * Hosts the message-centre screen. It sets the layout and toolbar title and places a single
 * MsgFragment into the content container under a fixed tag. Activity results that carry the shared
 * request code are forwarded to that fragment. Back pops the fragment back stack before leaving
 * the activity.
 */
package com.evtetra.finance.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;

import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.fragment.MsgFragment;
import com.evtetra.finance.utils.Store;

public class MsgActivity extends FinanceActivity
{
	private FragmentManager fragmentManager;
	private String tag;
	
	@Override
	protected void setActivityLayout()
	{
		setContentView(R.layout.activity_msg);
		
	}

	@Override
	protected void findViewLayout()
	{
		
	}

	@Override
	protected void initializeData()
	{
		setToolBar(R.string.msg_center);
		// The same tag is used later in onActivityResult to find the fragment again, so the two
		// must stay equal.
		tag = "msgFragment";
		// Kept in a field because onActivityResult uses it, so results depend on initializeData
		// having run first.
		fragmentManager = getFragmentManager();
		// A recreated activity already holds the restored fragment under this tag.
		if(fragmentManager.findFragmentByTag(tag) == null)
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			MsgFragment f = new MsgFragment();
			transaction.add(R.id.content, f, tag);	
			transaction.commit();
		}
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
		// Only results with Store.REQUEST_CODE reach the fragment, but super receives every result
		// afterwards.
		if(requestCode == Store.REQUEST_CODE)
		{
			Fragment f = fragmentManager.findFragmentByTag(tag);
			f.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		FragmentManager fm = getFragmentManager();
		// While fragments remain on the back stack, Back removes only the top entry; with zero
		// entries it falls through to the superclass handling.
		if(fm.getBackStackEntryCount() != 0)
		{
			fm.popBackStack();
		}
		else
		{
			super.onBackPressed();
		}
	}

}
