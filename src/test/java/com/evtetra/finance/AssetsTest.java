/*
 * Drives the assets screens against the stub server. Each test logs in through TestSupport, plants
 * holdings with invest, which writes straight into server.state under its lock, then opens an
 * activity and polls with waitFor until the asynchronous load fills the views. Lists are read
 * through their adapters, whose counts include one footer row, so n + 1 means n records. Tab lists
 * are reached through the ViewPager bid_vp, and scrollToEnd stands in for a user reaching the
 * bottom, which is what the paging code reacts to.
 */
package com.evtetra.finance;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evtetra.finance.activity.BidRecordActivity;
import com.evtetra.finance.activity.BillDetailsActivity;
import com.evtetra.finance.activity.FinancePlantActivity;
import com.evtetra.finance.activity.FundRecordActvity;
import com.evtetra.finance.activity.HomeActivity;
import com.evtetra.finance.activity.LoginActivity;
import com.evtetra.finance.activity.ScatFinanceActivity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.stub.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static com.evtetra.finance.TestSupport.follow;
import static com.evtetra.finance.TestSupport.login;
import static com.evtetra.finance.TestSupport.server;
import static com.evtetra.finance.TestSupport.start;
import static com.evtetra.finance.TestSupport.text;
import static com.evtetra.finance.TestSupport.toast;
import static com.evtetra.finance.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-20: the assets tab, plan and scattered holdings with their bills, bid records, fund records. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

	/**
	 * Formats holding and fund record times; the bid record row shows this exact string back.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/**
	 * Static, so ids keep rising across every test in the run and never collide in the shared
	 * server state; it is only changed under server.state's lock.
	 */
	private static int holdings = 100000;

	@Test
	public void assetsTabShowsTheLoweredBalanceAndTheInvestedAmount() {
		State.Account a = login(10000);
		invest(a, 1, 2000, false);
		HomeActivity home = assetsTab();
		View tab = home.getWindow().getDecorView();
		// Polled because the tab fills from an asynchronous request; the balance is 10000 minus
		// the 2000 invested.
		waitFor(() -> "8000.00".equals(text(tab, R.id.balance)));
		assertEquals("2000.00", text(tab, R.id.receive_money));
		// Total assets are balance plus invested money: 8000 + 2000.
		assertEquals("10000.00", text(tab, R.id.assets));
	}

	@Test
	public void planHoldingsAreListedInvestingAndFinished() {
		State.Account a = login(10000);
		invest(a, 3, 3000, false);
		invest(a, 5, 1000, true);
		invest(a, 7, 500, false);
		Activity plans = open(assetsTab(), R.id.finance_plan);
		assertTrue(plans instanceof FinancePlantActivity);
		ListView investing = loaded(plans, 0);
		// Only the 3000 holding counts: the finished one belongs on the other tab, and the product
		// 7 holding does not appear in this list.
		assertEquals(1 + 1, investing.getAdapter().getCount());
		View row = row(investing, 0);
		assertEquals("半年丰第2期", text(row, R.id.name));
		assertEquals("年化收益：8%", text(row, R.id.apr));
		assertEquals("投资金额：3000.00元", text(row, R.id.invest_amount));
		assertEquals("已收本息：0.00元", text(row, R.id.received_amount));
		// Receivable is the sum of unreceived bills: 3000 at 8% is 20.00 a month, so 3120.00 means
		// six bills, 6 × 20 + 3000.
		assertEquals("待收本息：3120.00元", text(row, R.id.receiving_amount));

		ListView finished = loaded(plans, 1);
		assertEquals(1 + 1, finished.getAdapter().getCount());
		assertEquals("双周宝第5期", text(row(finished, 0), R.id.name));
		// invest marks every bill of a finished holding as received, so its whole payout shows as
		// received.
		assertEquals("已收本息：1004.83元", text(row(finished, 0), R.id.received_amount));
	}

	@Test
	public void scatteredHoldingsAreListedAndAHoldingOpensItsBills() {
		State.Account a = login(10000);
		State.Holding bid = invest(a, 9, 1200, false);
		invest(a, 1, 1000, false);
		invest(a, 10, 100, true);
		Activity scat = open(assetsTab(), R.id.scat_finance);
		assertTrue(scat instanceof ScatFinanceActivity);
		ListView investing = loaded(scat, 0);
		assertEquals(1 + 1, investing.getAdapter().getCount());
		assertEquals("消费借款C003", text(row(investing, 0), R.id.name));
		ListView finished = loaded(scat, 1);
		assertEquals(1 + 1, finished.getAdapter().getCount());
		assertEquals("房产抵押借款D004", text(row(finished, 0), R.id.name));

		// Clicking a holding opens its bills, and the holding id travels as a string extra, not an
		// int.
		investing.performItemClick(row(investing, 0), 0, 0);
		Activity bills = follow(scat);
		assertEquals(String.valueOf(bid.id), bills.getIntent().getStringExtra("id"));
		ListView list = bills.findViewById(R.id.bid_lv);
		waitFor(() -> list.getAdapter() != null);
		// Product 9 has a three-month period, so invest gave it three bills; the extra row is the
		// footer.
		assertEquals(3 + 1, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("第1期", text(first, R.id.period));
		assertEquals("还款日期：" + LocalDate.now().plusMonths(1), text(first, R.id.receive_date));
		assertEquals("应收本息：9.80元", text(first, R.id.receive_amount));
		assertEquals("待收", text(first, R.id.status));
		// The last bill adds the principal back: 1200 + 9.80 = 1209.80.
		assertEquals("应收本息：1209.80元", text(row(list, 2), R.id.receive_amount));

		// another user's holding has no bills for this one
		State.Holding other = invest(TestSupport.newAccount(1000), 9, 100, false);
		// The holding exists but belongs to a second account, so the logged-in user gets the error
		// toast and no adapter is ever set.
		BillDetailsActivity foreign = start(BillDetailsActivity.class,
				new Intent().putExtra("id", String.valueOf(other.id)));
		waitFor(() -> "投资记录不存在".equals(toast()));
		assertEquals(null, ((ListView) foreign.findViewById(R.id.bid_lv)).getAdapter());
	}

	@Test
	public void bidRecordsListTheUsersInvestments() {
		State.Account a = login(10000);
		State.Holding plan = invest(a, 2, 2000, false);
		invest(a, 8, 300, true);
		BidRecordActivity records = start(BidRecordActivity.class);
		ListView investing = loaded(records, 0);
		assertEquals(1 + 1, investing.getAdapter().getCount());
		assertEquals("2000.00元", text(row(investing, 0), R.id.invest_amount));
		assertEquals(plan.time, text(row(investing, 0), R.id.invest_date));
		ListView finished = loaded(records, 1);
		assertEquals(1 + 1, finished.getAdapter().getCount());
		assertEquals("300.00元", text(row(finished, 0), R.id.invest_amount));
	}

	@Test
	public void aReloadWithNoRecordsLeftClearsTheRowsShown() {
		State.Account a = login(10000);
		State.Holding plan = invest(a, 2, 2000, false);
		BidRecordActivity records = start(BidRecordActivity.class);
		ListView investing = loaded(records, 0);
		// Server state is changed under its lock, as invest does, so the change cannot interleave
		// with a request being served.
		synchronized (server.state) {
			plan.finished = true;
		}
		// Handing the first tab's fragment a result with request code 291 makes it reload. With
		// the holding now finished, the reload returns no rows, and the list must drop to the
		// footer alone rather than keep the old row.
		ViewPager pager = records.findViewById(R.id.bid_vp);
		((FragmentPagerAdapter) pager.getAdapter()).getItem(0).onActivityResult(291, Activity.RESULT_OK, null);
		waitFor(() -> investing.getAdapter().getCount() == 0 + 1);
	}

	@Test
	public void fundRecordsListTheInvestment() {
		State.Account a = login(10000);
		invest(a, 6, 2500, false);
		Activity funds = open(assetsTab(), R.id.fund_record);
		assertTrue(funds instanceof FundRecordActvity);
		ListView list = funds.findViewById(R.id.bid_lv);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1 + 1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("投资月月盈第2期", text(row, R.id.detail));
		assertEquals("-2500.00", text(row, R.id.money_change));
		// The record keeps the balance left right after its debit, 10000 − 2500.
		assertEquals("可用余额：7500.00元", text(row, R.id.balance));
		// A single page, so the footer says there is no more straight away.
		assertEquals("没有更多了", text(list, R.id.tvViewLoadingMore));
	}

	@Test
	public void aSecondPageIsAppendedNewestFirstAndTheLastIsMarked() {
		State.Account a = login(10000);
		// Six records against a page size of five, so a second page exists.
		for (int i = 1; i <= 6; i++) {
			invest(a, 1, 100 * i, false);
		}
		FundRecordActvity funds = start(FundRecordActvity.class);
		ListView list = funds.findViewById(R.id.bid_lv);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(5 + 1, list.getAdapter().getCount());
		// Newest first: the 600 investment, made last, heads the first page.
		assertEquals("-600.00", text(row(list, 0), R.id.money_change));
		assertEquals("上拉加载更多", text(list, R.id.tvViewLoadingMore));

		// Reaching the end appends the sixth and oldest record at the bottom, and the footer marks
		// the last page.
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 6 + 1);
		assertEquals("-100.00", text(row(list, 5), R.id.money_change));
		assertEquals("没有更多了", text(list, R.id.tvViewLoadingMore));
	}

	@Test
	public void aPageAskedForTwiceWhileOnItsWayIsAppendedOnce() {
		State.Account a = login(10000);
		// Ten of each kind, finished or not, plan or scattered, so every list below holds at least
		// ten records and two pages of five fill it.
		for (int i = 0; i < 10; i++) {
			invest(a, 1, 100, false);
			invest(a, 1, 100, true);
			invest(a, 9, 100, false);
			invest(a, 9, 100, true);
		}
		Activity plans = start(FinancePlantActivity.class), scat = start(ScatFinanceActivity.class);
		Activity records = start(BidRecordActivity.class);
		ListView funds = start(FundRecordActvity.class).findViewById(R.id.bid_lv);
		waitFor(() -> funds.getAdapter() != null);
		for (ListView list : new ListView[] {loaded(plans, 0), loaded(plans, 1), loaded(scat, 0), loaded(scat, 1),
				loaded(records, 0), loaded(records, 1), funds}) {
			// Two end reports before the answer lands; the second must neither request nor append
			// the same page again.
			scrollToEnd(list);
			scrollToEnd(list);
			waitFor(() -> list.getAdapter().getCount() >= 10 + 1);
			// Give a duplicate answer time to land before checking the exact count.
			settle();
			assertEquals(10 + 1, list.getAdapter().getCount());
		}
	}

	@Test
	public void aScrollBeforeTheFirstPageArrivesLoadsNoMore() {
		State.Account a = login(10000);
		invest(a, 1, 100, true);
		ListView funds, finished;
		synchronized (server.state) { // the server answers nothing before both scrolls
			funds = start(FundRecordActvity.class).findViewById(R.id.bid_lv);
			finished = tab(start(FinancePlantActivity.class), 1);
			// Both end reports come before the first page, so they must not start a load of their
			// own.
			scrollToEnd(funds);
			scrollToEnd(finished);
		}
		for (ListView list : new ListView[] {funds, finished}) {
			waitFor(() -> list.getAdapter() != null);
			settle();
			// Just the one record plus footer: the early scrolls fetched nothing more.
			assertEquals(1 + 1, list.getAdapter().getCount());
		}
	}

	@Test
	public void anEmptyListShowsNoData() {
		login(10000);
		ListView list = loaded(start(FinancePlantActivity.class), 0);
		// Runs the pending layout so the footer is attached as a child.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("footer shown", list.getChildCount() > 0);
		View footer = list.getChildAt(list.getChildCount() - 1);
		assertEquals("暂无数据", text(footer, R.id.tvViewLoadingMore));
		// The spinner stays hidden when there is nothing to load.
		assertEquals(View.GONE, footer.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void anExpiredSessionOnTheAssetsTabGoesToLogin() {
		// A stored cookie the server does not accept, so the assets request fails as an expired
		// session.
		new User(RuntimeEnvironment.getApplication()).getStore().setString("cookie", "SID=expired");
		HomeActivity home = start(HomeActivity.class);
		TestSupport.click(home, R.id.my_account);
		// Polled because the redirect follows an asynchronous answer; getNextStartedActivity
		// removes each intent it returns.
		waitFor(() -> {
			Intent next = shadowOf(home).getNextStartedActivity();
			return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	/** What an investment leaves behind: the balance debited, a holding with monthly bills, a fund record. */
	private static State.Holding invest(State.Account a, int productId, double amount, boolean finished) {
		State.Product p = server.state.product(productId);
		// A period of the form N个月 gives N monthly bills; any other period, such as 30天, gives one
		// bill.
		int months = p.period.endsWith("个月") ? Integer.parseInt(p.period.replace("个月", "")) : 1;
		State.Holding h = new State.Holding();
		State.FundRecord f = new State.FundRecord();
		synchronized (server.state) {
			h.id = ++holdings;
			h.productId = productId;
			h.amount = amount;
			h.time = LocalDateTime.now().format(TIME);
			h.finished = finished;
			for (int i = 1; i <= months; i++) {
				State.Bill b = new State.Bill();
				b.period = i;
				b.receiveDate = LocalDate.now().plusMonths(i).toString();
				// Amounts are in cents and rounded once. Monthly interest is amount × apr / 1200,
				// and the last bill also returns the principal. For 1200 at an apr of 9.8 over
				// three months, bills one and two are round(980) / 100 = 9.80, and bill three is
				// round(980 + 120000) / 100 = 1209.80.
				b.receiveAmount = Math.round(amount * p.apr / 12 + (i == months ? amount * 100 : 0)) / 100.0;
				// A finished holding has every bill already received.
				b.received = finished;
				h.bills.add(b);
			}
			a.balance -= amount;
			f.time = h.time;
			f.detail = "投资" + p.name;
			f.change = -amount;
			// The fund record snapshots the balance after this debit, so successive records show a
			// falling balance.
			f.balance = a.balance;
			a.holdings.add(h);
			a.fundRecords.add(f);
		}
		return h;
	}

	private static HomeActivity assetsTab() {
		HomeActivity home = start(HomeActivity.class);
		// my_account is the assets tab; without a session the click leads to login instead.
		TestSupport.click(home, R.id.my_account);
		return home;
	}

	private static Activity open(HomeActivity home, int link) {
		TestSupport.click(home, link);
		// follow returns the activity that the click started.
		return follow(home);
	}

	/** The list of a tab once its first page arrived. */
	private static ListView loaded(Activity activity, int tab) {
		ListView list = tab(activity, tab);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The list of a tab, shown. */
	private static ListView tab(Activity activity, int tab) {
		ViewPager pager = activity.findViewById(R.id.bid_vp);
		// Selecting the page first makes its fragment create and show the view whose list is read.
		pager.setCurrentItem(tab);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.bid_lv);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view for the position with no layout needed; position 0 is the first
		// record.
		return list.getAdapter().getView(position, null, list);
	}

	/** Lets an answer still on its way arrive. */
	private static void settle() {
		// 300 ms on the wall clock, polled through waitFor the same way the other waits are.
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Lays the whole list out and reports the end reached, as a finished fling does. */
	private static void scrollToEnd(ListView list) {
		// An exact 720 × 10000 size is tall enough for every row of these short lists to be laid
		// out, so the last item is visible.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 10000);
		// Taken from the shadow because ListView has no getter for it; the idle state is where the
		// end-of-list check runs.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
