/*
 * Runs the welcome screen: a pager of three image pages plus a start button that opens login and
 * closes this screen.
 */
package com.evvozo.ui.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseFragmentActivity;
import com.evvozo.customviews.BtnPageView.BtnViewPager;
import com.evvozo.ui.login.LoginFragmentActivity;

import java.util.ArrayList;

// 欢迎界面
public class WelcomeFragmentActivity extends BaseFragmentActivity{

	public static final String TAG = WelcomeFragmentActivity.class
			.getSimpleName();

	// 变量
	@ViewInject(R.id.btn_view_pager)
	private BtnViewPager viewPager;

	@OnClick(R.id.btn_beging)
	private void toLogin(View view) {
		Intent intent = new Intent();
		intent.setClass(this, LoginFragmentActivity.class);
		// SHOW_WHAT is sent as 0.
		intent.putExtra(LoginFragmentActivity.SHOW_WHAT, 0);
		startActivity(intent);
		// Finishing removes the welcome screen from the back stack, so Back from login does not
		// return here.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Binds viewPager and the click handler, so it must follow setContentView and precede
		// initView.
		ViewUtils.inject(this);
		
		initView();
	}

	private void initView(){
		ArrayList<View> items = new ArrayList<View>();
		int[] resource = { R.mipmap.bg_welcome_1, R.mipmap.bg_welcome_2,
				R.mipmap.bg_welcome_3 };
		// The bound 3 must equal the length of resource, or resource[i] throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 3; i++) {
			View view = new View(this);
			view.setBackgroundResource(resource[i]);
			items.add(view);
		}
		viewPager.setPagerItems(items);
	}

}
