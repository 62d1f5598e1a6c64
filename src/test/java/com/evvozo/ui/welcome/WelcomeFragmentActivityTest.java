/*
 * Checks the app's start: the application object is MyApplication, and the launcher intent for the
 * package resolves first to WelcomeFragmentActivity. It also checks that the welcome pager holds
 * three pages, and that clicking begin finishes the welcome screen and leads on to
 * LoginFragmentActivity.
 */
package com.evvozo.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;

import org.robolectric.RuntimeEnvironment;

import com.evvozo.TestSupport;
import com.evvozo.angleclass.MyApplication;
import com.evvozo.angleclass.R;
import com.evvozo.customviews.BtnPageView.BtnViewPager;
import com.evvozo.ui.login.LoginFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S1, W1: the launcher starts through MyApplication, shows three pages, and "begin" opens the login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeFragmentActivityTest {

	@Test
	public void launcherShowsThreePagesAndBeginOpensLogin() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.evvozo.angleclass");
		// Only the first activity that matches is checked, so it must be the welcome screen.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, PackageManager.MATCH_ALL).get(0);
		assertEquals(WelcomeFragmentActivity.class.getName(), launcher.activityInfo.name);

		// setup() takes the activity through create, start and resume, so its views exist before
		// they are looked up.
		WelcomeFragmentActivity welcome = Robolectric.buildActivity(WelcomeFragmentActivity.class).setup().get();
		BtnViewPager pages = (BtnViewPager) welcome.findViewById(R.id.btn_view_pager);
		// The page count is read from the adapter of the ViewPager that is the BtnViewPager's
		// first child.
		assertEquals(3, ((ViewPager) pages.getChildAt(0)).getAdapter().getCount());

		welcome.findViewById(R.id.btn_beging).performClick();
		assertTrue(welcome.isFinishing());
		TestSupport.startNext(welcome, LoginFragmentActivity.class);
	}
}
