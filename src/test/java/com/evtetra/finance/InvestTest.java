/*
 * Robolectric tests that walk the investment screens against the stub server in TestSupport. Each
 * path starts at a home-list row, goes to the product detail, then to its agreement or investment
 * records or to the purchase screen. Assertions are compared with the same server.state objects
 * the stub serves. fromHome and openInput open screens in that order and wait for each
 * asynchronous load. Tests that add products or investments to server.state do it while holding
 * the state's lock, and undo it in finally so later tests see the original data.
 */
package com.evtetra.finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import com.evtetra.finance.activity.AgreementActvity;
import com.evtetra.finance.activity.BankCardActvity;
import com.evtetra.finance.activity.FinancePlanActvity;
import com.evtetra.finance.activity.HomeActivity;
import com.evtetra.finance.activity.InputFractionActvity;
import com.evtetra.finance.activity.InputMoneyActvity;
import com.evtetra.finance.activity.RechargeActivity;
import com.evtetra.finance.activity.ScatteredVoteActvity;
import com.evtetra.finance.activity.SetTradePwActvity;
import com.evtetra.finance.stub.State;
import com.evtetra.finance.view.RoundProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import static com.evtetra.finance.TestSupport.click;
import static com.evtetra.finance.TestSupport.follow;
import static com.evtetra.finance.TestSupport.server;
import static com.evtetra.finance.TestSupport.start;
import static com.evtetra.finance.TestSupport.toast;
import static com.evtetra.finance.TestSupport.type;
import static com.evtetra.finance.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-15: product details, agreements, records, investing by amount and by pieces. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InvestTest.ZoomShadow.class)
public class InvestTest {

	/** Robolectric's own shadow of ZoomButtonsController gives no zoom controls, which the agreement screen hides. */
	@Implements(ZoomButtonsController.class)
	public static class ZoomShadow {
		/**
		 * Robolectric runs this in place of the real constructor, so building a controller does
		 * nothing.
		 */
		@Implementation
		protected void __constructor__(View owner) {
		}

		@Implementation
		protected ViewGroup getZoomControls() {
			// Hands back a fresh ZoomControls so code that fetches the zoom controls and hides
			// them gets a real view and not null.
			return new ZoomControls(RuntimeEnvironment.getApplication());
		}
	}

	@Test
	public void planDetailWithAgreementAndRecords() {
		// login's argument is the account's starting balance. investByAmount shows it: 10000 less
		// the 1000 bought leaves 9000.
		State.Account me = TestSupport.login(0);
		State.Product p = server.state.product(1);
		// Row 0 of the plans page is the detail whose figures are compared with product 1 below.
		Activity plan = fromHome(0, 0);
		// money() gives two decimals, so the remaining amount is shown as, for example, 2500.00
		// followed by the currency sign.
		assertEquals(money(p.leftAmount()) + "元", text(plan, R.id.money));
		assertEquals(p.description, text(plan, R.id.data));
		assertEquals("按月付息，到期还本", text(plan, R.id.income));
		assertTrue(plan.findViewById(R.id.purchase).isEnabled());
		// Tapping the title collapses the description block.
		click(plan, R.id.title);
		assertEquals(View.GONE, plan.findViewById(R.id.description).getVisibility());

		click(plan, R.id.agreement);
		Activity agreement = follow(plan);
		assertTrue(agreement instanceof AgreementActvity);
		WebView web = agreement.findViewById(R.id.webview);
		// The agreement HTML arrives asynchronously, so this polls until the WebView has received
		// loadDataWithBaseURL.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The page is filled with this product's name and the logged-in account's mobile number.
		assertTrue(html.contains(p.name) && html.contains(me.mobile));
		assertFalse(web.getSettings().getJavaScriptEnabled());

		click(plan, R.id.bid_record);
		ListView records = follow(plan).findViewById(R.id.bid_lv);
		waitFor(() -> records.getAdapter() != null);
		// The first page shows at most five records plus one footer row. With 3 investments the
		// count is 4; with 8 it is 6.
		assertEquals(Math.min(5, p.investments.size()) + 1, records.getAdapter().getCount());
		// The newest investment is last in the server list but first (row 0) on screen.
		State.Investment newest = p.investments.get(p.investments.size() - 1);
		View row = records.getAdapter().getView(0, null, records);
		assertEquals(money(newest.amount) + "元", text(row, R.id.invest_amount));
		assertEquals(newest.time, text(row, R.id.invest_date));
	}

