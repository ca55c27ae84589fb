/*
 * Exercises launch, the home tab's product lists and the bottom tabs with Robolectric. Activities
 * are started through TestSupport, and the shadows' next started activity or service shows where
 * each screen leads. Product lists sit in the finance_pager ViewPager and fill asynchronously, so
 * tests poll with waitFor, and adapter counts include one footer row. One test adds products to
 * the shared stub server state and removes them in finally, so other tests see the usual
 * catalogue.
 */
package com.evtetra.finance;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evtetra.finance.activity.FinancePlanActvity;
import com.evtetra.finance.activity.HomeActivity;
import com.evtetra.finance.activity.LoginActivity;
import com.evtetra.finance.activity.SplashActivity;
import com.evtetra.finance.activity.WelcomeActivity;
import com.evtetra.finance.service.UpdateService;
import com.evtetra.finance.stub.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.evtetra.finance.TestSupport.click;
import static com.evtetra.finance.TestSupport.follow;
import static com.evtetra.finance.TestSupport.start;
import static com.evtetra.finance.TestSupport.text;
import static com.evtetra.finance.TestSupport.toast;
import static com.evtetra.finance.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: launch, the home tab, the bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void firstLaunchShowsTheGuideLaterLaunchesGoHome() {
		Activity welcome = start(WelcomeActivity.class);
		// Advancing the main looper three seconds lets the welcome screen's timed step run, and it
		// starts UpdateService along the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(UpdateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		Activity splash = follow(welcome);
		assertTrue(splash instanceof SplashActivity);
		click(splash, R.id.start);
		assertTrue(follow(splash) instanceof HomeActivity);

		// The second launch skips the guide, so finishing it the first time is remembered between
		// starts.
		Activity again = start(WelcomeActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(follow(again) instanceof HomeActivity);
	}

	@Test
	public void homeShowsBannerAndListsPagesAndOpensAProduct() {
		HomeActivity home = start(HomeActivity.class);
		ListView plans = list(home, 0);
		// A count above one means at least one product arrived besides the footer.
		waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getCount() > 1);
		waitFor(() -> ((ViewPager) home.findViewById(R.id.banner)).getAdapter() != null);
		assertEquals(TestSupport.server.state.banners.size(), ((ViewPager) home.findViewById(R.id.banner)).getAdapter().getCount());
		// Six plans against a page size of five: the first page holds five, and a sixth follows
		// after reaching the end.
		assertEquals(5 + 1, plans.getAdapter().getCount());
		assertEquals("上拉加载更多", text(plans, R.id.tvViewLoadingMore));

		scrollToEnd(plans);
		waitFor(() -> plans.getAdapter().getCount() == 6 + 1);
		assertEquals("没有更多了", text(plans, R.id.tvViewLoadingMore));

		// the scattered list has one page, so its footer says so at once
		ListView bids = list(home, 1);
		waitFor(() -> bids.getAdapter() != null && bids.getAdapter().getCount() > 1);
		assertEquals("没有更多了", text(bids, R.id.tvViewLoadingMore));

		// a product needs login first
		plans.performItemClick(plans.getChildAt(0), 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// login(0) sets up a session with a zero balance; a fresh HomeActivity picks it up.
		TestSupport.login(0);
		HomeActivity logged = start(HomeActivity.class);
		ListView list = list(logged, 0);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent plan = shadowOf(logged).getNextStartedActivity();
		assertEquals(FinancePlanActvity.class.getName(), plan.getComponent().getClassName());
		// The first plan row passes product id 1 and its title as extras.
		assertEquals(1, plan.getIntExtra("id", 0));
		assertEquals("月月盈第1期", plan.getStringExtra("title"));
	}

	@Test
	public void tabsNeedLoginBackTwiceExitsAndExitBroadcastShowsHome() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.my_account);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Each gated tab checks the session on its own, more as well as my_account.
		click(home, R.id.more);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login(500);
		click(home, R.id.my_account);
		assertTrue(home.findViewById(R.id.my_account).isSelected());
		waitFor(() -> "500.00".equals(text(home.getWindow().getDecorView(), R.id.balance)));

		home.sendBroadcast(new Intent("com.finance.home").putExtra("data", "exit"));
		// Idling lets the receiver handle the broadcast before the selected tab is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.findViewById(R.id.home).isSelected());
		assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The first back press only warns; only a second one finishes the activity.
		home.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void listEndReachedTwiceLoadsTheNextPageOnce() {
		// Two extra 30-day bids give the scattered list a sixth product and so a second page,
		// matching the plan list.
		List<State.Product> bids = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			State.Product p = new State.Product();
			p.id = 90 + i;
			p.kind = "bid";
			p.name = "周转借款E00" + i;
			p.period = "30天";
			p.amount = 1000;
			bids.add(p);
		}
		// The stub server reads this state, so changes are made under its lock and undone in
		// finally whatever the outcome.
		synchronized (TestSupport.server.state) {
			TestSupport.server.state.products.addAll(bids);
		}
		try {
			HomeActivity home = start(HomeActivity.class);
			for (int page = 0; page < 2; page++) {
				ListView list = list(home, page);
				waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
				scrollToEnd(list);
				// Reporting the end twice before the second page arrives must still add only one
				// page.
				scrollToEnd(list);
				waitFor(() -> list.getAdapter().getCount() > 6);
				// Half a second for a duplicate answer to land before requiring exactly six plus
				// footer.
				long settled = System.currentTimeMillis() + 500;
				waitFor(() -> System.currentTimeMillis() > settled);
				assertEquals(6 + 1, list.getAdapter().getCount());
			}
		} finally {
			synchronized (TestSupport.server.state) {
				TestSupport.server.state.products.removeAll(bids);
			}
		}
	}

	private static ListView list(Activity home, int page) {
		ViewPager pager = home.findViewById(R.id.finance_pager);
		pager.setCurrentItem(page);
		// Each page's list is read from the pager child at the same index, so both pages must
		// already be created.
		return (ListView) pager.getChildAt(page).findViewById(R.id.finance_list);
	}

	/** Lays the whole list out and reports the end reached, as a finished fling does. */
	private static void scrollToEnd(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 10000);
		// The idle scroll state is what the list's listener checks for the end, and the 720 ×
		// 10000 layout leaves every row visible.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
