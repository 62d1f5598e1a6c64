package com.evvozo.core;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evvozo.angleclass.R;

import java.util.HashMap;

/**
 * Base of the app's dialogs. Each one fills the screen with its own backdrop, in a window
 * without a title.
 */
public class BaseDialog extends DialogFragment {
	/**
	 * The dialog's root view.
	 */
	protected View view;

	/**
	 * The host activity. It is kept after the dialog is dismissed, so network callbacks that
	 * arrive later can still use it.
	 */
	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
	}

	/**
	 * 设置主页面
	 */
	protected void setContentView(View view) {
		this.view = view;
	}

	/**
	 * 隐藏软键盘: a tap on the root view hides the soft keyboard.
	 */
	protected void initHideSoftKeyboard() {
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});
		}
	}

	/**
	 * The top parent fragment, or this dialog when it has no parent.
	 */
	protected Fragment getRootFragment() {
		Fragment fragment = this;
		while (fragment.getParentFragment() != null) {
			fragment = fragment.getParentFragment();
		}
		return fragment;
	}

	public void goDismiss() {
		dismiss();
	}

	/**
	 * Maps status codes to localized labels.
	 */
	public HashMap getStatusStr() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("VER", getResources().getString(R.string.status1));
		map.put("VERF", getResources().getString(R.string.status2));
		map.put("SUB", getResources().getString(R.string.status3));
		map.put("RD", getResources().getString(R.string.status4));
		map.put("ING", getResources().getString(R.string.status5));
		map.put("QUE", getResources().getString(R.string.status6));
		map.put("OVER", getResources().getString(R.string.status7));
		return map;
	}
}
