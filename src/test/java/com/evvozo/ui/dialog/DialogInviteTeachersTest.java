package com.evvozo.ui.dialog;

import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.ui.main.MainQuestionTabTest.ask;
import static com.evvozo.TestSupport.dialog;
import static com.evvozo.ui.main.MainQuestionTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evvozo.TestSupport;
import com.evvozo.angleclass.R;
import com.evvozo.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Q5's rule: at most three teachers can be ticked for one invitation. */
@RunWith(RobolectricTestRunner.class)
public class DialogInviteTeachersTest {

	@Test
	public void aFourthTickIsRefusedUntilOneIsUnticked() {
		MainActivity main = TestSupport.openMainAsNewUser("限三");
		DialogInviteTeachers invite = new DialogInviteTeachers();
		Bundle arg = new Bundle();
		arg.putInt("id", ask("q5r-" + System.nanoTime()));
		invite.setArguments(arg);
		invite.show(main.getFragmentManager(), "DialogInviteTeachers");
		ListView teachers = (ListView) dialog(main, "DialogInviteTeachers").getView().findViewById(R.id.teachers_listview);
		idleUntil("the four seed teachers", () -> teachers.getCount() == 4);

		for (int i = 0; i < 3; i++) {
			tick(teachers, i);
			assertTrue(box(teachers, i).isChecked());
		}
		tick(teachers, 3);
		assertFalse(box(teachers, 3).isChecked());
		assertEquals(main.getString(R.string.chooose_hint), ShadowToast.getTextOfLatestToast());

		tick(teachers, 1);
		assertFalse(box(teachers, 1).isChecked());
		tick(teachers, 3);
		assertTrue(box(teachers, 3).isChecked());
	}

	private static CheckBox box(ListView list, int position) {
		return (CheckBox) row(list, position).findViewById(R.id.item_btn);
	}

	private static void tick(ListView list, int position) {
		box(list, position).performClick();
	}
}
