/*
 * Tests for the profile dialog opened from the me tab through `my_info_btn`. One test edits the
 * nickname, gender and province/city wheels and checks both the tab and the server copy. The other
 * replays the gallery pick and crop results and checks the new avatar's pixels. Native graphics
 * mode is used so bitmaps hold real pixels and `centre` can read the colour that was drawn.
 */
package com.evvozo.ui.dialog;

import static com.evvozo.TestSupport.await;
import static com.evvozo.TestSupport.idleUntil;
import static com.evvozo.TestSupport.shown;
import static com.evvozo.TestSupport.dialog;
import static com.evvozo.ui.main.MainSelfTabTest.openSelfTab;
import static com.evvozo.ui.main.MainSelfTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.angleclass.R;
import com.evvozo.customviews.wheel.widget.WheelView;
import com.evvozo.module.UserInfoModule;
import com.evvozo.net.WENet;
import com.evvozo.net.WENetConfig;
import com.evvozo.ui.main.MainActivity;
import com.evvozo.util.BitmapUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

/** P2, P3: editing my profile and my avatar from the me tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogMyInfoTest {

	/** P2: nickname, gender and province / city are saved and the new nickname shows on the tab. */
	@Test
	public void editNicknameGenderAndCityShowsOnTheTab() throws Exception {
		MainActivity main = openSelfTab("旧名");
		shown(main, R.id.my_info_btn).performClick();
		View info = dialog(main, "DialogMyInfo").getView();
		// A new account has no address, so the field starts empty.
		assertEquals("", ((TextView) info.findViewById(R.id.my_address)).getText().toString());
		((EditText) info.findViewById(R.id.my_nick)).setText("新名");
		info.findViewById(R.id.sex_btn).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_sex).getVisibility());
		// The second radio button is the female choice, which shows as "女" and is saved as gender
		// 2.
		info.findViewById(R.id.radio2).performClick();
		assertEquals("女", ((TextView) info.findViewById(R.id.my_gender)).getText().toString());
		info.findViewById(R.id.address_btn).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_address).getVisibility());
		((WheelView) info.findViewById(R.id.id_province)).setCurrentItem(2);
		((WheelView) info.findViewById(R.id.id_city)).setCurrentItem(1);
		info.findViewById(R.id.btn_confirm).performClick();
		// The expected address joins the province at wheel index 2 with city index 1 of that
		// province's own city array.
		String province = main.getResources().getStringArray(R.array.province_names)[2];
		String city = main.getResources().obtainTypedArray(R.array.province_cities).getTextArray(2)[1].toString();
		assertEquals(province + city, ((TextView) info.findViewById(R.id.my_address)).getText().toString());
		// Saving is what pushes the changes; the tab and server checks below depend on it.
		info.findViewById(R.id.ok_btn1).performClick();

		idleUntil("new nickname on the tab", () -> text(main, R.id.my_nick).equals("新名"));
		// The user is read back from the server so the check covers stored values, not just what
		// the screen shows.
		Long id = UserInfoModule.getInstance().getMyself().id;
		JSONObject me = await("getUser", cb -> WENet.getUser(id, cb)).getRoot().getJSONObject("user");
		assertEquals("新名", me.getString("nickname"));
		assertEquals(2, me.getInt("gender"));
		assertEquals(province + city, me.getString("address"));
	}

	/** P3: pick from the gallery, crop, upload; the new head shows on the dialog and on the tab. */
	@Test
	public void changeAvatarShowsTheNewHeadOnTheDialogAndTheTab() throws Exception {
		MainActivity main = openSelfTab("换头");
		ImageView tabHead = (ImageView) shown(main, R.id.my_head);
		shown(main, R.id.my_info_btn).performClick();
		ImageView dialogHead = (ImageView) dialog(main, "DialogMyInfo").getView().findViewById(R.id.my_head);
		dialogHead.performClick();

		ShadowActivity shadow = shadowOf(main);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A gallery image URI is fed back as the pick result, and the dialog must respond by
		// asking for a crop.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The crop result carries a 100 × 100 bitmap filled red in its "data" extra.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		assertEquals(Color.RED, centre(dialogHead.getDrawable()));
		// The tab head is checked only after its drawable has become a fade-in
		// `TransitionDrawable`, which is the sign that the new image arrived.
		idleUntil("new head on the tab", () -> tabHead.getDrawable() instanceof TransitionDrawable);
		assertEquals(Color.RED, centre(tabHead.getDrawable()));
		String url = BitmapUtil.getImageSrc("" + UserInfoModule.getInstance().getMyself().id, 0);
		assertTrue(url.startsWith(WENetConfig.HOST_NAME));
		// A 200 reply for the user's image address shows the uploaded head is served from the
		// configured host.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	/** The centre pixel of the image a head view shows (the last layer of its fade-in). */
	private static int centre(Drawable shown) {
		// Layer 1 of the fade-in is the new image. For the 100 × 100 crop, the centre pixel is at
		// (50, 50).
		Bitmap bitmap = ((BitmapDrawable) ((TransitionDrawable) shown).getDrawable(1)).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
