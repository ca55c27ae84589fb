/*
 * Turns pages on the main thread. startTimer posts the next-page runnable after INTERVAL ms, the
 * runnable reposts itself after each run, and stopTimer removes it.
 */
package com.evtetra.finance.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Banner pager that turns to the next page every three seconds while its timer runs.
 */
public class MyViewPager extends ViewPager {

	private static final long INTERVAL = 3000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// The modulo wraps the last page back to page 0. With fewer than two pages nothing
				// turns, but the runnable keeps rescheduling.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startTimer() {
		// Removing first keeps repeated startTimer calls from running two loops at once.
		handler.removeCallbacks(next);
		handler.postDelayed(next, INTERVAL);
	}

	public void stopTimer() {
		handler.removeCallbacks(next);
	}
}
