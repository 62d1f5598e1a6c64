/*
 * Lets the user pick one of six preset reward amounts and gives it through the classroom activity.
 * Buttons btn1 to btn6 map to indices 0 to 5 of chooiceNum. The chosen button is kept disabled
 * through oldBtn, so only one shows as selected. The dialog starts with btn1 selected, matching
 * chooiceIndex 0.
 */
package com.evvozo.ui.classroom.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.ui.classroom.ClassroomActivity;

/**
 * 给予奖励弹窗
 * 
 */
public class DialogReward extends BaseDialog {
	public static final String TAG = DialogReward.class.getSimpleName();
	/**
	 * Index i holds the amount for button i+1: btn3 gives index 2, which is 200.
	 */
	private int[] chooiceNum = { 50, 100, 200, 300, 500, 800 };
	private int chooiceIndex = 0;
	public Button[] btnList = new Button[0];
	@ViewInject(R.id.edit_setquestions)
	private EditText editNum;
	@ViewInject(R.id.btn1)
	private Button btn1;

	@ViewInject(R.id.btn2)
	private Button btn2;

	@ViewInject(R.id.btn3)
	private Button btn3;

	@ViewInject(R.id.btn4)
	private Button btn4;

	@ViewInject(R.id.btn5)
	private Button btn5;

	@ViewInject(R.id.btn6)
	private Button btn6;

	/**
	 * The currently selected, disabled button; it is re-enabled on the next choice.
	 */
	private Button oldBtn = null;

	@OnClick({ R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6 })
	private void btnChooice(View v) {
		if (oldBtn != null) {
			oldBtn.setEnabled(true);
		}
		oldBtn = (Button) v;
		oldBtn.setEnabled(false);
		switch (v.getId()) {
		case R.id.btn1:
			chooiceIndex = 0;
			break;

		case R.id.btn2:
			chooiceIndex = 1;
			break;

		case R.id.btn3:
			chooiceIndex = 2;
			break;

		case R.id.btn4:
			chooiceIndex = 3;
			break;

		case R.id.btn5:
			chooiceIndex = 4;
			break;

		case R.id.btn6:
			chooiceIndex = 5;
			break;

		default:
			break;
		}
	}

	@OnClick(R.id.btn_ok)
	private void clickOk(View v) {
		// Outside a ClassroomActivity no reward is given, yet the dialog closes either way.
		if (getClassroomActivity() != null) {
			getClassroomActivity().giveReward(chooiceNum[chooiceIndex]);
		}

		dismiss();
	}

	@OnClick(R.id.btn_back)
	private void clickCancel(View v) {
		dismiss();
	}

	private ClassroomActivity getClassroomActivity() {
		ClassroomActivity activity = null;
		if (getActivity() instanceof ClassroomActivity) {
			activity = (ClassroomActivity) getActivity();
		}
		return activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_reward, container, false);
		ViewUtils.inject(this, root);
		initData();
		initView();
		return root;
	}

	private void initView() {
		// Marks btn1 as picked so the first display matches chooiceIndex 0.
		oldBtn = btn1;
		oldBtn.setEnabled(false);
	}

	private void initData() {
	}

}
