package com.evvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvozo.angleclass.R;
import com.evvozo.ui.login.LoginFragmentActivity;
import com.evvozo.ui.main.MainActivity;

import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.net.WENetConfig;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Shared steps of the job tests: waiting for the replacement server, and a fresh account. */
public final class TestSupport {
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds (server answers arrive on it). */
	public static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets pending server answers arrive for a moment. */
	public static void settle() {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static String newPhone() {
		return String.format("137%08d", SEQ.incrementAndGet() * 7 % 100000000);
	}

	/** The SMS code the server's console shows for this phone. */
	public static String smsCode(String phone) {
		try (InputStream in = new URL(WENetConfig.HOST_NAME + "/debug/sms?phone=" + phone).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("phvcode");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for one WENet answer. */
	public static LRsp await(String what, java.util.function.Consumer<com.evvozo.net.LNetCallback> call) {
		AtomicReference<LRsp> got = new AtomicReference<>();
		call.accept(got::set);
		idleUntil(what, () -> got.get() != null);
		return got.get();
	}

	/** Registers a new account through WENet, which leaves it logged in. Returns {phone, password}. */
	public static String[] newAccount(String nickname) {
		String phone = newPhone();
		assertEquals(1, await("phvcode", cb -> WENet.phvcode(phone, cb)).getCode());
		String code = smsCode(phone);
		assertEquals(1, await("register", cb -> WENet.register(nickname, code, null, phone, "secret1", cb)).getCode());
		return new String[] { phone, "secret1" };
	}

	public static void login(String phone, String password) {
		assertEquals(1, await("login", cb -> WENet.login(1, phone, password, cb)).getCode());
	}

	/**
	 * Logs in through the real login screen (tab 0: phone, password, "log in") and returns the
	 * MainActivity it opens.
	 */
	public static MainActivity loginThroughScreen(String phone, String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginFragmentActivity.class).putExtra("SHOW_WHAT", 0);
		LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class, intent).setup().get();
		((EditText) shown(login, R.id.edit_telephone)).setText(phone);
		((EditText) shown(login, R.id.edit_password)).setText(password);
		shown(login, R.id.btn_loginok).performClick();
		idleUntil("login", login::isFinishing);
		return startNext(login, MainActivity.class);
	}

	/** A new account, logged in through the login screen; returns the main screen. */
	public static MainActivity openMainAsNewUser(String nickname) {
		String[] account = newAccount(nickname);
		return loginThroughScreen(account[0], account[1]);
	}

	/**
	 * The view with this id that is on screen. Screens with a tab host beside a pager hold a
	 * second, hidden copy of each page, which findViewById may find first.
	 */
	public static View shown(Activity activity, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		View found = shown(activity.getWindow().getDecorView(), id);
		assertNotNull("no view on screen with id " + id, found);
		return found;
	}

	public static View shown(View view, int id) {
		if (!view.isShown() || view.getWidth() == 0) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger tap, for views that act on touches rather than on performClick. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/** The dialog shown under this tag, once its view is made. */
	public static DialogFragment dialog(Activity activity, String tag) {
		idleUntil(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null
				&& ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView() != null);
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** The activity the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
		return c.get();
	}
}
