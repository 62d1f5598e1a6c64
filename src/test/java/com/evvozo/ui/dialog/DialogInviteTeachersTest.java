/*
 * Tests for the teacher invitation dialog opened for a question that `MainQuestionTabTest.ask`
 * creates. `open` shows `DialogInviteTeachers` with the question id and waits for the four seed
 * teachers. `tick` clicks a row's checkbox, which checks that at most three teachers can be chosen
 * and that a tick stays with its teacher while the name filter narrows the list.
 */
package com.evvozo.ui.dialog;

import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.ui.main.MainQuestionTabTest.ask;
import static com.evvozo.ui.main.MainQuestionTabTest.detail;
import static com.evvozo.TestSupport.dialog;
import static com.evvozo.ui.main.MainQuestionTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvozo.TestSupport;
import com.evvozo.angleclass.R;
import com.evvozo.ui.main.MainActivity;
import com.evvozo.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Q5's invitations: at most three teachers can be ticked, and each tick stays with its teacher. */
@RunWith(RobolectricTestRunner.class)
public class DialogInviteTeachersTest {

	@Test
	public void aFourthTickIsRefusedUntilOneIsUnticked() {
		MainActivity main = TestSupport.openMainAsNewUser("限三");
		// The nanoTime suffix gives each run its own question.
		ListView teachers = (ListView) open(main, ask("q5r-" + System.nanoTime())).findViewById(R.id.teachers_listview);

		for (int i = 0; i < 3; i++) {
			tick(teachers, i);
			assertTrue(box(teachers, i).isChecked());
		}
		// With three already ticked, the fourth click must be undone and the chooose_hint toast
		// shown.
		tick(teachers, 3);
		assertFalse(box(teachers, 3).isChecked());
		assertEquals(main.getString(R.string.chooose_hint), ShadowToast.getTextOfLatestToast());

		// Unticking teacher 1 frees a slot, so the fourth teacher can then be ticked.
		tick(teachers, 1);
		assertFalse(box(teachers, 1).isChecked());
		tick(teachers, 3);
		assertTrue(box(teachers, 3).isChecked());
	}

	/** A tick stays with its teacher while the list is filtered, and each ticked teacher is invited. */
	@Test
	public void ticksFollowTheirTeachersThroughTheFilter() {
		MainActivity main = TestSupport.openMainAsNewUser("筛选");
		int q = ask("q5f-" + System.nanoTime());
		View v = open(main, q);
		ListView teachers = (ListView) v.findViewById(R.id.teachers_listview);

		tick(teachers, 0);
		String other = ((TextView) row(teachers, 1).findViewById(R.id.item_name)).getText().toString();
		EditText keys = (EditText) v.findViewById(R.id.edit_keys);
		// Filtering by teacher 1's name leaves one row. That row is unchecked because the tick
		// belongs to teacher 0, not to row position 0.
		keys.setText(other);
		assertEquals(1, teachers.getCount());
		assertFalse(box(teachers, 0).isChecked());
		tick(teachers, 0);
		keys.setText("");
		// Once the filter is cleared, both teacher 0 and teacher 1 show as ticked in their
		// original positions.
		assertTrue(box(teachers, 0).isChecked());
		assertTrue(box(teachers, 1).isChecked());
		v.findViewById(R.id.ok_btn).performClick();
		// Confirming sends the invitations, and the question's "invite_users" array on the server
		// must grow to two.
		idleUntil("both invited", () -> Tools.getJsonArray(detail(q), "invite_users").length() == 2);
	}

	/** Opens the invitations for a question as DialogCreateQuestion does; waits for the four seed teachers. */
	private static View open(MainActivity main, int question) {
		DialogInviteTeachers invite = new DialogInviteTeachers();
		Bundle arg = new Bundle();
		arg.putInt("id", question);
		invite.setArguments(arg);
		invite.show(main.getFragmentManager(), "DialogInviteTeachers");
		View v = dialog(main, "DialogInviteTeachers").getView();
		// The teachers load asynchronously, so the dialog is only usable once all four rows are
		// present.
		idleUntil("the four seed teachers", () -> ((ListView) v.findViewById(R.id.teachers_listview)).getCount() == 4);
		return v;
	}

	private static CheckBox box(ListView list, int position) {
		return (CheckBox) row(list, position).findViewById(R.id.item_btn);
	}

	private static void tick(ListView list, int position) {
		// `performClick` toggles the checkbox; the dialog may then reject the change, as it does
		// for a fourth tick.
		box(list, position).performClick();
	}
}
