/*
 * Course menu dialog: back dismisses it, and each of its two buttons opens a new calendar dialog
 * (DialogSetListenCalendar for mysub, DialogSetSpeakCalendar for mycreate) through the activity's
 * fragment manager. init() is empty.
 */
package com.evvozo.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;

public class DialogMyCourse extends BaseDialog {

	public static final String TAG = DialogMyCourse.class.getSimpleName();

	private View mView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		mView = inflater.inflate(R.layout.dialog_my_course, container, false);
		ViewUtils.inject(this, mView);
		init();
		return mView;
	}

	@OnClick(R.id.back_btn)
	private void backBtn(View v){
		dismiss();
	}

	//跳转1视听课程
	@OnClick(R.id.mysub)
	private void mysub(View v){
		// Both handlers build a fresh dialog per click and show it with its class name as the tag,
		// while this dialog stays open beneath it.
		DialogSetListenCalendar dialog = new DialogSetListenCalendar();
		dialog.show(getActivity().getFragmentManager(),"DialogSetListenCalendar");
	}

	//跳转1说课课程
	@OnClick(R.id.mycreate)
	private void mycreate(View v){
		DialogSetSpeakCalendar dialog = new DialogSetSpeakCalendar();
		dialog.show(getActivity().getFragmentManager(),"DialogSetSpeakCalendar");
	}

	private void init(){

	}

}
