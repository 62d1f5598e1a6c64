/*
 * Tests the speak calendar dialog that the "+" menu opens for a teacher. The tests cover creating
 * a course on a tapped day through DialogSetCourseTime, seeing it in that day's list, and entering
 * the classroom from it. They also cover closing the dialog without leaving observers on the
 * shared CourseInfoModule. Day taps and menu items reuse tapDay and menuItem from the listen
 * calendar tests.
 */
package com.evvozo.ui.dialog;

import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.ui.dialog.DialogCourseDetailsTest.text;
import static com.evvozo.TestSupport.dialog;
import static com.evvozo.ui.dialog.DialogSetListenCalendarTest.menuItem;
import static com.evvozo.ui.dialog.DialogSetListenCalendarTest.tapDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.evvozo.TestSupport;
import com.evvozo.angleclass.R;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.ui.classroom.ClassroomActivity;
import com.evvozo.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** M10: the speak calendar, and creating a course on a chosen day (not before today). */
@RunWith(RobolectricTestRunner.class)
public class DialogSetSpeakCalendarTest {

	@Test
	public void createCourseOnChosenDayShowsInSpeakCalendar() {
		// The shared module is cleared before the teacher's screen loads.
		CourseInfoModule.getInstance().clearHash();
		MainActivity main = TestSupport.openMainAsNewUser("王老师");
		View v = menuItem(main, R.id.pop_item1, "DialogSetSpeakCalendar");
		Calendar day = Calendar.getInstance();
		// Yesterday is before today, so create is turned down with a toast and no
		// DialogSetCourseTime opens.
		day.add(Calendar.DAY_OF_MONTH, -1);
		tapDay(v, day);
		v.findViewById(R.id.dialog_course_create).performClick();
		assertEquals("创建课程时间不能小于今天", ShadowToast.getTextOfLatestToast());
		assertNull(main.getFragmentManager().findFragmentByTag("DialogSetCourseTime"));

		// Two days on from yesterday is tomorrow, a day the create button accepts.
		day.add(Calendar.DAY_OF_MONTH, 2);
		tapDay(v, day);
		v.findViewById(R.id.dialog_course_create).performClick();
		View create = dialog(main, "DialogSetCourseTime").getView();
		// The form heads its text with the chosen day in yyyy-MM-dd, so the same format builds the
		// expected text.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		assertEquals(date + " 创建课程", text(create, R.id.text_date));
		String name = "口算课" + SystemClock.elapsedRealtime();
		((EditText) create.findViewById(R.id.edit_course_name)).setText(name);
		((EditText) create.findViewById(R.id.edit_course_desc)).setText("十以内加减法");
		((TimePicker) create.findViewById(R.id.time_start)).setHour(9);
		((TimePicker) create.findViewById(R.id.time_end)).setHour(10);
		// Only the hours were set on the pickers; the row must then read 09:00-10:00.
		create.findViewById(R.id.btn_ok).performClick();

		ListView mine = (ListView) v.findViewById(R.id.listview);
		// The new course shows in the calendar's own list for the tapped day, with no second tap
		// on the day.
		idleUntil("the new course on its day", () -> mine.getChildCount() == 1 && text(mine.getChildAt(0), R.id.course_name).equals(name));
		assertEquals("课程创建成功", ShadowToast.getTextOfLatestToast());
		assertEquals(date, text(mine.getChildAt(0), R.id.course_date));
		assertEquals("09:00-10:00", text(mine.getChildAt(0), R.id.course_time));
		// The create dialog has closed once the course is made.
		assertNull(main.getFragmentManager().findFragmentByTag("DialogSetCourseTime"));

		mine.performItemClick(mine.getChildAt(0), 0, 0);
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
		// still returns it; the teacher's own course opens ClassroomActivity directly.
		idleUntil("the speaker goes straight in", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(ClassroomActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Tapping days and closing the calendar before its week scroll leaves the main screen running
	 * and none of its day lists observing the courses.
	 */
	@Test
	public void daysTappedAndClosedBeforeTheWeekScroll() {
		MainActivity main = TestSupport.openMainAsNewUser("王老师");
		TestSupport.settle();
		int observers = CourseInfoModule.getInstance().countObservers();
		View v = menuItem(main, R.id.pop_item1, "DialogSetSpeakCalendar");
		Calendar day = Calendar.getInstance();
		// Two taps on successive days, tomorrow and the day after.
		for (int i = 0; i < 2; i++) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			tapDay(v, day);
		}
		v.findViewById(R.id.dialog_back).performClick();
		// A second of looper time lets the delayed week scroll run after the dialog is gone, and
		// settle then drains what is left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.settle();
		assertNull(main.getFragmentManager().findFragmentByTag("DialogSetSpeakCalendar"));
		// The same count as before opening means the day lists left no observer behind.
		assertEquals(observers, CourseInfoModule.getInstance().countObservers());
	}
}
