/*
 * Robolectric tests that drive DialogCourseDetails against live WENet and LNet calls, checking
 * sign-up, cancel, enter, share and comments. The helpers `course` and `signUp` act for the
 * account that `TestSupport.newAccount` set up last, so each test makes a teacher, creates
 * courses, then switches to a student. `open` shows the dialog under `DialogCourseDetails.TAG` and
 * waits for its header. `confirm` presses a button on the "DialogCommon" prompt. Balances are read
 * from the shared `UserInfoModule` singleton, where a fresh account holds 100 beans, as the
 * refusal test shows.
 */
package com.evvozo.ui.dialog;

import static com.evvozo.TestSupport.await;
import static com.evvozo.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvozo.TestSupport;
import com.evvozo.angleclass.R;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.module.EvaluateInfoModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.net.LNet;
import com.evvozo.net.WENet;
import com.evvozo.net.WENetConfig;
import com.evvozo.ui.classroom.ClassroomActivity;
import com.evvozo.ui.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

/** M7: course details with comments, sign up, cancel, enter and share. */
@RunWith(RobolectricTestRunner.class)
public class DialogCourseDetailsTest {

	@Test
	public void detailsShowCommentsAndSignUpPaysBeansThenEnterOpensClassroom() {
		TestSupport.newAccount("王老师");
		// The elapsed-time suffix keeps this course name apart from courses that earlier runs left
		// on the server.
		String name = "绘本课" + SystemClock.elapsedRealtime();
		int id = course(name, 30, 120);
		TestSupport.newAccount("小刚");
		signUp(id);
		// 小刚 comments with score 4 while signed up; a code of 1 is the success answer.
		assertEquals(1, await("comment", cb -> WENet.makeComment("讲得很好", id, 4, cb)).getCode());
		MainActivity main = TestSupport.openMainAsNewUser("小红");
		View v = open(main, id);
		assertEquals("30.0", text(v, R.id.cour_money));
		ListView comments = (ListView) v.findViewById(R.id.evaluate_listview);
		// Two entries means the one header view plus the single comment, since the count includes
		// headers.
		idleUntil("the comment", () -> comments.getCount() == 2);
		comments.setSelection(1);
		idleUntil("the comment on screen", () -> comments.getLastVisiblePosition() == 1);
		// `getChildAt` takes an index among the visible children, so the first visible position is
		// subtracted to reach list position 1.
		View row = comments.getChildAt(1 - comments.getFirstVisiblePosition());
		assertEquals("小刚", text(row, R.id.eva_nick));
		assertEquals("讲得很好", text(row, R.id.eva_content));
		comments.setSelection(0);
		// No result of sharing is asserted; the click only has to run without throwing.
		v.findViewById(R.id.iv_activity_share).performClick();

		v.findViewById(R.id.cour_btn).performClick();
		confirm(main, R.id.btn_left);
		// A new user starts with 100 beans, so paying 30 must leave 70, and the button must switch
		// to the signed-up label.
		idleUntil("signed up, 30 beans paid", () -> text(v, R.id.cour_btn).equals(main.getString(R.string.sub_no))
				&& UserInfoModule.getInstance().myself.wbean == 70f);

		v.findViewById(R.id.cour_enter_btn).performClick();
		confirm(main, R.id.btn_right);
		idleUntil("the classroom opens", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent classroom = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassroomActivity.class.getName(), classroom.getComponent().getClassName());
		// The classroom is told which course to join through the "chat_id" extra.
		assertEquals(id, classroom.getIntExtra("chat_id", 0));
		idleUntil("the details close", () -> main.getFragmentManager().findFragmentByTag(DialogCourseDetails.TAG) == null);
	}

