/*
 * Drives the question details dialog under Robolectric against the server. Each test asks a fresh
 * question through the shared helpers, and most open its details by tapping the top row of the
 * newest list. They then tap buttons and check both the views and the server's copy of the
 * question that detail fetches. A nanoTime suffix keeps each question's text unique, which lets
 * open confirm that the top row is this test's question. The last test compares the observer count
 * of the shared AnswerInfoModule singleton before and after, so a closed dialog must leave no
 * observer behind.
 */
package com.evvozo.ui.dialog;

import static com.evvozo.TestSupport.await;
import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.ui.main.MainQuestionTabTest.ask;
import static com.evvozo.ui.main.MainQuestionTabTest.content;
import static com.evvozo.ui.main.MainQuestionTabTest.detail;
import static com.evvozo.TestSupport.dialog;
import static com.evvozo.ui.main.MainQuestionTabTest.openQuestions;
import static com.evvozo.ui.main.MainQuestionTabTest.pull;
import static com.evvozo.ui.main.MainQuestionTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvozo.TestSupport;
import com.evvozo.angleclass.R;
import com.evvozo.module.AnswerInfoModule;
import com.evvozo.net.WENet;
import com.evvozo.ui.main.MainActivity;
import com.evvozo.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Q3, Q4, Q6 in the question details, opened from a row of the newest list. */
@RunWith(RobolectricTestRunner.class)
public class DialogQuestionDetailsTest {

	/** Q4: the details show the question and its answers; a reply (DialogQuestionReply) then shows there. */
	@Test
	public void detailsShowAnswersAndAReplyShowsThere() throws Exception {
		MainActivity main = TestSupport.openMainAsNewUser("答者");
		String tag = "q4-" + System.nanoTime();
		int id = ask(tag);
		// The first answer is posted straight through WENet before the details open, so it can
		// only show there if the dialog loads the answers that already exist. The test treats code
		// 1 as success.
		assertEquals(1, await("answer", cb -> WENet.answerQuestion(id, null, "先答" + tag, cb)).getCode());
		View details = open(main, tag);
		assertEquals(tag, text(details, R.id.que_content));
		assertEquals("答者", text(details, R.id.que_user_nick));
		assertEquals(main.getString(R.string.all_status2), text(details, R.id.que_status));
		ListView answers = (ListView) details.findViewById(R.id.answer_listview);
		idleUntil("answers", () -> answers.getCount() == 1 && answer(answers, 0).equals("先答" + tag));

		details.findViewById(R.id.btn_reply).performClick();
		// Tapping reply opens DialogQuestionReply, found by its fragment tag; the text typed into
		// edit_ques becomes the second answer.
		View reply = dialog(main, "DialogQuestionReply").getView();
		((EditText) reply.findViewById(R.id.edit_ques)).setText("再答" + tag);
		reply.findViewById(R.id.title_btn_ok).performClick();
		// The reply must land at position 1, after the answer posted earlier, and show without the
		// details being reopened.
		idleUntil("reply shown", () -> answers.getCount() == 2 && answer(answers, 1).equals("再答" + tag));
		assertEquals(2, detail(id).getJSONArray("answers").length());
	}

	/** Q3 and Q6 in the details: like / unlike change the shown count by 1 and the server agrees; share does nothing. */
	@Test
	public void likeUnlikeAndShareInTheDetails() {
		MainActivity main = TestSupport.openMainAsNewUser("细赞");
		String tag = "q3d-" + System.nanoTime();
		int id = ask(tag);
		View details = open(main, tag);
		CheckedTextView count = (CheckedTextView) details.findViewById(R.id.btn_zan1);
		// With no likes, the count shows the all_btn1 string rather than a zero.
		assertEquals(main.getString(R.string.all_btn1), count.getText().toString());

		details.findViewById(R.id.btn_zan).performClick();
		// Waiting for the checked state lets the like request finish before the toast, the count
		// and the server are read.
		idleUntil("like", count::isChecked);
		assertEquals("赞", ShadowToast.getTextOfLatestToast());
		assertEquals("1", count.getText().toString());
		assertEquals(1, Tools.getJsonInt(detail(id), "like"));

		details.findViewById(R.id.btn_zan).performClick();
		idleUntil("unlike", () -> !count.isChecked());
		assertEquals(main.getString(R.string.all_btn1), count.getText().toString());
		assertEquals(0, Tools.getJsonInt(detail(id), "like"));

		details.findViewById(R.id.btn_share).performClick();
		TestSupport.settle();
		// Share must start no activity and open no reply dialog; settle first gives any such start
		// the chance to happen.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(main.getFragmentManager().findFragmentByTag("DialogQuestionReply"));
	}

	/**
	 * Closed details stop listening for answers; details of a question no list has loaded yet
	 * ignore like and reply.
	 */
	@Test
	public void closedDetailsStopListeningAndAnUnloadedQuestionIgnoresTaps() {
		MainActivity main = TestSupport.openMainAsNewUser("关闭");
		String tag = "q4c-" + System.nanoTime();
		ask(tag);
		// The baseline is taken after ask but before any details open, so only the dialog's own
		// observer can change it.
		int listening = AnswerInfoModule.getInstance().countObservers();
		open(main, tag).findViewById(R.id.title_btn_left).performClick();
		TestSupport.settle();
		assertEquals(listening, AnswerInfoModule.getInstance().countObservers());

		// This question is asked, but no list is pulled afterwards, so no list holds it when its
		// details open.
		int unloaded = ask("q3u-" + System.nanoTime());
		DialogQuestionDetails details = new DialogQuestionDetails();
		details.show(main.getFragmentManager(), "DialogQuestionDetails");
		Bundle arg = new Bundle();
		arg.putInt("id", unloaded);
		// show only commits a fragment transaction that runs on a later main-looper pass, so the
		// arguments set here are in place by the time the fragment is created.
		details.setArguments(arg);
		View v = dialog(main, "DialogQuestionDetails").getView();
		v.findViewById(R.id.btn_zan).performClick();
		v.findViewById(R.id.btn_reply).performClick();
		TestSupport.settle();
		// The like tap left the server's count at 0, and the reply tap opened no
		// DialogQuestionReply.
		assertEquals(0, Tools.getJsonInt(detail(unloaded), "like"));
		assertNull(main.getFragmentManager().findFragmentByTag("DialogQuestionReply"));
	}

	/** Opens the details of the newest question (which must show this text) by a tap on its row. */
	private static View open(MainActivity main, String content) {
		ListView all = openQuestions(main);
		pull(all, 400);
		// After pull, the wait holds until row 0 shows this content, so a first page left over
		// from an earlier test is never tapped.
		idleUntil("newest page", () -> all.getCount() > 0 && content(all, 0).equals(content));
		all.performItemClick(row(all, 0), 0, 0);
		return dialog(main, "DialogQuestionDetails").getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String answer(ListView answers, int position) {
		// getView with a null convertView builds a fresh row for the position, so no laid-out
		// child of the list is needed.
		return text(answers.getAdapter().getView(position, null, answers), R.id.item_msg);
	}
}
