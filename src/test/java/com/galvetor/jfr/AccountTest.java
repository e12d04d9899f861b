/*
 * Drives the login, registration, password-reset and self pages under Robolectric against the test
 * server, checking toasts, saved user ids, activity results and started screens. Several tests
 * first create an account through loggedInUser and then clear the saved id with saveUserid(""), so
 * the app starts logged out while the server already knows the phone. Verification codes are read
 * from the server through sms rather than typed from a message. Countdown checks advance the main
 * looper's clock with idleFor instead of waiting in real time.
 */
package com.galvetor.jfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.galvetor.stub.ShopServer;
import com.galvetor.user.UserAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

public class AccountTest extends ShopTestBase {

	@Test
	public void loginStoresUserIdAndReturnsIt() throws Exception {
		// The test relies on loggedInUser leaving an account whose password is secret1 and on its
		// returned id being what login stores.
		String id = loggedInUser("13800000011");
		// Clearing the stored id makes the later equality check prove the id was written by this
		// login.
		new UserAccount().saveUserid("");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_tel, "13800000011");
		type(login, R.id.edt_password, "secret1");
		tap(login, "登录");
		waitForToast("登录成功");
		assertEquals(id, new UserAccount().getUserId());
		assertTrue(login.isFinishing());
		// LoginActivity returns RESULT_OK with the id under "userid" to whoever started it.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(id, shadowOf(login).getResultIntent().getStringExtra("userid"));
	}

	@Test
	public void loginSendsNothingForEmptyFieldsAndShowsServerRefusal() throws Exception {
		loggedInUser("13800000012");
		new UserAccount().saveUserid("");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_tel, "13800000012");
		tap(login, "登录");
		// With no password typed nothing should happen: idling the looper runs any pending work,
		// and still no dialog or toast appears.
		shadowOf(login.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getLatestToast());

		type(login, R.id.edt_password, "wrong");
		tap(login, "登录");
		waitForToast("密码错误");
		assertFalse(login.isFinishing());
		// A refused login must leave the stored id empty.
		assertEquals("", new UserAccount().getUserId());
	}

	@Test
	public void registerWithSmsCodeClosesAndTheUserLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, "注册新用户");
		RegisterActivity reg = nextStarted(login, RegisterActivity.class);
		type(reg, R.id.edt_tel, "13800000013");
		Button send = (Button) reg.findViewById(R.id.btn_getverificode);
		send.performClick();
		waitForToast(reg.getString(R.string.notice_verify_send));
		shadowOf(reg.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(send.isEnabled());
		// The send button starts a 30-second countdown: after 1 s it is disabled and shows 29s,
		// and after 29 more seconds it is enabled again with its original label.
		assertEquals(reg.getString(R.string.notice_wait) + " 29s", send.getText().toString());
		shadowOf(reg.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertTrue(send.isEnabled());
		assertEquals("获取验证码", send.getText().toString());

		type(reg, R.id.edt_verificode, sms("13800000013"));
		type(reg, R.id.edt_password, "pass13");
		tap(reg, "注册");
		waitForToast("注册成功");
		// Registration closes the register screen; the first login screen is then reused to prove
		// the new password works.
		waitFor(() -> reg.isFinishing());

		type(login, R.id.edt_tel, "13800000013");
		type(login, R.id.edt_password, "pass13");
		tap(login, "登录");
		waitForToast("登录成功");
	}

	@Test
	public void registerRefusesEmptyTelMissingOrWrongCodeAndTakenPhone() throws Exception {
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity reg = screen.get();
		Button send = (Button) reg.findViewById(R.id.btn_getverificode);
		send.performClick();
		// An empty phone is caught on the spot, so the toast is there right after the click
		// without waiting.
		assertEquals(reg.getString(R.string.notice_tel_empty), ShadowToast.getTextOfLatestToast());
		shadowOf(reg.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// No countdown may start when no code was sent.
		assertTrue(send.isEnabled());

		type(reg, R.id.edt_tel, "13800000014");
		type(reg, R.id.edt_password, "pass14");
		tap(reg, "注册");
		// With a phone and password but no code, the input-error notice appears.
		waitForToast(reg.getString(R.string.notice_register_input_error));
		send.performClick();
		waitForToast(reg.getString(R.string.notice_verify_send));
		// Picks a code sure to differ from the real one: "111111" when the server sent "000000",
		// otherwise "000000".
		type(reg, R.id.edt_verificode, sms("13800000014").equals("000000") ? "111111" : "000000");
		tap(reg, "注册");
		waitForToast(reg.getString(R.string.notice_verify_error));
		assertFalse(reg.isFinishing());

		// 已注册的号码：验证码正确，服务器拒绝并显示其消息
		loggedInUser("13800000015");
		type(reg, R.id.edt_tel, "13800000015");
		send.performClick();
		waitForToast(reg.getString(R.string.notice_verify_send));
		type(reg, R.id.edt_verificode, sms("13800000015"));
		tap(reg, "注册");
		waitForToast("该手机号已注册");
		assertFalse(reg.isFinishing());

		// 关闭界面后倒计时停下
		shadowOf(reg.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The last send started a countdown, so the button is still disabled here.
		assertFalse(send.isEnabled());
		screen.pause().stop().destroy();
		String left = send.getText().toString();
		shadowOf(reg.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Equal labels across 3 s mean no countdown tick ran after destroy.
		assertEquals(left, send.getText().toString());
	}

	@Test
	public void resetPasswordThenTheNewPasswordLogsIn() throws Exception {
		loggedInUser("13800000016");
		new UserAccount().saveUserid("");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, "忘记密码？");
		ForgetPwdActivity reset = nextStarted(login, ForgetPwdActivity.class);
		type(reset, R.id.edt_tel, "13800000016");
		reset.findViewById(R.id.btn_getverificode).performClick();
		waitForToast(reset.getString(R.string.notice_verify_send));
		type(reset, R.id.edt_verificode, sms("13800000016"));
		type(reset, R.id.edt_newpassword, "newpass");
		type(reset, R.id.edt_renewpassword, "newpas");
		tap(reset, "重置密码");
		// Mismatched new and repeated passwords, "newpass" against "newpas", give the
		// passwords-differ notice.
		waitForToast(reset.getString(R.string.notice_pwd_differente));
		type(reset, R.id.edt_renewpassword, "newpass");
		tap(reset, "重置密码");
		waitForToast("密码修改成功");
		tap(reset, "返回");
		assertTrue(reset.isFinishing());

		type(login, R.id.edt_tel, "13800000016");
		type(login, R.id.edt_password, "secret1");
		tap(login, "登录");
		// The old password secret1 must now fail, proving the reset reached the server.
		waitForToast("密码错误");
		type(login, R.id.edt_password, "newpass");
		tap(login, "登录");
		waitForToast("登录成功");
	}

	@Test
	public void resetRefusesMissingFieldsWrongCodeAndUnknownPhone() throws Exception {
		ForgetPwdActivity reset = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		// The checks come in a fixed order: empty phone, empty code, wrong code, empty password,
		// then the server's refusal; each step fills one more field.
		tap(reset, "重置密码");
		waitForToast(reset.getString(R.string.notice_tel_empty));
		type(reset, R.id.edt_tel, "13800000017");
		tap(reset, "重置密码");
		waitForToast(reset.getString(R.string.notice_verify_empty));
		reset.findViewById(R.id.btn_getverificode).performClick();
		waitForToast(reset.getString(R.string.notice_verify_send));
		String code = sms("13800000017");
		type(reset, R.id.edt_verificode, code.equals("000000") ? "111111" : "000000");
		tap(reset, "重置密码");
		waitForToast(reset.getString(R.string.notice_verify_error));
		type(reset, R.id.edt_verificode, code);
		tap(reset, "重置密码");
		// With the right code but no new password, the password-empty notice appears.
		waitForToast(reset.getString(R.string.notice_pwd_empty));
		// 号码未注册：服务器拒绝
		type(reset, R.id.edt_newpassword, "newpass");
		type(reset, R.id.edt_renewpassword, "newpass");
		tap(reset, "重置密码");
		waitForToast(reset.getString(R.string.notice_reset_pwd_failed));
	}

	@Test
	public void selfPageShowsStatusOpensPagesAndLogsOut() throws Exception {
		loggedInUser("13800000018");
		ActivityController<JfrMainActivity> controller = Robolectric.buildActivity(JfrMainActivity.class).setup();
		JfrMainActivity main = controller.get();
		LaunchTest.tab(main, R.id.tv_self);
		shadowOf(main.getMainLooper()).idle();
		TextView status = (TextView) main.findViewById(R.id.tv_login_status);
		// Logged in, the status reads 已登录 and tapping it opens nothing.
		assertEquals("已登录", status.getText().toString());
		status.performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		String[][] pages = { { "关于我们", "http://shop.example/aa/Aboutus.html" },
				{ "联系我们", "http://shop.example/aa/contactus.html" }, { "免责声明", "http://shop.example/aa/statement.html" } };
		// Each entry pairs a menu label with the page the opened WebActivity must load, and its
		// title must equal the label.
		for (String[] page : pages) {
			tap(main, page[0]);
			WebActivity web = nextStarted(main, WebActivity.class);
			assertEquals(page[0], text(web, R.id.tv_title));
			assertEquals(page[1], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		}

		// Logging out clears the stored id and opens the login screen.
		main.findViewById(R.id.btn_quite).performClick();
		assertEquals("", new UserAccount().getUserId());
		assertEquals(LoginActivity.class.getName(), waitForStart(main).getComponent().getClassName());
		// The pause and resume cycle lets the page refresh, after which the status reads 未登录 and
		// the quit button is hidden.
		controller.pause().resume();
		assertEquals("未登录", status.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.btn_quite).getVisibility());
		status.performClick();
		// Logged out, tapping the status opens the login screen.
		assertEquals(LoginActivity.class.getName(), waitForStart(main).getComponent().getClassName());
	}

	/** The verify code that the server texted to this phone (the user's SMS inbox). */
	@SuppressWarnings("unchecked")
	private static String sms(String tel) throws Exception {
		// The field is private, so it is read by reflection; the map keys codes by phone number.
		Field codes = ShopServer.class.getDeclaredField("codes");
		codes.setAccessible(true);
		// Reading under the server object's lock keeps the read from overlapping code that changes
		// the map while holding the same lock.
		synchronized (server) {
			return ((Map<String, String>) codes.get(server)).get(tel);
		}
	}
}
