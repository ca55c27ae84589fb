/*
 * Robolectric tests that drive the account screens end to end. Each test starts activities, types
 * into fields, clicks, follows the activities that get started and waits for toasts or for a
 * screen to finish. It then checks the stub server's state (accounts, SMS codes, sessions, stored
 * images) and the cookie kept in the app's store. The private helpers at the end open the More
 * tab, type the mobile, search view trees and pick mobiles that no account or code uses yet.
 */
package com.evtetra.finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetra.finance.activity.AuthNameActivity;
import com.evtetra.finance.activity.FindPwActivity;
import com.evtetra.finance.activity.HomeActivity;
import com.evtetra.finance.activity.LoginActivity;
import com.evtetra.finance.activity.LoginPwActvity;
import com.evtetra.finance.activity.RegisterActivity;
import com.evtetra.finance.activity.SetTradePwActvity;
import com.evtetra.finance.activity.TradePwActvity;
import com.evtetra.finance.activity.UserActivity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.stub.State;
import com.evtetra.finance.utils.MyCount;
import com.evtetra.finance.utils.crop.Crop;
import com.evtetra.finance.utils.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-11: register, log in and out, passwords, real-name check, the More tab and the user centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void registerWithTheSentCodeThenLogIn() {
		// The inviter exists only so that its invite code can be typed into the form and later
		// found as the new account's inviterCode.
		State.Account inviter = TestSupport.newAccount(0);
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.my_account);
		Activity login = follow(home);
		click(login, R.id.register);
		Activity register = follow(login);
		String mobile = newMobile();
		phone(register, mobile);
		click(register, R.id.obtain_message);
		// Waiting for the toast means the send-code request has returned; the button is expected
		// to be disabled right after.
		waitFor(() -> "验证码已发送".equals(toast()));
		assertFalse(register.findViewById(R.id.obtain_message).isEnabled());
		// The code is read from the stub server's state, since no real SMS is sent.
		type(register, R.id.sms_code, server.state.smsCode(mobile));
		type(register, R.id.pw, "pass1234");
		type(register, R.id.again_pw, "pass1234");
		type(register, R.id.invite, inviter.inviteCode);
		((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
		click(register, R.id.submit);
		// Registering finishes only the register screen, so the earlier login screen is still
		// there to log in with below.
		waitFor(register::isFinishing);
		assertEquals("注册成功", toast());
		State.Account account = server.state.account(mobile);
		assertEquals(inviter.inviteCode, account.inviterCode);
		assertEquals("code", account.inviteSource);
		// The new account's own code must be six upper-case letters or digits and differ from the
		// inviter's.
		assertTrue(account.inviteCode.matches("[A-Z0-9]{6}") && !account.inviteCode.equals(inviter.inviteCode));
		assertEquals(1, account.messages.size());

		type(login, R.id.phone, mobile);
		type(login, R.id.pw, "pass1234");
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		click(login, R.id.submit);
		waitFor(login::isFinishing);
		assertEquals(292, shadowOf(login).getResultCode());
		String cookie = new User(login).getCookie();
		// The cookie must be SID= followed by 32 hex digits; the part after the 4-character prefix
		// is the session id the server maps back to this account.
		assertTrue(cookie, cookie.matches("SID=[0-9a-f]{32}"));
		assertSame(account, server.state.session(cookie.substring(4)));
		// A fresh login screen shows the last mobile again.
		assertEquals(mobile, text(start(LoginActivity.class).getWindow().getDecorView(), R.id.phone));
	}

	@Test
	public void wrongPasswordIsRefused() {
		State.Account account = TestSupport.newAccount(0);
		Activity login = start(LoginActivity.class);
		type(login, R.id.phone, account.mobile);
		type(login, R.id.pw, "wrong123");
		click(login, R.id.submit);
		waitFor(() -> "用户名或密码错误".equals(toast()));
		// A refused login leaves the screen open and stores no cookie, which reads back as the
		// empty string.
		assertFalse(login.isFinishing());
		assertEquals("", new User(login).getCookie());
	}

	@Test
	public void logOutFromMoreEndsTheSession() {
		State.Account account = TestSupport.login(0);
		// substring(4) drops the "SID=" prefix, leaving the session id the server knows.
		String sid = new User(RuntimeEnvironment.getApplication()).getCookie().substring(4);
		HomeActivity home = start(HomeActivity.class);
		View more = more(home, account);
		more.findViewById(R.id.submit).performClick();
		// Waiting until the stored cookie is empty covers the whole logout round trip.
		waitFor(() -> new User(home).getCookie().isEmpty());
		assertEquals("退出登录成功", toast());
		assertNull(server.state.session(sid));
		assertTrue(home.findViewById(R.id.home).isSelected());
		assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// a second account logs in on the same home screen and sees its own profile
		State.Account second = TestSupport.newAccount(0);
		// While logged out, More opens the login screen, which follow picks up.
		click(home, R.id.more);
		Activity login = follow(home);
		type(login, R.id.phone, second.mobile);
		type(login, R.id.pw, "abc12345");
		click(login, R.id.submit);
		waitFor(login::isFinishing);
		// more() waits for the second account's last digits, proving the profile is no longer the
		// first account's.
		more(home, second);
	}

	@Test
	public void userCentreShowsTheProfileAndLogsOut() {
		State.Account account = TestSupport.login(0);
		String sid = new User(RuntimeEnvironment.getApplication()).getCookie().substring(4);
		more(start(HomeActivity.class), account);
		Activity user = start(UserActivity.class);
		// The mobile is masked as its first 3 digits, five asterisks and its last 3: 13612345678
		// shows as 136*****678.
		assertEquals(account.mobile.substring(0, 3) + "*****" + account.mobile.substring(8), text(user.getWindow().getDecorView(), R.id.mobil));
		assertEquals("未认证", text(user.getWindow().getDecorView(), R.id.auth_status));
		click(user, R.id.auth);
		// The check covers only that the auth screen is started; it is not run here.
		assertEquals(AuthNameActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		click(user, R.id.submit);
		waitFor(user::isFinishing);
		assertEquals("", new User(user).getCookie());
		assertNull(server.state.session(sid));
	}

	@Test
	public void forgottenPasswordIsResetBySms() {
		State.Account account = TestSupport.newAccount(0);
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.my_account);
		Activity login = follow(home);
		click(login, R.id.forget_pw);
		Activity find = follow(login);
		assertTrue(find instanceof FindPwActivity);
		phone(find, account.mobile);
		click(find, R.id.obtain_message);
		// Polls the stub until a code exists, because this screen's toast is not checked.
		waitFor(() -> server.state.smsCode(account.mobile) != null);
		type(find, R.id.sms_code, server.state.smsCode(account.mobile));
		type(find, R.id.pw, "newpass99");
		type(find, R.id.again_pw, "newpass99");
		click(find, R.id.submit);
		waitFor(find::isFinishing);
		assertEquals("重置密码成功", toast());

		type(login, R.id.phone, account.mobile);
		// The old password abc12345 must be refused before the new one works.
		type(login, R.id.pw, "abc12345");
		click(login, R.id.submit);
		waitFor(() -> "用户名或密码错误".equals(toast()));
		type(login, R.id.pw, "newpass99");
		click(login, R.id.submit);
		waitFor(login::isFinishing);
	}

	@Test
	public void loginPasswordIsChanged() {
		State.Account account = TestSupport.login(0);
		HomeActivity home = start(HomeActivity.class);
		more(home, account).findViewById(R.id.login_pw).performClick();
		Activity change = follow(home);
		assertTrue(change instanceof LoginPwActvity);
		// A wrong old password is tried first, so the refusal and the later success are both
		// covered on one screen.
		type(change, R.id.old_pw, "nothis11");
		type(change, R.id.new_pw, "changed22");
		type(change, R.id.again_new_pw, "changed22");
		click(change, R.id.submit);
		waitFor(() -> "原登录密码错误".equals(toast()));
		type(change, R.id.old_pw, "abc12345");
		click(change, R.id.submit);
		waitFor(change::isFinishing);
		assertEquals("修改密码成功", toast());
		// account is the server's own object, so the change shows directly on it.
		assertEquals("changed22", account.password);
	}

	@Test
	public void tradePasswordIsSetBySmsThenChanged() {
		State.Account account = TestSupport.login(0);
		// Clearing payPassword makes the account look as if it never set one.
		account.payPassword = null;
		Activity user = start(UserActivity.class);
		click(user, R.id.find_trade_pw);
		Activity set = follow(user);
		assertTrue(set instanceof SetTradePwActvity);
		// The set screen fills the mobile from a request, so the test waits for it before going
		// on.
		waitFor(() -> account.mobile.equals(text(set.getWindow().getDecorView(), R.id.phone)));
		click(set, R.id.obtain_message);
		waitFor(() -> server.state.smsCode(account.mobile) != null);
		type(set, R.id.sms_code, server.state.smsCode(account.mobile));
		type(set, R.id.pw, "246810");
		type(set, R.id.new_pw, "246810");
		click(set, R.id.submit);
		waitFor(set::isFinishing);
		assertEquals("设置交易密码成功", toast());
		// Once a trade password is set, the app keeps a "payPw" flag in its store.
		assertTrue(new User(set).getStore().getBoolean("payPw"));
		assertEquals("246810", account.payPassword);

		HomeActivity home = start(HomeActivity.class);
		more(home, account).findViewById(R.id.trade_pw).performClick();
		Activity change = follow(home);
		assertTrue(change instanceof TradePwActvity);
		type(change, R.id.old_pw, "246810");
		type(change, R.id.new_pw, "135790");
		type(change, R.id.again_new_pw, "135790");
		click(change, R.id.submit);
		waitFor(change::isFinishing);
		assertEquals("135790", account.payPassword);
	}

	@Test
	public void realNameIsChecked() {
		State.Account account = TestSupport.login(0);
		HomeActivity home = start(HomeActivity.class);
		View more = more(home, account);
		assertEquals("未认证", text(more, R.id.auth_status));
		more.findViewById(R.id.auth).performClick();
		Activity auth = follow(home);
		type(auth, R.id.name, "李雷");
		// Seventeen characters are refused as a bad ID number; the 18-character form ending in X
		// is then accepted.
		type(auth, R.id.id_num, "11010119900307123");
		click(auth, R.id.submit);
		waitFor(() -> "身份证号格式不正确".equals(toast()));
		type(auth, R.id.id_num, "11010119900307123X");
		click(auth, R.id.submit);
		// The submit button turning disabled marks the successful check.
		waitFor(() -> !auth.findViewById(R.id.submit).isEnabled());
		assertEquals("实名认证成功", toast());
		assertEquals("李雷", account.realName);
		assertEquals("11010119900307123X", account.identityId);
		// The auth screen masks the ID as its first 3 characters, twelve asterisks and its last 3.
		assertEquals("110************23X", text(start(AuthNameActivity.class).getWindow().getDecorView(), R.id.id_num));
		home = start(HomeActivity.class);
		click(home, R.id.more);
		assertEquals("已认证", text(home.getWindow().getDecorView(), R.id.auth_status));
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		State.Account account = TestSupport.login(0);
		HomeActivity home = start(HomeActivity.class);
		View more = more(home, account);
		// Before any photo exists, the icon shows its background placeholder.
		assertNotNull("the placeholder shows", more.findViewById(R.id.icon).getBackground());
		more.findViewById(R.id.icon).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// The album row is found by its text in the latest dialog's view tree, since the sheet
		// builds its rows without ids.
		find(sheet.getWindow().getDecorView(), v -> v instanceof TextView && "打开相册".equals(((TextView) v).getText().toString())).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		// A 300x200 red PNG in the cache folder is handed back as the picked image.
		File picked = new File(home.getCacheDir(), "picked.png");
		Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_CROP, crop.requestCode);
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		// The crop activity is run by hand with the crop intent; it sets its result and finishes
		// inside onCreate.
		Activity cropper = start(CropImageActivity.class, crop.intent);
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		waitFor(() -> account.photo != null);
		waitFor(() -> "头像上传成功".equals(toast()));
		// The last path segment of the photo is the key under which the server stored the upload.
		byte[] stored = server.state.images.get(account.photo.substring(account.photo.lastIndexOf('/') + 1));
		Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		// Square cropping keeps the largest centred square: from 300x200, w becomes 200 and the
		// crop starts at x (300 - 200) / 2 = 50, giving 200x200.
		assertEquals(200, uploaded.getWidth());
		assertEquals(200, uploaded.getHeight());
		more(start(HomeActivity.class), account);
		// The store keeps the photo as the finance.url system property followed by the server's
		// path.
		assertEquals(System.getProperty("finance.url") + account.photo, new User(home).getStore().getString("photo"));
	}

	@Test
	public void aCountdownMadeWithoutAViewOnlyCounts() {
		// A MyCount built without a view runs its two-second countdown while the looper advances
		// three seconds; the test passes if nothing throws.
		new MyCount(2000, 1000).start();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	@Test
	public void registerAndFindPwCheckTheirInputInOrder() {
		String mobile = newMobile();
		// Both screens share the same check order and messages, so one loop drives both.
		for (Class<? extends Activity> type : List.of(RegisterActivity.class, FindPwActivity.class)) {
			Activity a = start(type);
			click(a, R.id.obtain_message);
			assertEquals("请输入手机号", toast());
			// 12345678901 has a second digit of 2, which the screens reject as a bad mobile
			// format.
			phone(a, "12345678901");
			click(a, R.id.obtain_message);
			assertEquals("手机号格式不正确", toast());
			phone(a, mobile);
			click(a, R.id.submit);
			assertEquals("请输入验证码", toast());
			type(a, R.id.sms_code, "000000");
			click(a, R.id.submit);
			assertEquals("请输入密码", toast());
			type(a, R.id.pw, "abc12345");
			type(a, R.id.again_pw, "abc12346");
			click(a, R.id.submit);
			assertEquals("两次输入的密码不一致", toast());
			// abcdefgh matches in both fields but has no digit, so the letters-and-digits rule
			// refuses it.
			type(a, R.id.pw, "abcdefgh");
			type(a, R.id.again_pw, "abcdefgh");
			click(a, R.id.submit);
			assertEquals("密码须为6-16位字母与数字的组合", toast());
			type(a, R.id.pw, "abc12345");
			type(a, R.id.again_pw, "abc12345");
			click(a, R.id.submit);
			// Only register checks the agreement box, after which the server refuses the made-up
			// code 000000; the reset screen is refused because the mobile has no account.
			if (a instanceof RegisterActivity) {
				assertEquals("请阅读并同意注册协议", toast());
				((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
				click(a, R.id.submit);
				waitFor(() -> "短信验证码错误".equals(toast()));
			} else {
				waitFor(() -> "该手机号未注册".equals(toast()));
			}
			assertFalse(a.isFinishing());
		}
		// Neither screen may leave an account behind for the mobile.
		assertNull(server.state.account(mobile));
	}

	@Test
	public void expiredSessionSendsToLoginAndBack() {
		State.Account account = TestSupport.newAccount(0);
		// An unknown session id in the store makes the first profile request fail.
		new User(RuntimeEnvironment.getApplication()).getStore().setString("cookie", "SID=expired");
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.more);
		// After the failed request, home is expected to start login for a result.
		waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult relogin = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(291, relogin.requestCode);
		Activity login = start(LoginActivity.class, relogin.intent);
		type(login, R.id.phone, account.mobile);
		type(login, R.id.pw, "abc12345");
		click(login, R.id.submit);
		waitFor(login::isFinishing);
		// Handing the login's result back to home makes it load the profile again, which then
		// shows a masked mobile.
		shadowOf(home).receiveResult(relogin.intent, shadowOf(login).getResultCode(), null);
		waitFor(() -> text(home.getWindow().getDecorView(), R.id.mobil).contains("*"));
	}

	/** Opens the More tab and waits for the profile. */
	private static View more(HomeActivity home, State.Account account) {
		click(home, R.id.more);
		View root = home.getWindow().getDecorView();
		// Only the last three digits are compared, because the middle of the mobile is masked.
		waitFor(() -> text(root, R.id.mobil).endsWith(account.mobile.substring(8)));
		return root;
	}

	/** Types the mobile: the toolbar's call item shares the field's id. */
	private static void phone(Activity a, String mobile) {
		((EditText) find(a.getWindow().getDecorView(), v -> v instanceof EditText && v.getId() == R.id.phone)).setText(mobile);
	}

	/**
	 * A depth-first search that returns the first matching view, the start view included, or null
	 * when nothing matches.
	 */
	private static View find(View v, Predicate<View> match) {
		if (match.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String newMobile() {
		String mobile;
		do {
			// 136 plus 8 zero-padded random digits gives an 11-digit mobile. The loop repeats
			// until no account or pending SMS code uses it, so tests do not collide.
			mobile = String.format("136%08d", new Random().nextInt(100000000));
		} while (server.state.account(mobile) != null || server.state.smsCode(mobile) != null);
		return mobile;
	}
}