	@Test
	public void scatteredBidDetailWithPagedRecords() {
		TestSupport.login(0);
		State.Product p = server.state.product(10);
		// The stub server reads this state from its own thread, so the padding is done under its
		// lock. Padding product 10 to six investments makes a second page exist.
		synchronized (server.state) {
			while (p.investments.size() < 6) {
				State.Investment i = new State.Investment();
				// The suffix comes from the current size, so each added investor gets a distinct
				// mobile.
				i.mobile = "1370000000" + p.investments.size();
				i.amount = 100;
				i.time = "2024-05-0" + p.investments.size() + " 12:00:00";
				p.investments.add(i);
			}
		}
		Activity bid = fromHome(1, 3);
		assertEquals("已有" + p.buyerCount() + "人投资", text(bid, R.id.buy_person));
		// The progress bar holds an int, so the schedule percentage is truncated before it is
		// compared.
		assertEquals((int) p.loanSchedule(), ((RoundProgressBar) bid.findViewById(R.id.progress)).getProgress());
		RoundProgressBar bar = bid.findViewById(R.id.progress);
		// Drawing after setMax(0) runs the zero-maximum path. The test only needs draw not to
		// throw.
		bar.setMax(0);
		bar.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		assertEquals(money(p.minAmount), text(bid, R.id.money_limit));
		assertEquals(5, ((android.widget.GridView) bid.findViewById(R.id.auth_content)).getAdapter().getCount());

		click(bid, R.id.bid_record);
		ListView records = follow(bid).findViewById(R.id.bid_lv);
		waitFor(() -> records.getAdapter() != null);
		// First page: five records plus the footer, although six or more exist.
		assertEquals(5 + 1, records.getAdapter().getCount());
		assertEquals("上拉加载更多", text(records, R.id.tvViewLoadingMore));
		// Laying the list out 10000 px tall puts every row, footer included, on screen. The idle
		// scroll event below then reaches the listener as a scroll to the end, which asks for the
		// next page.
		records.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		records.layout(0, 0, 720, 10000);
		shadowOf(records).getOnScrollListener().onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// After page two the list holds up to ten records plus the footer. With exactly 6
		// investments that is 7 rows.
		waitFor(() -> records.getAdapter().getCount() == Math.min(10, p.investments.size()) + 1);
		View oldest = records.getAdapter().getView(records.getAdapter().getCount() - 2, null, records);
		// The last adapter row is the footer, so count - 2 is the oldest record shown. Its server
		// index is size - min(10, size); with 6 investments that is index 0.
		assertEquals(p.investments.get(p.investments.size() - Math.min(10, p.investments.size())).time, text(oldest, R.id.invest_date));
	}

	@Test
	public void investByAmount() {
		// withCard attaches a bank card locally, so the purchase passes the card check.
		State.Account me = withCard(TestSupport.login(10000));
		State.Product p = server.state.product(9);
		double left = p.leftAmount();
		Activity bid = fromHome(1, 2);
		InputMoneyActvity input = (InputMoneyActvity) openInput(bid);
		assertEquals(money(left), text(input, R.id.surplus_money));
		type(input, R.id.money, "1000");
		// Expected income is amount × annual rate × months / 12. Here 1000 × 9.8 / 100 × 3 / 12 =
		// 24.50.
		assertEquals(String.format(Locale.ROOT, "%.2f", 1000 * 9.8 / 100 * 3 / 12), text(input, R.id.income));
		type(input, R.id.trade_pw, "123456");
		click(input, R.id.purchase);
		// The order reply is asynchronous, so this polls for the success toast.
		waitFor(() -> "购买成功".equals(toast()));

		// The purchase screen refreshes the remaining amount itself after the order.
		assertEquals(money(left - 1000), text(input, R.id.surplus_money));
		assertEquals(left - 1000, p.leftAmount(), 0.001);
		assertEquals(9000, me.balance, 0.001);
		State.Holding h = me.holdings.get(0);
		assertEquals(9, h.productId);
		// A three-month product yields one bill per month. The last bill repays the principal plus
		// one month's interest: 1000 + 1000 × 0.098 / 12 ≈ 1008.17.
		assertEquals(3, h.bills.size());
		assertEquals(1000 + 1000 * 0.098 / 12, h.bills.get(2).receiveAmount, 0.01);
		State.FundRecord f = me.fundRecords.get(0);
		// The fund record stores the signed change and the balance after it.
		assertEquals(-1000, f.change, 0.001);
		assertEquals(9000, f.balance, 0.001);
		// The order also leaves an unread message for the account.
		assertFalse(me.messages.get(0).read);
	}

