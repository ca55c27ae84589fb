/*
 * Drives the promotion screens against the shared stub server. Each test adds accounts and
 * holdings straight into the server state, then starts or follows the screens and reads list rows
 * back through the list adapters. Replies come from other threads and are applied on the main
 * looper, so checks that depend on a reply first poll through shows; later reads of the same list
 * assert directly. The helpers below unwrap header and footer adapters, build row views fresh from
 * the data adapter, fake a stop at the list end to trigger paging, and read the clipboard. Every
 * write to account state happens while holding the state's lock.
 */
package com.evtetra.finance;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetra.finance.activity.HomeActivity;
import com.evtetra.finance.activity.LoginActivity;
import com.evtetra.finance.activity.MyCodeActvity;
import com.evtetra.finance.activity.MyIncomeActvity;
import com.evtetra.finance.activity.MyInviteMemberActvity;
import com.evtetra.finance.activity.MyLinkActvity;
import com.evtetra.finance.activity.MyMemberActvity;
import com.evtetra.finance.activity.PropertyActvity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.stub.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static com.evtetra.finance.TestSupport.click;
import static com.evtetra.finance.TestSupport.follow;
import static com.evtetra.finance.TestSupport.start;
import static com.evtetra.finance.TestSupport.text;
import static com.evtetra.finance.TestSupport.toast;
import static com.evtetra.finance.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26-28: my link, members and codes; my property and invited members; my income. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

	@Test
	public void linkMembersAndCodesShowWhoRegisteredWithTheInviteCode() {
		State.Account me = TestSupport.login(0);
		invest(me, 1500, "2024-06-02 09:00:00");
		// byLink invests 2000 and byCode nothing, so at a 1% reward the member rows below show
		// 20.00 and 0.00.
		State.Account byLink = invited(me.inviteCode, "link", 2000);
		// me invested 1500, which earns code -0 on registering and code -1 for the first 1000.
		// byCode registers with -1, so the code list shows one unused and one used code.
		State.Account byCode = invited(me.inviteCode + "-1", "code", 0);
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.more);
		click(home, R.id.my_extend);
		Activity extend = follow(home);

		click(extend, R.id.my_link);
		Activity link = follow(extend);
		// The expected link is the server base URL from the finance.url system property, plus the
		// register path and this account's invite code.
		String url = System.getProperty("finance.url") + "/register?inviteCode=" + me.inviteCode;
		shows(url, () -> text(link.getWindow().getDecorView(), R.id.my_link));
		click(link, R.id.copy_link);
		assertEquals(url, clipboard());
		click(link, R.id.share);
		assertEquals("分享成功", toast());

		click(extend, R.id.my_member);
		Activity members = follow(extend);
		// Rows come in registration order, because invited gives each later account a later
		// registration minute.
		shows(List.of(byLink.mobile, byCode.mobile), () -> rows(members, R.id.bid_lv, R.id.member_name));
		assertEquals(List.of("20.00元", "0.00元"), rows(members, R.id.bid_lv, R.id.has_member));

		click(extend, R.id.my_code);
		Activity codes = follow(extend);
		shows(List.of("未使用", "已使用"), () -> rows(codes, R.id.bid_lv, R.id.status));
		// The used filter leaves only code -1, the one byCode registered with; the unused filter
		// leaves only -0.
		pick(codes, R.id.status, "已使用");
		shows(List.of(me.inviteCode + "-1"), () -> rows(codes, R.id.bid_lv, R.id.invite_code));
		pick(codes, R.id.status, "未使用");
		shows(List.of(me.inviteCode + "-0"), () -> rows(codes, R.id.bid_lv, R.id.invite_code));
	}

	@Test
	public void propertyOpensCodesAndInvitedMembersFoundByName() {
		State.Account me = TestSupport.login(0);
		State.Account a = invited(me.inviteCode, "link", 3000);
		State.Account b = invited(me.inviteCode, "code", 0);
		// This account registered with another code, so it must not appear among my members.
		invited("NOT-MINE", "code", 100);
		Activity property = start(PropertyActvity.class);
		click(property, R.id.my_code);
		assertTrue(follow(property) instanceof MyCodeActvity);

		click(property, R.id.my_member);
		Activity members = follow(property);
		shows(List.of(a.mobile, b.mobile), () -> rows(members, R.id.list, R.id.member_name));
		assertEquals(List.of("3000.00元", "0.00元"), rows(members, R.id.list, R.id.invest_amount));
		// The first row is a, checked by its registration time.
		assertEquals(a.registerTime, rows(members, R.id.list, R.id.register_time).get(0));

		// The search text is the mobile from its sixth character, e.g. 13900001003 gives 001003.
		// Only b matches, so the footer counts one record.
		TestSupport.type(members, R.id.content, b.mobile.substring(5));
		click(members, R.id.search);
		shows(List.of(b.mobile), () -> rows(members, R.id.list, R.id.member_name));
		assertEquals("共1条记录", text(footer(members, R.id.list), R.id.content));
	}

	@Test
	public void myIncomeShowsItsTitle() {
		TestSupport.login(0);
		MyIncomeActvity income = start(MyIncomeActvity.class);
		assertEquals("我的收益", ((Toolbar) income.findViewById(R.id.toolbar)).getTitle().toString());
	}

	// Reward: 1% of what each member invested; the totals line counts all members whatever the filter.
	@Test
	public void memberFiltersGiveTheirSubsetsAndTheFooterComesBackAfterAnEmptyOne() {
		State.Account me = TestSupport.login(0);
		State.Account a = invited(me.inviteCode, "link", 3000);
		MyMemberActvity members = start(MyMemberActvity.class);
		// Only a, registered by link, is listed before any filter is chosen.
		shows(List.of(a.mobile), () -> rows(members, R.id.bid_lv, R.id.member_name));
		// The code filter leaves no rows, and the totals line inside the footer is then hidden.
		click(members, R.id.my_code);
		shows(List.of(), () -> rows(members, R.id.bid_lv, R.id.member_name));
		View footerLl = footer(members, R.id.bid_lv).findViewById(R.id.footer_ll);
		assertEquals(View.GONE, footerLl.getVisibility());

		// b is added after the screen has opened, so the next tap on the code filter must fetch
		// again to show it.
		State.Account b = invited(me.inviteCode, "code", 500);
		click(members, R.id.my_code);
		shows(List.of(b.mobile), () -> rows(members, R.id.bid_lv, R.id.member_name));
		assertEquals(View.VISIBLE, footerLl.getVisibility());
		assertEquals(List.of("5.00元"), rows(members, R.id.bid_lv, R.id.has_member));
		assertEquals(List.of("邀请码注册"), rows(members, R.id.bid_lv, R.id.cps_bonus));
		// The totals cover both members regardless of filter: 1% of 3000 plus 1% of 500 gives
		// 30.00 + 5.00 = 35.00.
		assertEquals("共2人，邀请码注册1人，链接注册1人，累计奖励35.00元", text(footer(members, R.id.bid_lv), R.id.content));

		click(members, R.id.my_link);
		shows(List.of(a.mobile), () -> rows(members, R.id.bid_lv, R.id.member_name));
		assertEquals(List.of("30.00元"), rows(members, R.id.bid_lv, R.id.has_member));
		click(members, R.id.all);
		shows(List.of(a.mobile, b.mobile), () -> rows(members, R.id.bid_lv, R.id.member_name));
	}

	// One code given on registering, then one per 1000 yuan invested, dated when the total reached it.
	@Test
	public void codesAreEarnedPerAmountInvestedFilterBySourceAndCopy() {
		State.Account me = TestSupport.login(0);
		// A fixed registration time lets the registering code be matched by its time below.
		me.registerTime = "2024-06-01 08:00:00";
		invest(me, 1200, "2024-06-03 10:00:00");
		invest(me, 900, "2024-06-05 10:00:00");
		// Holdings of 1200 and 900 total 2100. One code for registering plus one each for passing
		// 1000 and 2000 makes three, and 900 more reaches the next threshold of 3000.
		MyCodeActvity codes = start(MyCodeActvity.class);
		shows(List.of(me.inviteCode + "-0", me.inviteCode + "-1", me.inviteCode + "-2"),
				() -> rows(codes, R.id.bid_lv, R.id.invite_code));
		View header = header(codes);
		assertEquals("2100.00元", text(header, R.id.financed));
		assertEquals("3个", text(header, R.id.invite_code));
		assertEquals("900.00元", text(header, R.id.difference_values));
		assertEquals("每投资1000.00元可获得一个邀请码", text(header, R.id.mark));

		pick(codes, R.id.number, "投资获得");
		// Each invested code carries the time of the holding that pushed the total past a multiple
		// of 1000: the first holding passes 1000 and the second passes 2000.
		shows(List.of("2024-06-03 10:00:00", "2024-06-05 10:00:00"), () -> rows(codes, R.id.bid_lv, R.id.time));
		pick(codes, R.id.number, "平台赠送");
		shows(List.of(me.registerTime), () -> rows(codes, R.id.bid_lv, R.id.time));

		// Row 0 is code -0, and its copy button puts that code on the clipboard.
		View row = row(codes, R.id.bid_lv, 0);
		assertEquals("复制", text(row, R.id.operation));
		row.findViewById(R.id.operation).performClick();
		assertEquals(me.inviteCode + "-0", clipboard());

		// The header's finance button sends a broadcast whose data extra is finance, read here
		// from the latest sent intent, and closes the screen.
		tap(header, R.id.finance);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("finance", sent.get(sent.size() - 1).getStringExtra("data"));
		assertTrue(codes.isFinishing());
	}

	@Test
	public void invitedMembersPageByFive() {
		State.Account me = TestSupport.login(0);
		// Seven members with pages of five. The first reply fills five rows and the footer offers
		// more; a stop at the list end then loads the other two, and the footer reports there are
		// no more.
		for (int i = 0; i < 7; i++) invited(me.inviteCode, "link", 100);
		MyInviteMemberActvity members = start(MyInviteMemberActvity.class);
		ListView list = members.findViewById(R.id.list);
		shows(5, () -> rows(members, R.id.list, R.id.member_name).size());
		assertEquals("上拉加载更多", text(footer(members, R.id.list), R.id.tvViewLoadingMore));
		scrollToEnd(list);
		shows(7, () -> rows(members, R.id.list, R.id.member_name).size());
		assertEquals("没有更多了", text(footer(members, R.id.list), R.id.tvViewLoadingMore));
		assertEquals("共7条记录", text(footer(members, R.id.list), R.id.content));
	}

	@Test
	public void aSecondStopAtTheFooterBeforeTheReplyLoadsNoMembersTwice() throws InterruptedException {
		State.Account me = TestSupport.login(0);
		for (int i = 0; i < 7; i++) invited(me.inviteCode, "link", 100);
		MyMemberActvity members = start(MyMemberActvity.class);
		shows(5, () -> rows(members, R.id.bid_lv, R.id.member_name).size());
		// Two stops at the list end happen before the second page arrives. If both fetched, the
		// late reply would append a duplicate page and give nine rows.
		scrollToEnd(members.findViewById(R.id.bid_lv));
		scrollToEnd(members.findViewById(R.id.bid_lv));
		shows(7, () -> rows(members, R.id.bid_lv, R.id.member_name).size());
		// The sleep and idle let any second reply arrive and be applied before the count is
		// checked again.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, rows(members, R.id.bid_lv, R.id.member_name).size());
	}

	@Test
	public void aStopAtTheFooterBeforeTheFirstReplyLoadsNoPageTwice() throws InterruptedException {
		State.Account me = TestSupport.login(0);
		invited(me.inviteCode, "link", 100);
		for (Class<? extends Activity> screen : List.of(MyMemberActvity.class, MyInviteMemberActvity.class, MyCodeActvity.class)) {
			// The invited-members screen uses the list id list; the other two use bid_lv.
			int listId = screen == MyInviteMemberActvity.class ? R.id.list : R.id.bid_lv;
			final Activity a;
			synchronized (TestSupport.server.state) { // no reply comes before the stop
				a = start(screen);
				scrollToEnd(a.findViewById(listId));
			}
			// rowsOf gives null until a reply has set an adapter, which counts as zero here. One
			// invited member means exactly one row.
			shows(1, () -> rowsOf(a, listId) == null ? 0 : rowsOf(a, listId).getCount());
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, rowsOf(a, listId).getCount());
		}
	}

	@Test
	public void anExpiredSessionOpensLogin() {
		// The cookie carries a session id the server never issued, so each screen must start the
		// login activity. peekNextStartedActivity leaves the intent queued while waitFor polls.
		new User(RuntimeEnvironment.getApplication()).getStore().setString("cookie", "SID=expired");
		for (Class<? extends Activity> screen : List.of(MyLinkActvity.class, MyMemberActvity.class,
				MyCodeActvity.class, MyInviteMemberActvity.class)) {
			Activity a = start(screen);
			waitFor(() -> {
				Intent next = shadowOf(a).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
			});
		}
	}

	/** An account registered with the code, with one holding of the amount. */
	private static State.Account invited(String code, String source, double invested) {
		// The inviter code and source are set under the state lock, and any holding is added
		// through invest.
		State.Account a = TestSupport.newAccount(0);
		synchronized (TestSupport.server.state) {
			a.inviterCode = code;
			a.inviteSource = source;
			// The minute is the mobile's last two digits, e.g. 13900001003 gives minute 03, so
			// accounts created later register later.
			a.registerTime = "2024-06-01 10:" + a.mobile.substring(9) + ":00";
			if (invested > 0) invest(a, invested, "2024-06-02 10:00:00");
		}
		return a;
	}

	private static void invest(State.Account a, double amount, String time) {
		State.Holding h = new State.Holding();
		h.productId = 1;
		h.amount = amount;
		h.time = time;
		// Each holding is for product 1 and is added under the state lock.
		synchronized (TestSupport.server.state) {
			a.holdings.add(h);
		}
	}

	/** Waits for the screen to show the expected value, else fails with what it shows. */
	private static <T> void shows(T expected, Supplier<T> actual) {
		try {
			// waitFor throws AssertionError on timeout. The catch repeats the comparison with
			// assertEquals, so the failure shows both the expected and the actual value.
			waitFor(() -> expected.equals(actual.get()));
		} catch (AssertionError e) {
			assertEquals(expected, actual.get());
		}
	}

	private static ListAdapter rowsOf(Activity a, int listId) {
		ListView list = a.findViewById(listId);
		// A list with headers or footers wraps its adapter in HeaderViewListAdapter, and the
		// wrapped adapter holds only the data rows. Null means no reply has set an adapter yet.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> rows(Activity a, int listId, int textId) {
		List<String> texts = new ArrayList<>();
		ListAdapter rows = rowsOf(a, listId);
		// Row views are built from the data adapter instead of the list's children, so rows off
		// screen count too. Without an adapter the result is an empty list.
		for (int i = 0; rows != null && i < rows.getCount(); i++) texts.add(text(row(a, listId, i), textId));
		return texts;
	}

	private static View row(Activity a, int listId, int i) {
		// A null convertView makes the adapter build a new view for row i.
		return rowsOf(a, listId).getView(i, null, a.findViewById(listId));
	}

	private static View header(Activity a) {
		ListView list = a.findViewById(R.id.bid_lv);
		// Position 0 of the outer adapter is the list's first header, so this expects the bid_lv
		// list to have one.
		return list.getAdapter().getView(0, null, list);
	}

	private static View footer(Activity a, int listId) {
		ListView list = a.findViewById(listId);
		// The last position of the outer adapter is the list's last footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Picks an item of the header's pop-up filter, then taps the sift button. */
	private static void pick(Activity codes, int filter, String item) {
		View header = header(codes);
		tap(header, filter);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = pop.getContentView().findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// The pop-up's entries are read as plain TextViews. Each entry whose text equals item
			// is clicked; if none matches, nothing is clicked.
			if (((TextView) v).getText().toString().equals(item)) list.performItemClick(v, i, i);
		}
		tap(header, R.id.search);
	}

	private static void scrollToEnd(AbsListView list) {
		// Measuring and laying out the list 10000 pixels tall brings its last rows into view. The
		// list's own scroll listener then receives an idle state, as it would when a real scroll
		// ends.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 10000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void tap(View root, int id) {
		root.findViewById(id).performClick();
		// Draining the main looper runs whatever the click posted before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Fails with an exception if nothing has been copied yet, since there is then no primary
		// clip.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}
}
