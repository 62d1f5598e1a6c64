package com.evvozo.ui.classroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvozo.angleclass.R;
import com.evvozo.core.BaseFragment;

/**
 * 推荐卡片页：推荐课程。No data source for it exists yet, so it shows its title and an
 * empty-state line.
 */
public class ProduceFragment extends BaseFragment {
	public static final String TAG = ProduceFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_produce, container, false);
	}
}
