/*
 * Tests the self tab of MainActivity against a freshly registered user: each test opens the tab
 * with its own nickname through openSelfTab, then clicks through buttons and dialogs and checks
 * what they show. Account values are compared with the server's reply fetched through WENet and
 * await, while package prices and new-user balances are fixed expectations. The QR pixel checks
 * need real drawing, which the NATIVE graphics mode gives.
 */
package com.evvozo.ui.main;

import static com.evvozo.TestSupport.await;
import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.TestSupport.shown;
import static com.evvozo.TestSupport.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.TestSupport;
import com.evvozo.angleclass.R;
import com.evvozo.module.UserInfoModule;
import com.evvozo.net.WENet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** P1, P4, P5, P6: the me tab (tab 2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainSelfTabTest {

	/** P1: avatar, nickname, id, level, money and beans of the logged-in user. */
	@Test
	public void summaryShowsMyAccount() throws Exception {
		MainActivity main = openSelfTab("小明");
		Long id = UserInfoModule.getInstance().getMyself().id;
		// The user is read back from the server, so the id and level are compared with the
		// server's values rather than with constants.
		JSONObject me = await("getUser", cb -> WENet.getUser(id, cb)).getRoot().getJSONObject("user");
		assertEquals("小明", me.getString("nickname"));
		assertEquals("小明", text(main, R.id.my_nick));
		assertEquals(main.getString(R.string.my_id) + me.getLong("id"), text(main, R.id.my_id));
		// The level label is "Lv." followed by the exp field, so an exp of 3 shows "Lv.3".
		assertEquals("Lv." + me.getInt("exp"), text(main, R.id.my_lv_txt));
		// A new user starts with 0.0 money and 100.0 beans, shown as the text of a decimal number.
		assertEquals("0.0", text(main, R.id.my_money_txt));
		assertEquals("100.0", text(main, R.id.my_bean_txt));
		// Only checks that some avatar drawable is set, not which image.
		assertTrue(((ImageView) shown(main, R.id.my_head)).getDrawable() != null);
	}

	/** P4: my courses open the listen and the speak calendars. */
	@Test
	public void myCoursesOpenTheListenAndSpeakCalendars() {
		MainActivity main = openSelfTab("课程");
		// my_btn2 opens the course dialog, whose two buttons must each open a calendar dialog.
		shown(main, R.id.my_btn2).performClick();
		View courses = dialog(main, "DialogMyCourse").getView();
		courses.findViewById(R.id.mysub).performClick();
		dialog(main, "DialogSetListenCalendar");
		// The course dialog's view is kept from before, so its second button is clicked after the
		// first calendar has opened.
		courses.findViewById(R.id.mycreate).performClick();
		dialog(main, "DialogSetSpeakCalendar");
	}

	/** P5: beans, then recharge lists the 7 packages with their prices. */
	@Test
	public void rechargeListsTheSevenPackages() {
		MainActivity main = openSelfTab("灵豆");
		shown(main, R.id.my_btn5).performClick();
		dialog(main, "DialogMyBean").getView().findViewById(R.id.bean_recharge).performClick();
		View pay = dialog(main, "DialogMyBeanPay").getView();
		// The four arrays run in parallel: index 3 pairs bean_txt4 with "100" beans and bean_txt44
		// with a price of "9".
		int[] names = { R.id.bean_txt1, R.id.bean_txt2, R.id.bean_txt3, R.id.bean_txt4, R.id.bean_txt5, R.id.bean_txt6, R.id.bean_txt7 };
		int[] prices = { R.id.bean_txt11, R.id.bean_txt22, R.id.bean_txt33, R.id.bean_txt44, R.id.bean_txt55, R.id.bean_txt66, R.id.bean_txt77 };
		String[] beans = { "10", "20", "50", "100", "200", "500", "1000" };
		String[] yuan = { "1", "2", "5", "9", "18", "45", "90" };
		for (int i = 0; i < 7; i++) {
			assertEquals(beans[i] + "灵豆", ((TextView) pay.findViewById(names[i])).getText().toString());
			assertEquals("￥" + yuan[i], ((TextView) pay.findViewById(prices[i])).getText().toString());
		}
	}

	/** P6: the invite code from the server, its QR image served by the server, and copying the link. */
	@Test
	public void inviteCodeShowsItsQrImageAndCopiesTheLink() throws Exception {
		MainActivity main = openSelfTab("邀请");
		// The code is fetched before the click, so the toast and the label can be checked against
		// it.
		String code = await("invite code", cb -> WENet.getInviteCode(cb)).getRoot().getString("icode");
		shown(main, R.id.my_btn6).performClick();
		View qr = dialog(main, "DialogQRCode").getView();
		assertEquals("邀请码：" + code, ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.invite) + ":" + code, ((TextView) qr.findViewById(R.id.text_invite)).getText().toString());
		ImageView image = (ImageView) qr.findViewById(R.id.image_qr);
		// The image counts as loaded once it is a TransitionDrawable, and layer 1 of that drawable
		// holds the loaded bitmap.
		idleUntil("QR image", () -> image.getDrawable() instanceof TransitionDrawable);
		Bitmap bitmap = ((BitmapDrawable) ((TransitionDrawable) image.getDrawable()).getDrawable(1)).getBitmap();
		assertEquals(400, bitmap.getWidth());
		// A white corner and a black pixel at (50, 50) rule out a blank or single-colour image.
		assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
		assertEquals(Color.BLACK, bitmap.getPixel(50, 50));

		// Copying puts the invite link on the clipboard and then shows a confirming toast.
		qr.findViewById(R.id.img_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://192.168.1.116/www/index.html", clipboard.getText().toString());
		assertEquals(main.getString(R.string.copy_right), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Logs in as a new user with this nickname and opens the self tab. It waits until the nickname
	 * view shows that name, because until then the tab may still show nothing or stale data.
	 */
	public static MainActivity openSelfTab(String nickname) {
		MainActivity main = TestSupport.openMainAsNewUser(nickname);
		shown(main, R.id.main_tab_self).performClick();
		idleUntil("me tab", () -> text(main, R.id.my_nick).equals(nickname));
		return main;
	}

	/**
	 * Reads the text of a view that shown finds in the activity and treats as a TextView.
	 */
	public static String text(MainActivity main, int id) {
		return ((TextView) shown(main, id)).getText().toString();
	}
}
