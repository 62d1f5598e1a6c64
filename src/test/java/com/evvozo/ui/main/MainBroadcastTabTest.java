/*
 * Robolectric tests cover the broadcast tab's course list, for courses a teacher account creates
 * through WENet before a student logs in. The list shows CourseInfoModule's shared course list:
 * position() searches it by id, and tests clear it first because the module keeps its list from
 * one test to the next. Paging uses MainActivityTest.pull: a pull-up from the last row loads
 * another page, and a pull-down from the top refreshes. tap() keeps loading pages until a course
 * is listed and then clicks its row, after which the test checks whether the classroom or the
 * details dialog opened. The scan test renders a QR code into a preview frame and feeds it to the
 * scan dialog's camera callback.
 */
package com.evvozo.ui.main;

import static com.evvozo.TestSupport.await;
import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.TestSupport.shown;
import static com.evvozo.TestSupport.dialog;
import static com.evvozo.ui.main.MainActivityTest.pull;
import static com.evvozo.ui.main.MainActivityTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvozo.TestSupport;
import com.evvozo.angleclass.R;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.net.WENet;
import com.evvozo.net.WENetConfig;
import com.evvozo.ui.classroom.ClassroomActivity;
import com.evvozo.ui.dialog.DialogCourseDetails;
import com.evvozo.zxing.DialogScan;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** M5, M6 and M8: the live / sign-up course list, opening a course, and scanning a course's QR code. */
@RunWith(RobolectricTestRunner.class)
public class MainBroadcastTabTest {

	@Test
	public void courseListLoadsMoreAndRefreshes() {
		TestSupport.newAccount("远老师");
		for (int i = 0; i < 11; i++) {
			// Eleven courses start about twenty years out, since 60*24*365*20 is 10,512,000
			// minutes, plus i minutes each so their start times differ; this gives more than one
			// page of sign-up courses.
			course("远期课" + i, null, 60 * 24 * 365 * 20 + i);
		}
		CourseInfoModule.getInstance().getCourseList().clear(); // the module keeps an earlier test's list
		MainActivity main = TestSupport.openMainAsNewUser("学生");
		ListView list = (ListView) shown(main, R.id.course_listview);
		// The first page is taken to be at least ten rows.
		idleUntil("the first page", () -> list.getCount() >= 10);
		TestSupport.settle(); // live courses other tests left can fill ten rows before the sign-up page arrives
		int firstPage = list.getCount();
		// Selecting the last row moves the list to its bottom, so the pull-up counts as load more.
		list.setSelection(firstPage - 1);
		pull((View) list.getParent(), -1);
		idleUntil("the next page", () -> list.getCount() > firstPage);
		// A second of looper time lets the load-more spinner close before the next pull.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		String name = "直播课" + SystemClock.elapsedRealtime();
		int live = course(name, null, 0);
		// The course starts now and is set to ING by the logged-in teacher, whose id comes from
		// WENet.getUserid().
		await("go live", cb -> WENet.changeClassStatus(WENet.getUserid().intValue(), live, "ING", cb));
		list.setSelection(0);
		pull((View) list.getParent(), 1);
		idleUntil("the live course after refresh", () -> rowTexts(list, R.id.course_name).contains(name));
		int row = rowTexts(list, R.id.course_name).indexOf(name);
		// A live row's item_btn must show the status5 string.
		assertEquals(main.getString(R.string.status5),
				((TextView) list.getChildAt(row).findViewById(R.id.item_btn)).getText().toString());

		// answering questions: neither SUB nor ING, so the reused row drops the live label and shape
		await("answer questions", cb -> WENet.changeClassStatus(WENet.getUserid().intValue(), live, "QUE", cb));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pull((View) list.getParent(), 1);
		// Waits on the module's data rather than the screen: the course, found by id, must be
		// listed with status QUE.
		idleUntil("the course answering after refresh", () -> position(live) >= 0
				&& "QUE".equals(((CourseInfo) CourseInfoModule.getInstance().getCourseList().get(position(live))).status));
		// Lets the adapter redraw before the reused row is read.
		TestSupport.settle();
		TextView button = (TextView) list.getChildAt(rowTexts(list, R.id.course_name).indexOf(name)).findViewById(R.id.item_btn);
		assertEquals("", button.getText().toString());
		assertNull(button.getBackground());
	}

