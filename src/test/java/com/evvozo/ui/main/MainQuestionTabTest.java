/*
 * Robolectric tests cover the questions tab: the newest and hot lists, my questions and my
 * answers, text search, profile filtering, likes, asking with invitations, and asking after the
 * screen is recreated. Questions are created through WENet before the screen reads them, and each
 * carries a System.nanoTime() tag so a test can find its own rows among others on the same server.
 * openQuestions clicks the tab and settles, and pull scrolls to one end and drags the
 * PullToRefreshLayout with synthetic touches, then waits out the spinner. row scrolls a position
 * into view, and content reads a row by asking the adapter for a fresh view. Pages hold five
 * questions, and several counts below rely on that.
 */
package com.evvozo.ui.main;

import static com.evvozo.TestSupport.dialog;
import static com.evvozo.TestSupport.tap;
import static com.evvozo.TestSupport.await;
import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvozo.TestSupport;
import com.evvozo.angleclass.R;
import com.evvozo.module.QuestionInfoModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.util.Tools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

/** Q1, Q2, Q3, Q5, Q6: the questions tab (tab 1) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainQuestionTabTest {

	/** Q1: newest and hot pages, my questions and my answers, each refreshed, with load more by pages of 5. */
	@Test
	public void newestHotMineAndMyAnswersRefreshAndLoadMore() {
		// Logging in first means ask() creates the questions as this user.
		MainActivity main = TestSupport.openMainAsNewUser("问者");
		String tag = "q1-" + System.nanoTime();
		// Index 0 stays unused so ids[i] belongs to question i.
		int[] ids = new int[7];
		for (int i = 1; i <= 6; i++) {
			ids[i] = ask(tag + "-" + i);
		}
		// Question 3 gets the only like and question 2 the only answer, so they lead the hot page
		// and the my-answers page.
		assertEquals(1, await("like", cb -> WENet.questionLike(1, ids[3], cb)).getCode());
		assertEquals(1, await("answer", cb -> WENet.answerQuestion(ids[2], null, "答" + tag, cb)).getCode());
		ListView all = openQuestions(main);
		pull(all, 400);
		// Newest first puts question 6 on top of a five-row page.
		idleUntil("newest page", () -> all.getCount() == 5 && content(all, 0).equals(tag + "-6"));
		pull(all, -400);
		idleUntil("newest second page", () -> all.getCount() > 5);
		// The second page follows in the same order, so question 1 is sixth, at index 5.
		assertEquals(tag + "-1", content(all, 5));

		shown(main, R.id.btn_hot).performClick();
		pull(all, 400);
		idleUntil("hot page", () -> all.getCount() == 5 && content(all, 0).equals(tag + "-3"));
		// The top hot row's like control shows the count 1.
		assertEquals("1", ((TextView) row(all, 0).findViewById(R.id.btn_zan)).getText().toString());

		shown(main, R.id.btn_me).performClick();
		// My questions and my answers share mine_listview.
		ListView mine = (ListView) shown(main, R.id.mine_listview);
		pull(mine, 400);
		idleUntil("my questions", () -> mine.getCount() == 5 && content(mine, 0).equals(tag + "-6"));
		pull(mine, -400);
		// Six questions of mine: five on the first page and one on the second.
		idleUntil("my questions, second page", () -> mine.getCount() == 6);

		shown(main, R.id.btn_ans).performClick();
		pull(mine, 400);
		idleUntil("my answers", () -> mine.getCount() == 1 && content(mine, 0).equals(tag + "-2"));
	}

	/** Q2: search by text (Enter), open a result; filter by the baby profile through DialogFilterPop. */
	@Test
	public void searchByTextAndFilterByBabyProfile() {
		MainActivity main = TestSupport.openMainAsNewUser("搜者");
		String tag = "q2-" + System.nanoTime();
		// The profile is built from the same string resources the picker uses, joined by spaces;
		// questions carry it in parentheses before their text.
		String profile = main.getString(R.string.female) + " " + main.getString(R.string.question_make_age_3) + " "
				+ main.getString(R.string.question_make_birth_2);
		ask("(" + main.getString(R.string.male) + " " + main.getString(R.string.question_make_age_1) + " "
				+ main.getString(R.string.question_make_birth_1) + ")" + tag + "-boy");
		ask("(" + profile + ")" + tag + "-girl");
		ListView all = openQuestions(main);

		EditText search = (EditText) shown(main, R.id.edit_check);
		search.setText(tag);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Both tagged questions match, and the girl question, asked later, comes first.
		idleUntil("search results", () -> all.getCount() == 2 && content(all, 0).endsWith(tag + "-girl"));
		// Index 1 is the boy question, and its details dialog must show that text.
		all.performItemClick(row(all, 1), 1, 1);
		DialogFragment details = dialog(main, "DialogQuestionDetails");
		assertTrue(((TextView) details.getView().findViewById(R.id.que_content)).getText().toString().endsWith(tag + "-boy"));
		details.getView().findViewById(R.id.title_btn_left).performClick();

		CheckBox filter = (CheckBox) shown(main, R.id.btn_filter);
		filter.performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(pop.findViewById(R.id.btn_gender2));
		tap(pop.findViewById(R.id.btn_age3));
		tap(pop.findViewById(R.id.btn_birth2));
		pop.findViewById(R.id.confirm).performClick();
		// After confirm, the filter checkbox is unchecked again.
		assertFalse(filter.isChecked());
		idleUntil("filtered list", () -> all.getCount() > 0 && content(all, 0).equals("(" + profile + ")" + tag + "-girl"));
		// Every listed question must contain the chosen profile.
		for (int i = 0; i < all.getCount(); i++) {
			assertTrue(content(all, i).contains(profile));
		}
	}

	/** Q1 and Q2: clearing a search on the hot page shows the hot list again, under the hot button. */
	@Test
	public void clearingASearchOnTheHotPageShowsHotAgain() {
		MainActivity main = TestSupport.openMainAsNewUser("热搜");
		String tag = "hs-" + System.nanoTime();
		int liked = ask(tag + "-liked");
		ask(tag + "-newest");
		assertEquals(1, await("like", cb -> WENet.questionLike(1, liked, cb)).getCode());
		ListView all = openQuestions(main);
		shown(main, R.id.btn_hot).performClick();
		idleUntil("hot page", () -> all.getCount() > 0);
		String hotTop = content(all, 0);
		// The newest question has no likes, so it must not top the hot list.
		assertFalse(hotTop.equals(tag + "-newest"));

		EditText search = (EditText) shown(main, R.id.edit_check);
		search.setText(tag);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idleUntil("search results", () -> all.getCount() == 2);
		// Enter on an empty box clears the search; the hot list is checked straight away without
		// idling, and the hot button must stay disabled.
		search.setText("");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(hotTop, content(all, 0));
		assertFalse(shown(main, R.id.btn_hot).isEnabled());
	}

	/** Switching between the all and mine pages leaves no old list adapter observing the questions. */
	@Test
	public void switchingPagesReleasesTheOldAdapters() {
		MainActivity main = TestSupport.openMainAsNewUser("来回");
		openQuestions(main);
		// Baseline observer count on QuestionInfoModule after the tab's first load.
		int observers = QuestionInfoModule.getInstance().countObservers();
		for (int i = 0; i < 2; i++) {
			shown(main, R.id.btn_me).performClick();
			shown(main, R.id.btn_all).performClick();
		}
		// Leaving the tab and returning must not add observers either.
		shown(main, R.id.main_tab_broadcast).performClick();
		shown(main, R.id.main_tab_question).performClick();
		TestSupport.settle();
		assertEquals(observers, QuestionInfoModule.getInstance().countObservers());
	}

	/** Search paging: a page shorter than 5 is the last; loading more after it sends no request. */
	@Test
	public void searchPagingStopsAtAShortPage() {
		MainActivity main = TestSupport.openMainAsNewUser("翻页");
		String tag = "pg-" + System.nanoTime();
		for (int i = 1; i <= 7; i++) {
			ask(tag + "-" + i);
		}
		ListView all = openQuestions(main);
		EditText search = (EditText) shown(main, R.id.edit_check);
		search.setText(tag);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idleUntil("first page", () -> all.getCount() == 5);
		AtomicInteger pages = new AtomicInteger();
		// Counts only notifications whose argument is "filQue", which the test takes as one per
		// search page received.
		Observer counter = (o, what) -> pages.addAndGet("filQue".equals(what) ? 1 : 0);
		QuestionInfoModule.getInstance().addObserver(counter);
		// The observer is removed in finally so it does not stay on the module singleton for later
		// tests.
		try {
			pull(all, -400);
			// Seven matches: the second page holds two, fewer than five, so it is the last page.
			idleUntil("short page", () -> all.getCount() == 7 && pages.get() == 1);
			pull(all, -400);
			TestSupport.settle();
			assertEquals("no request after the short page", 1, pages.get());
		} finally {
			QuestionInfoModule.getInstance().deleteObserver(counter);
		}
	}

	/** Q3 and Q6 in the list: like, unlike (the count changes by 1 and the server agrees); share does nothing. */
	@Test
	public void likeUnlikeAndShareInTheList() {
		MainActivity main = TestSupport.openMainAsNewUser("赞者");
		String tag = "q3-" + System.nanoTime();
		int id = ask(tag);
		ListView all = openQuestions(main);
		pull(all, 400);
		idleUntil("newest page", () -> all.getCount() > 0 && content(all, 0).equals(tag));

		// The like control is a CheckedTextView whose checked state and text follow the like.
		CheckedTextView zan = (CheckedTextView) row(all, 0).findViewById(R.id.btn_zan);
		zan.performClick();
		idleUntil("like", () -> zan.isChecked());
		assertEquals("赞", ShadowToast.getTextOfLatestToast());
		assertEquals("1", zan.getText().toString());
		// detail() asks the server directly, so the count is confirmed outside the screen.
		assertEquals(1, Tools.getJsonInt(detail(id), "like"));

		zan.performClick();
		idleUntil("unlike", () -> !zan.isChecked());
		assertEquals("取消点赞", ShadowToast.getTextOfLatestToast());
		// With no likes, the control shows the all_btn1 label rather than 0.
		assertEquals(main.getString(R.string.all_btn1), zan.getText().toString());
		assertEquals(0, Tools.getJsonInt(detail(id), "like"));

		row(all, 0).findViewById(R.id.btn_share).performClick();
		TestSupport.settle();
		// Share must start no activity and open no details dialog.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(main.getFragmentManager().findFragmentByTag("DialogQuestionDetails"));
	}

	/** Q5: ask with a baby profile, then invite the first two seed teachers; the asker pays each tier's invite_bean. */
	@Test
	public void askWithProfileThenInviteTeachers() throws Exception {
		MainActivity main = TestSupport.openMainAsNewUser("提问");
		String tag = "q5-" + System.nanoTime();
		ListView all = openQuestions(main);
		shown(main, R.id.btn_create).performClick();
		// The create dialog opens with the profile picker dialog on top of it.
		DialogFragment create = dialog(main, "DialogCreateQuestion");
		View pop = dialog(main, "DialogQuestionPop").getView();
		// Female, age option 2 and birth option 2 are chosen by touches, then confirmed.
		tap(pop.findViewById(R.id.btn_gender2));
		tap(pop.findViewById(R.id.btn_age2));
		tap(pop.findViewById(R.id.btn_birth2));
		pop.findViewById(R.id.question_sure).performClick();
		((EditText) create.getView().findViewById(R.id.edit_ques)).setText(tag);
		create.getView().findViewById(R.id.ok).performClick();

		DialogFragment invite = dialog(main, "DialogInviteTeachers");
		ListView teachers = (ListView) invite.getView().findViewById(R.id.teachers_listview);
		// The invite dialog must list four teachers.
		idleUntil("teachers", () -> teachers.getCount() == 4);
		for (int i = 0; i < 2; i++) {
			View row = row(teachers, i);
			String name = ((TextView) row.findViewById(R.id.item_name)).getText().toString();
			// The price text depends on the teacher: one teacher, matched by name, costs 10 beans
			// and the others 5.
			assertEquals("王老师".equals(name) ? "邀请需10灵豆" : "邀请需5灵豆", ((TextView) row.findViewById(R.id.item_msg)).getText().toString());
			row.findViewById(R.id.item_btn).performClick();
		}
		invite.getView().findViewById(R.id.ok_btn).performClick();
		// 85 is the expected balance once both invites are paid, checked first locally and then on
		// the server.
		idleUntil("beans paid", () -> UserInfoModule.getInstance().getMyself().wbean == 85f);

		Long me = UserInfoModule.getInstance().getMyself().id;
		LRsp user = await("getUser", cb -> WENet.getUser(me, cb));
		assertEquals(85.0, user.getRoot().getJSONObject("user").getDouble("wbean"), 0.001);
		String asked = "(" + main.getString(R.string.female) + " " + main.getString(R.string.question_make_age_2) + " "
				+ main.getString(R.string.question_make_birth_2) + ")" + tag;
		// questionSquare(0, 5, 2) is read as my questions, newest first; the first must be this
		// question with its profile prefix and two invited users.
		JSONObject q = await("my questions", cb -> WENet.questionSquare(0, 5, 2, cb)).getRoot().getJSONArray("questions").getJSONObject(0);
		assertEquals(asked, q.getString("lite_content"));
		assertEquals(2, q.getJSONArray("invite_users").length());
		idleUntil("asked question listed", () -> all.getCount() > 0 && content(all, 0).equals(asked));
	}

	/** Q5 across a rotation: the recreated screen shows the profile picker again, and asking still works. */
	@Test
	public void askAfterTheScreenIsRecreatedWithThePickerOpen() throws Exception {
		TestSupport.newAccount("转屏");
		// The activity is built by hand so recreate() can be called on its controller.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		openQuestions(screen.get());
		shown(screen.get(), R.id.btn_create).performClick();
		dialog(screen.get(), "DialogQuestionPop");
		// recreate rebuilds the activity while the picker is open, and the picker must come back
		// with it.
		MainActivity main = screen.recreate().get();
		// Confirms restored pickers one at a time, settling after each, until none is left under
		// that tag.
		while (main.getFragmentManager().findFragmentByTag("DialogQuestionPop") != null) {
			dialog(main, "DialogQuestionPop").getView().findViewById(R.id.question_sure).performClick();
			TestSupport.settle();
		}
		String tag = "q5r-" + System.nanoTime();
		View create = dialog(main, "DialogCreateQuestion").getView();
		((EditText) create.findViewById(R.id.edit_ques)).setText(tag);
		create.findViewById(R.id.ok).performClick();
		// Reaching the invite dialog shows the question was sent.
		dialog(main, "DialogInviteTeachers");
		JSONObject q = await("my questions", cb -> WENet.questionSquare(0, 5, 2, cb)).getRoot().getJSONArray("questions").getJSONObject(0);
		// Only the suffix is checked, since no profile is chosen in this test.
		assertTrue(q.getString("lite_content").endsWith(")" + tag));
	}

	/** Opens tab 1 and lets its first page arrive; returns the newest / hot list. */
	public static ListView openQuestions(MainActivity main) {
		shown(main, R.id.main_tab_question).performClick();
		// Lets the tab's first page arrive before the list is returned.
		TestSupport.settle();
		return (ListView) shown(main, R.id.all_listview);
	}

	/** Asks a question through WENet (a precondition) and returns its id. */
	public static int ask(String text) {
		LRsp rsp = await("createQuestion", cb -> WENet.createQuestion(null, "宝宝", text, cb));
		assertEquals(1, rsp.getCode());
		return Tools.getJsonInt(Tools.getJSONObject(rsp.getRoot(), "question"), "id");
	}

	/** The server's view of a question. */
	public static JSONObject detail(int id) {
		return Tools.getJSONObject(await("questionDetail", cb -> WENet.questionDetail(id, cb)).getRoot(), "question");
	}

	/** The on-screen row at this position (scrolled into view). */
	public static View row(ListView list, int position) {
		list.setSelection(position);
		// Fifty milliseconds of looper time let the list lay out around the new selection before
		// the child is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The question text a row shows. */
	public static String content(ListView list, int position) {
		// getView with a null convertView builds a fresh row, so positions off screen can be read
		// too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.que_content)).getText().toString();
	}

	/** A finger tap (down, up) on the view: the profile buttons fire only from touches. */
	/**
	 * A finger drag on the list's PullToRefreshLayout: dy > 0 pulls down from the top (refresh),
	 * dy < 0 pulls up from the bottom (load more). The spinner closes after its fixed 1 s.
	 */
	public static void pull(ListView list, float dy) {
		if (dy > 0) {
			TestSupport.settle(); // the page the last tap asked for arrives before the refresh
		}
		// Scrolls to where the drag must start: the top for a refresh, the last row for load more.
		list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View refresh = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// Touches start at x 10 and mid-height, followed by ten moves of a tenth of dy each, all
		// with the same event time.
		float y = refresh.getHeight() / 2f;
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
		// Advances 1.1 s so the spinner's fixed 1 s has passed before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}
}
