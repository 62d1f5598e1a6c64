/*
 * Drives the classroom's chat page through its real views: sending text, holding or recording
 * voice, picking pictures, collecting and resending messages, filtering rows, and the teacher's
 * and students' dialogs. Rooms come from ClassroomActivityTest's helpers, and the @After hook
 * closes them through the same shared list. Helpers find the on-screen row for an adapter
 * position, tap app-panel cells by their label and dispatch touches. Results are read back from
 * ChatListAdapter, the last MMessage, toasts, popups and WENet answers from the server.
 */
package com.evvozo.ui.classroom;

import static com.evvozo.TestSupport.dialog;
import static com.evvozo.TestSupport.await;
import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.TestSupport.newAccount;
import static com.evvozo.TestSupport.openMainAsNewUser;
import static com.evvozo.TestSupport.settle;
import static com.evvozo.TestSupport.shown;
import static com.evvozo.TestSupport.startNext;
import static com.evvozo.ui.classroom.ClassroomActivityTest.deliver;
import static com.evvozo.ui.classroom.ClassroomActivityTest.enter;
import static com.evvozo.ui.classroom.ClassroomActivityTest.last;
import static com.evvozo.ui.classroom.ClassroomActivityTest.newCourse;
import static com.evvozo.ui.classroom.ClassroomActivityTest.studentRoom;
import static com.evvozo.ui.classroom.ClassroomActivityTest.teacherRoom;
import static com.evvozo.ui.classroom.ClassroomActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvozo.angleclass.R;
import com.evvozo.core.AppManage;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.ui.adapters.ChatListAdapter;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.ui.classroom.dialog.DialogAllowQuestions;
import com.evvozo.ui.classroom.dialog.DialogCollection;
import com.evvozo.ui.classroom.dialog.DialogEvaluate;
import com.evvozo.ui.classroom.dialog.DialogLabelMake;
import com.evvozo.ui.classroom.dialog.DialogQuestionMake;
import com.evvozo.ui.classroom.dialog.DialogReward;
import com.evvozo.ui.classroom.dialog.DialogStartOrEndCourse;
import com.evvozo.ui.classroom.rows.DescriptionRxRow;
import com.evvozo.ui.classroom.rows.DescriptionTxRow;
import com.evvozo.ui.classroom.rows.FileRxRow;
import com.evvozo.ui.classroom.rows.FileTxRow;
import com.evvozo.ui.classroom.rows.ImageRxRow;
import com.evvozo.ui.classroom.rows.ImageTxRow;
import com.evvozo.ui.classroom.rows.LabelRow;
import com.evvozo.ui.classroom.rows.QuestionNumRow;
import com.evvozo.ui.classroom.rows.QuestionRow;
import com.evvozo.ui.classroom.rows.RewardRow;
import com.evvozo.ui.classroom.rows.SystemInfoRow;
import com.evvozo.ui.classroom.rows.VoiceRxRow;
import com.evvozo.ui.classroom.rows.VoiceTxRow;
import com.evvozo.util.FileAccessor;
import com.evvozo.util.MediaPlayTools;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** C2 to C11: what the chat page sends, plays, shows and lets the teacher and the students do. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomChatFragmentTest {

	@After
	public void close() {
		// Without this the rooms would keep observing the app's modules into the next test.
		ClassroomActivityTest.closeRooms();
	}

	/**
	 * Counts and items here are adapter positions and exclude the list's header views.
	 */
	private static ChatListAdapter list(ClassroomActivity room) {
		return room.mClassroomChatFragment.getChattingAdapter();
	}

	private static void send(ClassroomActivity room, String text) {
		((EditText) shown(room, R.id.chatting_content_et)).setText(text);
		// Idling runs the posted work, so callers can count rows right after send returns.
		shown(room, R.id.chatting_send_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The on-screen view of the chat row at this adapter position. */
	private static View row(ClassroomActivity room, int position) {
		ListView listView = (ListView) shown(room, R.id.listview);
		// Scrolling first makes sure the row is laid out, since a ListView only has children for
		// its visible rows.
		listView.setSelection(position + listView.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		// Child index = position + headers - first visible position; for example position 1, one
		// header and first visible 0 give child 2.
		View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
		assertNotNull("row " + position, row);
		return row;
	}

	/** Taps the app panel's cell with this label (the check box cell for app_panel_bo1). */
	private static void cell(ClassroomActivity room, int label) {
		// The app panel opens from the attach button only when it is hidden, because a second
		// click could close it again.
		if (room.findViewById(R.id.chatting_app_panel).getVisibility() != View.VISIBLE) {
			shown(room, R.id.chatting_attach_btn).performClick();
		}
		// The panel's first child is the grid of cells.
		ViewGroup grid = (ViewGroup) ((ViewGroup) shown(room, R.id.chatting_app_panel)).getChildAt(0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// The app_panel_bo1 cell is found by its visible check box app_grid_btn2 rather than
			// by text; every other cell is matched when either of its two label views is shown
			// with the wanted string. The first match is clicked.
			if (label == R.string.app_panel_bo1 ? cell.findViewById(R.id.app_grid_btn2).isShown()
					: shows(cell, R.id.text_btn, room.getString(label)) || shows(cell, R.id.text_btn2, room.getString(label))) {
				cell.findViewById(label == R.string.app_panel_bo1 ? R.id.app_grid_btn2 : R.id.app_grid_btn).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A label that is not on the panel, for example one reserved for the other role, ends up
		// here.
		throw new AssertionError("no cell " + room.getString(label));
	}

	private static boolean shows(View cell, int id, String text) {
		TextView label = (TextView) cell.findViewById(id);
		// A cell can hold the text in a hidden label, which must not match.
		return label.isShown() && text.equals(label.getText().toString());
	}

	private static void touch(View view, int action) {
		// Touches land at (5, 5) inside the view, with both times set to the current uptime.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Holds the voice panel's talk button for over a second and waits for the voice row. */
	private static void holdToTalk(ClassroomActivity room) {
		// The voice panel opens only when it is hidden, so repeated calls do not toggle it shut.
		if (room.findViewById(R.id.chatting_voice_panel).getVisibility() != View.VISIBLE) {
			shown(room, R.id.chatting_voice_btn).performClick();
		}
		View hold = shown(room, R.id.btn);
		int rows = list(room).getCount();
		touch(hold, MotionEvent.ACTION_DOWN);
		// A real sleep, not looper idling, so the hold lasts over a second of wall time.
		sleep(1300);
		touch(hold, MotionEvent.ACTION_UP);
		// Exactly one new row must appear, and it must be a voice message.
		idleUntil("voice row", () -> list(room).getCount() == rows + 1);
		assertEquals(ECMessage.Type.VOICE, last(room).mECMessage.getType());
	}

	/**
	 * The student's own text shows as a row; a reply then carries the teacher as toUser.
	 */
	@Test
	public void textShowsAsARowAndAReplyCarriesItsUser() {
		ClassroomActivity room = studentRoom();
		send(room, "老师好");
		assertEquals(1, list(room).getCount());
		assertEquals("老师好", ((TextView) row(room, 0).findViewById(R.id.chatting_content)).getText().toString());

		UserInfo teacher = room.getMCourseInfo().speak_user;
		deliver(room, teacher, MMessage.NORMAL_CHAT_TYPE, "有问题吗");
		idleUntil("teacher's row", () -> list(room).getCount() == 2);
		// Tapping reply on the teacher's row sets the target of the next message only; the message
		// after it has a null toUser.
		row(room, 1).findViewById(R.id.reply).performClick();
		send(room, "有");
		assertEquals("有", text(last(room)));
		assertEquals(teacher.id, last(room).mUserData.toUser.id);
		send(room, "谢谢");
		assertNull(last(room).mUserData.toUser);
	}

	@Test
	public void voiceIsHeldToTalkOrRecordedThenSent() {
		ClassroomActivity room = teacherRoom();
		shown(room, R.id.chatting_voice_btn).performClick();
		View hold = shown(room, R.id.btn);
		// The count of files in the voice folder before a cancelled hold.
		File voices = new File(FileAccessor.getVoicePathName());
		int kept = voices.list().length;
		touch(hold, MotionEvent.ACTION_DOWN);
		sleep(1300);
		// Sliding well outside the button before release cancels the recording: no row is sent and
		// no voice file is kept.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -50, -50, 0));
		touch(hold, MotionEvent.ACTION_UP);
		settle();
		assertEquals(0, list(room).getCount());
		assertEquals(kept, voices.list().length);

		// A hold without sliding sends the first voice row.
		holdToTalk(room);

		// The second child of btn_view_pager holds the page buttons; its second button opens the
		// record page, where the check box starts and stops recording and send posts it.
		ViewGroup pageButtons = (ViewGroup) ((ViewGroup) shown(room, R.id.btn_view_pager)).getChildAt(1);
		pageButtons.getChildAt(1).performClick();
		View record = shown(room, R.id.checkbox);
		record.performClick();
		sleep(1300);
		record.performClick();
		settle();
		shown(room, R.id.send).performClick();
		idleUntil("recorded voice", () -> list(room).getCount() == 2);
		assertEquals(ECMessage.Type.VOICE, last(room).mECMessage.getType());
	}

	@Test
	public void voicesPlayOneByOneOrOnAndOnThroughSpeakerOrEarpiece() {
		// Every source reports a duration of 1000 ms, so playback ends after the looper is idled
		// past that.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ClassroomActivity room = teacherRoom();
		holdToTalk(room);
		holdToTalk(room);
		row(room, 0).findViewById(R.id.chatting_content).performClick();
		assertTrue(MediaPlayTools.getInstance().isPlaying());
		// While playing, mVoicePosition holds the row being played; it is reset to -1 once
		// playback completes.
		assertEquals(0, list(room).mVoicePosition);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(MediaPlayTools.getInstance().isPlaying());
		assertEquals(-1, list(room).mVoicePosition);

		// With the bo1 check box on, playback goes on to the next voice: after the first 1000 ms
		// voice ends within 1500 ms, row 1 is playing.
		cell(room, R.string.app_panel_bo1);
		row(room, 0).findViewById(R.id.chatting_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(MediaPlayTools.getInstance().isPlaying());
		assertEquals(1, list(room).mVoicePosition);

		AudioManager audio = (AudioManager) room.getSystemService(Context.AUDIO_SERVICE);
		// Speaker mode before toggling; the popup's btn1 flips both the app's setting and
		// AudioManager's speakerphone.
		boolean speaker = AppManage.getPlayStatus();
		row(room, 0).findViewById(R.id.chatting_content).performLongClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn1).performClick();
		assertEquals(!speaker, AppManage.getPlayStatus());
		assertEquals(!speaker, audio.isSpeakerphoneOn());
	}

	/**
	 * Writes an 8x8 PNG, creating the parent folders as needed.
	 */
	private static File picture(String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Picks this item of the picture dialog and returns the request it starts (the gallery or the camera). */
	private static Intent choosePicture(ClassroomActivity room, int item) {
		cell(room, R.string.app_panel_pic);
		// The picture dialog's list is the first child of its content view; item 0 is the gallery
		// and item 1 the camera.
		ListView items = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		items.performItemClick(null, item, 0);
		Intent request;
		// Started intents with an explicit component are skipped, so the result is the first
		// implicit request; if the queue runs out, the call returns null and the loop throws.
		do {
			request = shadowOf(room).getNextStartedActivityForResult().intent;
		} while (request.getComponent() != null);
		return request;
	}

	/** Answers the request, confirms the preview it opens and comes back to the classroom. */
	private static void confirmPreview(ClassroomActivity room, Intent request, Intent answer) {
		// The classroom is paused while the preview is in front and resumed after, following the
		// lifecycle the app would go through.
		ClassroomActivityTest.controller.pause();
		shadowOf(room).receiveResult(request, Activity.RESULT_OK, answer);
		// The result makes the classroom start ImagePreviewActivity, and confirming finishes it.
		ImagePreviewActivity preview = startNext(room, ImagePreviewActivity.class);
		preview.findViewById(R.id.image_preview_confirm).performClick();
		assertTrue(preview.isFinishing());
		ClassroomActivityTest.controller.resume();
	}

	@Test
	public void picturesFromGalleryAndCameraAreSentAndViewed() throws IOException {
		ClassroomActivity room = teacherRoom();
		Intent pick = choosePicture(room, 0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File gallery = picture(room.getCacheDir() + "/gallery.png");
		// The gallery answer is a file Uri pointing at the picture written just before.
		confirmPreview(room, pick, new Intent().setData(Uri.fromFile(gallery)));
		idleUntil("picture row", () -> list(room).getCount() == 1);
		assertEquals(ECMessage.Type.IMAGE, last(room).mECMessage.getType());

		// External storage is reported mounted before the camera item is chosen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = choosePicture(room, 1);
		// The camera request's "output" extra names a file; writing a picture there gives the
		// classroom what a camera would leave.
		picture(((Uri) camera.getParcelableExtra("output")).getPath());
		// The camera answers without data, because the picture is already at the output path.
		confirmPreview(room, camera, null);
		idleUntil("camera row", () -> list(room).getCount() == 2);

		// Tapping a picture row opens the preview of a file that exists on disk.
		row(room, 0).findViewById(R.id.chatting_content).performClick();
		Intent view = shadowOf(room).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), view.getComponent().getClassName());
		assertTrue(new File(view.getStringExtra(ImagePreviewActivity.EXTRA_IMAGE_PATH)).exists());
	}

	/** Collects the message of the chat row at this position. */
	private static void collect(ClassroomActivity room, int position) {
		row(room, position).findViewById(R.id.chatting_content).performLongClick();
		// The popup's btn3 collects the message, and a toast confirms it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn3).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	/** Picks the first message in the collection dialog. */
	private static void sendCollected(ClassroomActivity room) {
		cell(room, R.string.app_panel_file);
		ListView items = (ListView) dialog(room, DialogCollection.TAG).getView().findViewById(R.id.listview);
		// The first item is clicked with a view built by the adapter for position 0.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
	}

	@Test
	public void aCollectedMessageIsSentAgainButNotByAStudentWhileMuted() {
		ClassroomActivity room = studentRoom();
		// The message comes from the speaker, so the student collects the teacher's text.
		deliver(room, room.getMCourseInfo().speak_user, MMessage.NORMAL_CHAT_TYPE, "记住这句");
		idleUntil("row", () -> list(room).getCount() == 1);
		collect(room, 0);

		sendCollected(room);
		idleUntil("sent again", () -> list(room).getCount() == 2);
		assertEquals("记住这句", text(last(room)));
		// The resent copy is the student's own sent message, with isTeacher 1.
		assertEquals(ECMessage.Direction.SEND, last(room).mECMessage.getDirection());
		assertEquals(1, last(room).mUserData.isTeacher.intValue());

		// Once all are muted, a student's resend is refused with a toast.
		deliver(room, room.getMCourseInfo().speak_user, MMessage.SYSTEM_GAG_TYPE, "全场禁言");
		sendCollected(room);
		assertEquals(room.getString(R.string.toast_send_msg_gag), ShadowToast.getTextOfLatestToast());
		// Waits for anything that might still arrive, so a count of 3 (two rows plus the mute row)
		// shows that nothing was sent.
		settle();
		assertEquals(3, list(room).getCount());
	}

	@Test
	public void aCollectedFileIsListedAndSentAgain() {
		ClassroomActivity room = studentRoom();
		// A file message built by hand with only a name, marked as a NORMAL_FILE from the speaker
		// (isTeacher 0).
		ECMessage file = ECMessage.createECMessage(ECMessage.Type.FILE);
		ECFileMessageBody body = new ECFileMessageBody();
		body.setFileName("讲义.pdf");
		file.setBody(body);
		file.setTo(room.getMCourseInfo().ground_id);
		file.setUserData(new MMessage.UserData(room.getMCourseInfo().speak_user, null, null, MMessage.NORMAL_FILE, null, 0,
				room.getMCourseInfo().id).toJson().toString());
		assertTrue(ECDevice.deliver(file));
		idleUntil("file row", () -> list(room).getCount() == 1);
		collect(room, 0);
		sendCollected(room);
		idleUntil("sent again", () -> list(room).getCount() == 2);
		assertEquals(ECMessage.Type.FILE, last(room).mECMessage.getType());
	}

	@Test
	public void theCourseCreatorSendsACollectedMessageWhileAllAreMuted() {
		// newAccount leaves WENet logged in as this account, so getUserid is its id; a second
		// account then creates a course with that id as speaker, making the creator someone other
		// than the speaker.
		newAccount("王老师");
		int speaker = WENet.getUserid().intValue();
		ClassroomActivity room = enter(openMainAsNewUser("园长"), newCourse(speaker, 0));
		send(room, "记住这句");
		collect(room, 0);
		deliver(room, room.getMCourseInfo().speak_user, MMessage.SYSTEM_GAG_TYPE, "全场禁言");
		sendCollected(room);
		// Three rows: the creator's own text, the mute row and the resent copy, which goes out
		// despite the mute.
		idleUntil("sent again while muted", () -> list(room).getCount() == 3);
		assertEquals("记住这句", text(last(room)));
	}

	@Test
	public void pullingDownLoadsOlderMessages() {
		ClassroomActivity room = studentRoom();
		for (int i = 1; i <= 20; i++) {
			deliver(room, room.getMCourseInfo().speak_user, MMessage.NORMAL_CHAT_TYPE, "第" + i + "句");
		}
		// After 20 messages only the 18 newest are listed, so the first row is the third message.
		idleUntil("18 newest rows", () -> list(room).getCount() == 18);
		assertEquals("第3句", text(list(room).getItem(0)));
		ListView listView = (ListView) shown(room, R.id.listview);
		listView.setSelection(0);
		View pull = shown(room, R.id.chatting_pull_down_view);
		// A downward drag of 390 px on the pull-down view, released at its end, loads the two
		// older messages synchronously.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, 400, 0));
		assertEquals(20, list(room).getCount());
		assertEquals("第1句", text(list(room).getItem(0)));
	}

	@Test
	public void onlyTheTeacherOrOnlyQuestionsCanBeShown() {
		ClassroomActivity room = teacherRoom();
		// A student not in the course, used only as the sender of delivered messages.
		UserInfo student = new UserInfo(99001L, "小红");
		send(room, "上课");
		deliver(room, student, MMessage.NORMAL_CHAT_TYPE, "老师好");
		deliver(room, student, MMessage.STUDENT_CHAT_TYPE, "为什么");
		idleUntil("three rows", () -> list(room).getCount() == 3);
		// "Just questions" keeps STUDENT_CHAT_TYPE rows only; "all" brings back every row.
		cell(room, R.string.app_panel_just_question);
		assertEquals(1, list(room).getCount());
		assertEquals("为什么", text(last(room)));
		cell(room, R.string.app_panel_all);
		assertEquals(3, list(room).getCount());

		// A second room, seen by a student, where the teacher filter keeps only the speaker's
		// rows; both rooms are closed after the test.
		ClassroomActivity student2 = studentRoom();
		deliver(student2, student2.getMCourseInfo().speak_user, MMessage.NORMAL_CHAT_TYPE, "上课");
		deliver(student2, student, MMessage.NORMAL_CHAT_TYPE, "老师好");
		idleUntil("two rows", () -> list(student2).getCount() == 2);
		cell(student2, R.string.app_panel_techer);
		assertEquals(1, list(student2).getCount());
		assertEquals("上课", text(last(student2)));
		cell(student2, R.string.app_panel_all);
		assertEquals(2, list(student2).getCount());
	}

	@Test
	public void aStudentAsksOnceTheTeacherAllowsQuestions() {
		// The teacher allows questions through WENet before the student signs up, so the question
		// cell can be used as soon as the room opens.
		ClassroomActivity room = studentRoom(course -> assertEquals(1,
				await("allow", cb -> WENet.allowQuestion(course.id, null, 1, 2, cb)).getCode()), course -> {
				});
		cell(room, R.string.app_panel_question);
		View ask = dialog(room, DialogQuestionMake.TAG).getView();
		// As asserted below, these buttons give gender 1, age 2 and birth 1.
		ask.findViewById(R.id.btn_gender2).performClick();
		ask.findViewById(R.id.btn_age3).performClick();
		ask.findViewById(R.id.btn_birth2).performClick();
		((EditText) ask.findViewById(R.id.edit_question)).setText("孩子不爱吃饭");
		ask.findViewById(R.id.btn_ok).performClick();
		idleUntil("question row", () -> list(room).getCount() == 1);
		MMessage question = last(room);
		assertEquals(MMessage.STUDENT_CHAT_TYPE, question.mUserData.type.intValue());
		assertEquals(1, question.mUserData.baby.gender);
		assertEquals(2, question.mUserData.baby.age);
		assertEquals(1, question.mUserData.baby.birth);
		View row = row(room, 0);
		assertEquals("孩子不爱吃饭", ((TextView) row.findViewById(R.id.chatting_question_desc)).getText().toString());
		// The gender line of the row shows the female string.
		assertEquals(room.getString(R.string.female), ((TextView) row.findViewById(R.id.chatting_question_gender)).getText().toString());
	}

	private static JSONObject serverCourse(ClassroomActivity room) {
		// classInter with 2 and the course id reads the course back from the server.
		return await("details", cb -> WENet.classInter(2, null, room.getMCourseInfo().id,
				null, null, null, null, cb)).getRoot().optJSONObject("class");
	}

	@Test
	public void teacherAllowsQuestionsMutesAndStartsAndEndsTheClass() {
		ClassroomActivity room = teacherRoom();
		// 0 marks the teacher, as in deliver's isTeacher values.
		assertEquals(0, ClassroomChatFragment.judegeIsTeacher());
		cell(room, R.string.app_panel_allow_questions);
		View allow = dialog(room, DialogAllowQuestions.TAG).getView();
		// Three presses of add make the allowed number 3, which the sent message carries.
		for (int i = 0; i < 3; i++) {
			allow.findViewById(R.id.add_btn).performClick();
		}
		allow.findViewById(R.id.btn_ok).performClick();
		idleUntil("allowed", () -> list(room).getCount() == 1);
		assertEquals(MMessage.START_QUESTION_CHAT_TYPE, last(room).mUserData.type.intValue());
		assertEquals(3f, last(room).mUserData.number, 0);

		View gag = room.findViewById(R.id.text_gagstatus);
		// Muting and unmuting each add a row and show or hide the banner.
		cell(room, R.string.app_panel_gag);
		idleUntil("muted", () -> list(room).getCount() == 2);
		assertEquals("全场禁言", text(last(room)));
		assertEquals(View.VISIBLE, gag.getVisibility());
		cell(room, R.string.app_panel_remove_gag);
		idleUntil("unmuted", () -> list(room).getCount() == 3);
		assertEquals(View.GONE, gag.getVisibility());

		// Start and end each need confirming in the dialog; the server then reports "ING" and
		// "OVER".
		cell(room, R.string.class_start);
		dialog(room, DialogStartOrEndCourse.TAG).getView().findViewById(R.id.btn_ok).performClick();
		idleUntil("started", () -> list(room).getCount() == 4);
		assertEquals("课程开始", text(last(room)));
		assertEquals("ING", serverCourse(room).optString("status"));
		cell(room, R.string.class_end);
		dialog(room, DialogStartOrEndCourse.TAG).getView().findViewById(R.id.btn_ok).performClick();
		idleUntil("ended", () -> list(room).getCount() == 5);
		assertEquals("课程结束", text(last(room)));
		assertEquals("OVER", serverCourse(room).optString("status"));
	}

	@Test
	public void aLabelIsSentAndTheVoicesUnderItPlay() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ClassroomActivity room = teacherRoom();
		cell(room, R.string.app_panel_add_labels);
		View make = dialog(room, DialogLabelMake.TAG).getView();
		((EditText) make.findViewById(R.id.edit_label_make)).setText("第一课");
		make.findViewById(R.id.btn_ok).performClick();
		// The label row appears without waiting, but its place among the course's tags on the
		// server is polled for.
		assertEquals(1, list(room).getCount());
		assertEquals(MMessage.LABEL_CHAT_TYPE, last(room).mUserData.type.intValue());
		assertEquals("第一课", text(last(room)));
		idleUntil("the label among the course's tags", () -> serverCourse(room).optJSONArray("tags").toString().contains("第一课"));

		holdToTalk(room);

		ListView listView = (ListView) shown(room, R.id.listview);
		int header = listView.getHeaderViewsCount();
		// The listener is called directly for the label row, at adapter position 0 plus the header
		// count.
		listView.getOnItemLongClickListener().onItemLongClick(listView, row(room, 0), header, 0);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(pop.findViewById(R.id.btn2).isShown());
		// btn2 is shown for a label and plays the voices under it, starting with the voice at
		// position 1.
		pop.findViewById(R.id.btn2).performClick();
		assertTrue(MediaPlayTools.getInstance().isPlaying());
		assertEquals(1, list(room).mVoicePosition);
	}

	@Test
	public void aStudentRewardsTheTeacherAndEvaluatesTheCourse() {
		ClassroomActivity room = studentRoom();
		cell(room, R.string.app_panel_good);
		View reward = dialog(room, DialogReward.TAG).getView();
		// btn2 sets the reward to 100, which the reward row carries.
		reward.findViewById(R.id.btn2).performClick();
		reward.findViewById(R.id.btn_ok).performClick();
		idleUntil("reward row", () -> list(room).getCount() == 1);
		assertEquals(MMessage.REWARD_CHAT_TYPE, last(room).mUserData.type.intValue());
		assertEquals(100f, last(room).mUserData.number, 0);

		cell(room, R.string.course_comments);
		View evaluate = dialog(room, DialogEvaluate.TAG).getView();
		// check_4 sets four stars, as the server's comment shows.
		evaluate.findViewById(R.id.check_4).performClick();
		((EditText) evaluate.findViewById(R.id.edit_evaluate)).setText("讲得好");
		evaluate.findViewById(R.id.btn_ok).performClick();
		int course = room.getMCourseInfo().id;
		// The dialog closes without waiting for its post, so the list is asked until the comment is in.
		JSONObject[] found = new JSONObject[1];
		// Each check runs a nested await for the comment list and keeps its first comment in
		// found[0], polling until one exists.
		idleUntil("the comment on the server", () -> (found[0] = await("comments",
				cb -> WENet.getCommentList(course, null, null, cb)).getRoot().optJSONArray("comments").optJSONObject(0)) != null);
		JSONObject comment = found[0];
		assertEquals("讲得好", comment.optString("content"));
		assertEquals(4, comment.optInt("star"));

		LRsp login = await("teacher login",
				cb -> WENet.login(1, ClassroomActivityTest.teacher[0], ClassroomActivityTest.teacher[1], cb));
		// Logging in again as the teacher shows the account's wbean after the reward.
		assertEquals(200, login.getRoot().optJSONObject("info").optDouble("wbean"), 0);
	}

	@Test
	public void theAllowedQuestionCountStaysWithinOneTo99() {
		ClassroomActivity room = teacherRoom();
		cell(room, R.string.app_panel_allow_questions);
		View allow = dialog(room, DialogAllowQuestions.TAG).getView();
		EditText count = (EditText) allow.findViewById(R.id.edit_setquestions);
		// Lowering the count and confirming shows the error toast and keeps the dialog open.
		allow.findViewById(R.id.sub_btn).performClick();
		allow.findViewById(R.id.btn_ok).performClick();
		assertEquals(room.getString(R.string.set_questions_error), ShadowToast.getTextOfLatestToast());
		assertTrue(allow.isShown());
		count.setText("99");
		// Add does not raise the count above 99.
		allow.findViewById(R.id.add_btn).performClick();
		assertEquals("99", count.getText().toString());
		allow.findViewById(R.id.btn_ok).performClick();
		idleUntil("allowed", () -> list(room).getCount() == 1);
		assertEquals(99f, last(room).mUserData.number, 0);
	}

	@Test
	public void eachMessageGetsItsRow() {
		ClassroomActivity room = teacherRoom();
		ChatListAdapter adapter = list(room);
		// Each case is the message type, the user-data type, the isTeacher value and the expected
		// row class. A third value of 0 passes true as the second argument, so {TXT, 0, 0} expects
		// DescriptionRxRow and {TXT, 0, 1} expects DescriptionTxRow.
		Object[][] cases = { { ECMessage.Type.TXT, 0, 0, DescriptionRxRow.class }, { ECMessage.Type.TXT, 0, 1, DescriptionTxRow.class },
				{ ECMessage.Type.TXT, 1, 0, LabelRow.class }, { ECMessage.Type.TXT, 2, 0, SystemInfoRow.class },
				{ ECMessage.Type.TXT, 3, 0, SystemInfoRow.class }, { ECMessage.Type.TXT, 4, 1, QuestionRow.class },
				{ ECMessage.Type.TXT, 5, 1, RewardRow.class }, { ECMessage.Type.TXT, 6, 0, QuestionNumRow.class },
				{ ECMessage.Type.TXT, 7, 0, SystemInfoRow.class }, { ECMessage.Type.TXT, 8, 0, SystemInfoRow.class },
				{ ECMessage.Type.VOICE, 100, 0, VoiceRxRow.class }, { ECMessage.Type.VOICE, 100, 1, VoiceTxRow.class },
				{ ECMessage.Type.IMAGE, 300, 0, ImageRxRow.class }, { ECMessage.Type.IMAGE, 300, 1, ImageTxRow.class },
				{ ECMessage.Type.FILE, 500, 0, FileRxRow.class }, { ECMessage.Type.FILE, 500, 1, FileTxRow.class } };
		for (Object[] c : cases) {
			// Messages have no sender or course; only the type and the two flags choose the row.
			MMessage m = new MMessage(ECMessage.createECMessage((ECMessage.Type) c[0]),
					new MMessage.UserData(null, null, null, (Integer) c[1], null, (Integer) c[2], 0));
			assertEquals(c[0] + " " + c[1] + " " + c[2], c[3],
					adapter.getBaseChattingRow(adapter.getMessageRowType(m), m.mUserData.isTeacher == 0).getClass());
		}
	}
}