	@Test
	public void signUpIsRefusedWithoutEnoughBeans() {
		// The 500-bean price is above the 100 beans a new account holds.
		TestSupport.newAccount("王老师");
		int id = course("贵的课", 500, 120);
		MainActivity main = TestSupport.openMainAsNewUser("小红");
		View v = open(main, id);
		v.findViewById(R.id.cour_btn).performClick();
		confirm(main, R.id.btn_left);
		String refused = main.getString(R.string.S_USER_WBEAN_NOT_ENOUGH);
		idleUntil("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the button still offers sign-up and no beans have been taken.
		assertEquals(main.getString(R.string.sub_now), text(v, R.id.cour_btn));
		assertEquals(100f, UserInfoModule.getInstance().myself.wbean, 0);
	}

	@Test
	public void cancelRefundsBeansButIsRefusedCloseToTheStart() {
		TestSupport.newAccount("王老师");
		// `later` starts in 60 × 48 minutes (two days), while `soon` starts in 20 minutes, which
		// is inside the window where cancelling is refused.
		int later = course("周末课", 20, 60 * 48);
		int soon = course("马上开课", 20, 20);
		String[] student = TestSupport.newAccount("小红");
		signUp(later);
		signUp(soon);
		// `newAccount` returns the credentials that are then typed into the login screen.
		MainActivity main = TestSupport.loginThroughScreen(student[0], student[1]);

		View v = open(main, later);
		v.findViewById(R.id.cour_btn).performClick();
		// There is no confirmation for cancelling: 100 − 20 − 20 = 60 after both sign-ups, and the
		// refund of `later` brings the balance to 80.
		idleUntil("cancelled, 20 beans back", () -> text(v, R.id.cour_btn).equals(main.getString(R.string.sub_now))
				&& UserInfoModule.getInstance().myself.wbean == 80f);
		assertEquals(View.GONE, v.findViewById(R.id.cour_enter_btn).getVisibility());
		close(main);

		View close = open(main, soon);
		close.findViewById(R.id.cour_btn).performClick();
		assertEquals("即将开课，不能取消报名了！", ShadowToast.getTextOfLatestToast());
		assertFalse(close.findViewById(R.id.cour_btn).isEnabled());
		// Pending work is let finish so the check below proves the refused cancel left the sign-up
		// in place.
		TestSupport.settle();
		assertEquals(main.getString(R.string.sub_no), text(close, R.id.cour_btn));
		assertEquals(80f, UserInfoModule.getInstance().myself.wbean, 0);
	}

	/**
	 * A second detail answer (the classroom asks for one too) keeps one header. Sign-up and enter,
	 * each answered after the details closed, still finish: the course list is fetched again and
	 * the classroom opens. Closed details stop listening for comments.
	 */
	@Test
	public void secondDetailAnswerThenCloseBeforeTheSignUpAndEnterAnswers() {
		TestSupport.newAccount("王老师");
		int id = course("再看一遍", 10, 120);
		MainActivity main = TestSupport.openMainAsNewUser("小红");
		// The observer count is taken before opening, so the final assertion can show that closing
		// removed the dialog's listener.
		int listening = EvaluateInfoModule.getInstance().countObservers();
		View v = open(main, id);
		// A second details fetch goes through the module. The list must still hold exactly one
		// header rather than adding another.
		await("the details again", cb -> CourseInfoModule.getInstance().getHttpCourseDetials(id, cb));
		assertEquals(1, ((ListView) v.findViewById(R.id.evaluate_listview)).getHeaderViewsCount());

		v.findViewById(R.id.cour_btn).performClick();
		confirm(main, R.id.btn_left);
		AtomicInteger lists = new AtomicInteger();
		// The counter only counts notifications whose argument is "course", meaning the course
		// list was fetched again.
		Observer counter = (o, what) -> lists.addAndGet("course".equals(what) ? 1 : 0);
		CourseInfoModule.getInstance().addObserver(counter);
		try {
			close(main);
			idleUntil("signed up, the course list fetched again", () -> UserInfoModule.getInstance().myself.wbean == 90f && lists.get() > 0);
		} finally {
			// The counter is removed even on failure so it does not stay attached to the shared
			// singleton for later tests.
			CourseInfoModule.getInstance().deleteObserver(counter);
		}
		// The details are reopened and then closed right after confirming, so the classroom has to
		// open after the dialog is gone.
		open(main, id).findViewById(R.id.cour_enter_btn).performClick();
		confirm(main, R.id.btn_right);
		close(main);
		idleUntil("the classroom opens", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(listening, EvaluateInfoModule.getInstance().countObservers());
	}

	private static void close(Activity main) {
		((DialogFragment) main.getFragmentManager().findFragmentByTag(DialogCourseDetails.TAG)).dismiss();
	}

	/** Opens a course's details the way PopMainpop does, and waits for its header. */
	static View open(Activity main, int id) {
		// The app is let settle before showing, so that earlier work has finished.
		TestSupport.settle();
		DialogCourseDetails details = new DialogCourseDetails();
		Bundle arg = new Bundle();
		arg.putInt("id", id);
		details.setArguments(arg);
		details.show(main.getFragmentManager(), DialogCourseDetails.TAG);
		// The wait lasts until the header's name view exists and the sign-up button has a label,
		// so callers can read the button state right away.
		idleUntil("the course's details", () -> details.getView() != null && details.getView().findViewById(R.id.cour_name) != null
				&& text(details.getView(), R.id.cour_btn).length() > 0);
		return details.getView();
	}

	private static void confirm(Activity main, int button) {
		// The prompt is shown asynchronously, so the test waits until the fragment tagged
		// "DialogCommon" exists before clicking inside its view.
		idleUntil("the confirmation", () -> main.getFragmentManager().findFragmentByTag("DialogCommon") != null);
		((DialogFragment) main.getFragmentManager().findFragmentByTag("DialogCommon")).getView().findViewById(button).performClick();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Creates a course at a price, as the user logged in through WENet, starting in the given minutes. */
	static int course(String name, double price, int startInMinutes) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		// The long literal keeps the multiplication in long arithmetic. For example, 20 minutes
		// adds 1,200,000 ms, and the end time is one hour (3,600,000 ms) later.
		long start = System.currentTimeMillis() + startInMinutes * 60000L;
		return await("create course", cb -> {
			try {
				// The course is posted to `CLASS_INTER` with type 1 and the current user's id and
				// token. The new id is read from root.class.id, and `optInt` yields 0 if that id
				// is absent.
				LNet.getInstance().post(new JSONObject().put("type", 1).put("name", name).put("description", "简介")
						.put("start_time", f.format(new Date(start))).put("end_time", f.format(new Date(start + 3600000L)))
						.put("wbean", price).put("userid", WENet.getUserid()).put("token", LNet.getInstance().token),
						WENetConfig.CLASS_INTER, cb);
			} catch (JSONException e) {
				// The lambda cannot throw the checked `JSONException`, so it is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
		}).getRoot().optJSONObject("class").optInt("id");
	}

	static void signUp(int id) {
		// `classSubmit` with 1 signs the current account up for the course, and the reply code
		// must be 1.
		assertEquals(1, await("sign up", cb -> WENet.classSubmit(1, id, cb)).getCode());
	}
}