	@Test
	public void investByPieces() {
		State.Account me = withCard(TestSupport.login(5000));
		State.Product p = server.state.product(2);
		double left = p.leftAmount();
		Activity plan = fromHome(0, 1);
		Activity input = openInput(plan);
		// Row 1 of the plans page sells by pieces, so the fraction screen opens and not the amount
		// screen.
		assertTrue(input instanceof InputFractionActvity);
		// Pieces here are 1000 each, so the remaining amount is shown as whole pieces, truncated.
		assertEquals((int) (left / 1000) + "份", text(input, R.id.surplus_money));
		click(input, R.id.plus);
		click(input, R.id.plus);
		// The count starts at 1, so two taps on plus make 3 pieces, which is 3000 from a balance
		// of 5000.
		assertEquals("3", text(input, R.id.money));
		type(input, R.id.trade_pw, "123456");
		click(input, R.id.purchase);
		waitFor(() -> "购买成功".equals(toast()));

		assertEquals(money(left - 3000), text(input, R.id.surplus_money));
		assertEquals(2000, me.balance, 0.001);
		assertEquals(3000, me.holdings.get(0).amount, 0.001);
		// The newest investment on the product carries the buyer's mobile.
		assertEquals(p.investments.get(p.investments.size() - 1).mobile, me.mobile);
	}

	@Test
	public void investByPiecesWithCents() {
		State.Account me = withCard(TestSupport.login(100));
		// A throwaway product sold in pieces of 12.34. buyType 2 is the value that opens the
		// fraction screen in this test.
		State.Product p = new State.Product();
		p.id = 95;
		p.kind = "plan";
		p.name = "零钱计划第1期";
		p.period = "1个月";
		p.apr = 6;
		p.amount = p.maxAmount = 1000;
		p.minAmount = 10;
		p.pieceAmount = 12.34;
		p.buyType = 2;
		synchronized (server.state) {
			server.state.products.add(p);
		}
		// The finally block removes product 95 even when an assertion fails, so the home lists of
		// other tests stay unchanged.
		try {
			Activity plan = start(FinancePlanActvity.class, new Intent().putExtra("id", 95));
			// The date field fills only once the detail has loaded, so it serves as the ready
			// signal.
			waitFor(() -> !text(plan, R.id.date).isEmpty());
			Activity input = openInput(plan);
			click(input, R.id.plus);
			click(input, R.id.plus);
			type(input, R.id.trade_pw, "123456");
			click(input, R.id.purchase);
			waitFor(() -> "购买成功".equals(toast()));
			// Three pieces at 12.34 must be stored as exactly 37.02. The delta of 0 rejects a
			// float sum such as 37.019999….
			assertEquals(37.02, me.holdings.get(0).amount, 0);
		} finally {
			synchronized (server.state) {
				server.state.products.remove(p);
			}
		}
	}

	@Test
	public void purchaseWithoutADetailOpensNothing() {
		TestSupport.login(0);
		// The same check runs for both detail screens, plan and scattered bid, with an id the
		// server does not know.
		for (Class<? extends Activity> type : Arrays.asList(FinancePlanActvity.class, ScatteredVoteActvity.class)) {
			// The toast count is taken first so the wait below detects a new toast and not an old
			// one.
			int toasts = ShadowToast.shownToastCount();
			Activity detail = start(type, new Intent().putExtra("id", 999));
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("产品不存在", toast());
			click(detail, R.id.purchase);
			// A detail that never loaded has no product, so tapping purchase starts no activity.
			assertEquals(null, shadowOf(detail).getNextStartedActivity());
		}
	}

