/*
 * Tests the login screen under Robolectric against the server. The tests cover switching its two
 * tabs, the password eye, log in, register with SMS and invite codes, and forgot password. They
 * also cover the invite hint, the third-party buttons, and log out from the main screen's
 * settings. Each test builds the activity with open, which picks the first tab through the
 * SHOW_WHAT extra, and finds a tab's page with page. Success paths end in assertLoggedIn, which
 * waits for the chat manager, so imLogout must run first when an earlier login is still active.
 */
package com.evvozo.ui.login;

import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.TestSupport.settle;
import static com.evvozo.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvozo.TestSupport;
import com.evvozo.angleclass.R;
import com.evvozo.module.LbjDbModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.net.WENet;
import com.evvozo.ui.dialog.DialogMySetting;
import com.evvozo.ui.main.MainActivity;
import com.evvozo.util.Tools;
import com.evvozo.yuntongxun.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECDevice;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** W2 to W9: tabs, log in, show password, register, forgot password, invite hint, third-party buttons, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentActivityTest {

	private static LoginFragmentActivity open(int tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginFragmentActivity.class)
				.putExtra(LoginFragmentActivity.SHOW_WHAT, tab);
		// setup takes the activity through create, start and resume, so its views are ready on
		// return.
		return Robolectric.buildActivity(LoginFragmentActivity.class, intent).setup().get();
	}

	/** The pager's page of a tab (0 log in, 1 register); the pager keeps both pages laid out side by side. */
	private static View page(LoginFragmentActivity a, int tab) {
		// Idling first lets the pager attach its pages. Each page is then told apart by a button
		// only it holds, not by its child order.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(tab == 0 ? R.id.btn_loginok : R.id.regist) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + tab);
	}

	private static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** A finger tap (BtnClickChangeTextColor clicks only on touch). */
	/** Lets the 500 ms pass after which LNetBtnCallback enables the button again. */
	private static void waitButton(View button) {
		// 600 ms is 100 ms more than the 500 ms the button stays off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(button.isEnabled());
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Drags a finger across the view from right to left. */
	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		// The drag starts at 90% of the width. Ten moves 10 ms apart each step 8% left, so move 10
		// reaches 0.9 - 0.8 = 10%, where the up event lands at 110 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * 0.9f, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, v.getWidth() * (0.9f - i * 0.08f), y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, v.getWidth() * 0.1f, y, 0));
		// Idling lets the pager settle on the next page before the tab is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertTab(LoginFragmentActivity a, int tab) {
		// The tab host and the pager must agree, and the button of the shown tab is the disabled
		// one.
		assertEquals(tab, ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(tab, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(tab != 0, a.findViewById(R.id.btn_login_chooice1).isEnabled());
		assertEquals(tab != 1, a.findViewById(R.id.btn_login_chooice2).isEnabled());
	}

	/** Logs the IM out, so that a test sees its own IM login. */
	private static void imLogout() {
		SDKCoreHelper.logout();
		settle();
		// A null chat manager shows that the IM is logged out.
		assertNull(SDKCoreHelper.getECChatManager());
	}

	/** After a login or a register: the main screen opens, the account (not its password) is saved and the IM logs in as that phone. */
	private static void assertLoggedIn(LoginFragmentActivity a, String phone) {
		// The login screen finishes once the server answers; startNext then brings up the
		// MainActivity it started.
		idleUntil("login answer", a::isFinishing);
		TestSupport.startNext(a, MainActivity.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals(phone, prefs.getString("KEY_DEFAULT_ACCOUNT", null));
		assertNull(prefs.getString("KEY_DEFAULT_PASSWORD", null)); // the password is not kept on the device
		idleUntil("IM login", () -> SDKCoreHelper.getECChatManager() != null);
		assertEquals(phone, ECDevice.getUserId());
	}

	@Test
	public void tabsSwitchByButtonAndBySwipe() {
		LoginFragmentActivity a = open(0);
		assertTab(a, 0);
		a.findViewById(R.id.btn_login_chooice2).performClick();
		assertTab(a, 1);
		a.findViewById(R.id.btn_login_chooice1).performClick();
		assertTab(a, 0);
		// A swipe left from the log in page moves to the register tab.
		swipeLeft(a.findViewById(R.id.pager));
		assertTab(a, 1);
	}

	@Test
	public void eyeShowsAndHidesPasswordOnBothTabs() {
		LoginFragmentActivity a = open(0);
		// Each row pairs a tab's button with that page's eye checkbox, whose ids differ between
		// the two pages.
		int[][] tabs = { { R.id.btn_login_chooice1, R.id.btn_eye }, { R.id.btn_login_chooice2, R.id.register_eyes } };
		for (int tab = 0; tab < 2; tab++) {
			a.findViewById(tabs[tab][0]).performClick();
			// Both pages use the edit_password id, so page picks the one on the right tab.
			EditText pass = (EditText) page(a, tab).findViewById(R.id.edit_password);
			assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
			CheckBox eye = (CheckBox) page(a, tab).findViewById(tabs[tab][1]);
			// The eye toggles: one click shows the text and a second click hides it again.
			eye.performClick();
			assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
			eye.performClick();
			assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		}
	}

	@Test
	public void loginOpensMainSavesAccountConfigAndLogsInToIm() throws Exception {
		String[] account = TestSupport.newAccount("登录者");
		imLogout();
		// LbjDbModule keeps the database an earlier test opened: open this test's own, still empty
		Field instance = LbjDbModule.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Before login, the new module has no teacher config.
		assertNull(LbjDbModule.getInstance().getTeacherConfig(120));
		LoginFragmentActivity a = open(0);
		View p = page(a, 0);
		type(p, R.id.edit_telephone, account[0]);
		type(p, R.id.edit_password, account[1]);
		p.findViewById(R.id.btn_loginok).performClick();
		assertLoggedIn(a, account[0]);
		// the teacher tiers of the server: exp 120 falls in the tier of exp 100
		idleUntil("teacher config", () -> LbjDbModule.getInstance().getTeacherConfig(120) != null);
		assertEquals(100, LbjDbModule.getInstance().getTeacherConfig(120).exp);
	}

	@Test
	public void loginChecksInputAndShowsServerErrors() {
		String[] account = TestSupport.newAccount("输错者");
		LoginFragmentActivity a = open(0);
		View p = page(a, 0);
		View ok = p.findViewById(R.id.btn_loginok);
		// A ten-digit number is turned down with input_mobile_error.
		type(p, R.id.edit_telephone, "1390000000");
		type(p, R.id.edit_password, "x");
		ok.performClick();
		assertEquals(str(R.string.input_mobile_error), lastToast());
		type(p, R.id.edit_telephone, account[0]);
		// A password of blanks gets input_pass_error.
		type(p, R.id.edit_password, "  ");
		ok.performClick();
		assertEquals(str(R.string.input_pass_error), lastToast());

		type(p, R.id.edit_password, "wrong1");
		ok.performClick();
		// The wrong password passes the local checks and is refused by the server.
		idleUntil("wrong password", () -> str(R.string.S_PASSWORD_ERROR).equals(lastToast()));
		// The request turned the button off; it must be on again before the next tap.
		waitButton(ok);
		// An eleven-digit number that has no account behind it.
		type(p, R.id.edit_telephone, "13600000000");
		ok.performClick();
		idleUntil("no such user", () -> str(R.string.S_USER_NOT_EXIST).equals(lastToast()));
		// After both failures, the login screen stays open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerWithSmsCodeAndInviteCode() {
		TestSupport.newAccount("邀请人");
		// The invite code of the account just made, read from the icode field.
		String invite = Tools.getJsonString(TestSupport.await("invite code", WENet::getInviteCode).getRoot(), "icode");
		// The IM is logged out after the inviter's account was made, so assertLoggedIn sees the
		// new user's login.
		imLogout();
		String phone = TestSupport.newPhone();
		LoginFragmentActivity a = open(1);
		View p = page(a, 1);
		type(p, R.id.edit_telephone, phone);
		p.findViewById(R.id.send).performClick();
		// The send button turns off once the code has been asked for.
		assertFalse(p.findViewById(R.id.send).isEnabled());
		// smsCode waits until the code for this phone is known.
		type(p, R.id.edit_code, smsCode(phone));
		type(p, R.id.edit_password, "secret2");
		type(p, R.id.edit_nick, "新用户");
		type(p, R.id.edit_invite_code, invite);
		p.findViewById(R.id.regist).performClick();
		assertLoggedIn(a, phone);
		// a valid invite code gives the new user 10 beans more than the 100 of every new user
		assertEquals(110f, UserInfoModule.getInstance().getMyself().wbean, 0.01f);
	}

	@Test
	public void registerShowsWrongSmsCodeAndWrongInviteCode() {
		String phone = TestSupport.newPhone();
		LoginFragmentActivity a = open(1);
		View p = page(a, 1);
		type(p, R.id.edit_telephone, phone);
		p.findViewById(R.id.send).performClick();
		String code = smsCode(phone);
		// Picks a code sure to differ from the real one: 111111 if the real one is 000000, and
		// 000000 otherwise.
		type(p, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
		type(p, R.id.edit_password, "secret2");
		type(p, R.id.edit_nick, "新用户");
		View regist = p.findViewById(R.id.regist);
		regist.performClick();
		idleUntil("wrong SMS code", () -> str(R.string.S_PHV_CODE_ERROR).equals(lastToast()));

		waitButton(regist);
		type(p, R.id.edit_code, code);
		// The right SMS code now goes in with an invite code that no account holds, so only the
		// invite is refused.
		type(p, R.id.edit_invite_code, "ZZZZZZ");
		regist.performClick();
		idleUntil("wrong invite code", () -> str(R.string.S_USER_INVITE_NOT_EXIST).equals(lastToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void forgotPasswordSetsANewPassword() {
		String[] account = TestSupport.newAccount("忘记者");
		LoginFragmentActivity a = open(0);
		page(a, 0).findViewById(R.id.tv_forget).performClick();
		settle();
		DialogForgot dialog = (DialogForgot) a.getFragmentManager().findFragmentByTag(DialogForgot.TAG);
		View v = dialog.getView();
		type(v, R.id.edit_telephone, account[0]);
		TestSupport.tap(v.findViewById(R.id.send));
		// The wait holds until send turns off, which marks the code as asked for.
		idleUntil("code sent", () -> !v.findViewById(R.id.send).isEnabled());
		String code = smsCode(account[0]);
		type(v, R.id.edit_pcode, code.equals("000000") ? "111111" : "000000");
		type(v, R.id.edit_new_pass, "newpass1");
		v.findViewById(R.id.btn_modifyOk).performClick();
		idleUntil("wrong SMS code", () -> str(R.string.S_PHV_CODE_ERROR).equals(lastToast()));

		// The right code, with the same new password, now goes through and closes the dialog.
		type(v, R.id.edit_pcode, code);
		v.findViewById(R.id.btn_modifyOk).performClick();
		idleUntil("dialog closed", () -> a.getFragmentManager().findFragmentByTag(DialogForgot.TAG) == null);
		// Logging in through the screen with the new password shows that the change took effect on
		// the server.
		TestSupport.loginThroughScreen(account[0], "newpass1");
	}

	@Test
	public void inviteHintOpensAndCloses() {
		LoginFragmentActivity a = open(1);
		page(a, 1).findViewById(R.id.edit_invite_code).performClick();
		settle();
		DialogFragment hint = (DialogFragment) a.getFragmentManager().findFragmentByTag("DialogRegistHint");
		assertTrue(hint.getDialog().isShowing());
		// A tap on hint_main keeps the hint open, while hint_ok and, in the second round,
		// hint_root close it.
		hint.getView().findViewById(R.id.hint_main).performClick();
		assertTrue(hint.getDialog().isShowing());
		hint.getView().findViewById(R.id.hint_ok).performClick();
		settle();
		assertNull(a.getFragmentManager().findFragmentByTag("DialogRegistHint"));

		page(a, 1).findViewById(R.id.edit_invite_code).performClick();
		settle();
		hint = (DialogFragment) a.getFragmentManager().findFragmentByTag("DialogRegistHint");
		hint.getView().findViewById(R.id.hint_root).performClick();
		settle();
		assertNull(a.getFragmentManager().findFragmentByTag("DialogRegistHint"));
	}

	@Test
	public void thirdPartyButtonsStayOnLoginScreen() {
		LoginFragmentActivity a = open(0);
		// The three third-party buttons are tapped in turn; none may finish the screen or start an
		// activity.
		for (int id : new int[] { R.id.wx_log_in, R.id.qq_log_in, R.id.sina_log_in }) {
			page(a, 0).findViewById(id).performClick();
		}
		settle();
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void logoutFromSettingsReturnsToLogin() {
		String[] account = TestSupport.newAccount("退出者");
		MainActivity main = TestSupport.loginThroughScreen(account[0], account[1]);
		// Waiting for the IM login of this account makes the later null chat manager mean a real
		// logout.
		idleUntil("IM login", () -> account[0].equals(ECDevice.getUserId()));
		shown(main, R.id.main_tab_self).performClick();
		// my_btn8 on the self tab opens DialogMySetting.
		shown(main, R.id.my_btn8).performClick();
		settle();
		DialogMySetting setting = (DialogMySetting) main.getFragmentManager().findFragmentByTag("DialogMySetting");
		setting.getView().findViewById(R.id.set_btn_exit).performClick();
		settle();
		// Exit finishes the main screen, logs the IM out and starts the login screen.
		assertTrue(main.isFinishing());
		assertNull(SDKCoreHelper.getECChatManager());
		LoginFragmentActivity login = TestSupport.startNext(main, LoginFragmentActivity.class);
		// The login page comes back with the phone filled in and the password empty.
		assertEquals(account[0], ((EditText) page(login, 0).findViewById(R.id.edit_telephone)).getText().toString());
		assertEquals("", ((EditText) page(login, 0).findViewById(R.id.edit_password)).getText().toString());
	}

	private static String smsCode(String phone) {
		// The code may not exist yet: a RuntimeException while polling counts as not yet, and the
		// wait goes on.
		idleUntil("SMS sent", () -> {
			try {
				return TestSupport.smsCode(phone) != null;
			} catch (RuntimeException e) {
				return false;
			}
		});
		return TestSupport.smsCode(phone);
	}
}
