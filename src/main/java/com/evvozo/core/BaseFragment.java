package com.evvozo.core;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evvozo.angleclass.R;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Support Fragment base that keeps a content view and a static Activity reference shared by every
 * subclass. It provides keyboard hiding, lookup of the root fragment and a map of status labels,
 * and it resets the private child fragment manager on detach.
 */
public class BaseFragment extends Fragment {
	protected Handler mHandler = new Handler();
	/**
	 * Static, so the Activity from the most recent onAttach of any fragment is what all of them
	 * see.
	 */
	public static Activity mActivity;

	protected View mView = null;

	/**
	 * 设置主页面
	 * 
	 * @param view
	 */
	protected void setContentView(View view) {
		mView = view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * 隐藏软键盘
	 */
	protected void initHideSoftKeyboard() {

		// Does nothing unless setContentView ran first. The host must be a BaseFragmentActivity or
		// the cast fails on click.
		if (mView != null) {
			mView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((BaseFragmentActivity) getActivity()).hideSoftKeyboard();
				}
			});
		}
	}

	public View findViewById(int id) {
		// Searches the last attached Activity, not this fragment's own view.
		return mActivity.findViewById(id);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the support Fragment's private mChildFragmentManager to null by reflection. If the
		// field cannot be found or set, the exception is rethrown as RuntimeException.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Call only on a nested fragment, because a top-level one has a null parent before the loop.
	 * For C inside B inside A, the result is A.
	 */
	protected Fragment getRootFragment() {
		Fragment fragment = getParentFragment();
		while (fragment.getParentFragment() != null) {
			fragment = fragment.getParentFragment();
		}
		return fragment;
	}

	/**
	 * Maps status codes such as "VER" and "OVER" to their localized labels.
	 */
	public HashMap getStatusStr() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("VER", getResources().getString(R.string.status1));
		map.put("VERF",
				getResources().getString(R.string.status2));
		map.put("SUB", getResources().getString(R.string.status3));
		map.put("RD", getResources().getString(R.string.status4));
		map.put("ING", getResources().getString(R.string.status5));
		map.put("QUE", getResources().getString(R.string.status6));
		map.put("OVER",
				getResources().getString(R.string.status7));

		return map;
	}
}