	@Test
	public void speakerCreatorAndSignedUpStudentAtTimeGoStraightIn_othersSeeDetails() {
		TestSupport.newAccount("王老师");
		long teacher = WENet.getUserid();
		// Three courses by the teacher: one 120 minutes out left unsigned, and two, 20 and 120
		// minutes out, that the student signs up for.
		int notSigned = course("旁听课", null, 120);
		int soon = course("临近课", null, 20);
		int later = course("报名课", null, 120);
		// newAccount switches the WENet login to the student, so the sign-ups and the next two
		// courses are made as the student: one with no speaker, one naming the teacher as speaker.
		String[] student = TestSupport.newAccount("学生");
		signUp(soon);
		signUp(later);
		int mine = course("我讲的课", null, 120);
		int created = course("我建的课", teacher, 120);
		CourseInfoModule.getInstance().getCourseList().clear(); // the module keeps an earlier test's list
		MainActivity main = TestSupport.loginThroughScreen(student[0], student[1]);

		// Each of these must open ClassroomActivity directly, with chat_type 1 and the course id
		// as chat_id.
		for (int id : new int[] { mine, created, soon }) {
			tap(main, id);
			idleUntil("the classroom of " + id, () -> shadowOf(main).peekNextStartedActivity() != null);
			Intent classroom = shadowOf(main).getNextStartedActivity();
			assertEquals(ClassroomActivity.class.getName(), classroom.getComponent().getClassName());
			assertEquals(1, classroom.getIntExtra("chat_type", 0));
			assertEquals(id, classroom.getIntExtra("chat_id", 0));
		}
		// The unsigned course and the signed-up course two hours away open the details dialog with
		// the course id in its arguments; each dialog is dismissed and idled before the next tap.
		for (int id : new int[] { notSigned, later }) {
			tap(main, id);
			DialogFragment details = dialog(main, DialogCourseDetails.TAG);
			assertEquals(id, details.getArguments().getInt("id"));
			details.dismiss();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// None of the detail taps may have started an activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void scanningCourseQrCodeOpensItsDetails() throws Exception {
		TestSupport.newAccount("王老师");
		String name = "扫码课" + SystemClock.elapsedRealtime();
		int id = course(name, null, 120);
		MainActivity main = TestSupport.openMainAsNewUser("学生");
		// Camera permission is granted before the scan dialog opens the camera.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		shown(main, R.id.title_right).performClick();
		// The right title button shows a popup window, and its third item opens DialogScan.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_item3).performClick();
		DialogScan scan = (DialogScan) dialog(main, "DialogScan");

		// The dialog's private camera field is read to get the preview size and to drive its
		// preview callback.
		Field field = DialogScan.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scan);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The encoded text is the server host and page path followed by a JSON object that holds
		// the course id and a code.
		String text = WENetConfig.HOST_NAME + "/www/index.html?{\"id\":" + id + ",\"code\":\"x\"}";
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// A YUV 4:2:0 frame has width*height luma bytes followed by half as many chroma bytes; for
		// example, 640x480 gives 460,800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Filling with 128 makes the chroma neutral; only the luma plane is then overwritten with
		// the code.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become luma 0 and light ones 255, one matrix cell per pixel, since
				// the code was encoded at the preview size.
				frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		// Delivering the frame runs the dialog's decoder, after which the course details must be
		// open and the scanner gone.
		shadowOf(camera).invokePreviewCallback(frame);

		DialogFragment details = dialog(main, DialogCourseDetails.TAG);
		assertEquals(id, details.getArguments().getInt("id"));
		idleUntil("the course's details", () -> name.equals(
				((TextView) details.getView().findViewById(R.id.cour_name)).getText().toString()));
		assertNull(main.getFragmentManager().findFragmentByTag("DialogScan"));
	}

	/** Creates a course as the user logged in through WENet, starting in the given minutes. */
	private static int course(String name, Long speaker, int startInMinutes) {
		// Times are sent as yyyyMMddHHmmss in the JVM's default time zone, and each course ends
		// one hour after it starts.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		long start = System.currentTimeMillis() + startInMinutes * 60000L;
		// A null speaker is sent as null; the new course's id is read from the reply's "class"
		// object.
		return await("create course", cb -> WENet.classInter(1, speaker == null ? null : speaker.intValue(), 0, name, "简介",
				f.format(new Date(start)), f.format(new Date(start + 3600000L)), cb)).getRoot().optJSONObject("class").optInt("id");
	}

	private static void signUp(int id) {
		// A reply code of 1 is taken as a successful sign-up.
		assertEquals(1, await("sign up", cb -> WENet.classSubmit(1, id, cb)).getCode());
	}

	/**
	 * Taps the course's row, loading more pages until the course is listed (other tests' courses
	 * on the same server may come first).
	 */
	private static void tap(MainActivity main, int id) {
		ListView list = (ListView) shown(main, R.id.course_listview);
		TestSupport.settle();
		// At most 20 load-more pulls, each from the last row, while the course id is not yet in
		// the module's list.
		for (int i = 0; position(id) < 0 && i < 20; i++) {
			list.setSelection(list.getCount() - 1);
			pull((View) list.getParent(), -1);
			TestSupport.settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		int pos = position(id);
		list.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		// The row view is found by subtracting the first visible position, because the list holds
		// views only for visible rows; pos is passed as both position and id.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
	}

	private static int position(int id) {
		List<?> courses = CourseInfoModule.getInstance().getCourseList();
		// A null list counts as not found and yields -1.
		for (int i = 0; courses != null && i < courses.size(); i++) {
			if (((CourseInfo) courses.get(i)).id == id) {
				return i;
			}
		}
		return -1;
	}
}