	@Test
	public void purchaseChecksStopBeforeAnOrder() {
		// no pay password: the set-password screen opens and no order goes out
		State.Account noPw = withCard(TestSupport.login(10000));
		noPw.payPassword = null;
		Activity plan = fromHome(0, 1);
		Activity fraction = openInput(plan);
		// Used below to show that no confirmation or password dialog was opened.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(fraction, R.id.purchase);
		assertStarted(fraction, SetTradePwActvity.class);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertTrue(noPw.holdings.isEmpty());

		State.Account me = TestSupport.login(500);
		State.Product p = server.state.product(1);
		plan = fromHome(0, 0);
		Activity input = openInput(plan);
		type(input, R.id.money, "50");
		click(input, R.id.purchase);
		// Product 1's minimum is 100, formatted from a double, hence the ".0".
		assertEquals("100.0元起投", toast());
		// One hundred above what is left triggers the maximum check before any order goes out.
		type(input, R.id.money, String.valueOf((int) p.leftAmount() + 100));
		click(input, R.id.purchase);
		assertTrue(toast().startsWith("最多可投资"));
		type(input, R.id.money, "200");
		click(input, R.id.purchase);
		assertEquals("请先绑定银行卡", toast());
		// With no card bound, the screen both shows the toast and opens the card screen.
		assertStarted(input, BankCardActvity.class);

		withCard(me);
		// The purchase screen is reopened from the same detail, because the last one went on to
		// the card screen.
		input = openInput(plan);
		type(input, R.id.money, "1000");
		click(input, R.id.purchase);
		Dialog reminder = ShadowDialog.getLatestDialog();
		assertTrue(reminder.isShowing());
		// 1000 is more than the balance of 500, so a dialog offers to recharge instead of
		// ordering.
		assertEquals("账户余额500.0元，余额不足，是否去充值？", text(reminder.getWindow().getDecorView(), R.id.message));
		reminder.findViewById(R.id.YES).performClick();
		ShadowActivity.IntentForResult recharge = shadowOf(input).getNextStartedActivityForResult();
		assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
		// The recharge screen is started for a result with request code 291.
		assertEquals(291, recharge.requestCode);
		assertTrue(me.holdings.isEmpty());
		assertEquals(500, me.balance, 0.001);
	}

	@Test
	public void soldOutProductCannotBeBought() {
		withCard(TestSupport.login(10000));
		Activity full = fromHome(0, 3);
		// Product 4 has no amount left, so its purchase button is disabled and relabelled.
		assertTrue(server.state.product(4).sellOut());
		assertFalse(full.findViewById(R.id.purchase).isEnabled());
		assertEquals("已售罄", text(full, R.id.purchase));

		// sold out by someone else while the purchase screen is open
		State.Product p = server.state.product(5);
		Activity plan = fromHome(0, 4);
		Activity input = openInput(plan);
		State.Investment rest = new State.Investment();
		rest.mobile = "13700000009";
		rest.time = "2024-05-09 09:00:00";
		synchronized (server.state) {
			// Reading the remaining amount and adding an investment for all of it happens under
			// one lock, so nothing is left when the order arrives.
			rest.amount = p.leftAmount();
			p.investments.add(rest);
		}
		try {
			type(input, R.id.money, "100");
			type(input, R.id.trade_pw, "123456");
			click(input, R.id.purchase);
			waitFor(() -> "该产品已售罄".equals(toast()));
		} finally {
			synchronized (server.state) {
				p.investments.remove(rest);
			}
		}
	}

	/** Taps a row of the home list (page 0 plans, 1 scattered bids) and waits for the detail. */
	private static Activity fromHome(int page, int row) {
		HomeActivity home = start(HomeActivity.class);
		ViewPager pager = home.findViewById(R.id.finance_pager);
		pager.setCurrentItem(page);
		ListView list = pager.getChildAt(page).findViewById(R.id.finance_list);
		// The count must exceed row + 1 because the last adapter row is the footer, not a product.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row + 1);
		// Clicking the laid-out child at that position fires the list's item-click listener as a
		// tap would.
		list.performItemClick(list.getChildAt(row), row, 0);
		Activity detail = follow(home);
		waitFor(() -> !text(detail, R.id.date).isEmpty());
		return detail;
	}

	/** Taps purchase on a detail and waits for the balance and user info the purchase screen loads. */
	private static Activity openInput(Activity detail) {
		// Both keys are cleared first, so the wait below passes only once the new purchase screen
		// has stored fresh values. Stale values from an earlier screen would end it at once.
		prefs().edit().remove("bankVerified").remove("payPw").commit();
		click(detail, R.id.purchase);
		Activity input = follow(detail);
		waitFor(() -> prefs().contains("bankVerified") && prefs().contains("payPw"));
		return input;
	}

	private static State.Account withCard(State.Account a) {
		State.BankCard card = new State.BankCard();
		card.bankName = "中国工商银行";
		card.cardNo = "6222020200001234567";
		a.bankCard = card;
		return a;
	}

	private static void assertStarted(Activity from, Class<?> type) {
		// Reads and consumes the next intent the activity started, then compares its target class.
		assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(Activity activity, int id) {
		// Looks the view up from the decor view, so ids anywhere in the window are found.
		return TestSupport.text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return TestSupport.text(root, id);
	}

	private static SharedPreferences prefs() {
		// The app's "userInfo" preferences; mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	private static String money(double v) {
		// Locale.ROOT keeps the decimal point a dot whatever the default locale, to match the
		// app's output.
		return String.format(Locale.ROOT, "%.2f", v);
	}
}
