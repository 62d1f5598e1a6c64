/*
 * Robolectric tests drive the main screen against the server that WENet talks to. Tab clicks swap
 * the fragment tagged "fragment", and the heartbeat thread must stay alive and log an answered
 * beat. The side menu lists the logged-in user's groups and picks up new ones on a pull-down, and
 * the create dialog refuses to submit until a cover is picked and cropped. The find dialog
 * searches by name and opens a group chat. The group helper creates groups as whichever account is
 * logged in, so each test creates accounts before building or logging into the screen, and names
 * carry SystemClock.elapsedRealtime() so rows from other runs on the same server do not collide.
 */
package com.evvozo.ui.main;

import static com.evvozo.TestSupport.dialog;
import static com.evvozo.TestSupport.await;
import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvozo.TestSupport;
import com.evvozo.angleclass.R;
import com.evvozo.customviews.slidingMenu.SlidingMenu;
import com.evvozo.module.GroupInfoModule;
import com.evvozo.module.bean.GroupInfo;
import com.evvozo.net.WENet;
import com.evvozo.ui.classroom.ClassroomActivity;
import com.evvozo.ui.dialog.DialogCreateDiscussion;
import com.evvozo.ui.dialog.DialogFindDiscussion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** M1 to M4 and M11: tabs, heartbeat, the side menu's groups, creating and finding a group. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tabsSwitchPagesAndHeartbeatRunsWithTheMainScreen() throws Exception {
		// Each tab click is checked through page(), which idles the main looper so the fragment
		// transaction is committed before the tag lookup.
		MainActivity main = TestSupport.openMainAsNewUser("小明");
		shown(main, R.id.main_tab_question).performClick();
		assertTrue(page(main) instanceof MainQuestionTab);
		shown(main, R.id.main_tab_self).performClick();
		assertTrue(page(main) instanceof MainSelfTab);
		shown(main, R.id.main_tab_broadcast).performClick();
		assertTrue(page(main) instanceof MainBroadcastTab);

		// heartThread is private, so reflection reads it; the thread must still be alive while the
		// main screen is up.
		Field heart = MainActivity.class.getDeclaredField("heartThread");
		heart.setAccessible(true);
		assertTrue(((Thread) heart.get(main)).isAlive());
		// The reply arrives asynchronously, so idleUntil keeps idling until the heartbeat's
		// success line appears in the log under MainActivity.TAG.
		idleUntil("a heartbeat answered by the server", () -> ShadowLog.getLogsForTag(MainActivity.TAG).stream()
				.anyMatch(l -> l.msg.equals("发送心跳包 rsp = 1")));
	}

	@Test
	public void sideMenuListsMyGroupsAndPullRefreshesAfterAPullUp() {
		String[] me = TestSupport.newAccount("群主");
		String first = "读书会" + SystemClock.elapsedRealtime();
		// The first group is created before login so the menu's first load already contains it.
		group(first);
		MainActivity main = TestSupport.loginThroughScreen(me[0], me[1]);
		shown(main, R.id.title_left).performClick();
		// After the left title button is tapped, the sliding menu must sit at scroll offset 0.
		assertEquals(0, ((SlidingMenu) main.findViewById(R.id.id_menu)).getScrollX());

		ListView menu = (ListView) main.findViewById(R.id.menu_listview);
		// Advances the main looper by a second of fake time so posted and delayed work runs before
		// the rows are polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		idleUntil("my group in the menu", () -> rowTexts(menu, R.id.item_name).contains(first));

		pull((View) menu.getParent(), -1); // a pull-up ends at once and leaves pull-down working
		String second = "围棋社" + SystemClock.elapsedRealtime();
		group(second);
		// The second group exists only on the server until the pull-down reloads the list.
		pull((View) menu.getParent(), 1);
		// equals, not contains: the menu must hold exactly these two groups in creation order,
		// with no duplicate left from the earlier load.
		idleUntil("the new group after refresh", () -> rowTexts(menu, R.id.item_name).equals(List.of(first, second)));
	}

	@Test
	public void createGroupWithCoverPickedFromGallery() {
		MainActivity main = TestSupport.openMainAsNewUser("群主");
		shown(main, R.id.menu_create_btn).performClick();
		DialogFragment dialog = dialog(main, DialogCreateDiscussion.TAG);
		View v = dialog.getView();
		String name = "亲子群" + SystemClock.elapsedRealtime();
		((EditText) v.findViewById(R.id.cou_name)).setText(name);
		((EditText) v.findViewById(R.id.cou_desc)).setText("周末一起玩");
		v.findViewById(R.id.create_cou).performClick();
		// With a name and description but no cover, the create button must toast instead of
		// creating the group.
		assertEquals("请上传群封面", ShadowToast.getTextOfLatestToast());

		v.findViewById(R.id.icon_img).performClick();
		// Tapping the icon starts a pick activity for result; the shadow hands back that intent so
		// a result can be delivered to it.
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		// The picked picture's URI is returned as the result data; the next activity started, the
		// crop request, must carry that same URI.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(picture, crop.intent.getData());
		Bitmap cover = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The crop result delivers a 100x100 bitmap in the "data" extra, which the screen then
		// holds as the cover.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cover));

		// Lets the result handling finish before the second create tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.findViewById(R.id.create_cou).performClick();
		idleUntil("the dialog closes", () -> main.getFragmentManager().findFragmentByTag(DialogCreateDiscussion.TAG) == null);
		// The icon upload's reply is logged under the dialog's tag, so its success line is awaited
		// separately from the dialog closing.
		idleUntil("the upload answered", () -> ShadowLog.getLogsForTag(DialogCreateDiscussion.TAG).stream()
				.anyMatch(l -> l.msg.equals("上传icon的rsp = 1")));
		ListView menu = (ListView) main.findViewById(R.id.menu_listview);
		// The group must be in GroupInfoModule's list with icon_url set to "static/group/" plus
		// its id, which shows the cover upload reached the server, and its name must be on screen
		// in the menu.
		idleUntil("the group with its cover in the menu", () -> {
			for (Object o : GroupInfoModule.getInstance().getMyList()) {
				GroupInfo g = (GroupInfo) o;
				if (g.name.equals(name) && ("static/group/" + g.id).equals(g.icon_url)) {
					return rowTexts(menu, R.id.item_name).contains(name);
				}
			}
			return false;
		});
	}

	@Test
	public void findGroupByKeywordAndEnterOpensGroupChat() {
		// A separate owner account makes the group; openMainAsNewUser then logs in a student who
		// is not a member.
		TestSupport.newAccount("群主");
		String name = "奥数群" + SystemClock.elapsedRealtime();
		int id = group(name);
		MainActivity main = TestSupport.openMainAsNewUser("学生");
		shown(main, R.id.menu_find_btn).performClick();
		View v = dialog(main, DialogFindDiscussion.TAG).getView();
		((EditText) v.findViewById(R.id.edit_check)).setText(name);
		// Three searches in turn: a hit, a miss, then the hit again, so the same list must empty
		// on a miss and fill again afterwards.
		v.findViewById(R.id.btn_check).performClick();
		ListView list = (ListView) v.findViewById(R.id.listview);
		idleUntil("the group found", () -> rowTexts(list, R.id.item_name).equals(List.of(name)));
		((EditText) v.findViewById(R.id.edit_check)).setText("没有这个群");
		v.findViewById(R.id.btn_check).performClick();
		// Both the adapter count and the laid-out children must be zero, so no stale row stays
		// drawn.
		idleUntil("no group found", () -> list.getCount() == 0 && list.getChildCount() == 0);
		((EditText) v.findViewById(R.id.edit_check)).setText(name);
		v.findViewById(R.id.btn_check).performClick();
		idleUntil("the group found again", () -> rowTexts(list, R.id.item_name).equals(List.of(name)));

		list.getChildAt(0).findViewById(R.id.item_btn).performClick();
		idleUntil("the group chat opens", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassroomActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent for a group carries chat_type 2 (courses in MainBroadcastTabTest carry
		// 1) and the group's id as chat_id.
		assertEquals(2, chat.getIntExtra("chat_type", 0));
		assertEquals(id, chat.getIntExtra("chat_id", 0));
	}

	/** Creates a group as the user logged in through WENet; returns its id. */
	private static int group(String name) {
		// Awaits WENet.discussionGroup and reads the id from the "tg" object at the reply's root.
		return await("create group", cb -> WENet.discussionGroup(1, null, name, "广东", "简介", null, cb))
				.getRoot().optJSONObject("tg").optInt("id");
	}

	private static Object page(MainActivity main) {
		// Idles first so a fragment transaction still pending from the tab click is committed.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	/** The texts of the view with this id in each row on screen. */
	static List<String> rowTexts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		// Only rows currently laid out as children are read, so rows scrolled off screen are
		// absent and the order follows the screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** A finger drag on a PullToRefreshLayout: down (1) refreshes, up (-1) loads more. */
	static void pull(View layout, int direction) {
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// dy is 300 dp converted to pixels and signed by direction; for example, at density 1.5
		// direction 1 gives 450 px downward.
		float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f, dy = direction * 300 * layout.getResources().getDisplayMetrics().density;
		// Down at the centre, then three moves of a third each at 10, 20 and 30 ms, then up at the
		// full distance 40 ms after down.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 3; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 3, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
