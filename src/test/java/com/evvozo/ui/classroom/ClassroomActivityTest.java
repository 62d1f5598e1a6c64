/*
 * Integration tests of the classroom screen that make real WENet calls and run the IM SDK from a
 * Robolectric main looper. Helpers create accounts and courses through WENet, log in through the
 * login screen, enter a course from MainActivity and build the ClassroomActivity it started. Each
 * built controller is kept in a shared static list so that the @After hook can pause, stop and
 * destroy it. deliver injects IM messages as if another user had pushed them, while page and last
 * read back what the pager and the chat adapter hold. ClassroomChatFragmentTest reuses these
 * static helpers and the shared controller field.
 */
package com.evvozo.ui.classroom;

import static com.evvozo.TestSupport.await;
import static com.evvozo.TestSupport.dialog;
import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.TestSupport.newAccount;
import static com.evvozo.TestSupport.openMainAsNewUser;
import static com.evvozo.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evvozo.angleclass.R;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.module.GroupInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.ui.classroom.chatHelper.MMessage.UserData;
import com.evvozo.ui.adapters.ClassFragmentAdapter;
import com.evvozo.ui.dialog.DialogCourseDetails;
import com.evvozo.ui.dialog.DialogQRCode;
import com.evvozo.ui.main.MainActivity;
import com.evvozo.yuntongxun.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/** C1, C12 to C15: opening a classroom, its tabs, the clock, what others send, the info and recommend tabs. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomActivityTest {

	/** A course of the WENet user, from secondsAgo ago to an hour from now. */
	static CourseInfo newCourse(int secondsAgo) {
		// A null speaker is passed through to classInter unchanged.
		return newCourse(null, secondsAgo);
	}

	/** The same, taught by the given speaker (null: the WENet user). */
	static CourseInfo newCourse(Integer speaker, int secondsAgo) {
		// Start and end are sent as local-time strings in this 14-digit pattern.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		long now = System.currentTimeMillis();
		// The end is always one hour after now, whatever secondsAgo is; with secondsAgo 3725 the
		// start lies 3,725,000 ms (1 h 2 min 5 s) before now. The 1000L keeps the product in long
		// arithmetic.
		String start = f.format(new Date(now - secondsAgo * 1000L)), end = f.format(new Date(now + 3600000L));
		// Runs as whichever account WENet is logged in as at the time, which is why studentRoom
		// creates the teacher account first.
		LRsp rsp = await("create course", cb -> WENet.classInter(1, speaker, 0, "语文课", "认字", start, end, cb));
		assertEquals(1, rsp.getCode());
		// The answer's root "class" object is parsed into the CourseInfo that the room is entered
		// with.
		return CourseInfoModule.getInstance().getJsonCourse(rsp.getRoot().optJSONObject("class"));
	}

	/** Enters the course from the main screen and builds the classroom it starts. */
	static ClassroomActivity enter(MainActivity main, CourseInfo course) {
		// Entering waits until SDKCoreHelper exposes a chat manager; otherwise idleUntil fails the
		// test after its time limit.
		idleUntil("IM login", () -> SDKCoreHelper.getECChatManager() != null);
		main.enterClass(1, course);
		return started(main);
	}

	/** Builds the classroom the main screen starts, once its chat page is ready. */
	static ClassroomActivity started(MainActivity main) {
		// peek leaves the intent queued, so the next line consumes exactly this start, and a later
		// started or startNext only sees newer starts.
		idleUntil("classroom started", () -> shadowOf(main).peekNextStartedActivity() != null);
		// Each call overwrites the shared controller, which tests pause and resume as "the room
		// opened last".
		controller = Robolectric.buildActivity(ClassroomActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		opened.add(controller);
		ClassroomActivity room = controller.get();
		// Tests read rows through this adapter right after entering, so the room is returned only
		// once both the fragment and its adapter exist.
		idleUntil("chat page", () -> room.mClassroomChatFragment != null
				&& room.mClassroomChatFragment.getChattingAdapter() != null);
		return room;
	}

	/** The classroom opened last. */
	static ActivityController<ClassroomActivity> controller;
	/**
	 * Every controller built since the last closeRooms, in build order.
	 */
	private static final List<ActivityController<ClassroomActivity>> opened = new ArrayList<>();

	/** Closes the test's classrooms, so that they stop observing the app's modules. */
	static void closeRooms() {
		// Follows the lifecycle order pause, stop, destroy; clearing afterwards means no
		// controller is closed twice.
		for (ActivityController<ClassroomActivity> c : opened) {
			c.pause().stop().destroy();
		}
		opened.clear();
	}

	@After
	public void close() {
		closeRooms();
	}

	/** A new teacher's course starting now, in its classroom. */
	static ClassroomActivity teacherRoom() {
		// A fresh account every time, so tests never share a teacher or a course.
		MainActivity main = openMainAsNewUser("王老师");
		return enter(main, newCourse(0));
	}

	/** The phone and password of the teacher of the last studentRoom. */
	static String[] teacher;

	/** A new student signed up to a new teacher's course, in its classroom. */
	static ClassroomActivity studentRoom() {
		// Both steps are no-ops.
		return studentRoom(course -> {
		}, course -> {
		});
	}

	/**
	 * The same, letting the teacher act on the course (through WENet) before the student signs up,
	 * and the student after.
	 */
	static ClassroomActivity studentRoom(Consumer<CourseInfo> teacherDoes, Consumer<CourseInfo> studentDoes) {
		// newAccount leaves WENet logged in as the teacher, so the course below is created by the
		// teacher and teacherDoes runs as the teacher.
		teacher = newAccount("李老师");
		CourseInfo course = newCourse(0);
		teacherDoes.accept(course);
		// This logs WENet in as the student, so the sign-up and studentDoes run as the student;
		// swapping the steps would change who acts.
		MainActivity main = openMainAsNewUser("小明");
		assertEquals(1, await("sign up", cb -> WENet.classSubmit(1, course.id, cb)).getCode());
		studentDoes.accept(course);
		return enter(main, course);
	}

	/** A message of another user in the room's chat, as the IM pushes it. */
	static void deliver(ClassroomActivity room, UserInfo from, int type, String text) {
		// The message is addressed to the course's ground_id and carries its metadata as JSON user
		// data, as the classroom reads pushed messages.
		CourseInfo course = room.getMCourseInfo();
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setForm("" + from.id);
		msg.setTo(course.ground_id);
		msg.setBody(new ECTextMessageBody(text));
		// isTeacher is 0 when the sender is the course's speaker and 1 for anyone else; for
		// example, delivering from speak_user yields 0.
		int isTeacher = from.id.equals(course.speak_user.id) ? 0 : 1;
		msg.setUserData(new UserData(from, null, null, type, null, isTeacher, course.id).toJson().toString());
		// The test fails unless the SDK reports the message as delivered.
		assertTrue(ECDevice.deliver(msg));
		// Listeners run on the main looper, so callers can check the room right after deliver
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The on-screen view with this id in the pager's page (shown(activity, id) may find the hidden
	 * copy of the info page that the tab host keeps).
	 */
	static View page(ClassroomActivity room, int index, int id) {
		// The fragment is taken from the pager's adapter at this index, and the search stays
		// inside its view so that ids reused elsewhere in the activity are not matched.
		ViewPager pager = (ViewPager) room.findViewById(R.id.pager);
		shadowOf(Looper.getMainLooper()).idle();
		// shown skips views that are not shown or have zero width, so a page not yet laid out
		// gives null and fails the assertion.
		View found = shown(((ClassFragmentAdapter) pager.getAdapter()).getItem(index).getView(), id);
		assertNotNull("no view on page " + index + " with id " + id, found);
		return found;
	}

	static MMessage last(ClassroomActivity room) {
		ClassroomChatFragment chat = room.mClassroomChatFragment;
		// Callers must ensure at least one row exists; on an empty adapter the index would be -1.
		return chat.getChattingAdapter().getItem(chat.getChattingAdapter().getCount() - 1);
	}

	static String text(MMessage m) {
		// Only for text messages; the cast throws on any other body.
		return ((ECTextMessageBody) m.mECMessage.getBody()).getMessage();
	}

	/**
	 * Covers the three tabs: the pressed tab is disabled, the others are enabled again, and the
	 * pager follows with pages 1, 2, then 0.
	 */
	@Test
	public void courseOpensOnChatAndTabsSwitchPages() {
		ClassroomActivity room = teacherRoom();
		// The title is the one newCourse passes to classInter.
		assertEquals("语文课", ((TextView) room.findViewById(R.id.text_tile)).getText().toString());
		ViewPager pager = (ViewPager) room.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		assertNotNull(shown(room, R.id.nav_footer));

		shown(room, R.id.btn_chooice2).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(room.findViewById(R.id.btn_chooice2).isEnabled());
		shown(room, R.id.btn_chooice3).performClick();
		assertEquals(2, pager.getCurrentItem());
		// The members grid of page 2 must be on screen after switching.
		assertNotNull(page(room, 2, R.id.grid_users));
		shown(room, R.id.btn_chooice1).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(room.findViewById(R.id.btn_chooice3).isEnabled());
	}

	@Test
	public void groupOpensItsChat() {
		MainActivity main = openMainAsNewUser("组长");
		int[] id = {0};
		// The callback stores the new group's id before handing the answer on, so id[0] is set by
		// the time await returns.
		await("create group", cb -> GroupInfoModule.getInstance().createRoom("读书会", "北京", "每周读书", rsp -> {
			id[0] = rsp.getRoot().getJSONObject("tg").getInt("id");
			cb.doAction(rsp);
		}));
		main.enterTalkGroup(id[0], null);
		ClassroomActivity room = started(main);
		assertEquals("读书会", ((TextView) room.findViewById(R.id.text_tile)).getText().toString());
		// A talk group opens the same classroom with chat_type 2.
		assertEquals(2, room.getMCourseInfo().chat_type);
	}

	@Test
	public void classClockCountsSecondsSinceTheStart() {
		MainActivity main = openMainAsNewUser("王老师");
		// 3725 s is 1 h 2 min 5 s, so the course started that long ago.
		ClassroomActivity room = enter(main, newCourse(3725));
		TextView clock = (TextView) shown(room, R.id.text_classtime);
		// After a second the clock reads 01:02:0x or 01:02:1x; the pattern leaves room for the
		// seconds spent entering the room.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(clock.getText().toString(), clock.getText().toString().matches("01:02:[01]\\d"));
		// Pausing and resuming must not reset the count: sixty more seconds move it to the next
		// minute.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(clock.getText().toString(), clock.getText().toString().matches("01:03:[01]\\d"));
	}

	@Test
	public void messagesAndEachLiveStateFromOthersShow() {
		// The room is seen by the student, so a row from the teacher arrives as a received
		// message.
		ClassroomActivity room = studentRoom();
		UserInfo teacher = room.getMCourseInfo().speak_user;
		deliver(room, teacher, MMessage.NORMAL_CHAT_TYPE, "大家好");
		// The row is added asynchronously, hence the wait.
		idleUntil("row", () -> room.mClassroomChatFragment.getChattingAdapter().getCount() == 1);
		assertEquals("大家好", text(last(room)));
		View gag = room.findViewById(R.id.text_gagstatus);
		assertEquals(View.GONE, gag.getVisibility());

		CourseInfo course = room.getMCourseInfo();
		// Each state message below changes the shared CourseInfo and the mute banner at once:
		// muting gives sub_status 2 with the banner shown, unmuting 3 with it hidden, class start
		// gives "ING" with the banner shown, allowing questions 3 with it hidden, and class end
		// "OVER" with it shown and the input footer gone.
		deliver(room, teacher, MMessage.SYSTEM_GAG_TYPE, "全场禁言");
		assertEquals(2, course.sub_status);
		assertEquals(View.VISIBLE, gag.getVisibility());
		deliver(room, teacher, MMessage.SYSTEM_GAG_REMOVE, "解除禁言");
		assertEquals(3, course.sub_status);
		assertEquals(View.GONE, gag.getVisibility());
		deliver(room, teacher, MMessage.CLASS_START, "课程开始");
		assertEquals("ING", course.status);
		assertEquals(View.VISIBLE, gag.getVisibility());
		deliver(room, teacher, MMessage.START_QUESTION_CHAT_TYPE, "允许发送问题");
		assertEquals(3, course.sub_status);
		assertEquals(View.GONE, gag.getVisibility());
		deliver(room, teacher, MMessage.CLASS_END, "课程结束");
		assertEquals("OVER", course.status);
		assertEquals(View.VISIBLE, gag.getVisibility());
		assertEquals(View.GONE, room.findViewById(R.id.nav_footer).getVisibility());
		// One normal message plus five state messages: each of them adds a row.
		assertEquals(6, room.mClassroomChatFragment.getChattingAdapter().getCount());
	}

	@Test
	public void infoTabShowsMembersDetailsQrAndExits() {
		// Entered with the course details loaded, as from the details dialog's enter button.
		ClassroomActivity room = studentRoom(course -> {
		}, course -> await("details", cb -> CourseInfoModule.getInstance().getHttpCourseDetials(course.id, cb)));
		shown(room, R.id.btn_chooice3).performClick();
		GridView grid = (GridView) page(room, 2, R.id.grid_users);
		// The grid fills once the member list arrives: the teacher first, then the student.
		idleUntil("members", () -> grid.getAdapter().getCount() == 2);
		assertEquals("李老师", ((UserInfo) grid.getAdapter().getItem(0)).nickname);
		assertEquals("小明", ((UserInfo) grid.getAdapter().getItem(1)).nickname);
		assertEquals("认字", ((TextView) page(room, 2, R.id.text_simple)).getText().toString());

		// btn4 toggles a setting, which the test only sees as a change in its label.
		TextView quiet = (TextView) page(room, 2, R.id.btn4);
		String before = quiet.getText().toString();
		quiet.performClick();
		assertFalse(before.equals(quiet.getText().toString()));

		page(room, 2, R.id.btn2).performClick();
		android.app.DialogFragment details = dialog(room, DialogCourseDetails.TAG);
		TextView signUp = (TextView) details.getView().findViewById(R.id.cour_btn);
		// The dialog shows its sign-up state after loading; for a signed-up student the button
		// reads sub_no and the enter button is hidden.
		idleUntil("signed-up details", () -> signUp.getText().toString().equals(room.getString(R.string.sub_no)));
		assertEquals(View.GONE, details.getView().findViewById(R.id.cour_enter_btn).getVisibility());
		details.dismiss();
		page(room, 2, R.id.btn3).performClick();
		// The dialog is added by a fragment transaction, which runs only when the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(room.getFragmentManager().findFragmentByTag(DialogQRCode.TAG));
		((android.app.DialogFragment) room.getFragmentManager().findFragmentByTag(DialogQRCode.TAG)).dismiss();

		page(room, 2, R.id.btn_class_exit).performClick();
		// The exit button finishes the classroom.
		assertTrue(room.isFinishing());
	}

	@Test
	public void recommendTabShowsItsThreePages() {
		ClassroomActivity room = teacherRoom();
		shown(room, R.id.btn_chooice2).performClick();
		ViewPager pager = (ViewPager) room.findViewById(R.id.pager);
		// The recommend page is item 1 of the pager's adapter; its own three buttons reuse the
		// activity's tab ids, so they are looked up with page rather than shown.
		RecommendFragment recommend = (RecommendFragment) ((ClassFragmentAdapter) pager.getAdapter()).getItem(1);
		Class<?>[] pages = { ProduceFragment.class, OfflineProduceFragment.class, ArticleFragment.class };
		int[] buttons = { R.id.btn_chooice1, R.id.btn_chooice2, R.id.btn_chooice3 };
		// Visits the pages in the order 1, 2, 0, so that each step moves away from the page shown
		// before it.
		for (int i : new int[] { 1, 2, 0 }) {
			View button = page(room, 1, buttons[i]);
			// A disabled button marks the page already shown; it is not clicked, but the checks
			// still run.
			if (button.isEnabled()) {
				button.performClick();
			}
			shadowOf(Looper.getMainLooper()).idle();
			// The recommend fragment keeps its current child under the tag "fragment".
			Fragment page = recommend.getChildFragmentManager().findFragmentByTag("fragment");
			assertEquals(pages[i], page.getClass());
			assertTrue(page.getView().isShown());
		}
	}
}
