/*
 * Tests the listen calendar dialog that the "+" menu of the main screen opens, and the all-courses
 * dialog reached from it, against the server. Teacher accounts create courses through the shared
 * helpers. A student then opens the calendar, taps a day with tapDay and waits for that day's
 * list. menuItem, minutesUntil and tapDay are package-visible so that the speak calendar tests can
 * reuse them.
 */
package com.evvozo.ui.dialog;

import static com.evvozo.TestSupport.dialog;
import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.TestSupport.shown;
import static com.evvozo.ui.dialog.DialogCourseDetailsTest.course;
import static com.evvozo.ui.dialog.DialogCourseDetailsTest.signUp;
import static com.evvozo.ui.dialog.DialogCourseDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvozo.TestSupport;
import com.evvozo.angleclass.R;
import com.evvozo.customviews.calendar.CalendarView;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

/** M9: the listen calendar (my signed-up courses by day) and all courses with keyword search. */
@RunWith(RobolectricTestRunner.class)
public class DialogSetListenCalendarTest {

	@Test
	public void listenCalendarShowsMySignedUpCourseOnItsDay() {
		// The module is a singleton shared by all tests, so its listen data is cleared before this
		// test's accounts are made.
		CourseInfoModule.getInstance().clearListen();
		TestSupport.newAccount("王老师");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		String name = "明天的课" + SystemClock.elapsedRealtime();
		// minutesUntil turns 10:00 tomorrow into minutes from now for course.
		int id = course(name, 0, minutesUntil(day, 10));
		String[] student = TestSupport.newAccount("小红");
		signUp(id);
		MainActivity main = TestSupport.loginThroughScreen(student[0], student[1]);
		View v = menuItem(main, R.id.pop_item2, "DialogSetListenCalendar");
		tapDay(v, day);
		ListView list = (ListView) v.findViewById(R.id.listview);
		// Exactly one row is expected, since this new student signed up for this one course only.
		idleUntil("the course on its day", () -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.course_name).equals(name));
		assertEquals(main.getString(R.string.have_sub), text(list.getChildAt(0), R.id.item_status));
	}

	@Test
	public void allCoursesSearchByKeyword() {
		TestSupport.newAccount("王老师");
		String name = "钢琴" + SystemClock.elapsedRealtime() + "入门";
		course(name, 0, 120);
		MainActivity main = TestSupport.openMainAsNewUser("小红");
		View calendar = menuItem(main, R.id.pop_item2, "DialogSetListenCalendar");
		calendar.findViewById(R.id.dialog_index).performClick();
		View v = dialog(main, "DialogAllCourse").getView();
		((EditText) v.findViewById(R.id.edit_check)).setText(name.substring(0, name.length() - 2));
		v.findViewById(R.id.search_btn).performClick();
		ListView list = (ListView) v.findViewById(R.id.all_listview);
		idleUntil("the course found", () -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.course_name).equals(name));
	}

	/** Closed at once, before its week scroll, the calendar and its all-courses list stop listening to the courses. */
	@Test
	public void closedCalendarAndAllCoursesStopListening() {
		MainActivity main = TestSupport.openMainAsNewUser("小红");
		// Settling before the count lets the main screen register its own observers first, so only
		// the dialogs can change the number.
		TestSupport.settle();
		int listening = CourseInfoModule.getInstance().countObservers();
		View v = menuItem(main, R.id.pop_item2, "DialogSetListenCalendar");
		tapDay(v, Calendar.getInstance());
		v.findViewById(R.id.dialog_index).performClick();
		dialog(main, "DialogAllCourse").getView().findViewById(R.id.back).performClick();
		v.findViewById(R.id.dialog_back).performClick();
		// A second of looper time lets any delayed work of the closed dialogs, such as the week
		// scroll, run before the count is compared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(listening, CourseInfoModule.getInstance().countObservers());
	}

	/** Opens an item of the "+" menu on the live courses tab; returns the dialog's view. */
	static View menuItem(Activity main, int item, String tag) {
		shown(main, R.id.title_right).performClick();
		// The menu is a popup window, so its item is found through the latest popup that the
		// shadow application recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return dialog(main, tag).getView();
	}

	static int minutesUntil(Calendar day, int hour) {
		Calendar at = (Calendar) day.clone();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		return (int) ((at.getTimeInMillis() - System.currentTimeMillis()) / 60000);
	}

	/** Taps the day in the dialog's calendar, turning the month first when needed. */
	static void tapDay(View dialog, Calendar day) {
		CalendarView calendar = (CalendarView) dialog.findViewById(R.id.calendar);
		String[] shown = calendar.getYearAndmonth().split("-");
		// Counts the month taps: year times 12 plus Calendar's zero-based month, minus the same
		// for the shown text, which is read with a one-based month, hence the +1. From a shown
		// month 12 to January of the next year: (Y+1)*12 + 0 - Y*12 - 12 + 1 = 1, one tap right.
		int months = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) - Integer.parseInt(shown[0]) * 12 - Integer.parseInt(shown[1]) + 1;
		// The step follows the sign, so a negative count taps left, a positive one taps right, and
		// zero taps nothing.
		for (int i = 0; i != months; i += Integer.signum(months)) {
			dialog.findViewById(months < 0 ? R.id.calendarLeft : R.id.calendarRight).performClick();
		}
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Index of the day in a Sunday-first grid of its month: the offset of the 1st from Sunday
		// plus the day minus one. If the 1st is a Tuesday (3), the 10th gets 3 - 1 + 10 - 1 = 11.
		int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
		int week = calendar.getResources().getDisplayMetrics().widthPixels;
		// Each week is taken as one display width wide. Cell 11 falls in week 1 at column 4, so x
		// is one width plus 4.5 sevenths of a width.
		float x = cell / 7 * week + (cell % 7 + 0.5f) * week / 7f;
		long t = SystemClock.uptimeMillis();
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
	}
}
