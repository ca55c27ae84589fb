/*
 * Helpers shared by the tests. There is one stub server per JVM, and accounts are created straight
 * in its state. login stores the server's session id as the app's cookie. Activities are started
 * or followed through Robolectric, and waitFor drains the main looper until a condition holds.
 * click also drains the looper, so posted work has run when the caller checks.
 */
package com.evtetra.finance;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evtetra.finance.bean.User;
import com.evtetra.finance.stub.State;
import com.evtetra.finance.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stub server of this JVM, driving screens, and waiting for answers.
 */
public final class TestSupport {

	public static final StubServer server = StubServer.startOnce();
	/**
	 * Counts the accounts made. It is bumped under the server state lock, and the first account
	 * gets id 1001.
	 */
	private static int accounts;

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds (answers arrive on the main thread). */
	public static void waitFor(BooleanSupplier condition) {
		// waitFor gives up after 15 seconds. Between checks it runs queued main-thread work and
		// sleeps 10 ms so server threads can answer.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		// getNextStartedActivity removes the intent, so a second call to follow sees the next
		// activity started, not the same one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(type, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A new account on the server with a balance, logged in on this device. */
	public static State.Account login(double balance) {
		State.Account account = newAccount(balance);
		String sid = server.state.login(account);
		// The cookie is stored as SID= plus the session id the server issued for this account.
		new User(RuntimeEnvironment.getApplication()).getStore().setString("cookie", "SID=" + sid);
		return account;
	}

	public static State.Account newAccount(double balance) {
		State.Account account = new State.Account();
		synchronized (server.state) {
			account.id = 1000 + ++accounts;
			// The mobile is 139 plus the id padded to eight digits, e.g. id 1001 gives
			// 13900001001. The invite code is T plus the id.
			account.mobile = String.format("139%08d", account.id);
			account.password = "abc12345";
			account.payPassword = "123456";
			account.inviteCode = "T" + account.id;
			account.balance = balance;
			server.state.accounts.add(account);
		}
		return account;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Draining the main looper runs whatever the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
