/*
 * Robolectric tests for the message centre and the about-us pages: help centre, service contacts,
 * feedback and the company introduction. They run against the stub server in TestSupport. The
 * static account is set by each test that logs in. message() attaches messages to it, and the
 * feedback test checks the stored mobile against it. open() goes home, then the more tab, then
 * about us, then the given link. scrollToEnd makes a list fire its load-more listener, and several
 * tests fire it twice or before the first reply to show that a page is never requested twice.
 */
package com.evtetra.finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetra.finance.activity.AboutUsActivity;
import com.evtetra.finance.activity.CompanyActvity;
import com.evtetra.finance.activity.FeedbackActvity;
import com.evtetra.finance.activity.HelpCenterActivity;
import com.evtetra.finance.activity.HomeActivity;
import com.evtetra.finance.activity.MsgActivity;
import com.evtetra.finance.activity.ServerActvity;
import com.evtetra.finance.adapter.HelpExpandAdapter;
import com.evtetra.finance.bean.HelpCentrBean;
import com.evtetra.finance.fragment.MsgFragment;
import com.evtetra.finance.stub.State;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.evtetra.finance.TestSupport.click;
import static com.evtetra.finance.TestSupport.follow;
import static com.evtetra.finance.TestSupport.server;
import static com.evtetra.finance.TestSupport.start;
import static com.evtetra.finance.TestSupport.text;
import static com.evtetra.finance.TestSupport.toast;
import static com.evtetra.finance.TestSupport.type;
import static com.evtetra.finance.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24-25: the message centre; about us with help, service, feedback and the company introduction. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/**
	 * Must be set by a login before message() runs, since message() adds to this account's list.
	 */
	private static State.Account account;

	@Test
	public void messageListedOpenedThenShownRead() {
		account = TestSupport.login(0);
		State.Message old = message(1, "2024-05-01 10:00:00", "充值成功，金额100.00元");
		State.Message recent = message(2, "2024-05-02 09:30:00", "投资成功，金额500.00元");
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.more);
		click(home, R.id.msg_center);
		MsgActivity centre = (MsgActivity) follow(home);
		ListView list = centre.findViewById(R.id.list);
		// Two messages plus the footer row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 1);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is the newest message, not the first added.
		assertEquals(recent.content, text(row, R.id.msg_content));
		assertEquals("未读", text(row, R.id.msg_status));
		assertEquals(old.time, text(list.getAdapter().getView(1, null, list), R.id.msg_time));

		list.performItemClick(row, 0, 0);
		// Running the main looper completes the fragment transaction that shows the message
		// detail.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(recent.content, text(centre.getWindow().getDecorView(), R.id.data));
		// The server marks only the opened message read, and does so asynchronously.
		waitFor(() -> recent.read);
		assertFalse(old.read);
		centre.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, centre.getFragmentManager().getBackStackEntryCount());
		// The row changes to read when the detail is closed, with no reload from the server.
		assertEquals("已读", text(list.getAdapter().getView(0, null, list), R.id.msg_status));

		// A new centre loads from the server, so this shows the read flag was stored there.
		ListView again = start(MsgActivity.class).findViewById(R.id.list);
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2 + 1);
		assertEquals("已读", text(again.getAdapter().getView(0, null, again), R.id.msg_status));
		assertEquals("未读", text(again.getAdapter().getView(1, null, again), R.id.msg_status));
	}

	@Test
	public void helpEntriesListedAndOneOpened() {
		HelpCenterActivity help = (HelpCenterActivity) open(R.id.help_center);
		ExpandableListView list = help.findViewById(R.id.list);
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Only the first page of five entries is loaded at first.
		assertEquals(5, adapter.getGroupCount());
		State.HelpEntry entry = server.state.helpCenters.get(1);
		View group = adapter.getGroupView(1, false, null, list);
		assertEquals(entry.title, text(group, R.id.group));

		// Clicking a group header expands that group.
		list.performItemClick(group, 1, 0);
		assertTrue(list.isGroupExpanded(1));
		View child = adapter.getChildView(1, 0, true, null, list);
		// Tags are stripped with a regex because the child renders the HTML as text,
		// asynchronously.
		String plain = entry.content.replaceAll("<[^>]+>", "");
		waitFor(() -> plain.equals(text(child, R.id.content).trim()));

		// Expanding another group collapses the open one, so only one stays expanded.
		list.expandGroup(3);
		assertFalse(list.isGroupExpanded(1));
	}

	@Test
	public void serviceContactsShownCalledMailedAndCopied() {
		ServerActvity service = (ServerActvity) open(R.id.service_center);
		State.ServiceCenter contacts = server.state.serviceCenter;
		View root = service.getWindow().getDecorView();
		// Contacts load asynchronously; the phone field filling is the ready signal.
		waitFor(() -> contacts.customServicePhone.equals(text(root, R.id.phone)));
		assertEquals(contacts.customServiceEmail, text(root, R.id.mail));
		assertEquals(contacts.weiboAccount, text(root, R.id.sina));

		click(service, R.id.server_line);
		// The call dialog's confirm button starts a dial intent with a tel: URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.YES).performClick();
		assertEquals("tel:" + contacts.customServicePhone, shadowOf(service).getNextStartedActivity().getDataString());
		click(service, R.id.server_email);
		assertEquals("mailto:" + contacts.customServiceEmail, shadowOf(service).getNextStartedActivity().getDataString());

		click(service, R.id.wechat);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(contacts.weixinAccount, text(dialog.getWindow().getDecorView(), R.id.message));
		// Confirming the WeChat dialog copies the account to the clipboard and shows a toast.
		dialog.findViewById(R.id.YES).performClick();
		ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(contacts.weixinAccount, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", toast());
	}

	@Test
	public void feedbackUnder15CharactersRefusedLongerOneStored() {
		FeedbackActvity feedback = (FeedbackActvity) open(R.id.feed_back);
		int before = server.state.advices.size();
		// Trimmed, this text is 12 characters and is refused; untrimmed it is 16. So the
		// 15-character rule counts after trimming.
		type(feedback, R.id.content, "  页面加载有点慢，希望改进  ");
		click(feedback, R.id.submit);
		assertEquals("反馈内容不能少于15个字", toast());
		// A refused text sends nothing, so the server's list does not grow.
		assertEquals(before, server.state.advices.size());

		// 18 characters, over the minimum of 15.
		String advice = "页面加载有点慢，希望能够尽快改进一下。";
		type(feedback, R.id.content, advice);
		click(feedback, R.id.submit);
		waitFor(() -> "提交成功，感谢您的反馈".equals(toast()));
		assertEquals(before + 1, server.state.advices.size());
		// The new advice is appended at index before, with the logged-in account's mobile.
		State.Advice stored = server.state.advices.get(before);
		assertEquals(advice, stored.content);
		assertEquals(account.mobile, stored.mobile);
	}

	@Test
	public void companyIntroductionShown() {
		CompanyActvity company = (CompanyActvity) open(R.id.company_intr);
		WebView web = company.findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals(server.state.companyIntro, shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void helpPagingDoesNotRepeatAPage() {
		HelpCenterActivity help = start(HelpCenterActivity.class);
		ExpandableListView list = help.findViewById(R.id.list);
		waitFor(() -> list.getExpandableListAdapter() != null);
		// Each load-more fetches the next page until the server has none left.
		scrollToEnd(list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int all = server.state.helpCenters.size();
		waitFor(() -> adapter.getGroupCount() == all);
		// Entries keep the server's order across pages.
		for (int i = 0; i < all; i++) {
			assertEquals(server.state.helpCenters.get(i).title, ((HelpCentrBean.HelpCenterEntry) adapter.getGroup(i)).getTitle());
		}
		// After the last page the footer reads "no more".
		assertEquals("没有更多了", text(list, R.id.tvViewLoadingMore));
		// A further scroll at the end must not fetch or append anything.
		scrollToEnd(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(all, adapter.getGroupCount());
	}

	@Test
	public void theMessageListIsTheFragmentsViewAndStaysOneWhenRecreated() {
		TestSupport.login(0);
		ActivityController<MsgActivity> centre = Robolectric.buildActivity(MsgActivity.class).setup();
		View list = centre.get().findViewById(R.id.list);
		// The activity's list view is the one inside the fragment tagged msgFragment.
		assertEquals(list, centre.get().getFragmentManager().findFragmentByTag("msgFragment").getView().findViewById(R.id.list));
		centre.recreate();
		// After recreation exactly one MsgFragment exists, so the fragment is not added a second
		// time.
		assertEquals(1, centre.get().getFragmentManager().getFragments().stream().filter(f -> f instanceof MsgFragment).count());
	}

	// Native graphics decode as a device does (data that is no image gives null). This sandbox is
	// not the other tests' one, so it leaves TestSupport and its server alone.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void helpWithAnImageThatDoesNotDecodeStillShowsItsText() throws Exception {
		// A temp file whose bytes are text, not an image, so native decoding returns null.
		File notImage = File.createTempFile("help", ".png");
		Files.write(notImage.toPath(), "no image".getBytes());
		// Gson's lenient parsing accepts the unquoted names and single quotes. The img src is the
		// temp file's URI.
		String json = "{title:'图', content:\"<p>见下图</p><img src='" + notImage.toURI() + "'>\"}";
		HelpCentrBean.HelpCenterEntry entry = new Gson().fromJson(json, HelpCentrBean.HelpCenterEntry.class);
		// The adapter is built directly with a null parent, away from any activity or server.
		View child = new HelpExpandAdapter(RuntimeEnvironment.getApplication(), List.of(entry)).getChildView(0, 0, true, null, null);
		TextView content = child.findViewById(R.id.content);
		// Idles the main looper for up to 5 seconds, because the image load posts its result back
		// to it.
		for (long end = System.currentTimeMillis() + 5000; !content.getText().toString().startsWith("见下图") && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The paragraph text must still be shown although the image failed.
		assertTrue(content.getText().toString().startsWith("见下图"));
	}

	@Test
	public void aSecondStopAtTheFooterBeforeTheReplyLoadsNoPageTwice() throws InterruptedException {
		account = TestSupport.login(0);
		// Seven messages make a first page of five and a second of two.
		for (int i = 1; i <= 7; i++) message(i, "2024-05-0" + i + " 10:00:00", "消息" + i);
		ListView msgs = start(MsgActivity.class).findViewById(R.id.list);
		ExpandableListView help = start(HelpCenterActivity.class).findViewById(R.id.list);
		waitFor(() -> msgs.getAdapter() != null && msgs.getAdapter().getCount() == 5 + 1 && help.getExpandableListAdapter() != null);
		// Two stops in a row before the reply: the second must not request the page already in
		// flight.
		scrollToEnd(msgs);
		scrollToEnd(msgs);
		scrollToEnd(help);
		scrollToEnd(help);
		int all = server.state.helpCenters.size();
		waitFor(() -> msgs.getAdapter().getCount() == 7 + 1 && help.getExpandableListAdapter().getGroupCount() == all);
		// Gives any duplicate request time to answer before the counts are checked again.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Seven messages plus the footer; a page loaded twice would show more.
		assertEquals(7 + 1, msgs.getAdapter().getCount());
		assertEquals(all, help.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aStopAtTheFooterBeforeTheFirstReplyLoadsNoPageTwice() throws InterruptedException {
		account = TestSupport.login(0);
		message(1, "2024-05-01 10:00:00", "充值成功，金额100.00元");
		ListView msgs;
		ExpandableListView entries;
		synchronized (TestSupport.server.state) { // no reply comes before the stops
			// The stub server needs this lock to reply, so both screens start and hit the footer
			// before any page has arrived.
			msgs = start(MsgActivity.class).findViewById(R.id.list);
			entries = start(HelpCenterActivity.class).findViewById(R.id.list);
			scrollToEnd(msgs);
			scrollToEnd(entries);
		}
		waitFor(() -> msgs.getAdapter() != null && entries.getExpandableListAdapter() != null);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// One message plus the footer, and one page of five entries: the first page was applied
		// once.
		assertEquals(1 + 1, msgs.getAdapter().getCount());
		assertEquals(5, entries.getExpandableListAdapter().getGroupCount());
	}

	private static State.Message message(int id, String time, String content) {
		State.Message m = new State.Message();
		m.id = id;
		m.time = time;
		m.title = "系统消息";
		m.content = content;
		// Done under the state's lock because the stub server reads the messages from its own
		// thread.
		synchronized (server.state) {
			account.messages.add(m);
		}
		return m;
	}

	/** Logs in, then Home → more tab → about us → the given link. */
	private static Activity open(int link) {
		// Sets the shared account used by feedback checks.
		account = TestSupport.login(0);
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.more);
		click(home, R.id.about_us);
		AboutUsActivity about = (AboutUsActivity) follow(home);
		click(about, link);
		return follow(about);
	}

	private static void scrollToEnd(AbsListView list) {
		// 720 × 10000 px is tall enough to lay out every row, so the last visible position reaches
		// the footer.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 10000);
		// Calls the list's scroll listener directly with the idle state, the event the lists use
		// to decide on loading more.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
