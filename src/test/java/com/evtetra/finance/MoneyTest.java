/*
 * Robolectric tests for binding a bank card, recharging and its result screen, and withdrawing,
 * checked against the stub server's account state. PayecoPaid.set decides whether the payment
 * plugin reports an order as paid. unpaid() puts it back to false after every test, so each test
 * starts unpaid. The helpers open screens in order: assets opens home on the assets tab and waits
 * for the balance; deposit goes on to the withdraw screen; fillCard picks a bank in its dialog and
 * types the card and phone.
 */
package com.evtetra.finance;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtetra.finance.activity.DepositActivity;
import com.evtetra.finance.activity.DepositSubmitSuccessActivity;
import com.evtetra.finance.activity.HomeActivity;
import com.evtetra.finance.activity.ResultActivity;
import com.evtetra.finance.activity.SetTradePwActvity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.stub.State;
import com.evtetra.finance.stub.StubServer;
import com.evtetra.finance.tool.RequestManager;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.view.MyProgressDialog;
import com.evtetra.finance.view.Mydialog;
import com.payeco.android.plugin.PayecoPaid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.evtetra.finance.TestSupport.click;
import static com.evtetra.finance.TestSupport.follow;
import static com.evtetra.finance.TestSupport.login;
import static com.evtetra.finance.TestSupport.start;
import static com.evtetra.finance.TestSupport.toast;
import static com.evtetra.finance.TestSupport.type;
import static com.evtetra.finance.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-23: bank card, recharge and its result, withdraw. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	/**
	 * The card number typed and expected; its masked form keeps only the first four and last three
	 * digits.
	 */
	private static final String CARD = "6222020200001111222";

	@After
	public void unpaid() {
		PayecoPaid.set(false);
	}

	@Test
	public void bindingACardTakesAPaidOrder() {
		State.Account a = named(login(0));
		HomeActivity home = assets(a);
		click(home, R.id.my_bank);
		Activity bank = follow(home);
		// Waits for the loading dialog to close so the screen's views are filled.
		idle();
		TextView remind = bank.findViewById(R.id.remind);
		((Spanned) remind.getText()).getSpans(0, remind.length(), ClickableSpan.class)[0].onClick(remind);
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.text(call.getWindow().getDecorView(), R.id.phone).contains(bank.getString(R.string.hot_line)));
		call.dismiss();
		Mydialog twice = new Mydialog(bank);
		twice.show();
		// Showing the same dialog twice must not fail.
		twice.show();
		fillCard(bank);
		click(bank, R.id.bind);
		// Unpaid, the bind order is cancelled and no card is stored.
		waitFor(() -> "取消绑卡".equals(toast()));
		assertNull(a.bankCard);
		// The bind form stays on screen after the cancel.
		assertNotNull(bank.findViewById(R.id.bind));

		// the entered details come back on the next visit
		PayecoPaid.set(true);
		HomeActivity again = assets(a);
		click(again, R.id.my_bank);
		Activity bank2 = follow(again);
		// The server kept the cancelled entry, so the form comes back prefilled.
		waitFor(() -> CARD.equals(text(bank2, R.id.bank_id)));
		assertEquals("中国工商银行", text(bank2, R.id.choose_bank));
		click(bank2, R.id.bind);
		waitFor(() -> "银行卡绑定成功".equals(toast()));
		// After binding, the screen switches to the card view; bank_num appears only then.
		waitFor(() -> a.bankCard != null && bank2.findViewById(R.id.bank_num) != null && !text(bank2, R.id.bank_num).isEmpty());
		assertEquals("中国工商银行", text(bank2, R.id.bank_name));
		assertEquals("6222 **** **** **** 222", text(bank2, R.id.bank_num));
		idle();
		int[] row = new int[2];
		bank2.findViewById(R.id.bank_icon).getLocationInWindow(row);
		// The card row must sit in the top quarter of the window.
		assertTrue("the card row sits at the top", row[1] < bank2.getWindow().getDecorView().getHeight() / 4);
		assertEquals(CARD, a.bankCard.cardNo);
		assertTrue(new User(bank2).getStore().getBoolean("bankVerified"));
		// only the paid order was applied
		assertEquals(1, a.messages.size());
		assertEquals("银行卡绑定成功", a.messages.get(0).title);
	}

	@Test
	public void rechargeBindingFirstThenWithTheCardCreditsTheBalance() {
		// A named account with paid orders, so recharge can bind and pay in one go.
		State.Account a = named(login(0));
		PayecoPaid.set(true);
		HomeActivity home = assets(a);
		click(home, R.id.recharge);
		Activity first = follow(home);
		idle();
		fillCard(first);
		// A lone "." parses as no amount and is refused like an empty field.
		type(first, R.id.money, ".");
		click(first, R.id.recharge);
		assertEquals("请输入金额", toast());
		type(first, R.id.money, "500");
		click(first, R.id.recharge);
		// A paid recharge finishes this screen and opens the result screen.
		waitFor(first::isFinishing);
		List<String> rows = rows(follow(first));
		assertEquals(4, rows.size());
		// Order number: 18 digits. Trade time: 14 digits.
		assertTrue(rows.get(0), rows.get(0).matches("订单号: \\d{18}"));
		assertEquals("金额: 500.00元", rows.get(1));
		assertTrue(rows.get(2), rows.get(2).matches("交易时间: \\d{14}"));
		assertEquals("交易状态: 交易成功", rows.get(3));
		// The balance is credited asynchronously, so this polls.
		waitFor(() -> a.balance == 500);
		// Recharging with the entered card also binds it.
		assertEquals(CARD, a.bankCard.cardNo);

		HomeActivity again = assets(a);
		click(again, R.id.recharge);
		Activity recharge = follow(again);
		// With a card bound, the screen shows the bank name instead of the card form.
		waitFor(() -> "中国工商银行".equals(text(recharge, R.id.bank_name)));
		type(recharge, R.id.money, "300");
		click(recharge, R.id.recharge);
		waitFor(recharge::isFinishing);
		assertEquals("金额: 300.00元", rows(follow(recharge)).get(1));
		waitFor(() -> a.balance == 800);
		assertEquals(2, a.fundRecords.size());
		// The second record's balance is the sum: 500 + 300 = 800.
		assertEquals(800, a.fundRecords.get(1).balance, 0);
	}

	@Test
	public void withdrawDebitsTheBalanceAndShowsTheSubmittedScreen() {
		State.Account a = login(1000);
		a.bankCard = card();
		Activity deposit = deposit(a);
		assertEquals("中国工商银行", text(deposit, R.id.bank_name));
		// The most that can be withdrawn equals the whole balance, to two decimals.
		assertEquals("1000.00", text(deposit, R.id.maxWithdrawMoney));
		type(deposit, R.id.money, "300");
		type(deposit, R.id.trade_pw, "123456");
		click(deposit, R.id.submit);
		waitFor(deposit::isFinishing);
		Activity done = follow(deposit);
		assertTrue(done instanceof DepositSubmitSuccessActivity);
		assertEquals("您的提现申请已提交，预计1-3个工作日到账，请注意查收。", text(done, R.id.txt_tishi));
		// 1000 - 300 leaves 700, with a record of -300.
		assertEquals(700, a.balance, 0);
		assertEquals(-300, a.fundRecords.get(0).change, 0);
		assertEquals("提现申请已提交", a.messages.get(0).title);
	}

	@Test
	public void rechargeAmountKeepsToTheLimitsAndUnpaidIsCancelled() {
		State.Account a = login(0);
		a.bankCard = card();
		HomeActivity home = assets(a);
		click(home, R.id.recharge);
		Activity recharge = follow(home);
		assertEquals("单笔充值金额不低于100.0元", text(recharge, R.id.recharge_limit));
		click(recharge, R.id.recharge);
		assertEquals("请输入金额", toast());
		type(recharge, R.id.money, ".");
		click(recharge, R.id.recharge);
		assertEquals("请输入金额", toast());
		// 99.99 is just under the 100 minimum; 50000.01 below is just over the 50000 maximum.
		type(recharge, R.id.money, "99.99");
		click(recharge, R.id.recharge);
		assertEquals("充值金额不能低于100.0元", toast());
		type(recharge, R.id.money, "50000.01");
		click(recharge, R.id.recharge);
		assertEquals("充值金额不能高于50000.0元", toast());
		AtomicBoolean told = new AtomicBoolean();
		// The flag turns true once a finished request's URL ends with BANK_STATE and then stays
		// true, since compareAndSet only changes it from false.
		RequestManager.getRequestQueue().addRequestFinishedListener(r -> told.compareAndSet(false, r.getUrl().endsWith(FinanceAPI.BANK_STATE)));
		type(recharge, R.id.money, "100");
		click(recharge, R.id.recharge);
		waitFor(() -> "取消充值".equals(toast()));
		// A cancelled recharge keeps the screen open but still reports the bank state to the
		// server.
		assertFalse(recharge.isFinishing());
		waitFor(told::get);
		assertEquals(0, a.balance, 0);
	}

	@Test
	public void withdrawChecksAmountBalanceAndTradePassword() {
		State.Account a = login(100);
		a.bankCard = card();
		Activity deposit = deposit(a);
		click(deposit, R.id.submit);
		assertEquals("请输入金额", toast());
		type(deposit, R.id.money, ".");
		click(deposit, R.id.submit);
		assertEquals("请输入金额", toast());
		type(deposit, R.id.money, "100.01");
		click(deposit, R.id.submit);
		// 100.01 is over the balance of 100.
		assertEquals("最多可提现100.00元", toast());
		type(deposit, R.id.money, "50");
		click(deposit, R.id.submit);
		assertEquals("请输入交易密码", toast());
		type(deposit, R.id.trade_pw, "654321");
		click(deposit, R.id.submit);
		// The password check happens on the server, so the toast is awaited.
		waitFor(() -> "交易密码错误".equals(toast()));
		assertEquals(100, a.balance, 0);

		// with no trade password set, submitting opens the screen that sets one
		State.Account b = login(100);
		b.bankCard = card();
		b.payPassword = null;
		Activity other = deposit(b);
		type(other, R.id.money, "50");
		click(other, R.id.submit);
		assertEquals(SetTradePwActvity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());

		// with no balance shown (the bank-info request was refused), submitting asks for the data again
		new User(other).getStore().setString("cookie", "SID=none");
		Activity refused = start(DepositActivity.class);
		type(refused, R.id.money, "50");
		click(refused, R.id.submit);
		assertEquals("获取数据失败", toast());
	}

	@Test
	public void rechargeWithTheEnteredCardOfANamedUserSkipsAuthentication() {
		State.Account a = login(0);
		a.enteredCard = card();
		PayecoPaid.set(true);
		HomeActivity home = assets(a);
		// The name is set after home stored no real-name state, so the recharge screen must fetch
		// it itself.
		named(a);
		click(home, R.id.recharge);
		Activity first = follow(home);
		waitFor(() -> "李华".equals(text(first, R.id.name)));
		List<String> sent = new ArrayList<>();
		// Records every URL sent, to show that no authentication request is among them.
		RequestManager.getRequestQueue().addRequestFinishedListener(r -> sent.add(r.getUrl()));
		type(first, R.id.money, "500");
		click(first, R.id.recharge);
		waitFor(first::isFinishing);
		// The URL list is the failure message, so a failure shows what was sent.
		assertFalse(sent.toString(), sent.stream().anyMatch(u -> u.endsWith(FinanceAPI.AUTHENT)));
	}

	/** A real name on the server, as real-name authentication (AccountApi) leaves it. */
	private static State.Account named(State.Account a) {
		a.realName = "李华";
		a.identityId = "110101199001011234";
		return a;
	}

	private static State.BankCard card() {
		State.BankCard card = new State.BankCard();
		card.bankCode = 102;
		card.bankName = "中国工商银行";
		card.cardNo = CARD;
		card.phone = "13912345678";
		return card;
	}

	/** Home on the assets tab, after the more tab has stored the real-name state when there is one. */
	private static HomeActivity assets(State.Account a) {
		HomeActivity home = start(HomeActivity.class);
		// Only a named account opens the more tab, which stores isAuth once the server confirms
		// the name.
		if (a.realName != null) {
			click(home, R.id.more);
			waitFor(() -> new User(home).getStore().getBoolean("isAuth"));
		}
		click(home, R.id.my_account);
		// StubServer.money formats the balance the way the app shows it, so an equal text means
		// the assets tab has loaded.
		waitFor(() -> StubServer.money(a.balance).equals(text(home, R.id.balance)));
		return home;
	}

	private static Activity deposit(State.Account a) {
		HomeActivity home = assets(a);
		click(home, R.id.deposit);
		Activity deposit = follow(home);
		waitFor(() -> StubServer.money(a.balance).equals(text(deposit, R.id.balance)));
		return deposit;
	}

	private static void fillCard(Activity activity) {
		click(activity, R.id.choose_bank);
		// The bank picker is a dialog; its option is found by its label and tapped.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "中国工商银行").performClick();
		assertEquals("中国工商银行", text(activity, R.id.choose_bank));
		type(activity, R.id.bank_id, CARD);
		type(activity, R.id.phone, "13912345678");
	}

	/** Waits until no request's progress dialog shows. */
	private static void idle() {
		// Polls until no MyProgressDialog is showing; other dialogs do not block.
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof MyProgressDialog && d.isShowing()) return false;
			}
			return true;
		});
	}

	/** The result screen's rows, "title content" each. */
	private static List<String> rows(Activity result) {
		assertTrue(result instanceof ResultActivity);
		ViewGroup list = result.findViewById(R.id.ll_result_content);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Each row holds two TextViews, a title and a content, joined with one space.
			rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
		}
		return rows;
	}

	private static String text(Activity activity, int id) {
		return TestSupport.text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Depth-first search that returns the first TextView with exactly this text, or null when none
	 * matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
