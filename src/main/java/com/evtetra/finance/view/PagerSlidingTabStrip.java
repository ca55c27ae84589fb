/*
 * setViewPager builds one equal-width TextView per adapter page, so the pager must already have
 * its adapter. A tab click sets the pager's page. The pager's page-selected callback calls select,
 * which recolours the titles and redraws. onDraw underlines the child at the pager's current index
 * with a 6-pixel bar.
 */
package com.evtetra.finance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetra.finance.R;

/**
 * One tab per page of the pager, titled by the adapter; the current tab is coloured and underlined,
 * and tapping a tab turns to its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

	private final Paint paint = new Paint();
	private ViewPager pager;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// A LinearLayout skips onDraw by default, so without this the underline would never be
		// drawn.
		setWillNotDraw(false);
		paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		// Old tabs are removed so that a second call does not leave duplicate tabs.
		removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// The page listener fires only on later changes, so the page already showing is coloured
		// here.
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
					i == position ? R.color.colorPrimary : android.R.color.darker_gray));
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pager == null || getChildCount() == 0) {
			return;
		}
		// The child index is taken as the page index, so tabs must match the adapter's pages in
		// count and order.
		View tab = getChildAt(pager.getCurrentItem());
		canvas.drawRect(tab.getLeft(), getHeight() - 6, tab.getRight(), getHeight(), paint);
	}
}
