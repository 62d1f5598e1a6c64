/*
 * Builds a question from three button groups and a text field and passes it to the classroom
 * activity. Each group acts as a single choice. A click re-enables every button in its group, then
 * disables the clicked one and gives it white text, and stores its 0-based position in birth (0 to
 * 1), gender (0 to 1) or age (0 to 5). The first button of each group starts selected, matching
 * the fields' default of 0. OK sends only non-blank text; otherwise the dialog stays open.
 */
package com.evvozo.ui.classroom.dialog;

import android.os.Bundle;
import android.text.TextUtils;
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
 * 云教室提问弹窗
 * 
 */
public class DialogQuestionMake extends BaseDialog {
	public static final String TAG = DialogQuestionMake.class.getSimpleName();
	private int gender;
	private int age;
	private int birth;
	private String content;

	@ViewInject(R.id.btn_birth1)
	private Button btnBirth1;

	@ViewInject(R.id.btn_birth2)
	private Button btnBirth2;

	@OnClick({ R.id.btn_birth1, R.id.btn_birth2 })
	private void chooiceBirth(View v) {
		// Resetting before setBtn leaves exactly one disabled button in the group, which also
		// blocks a repeat click on the current choice.
		resetBirthBtn();
		Button btn = (Button) v;
		setBtn(btn);
		switch (v.getId()) {
		case R.id.btn_birth1:
			birth = 0;
			break;
		case R.id.btn_birth2:
			birth = 1;
			break;

		default:
			break;
		}
	}

	@ViewInject(R.id.btn_gender1)
	private Button btnGender1;
	
	@ViewInject(R.id.btn_gender2)
	private Button btnGender2;
	
	@OnClick({ R.id.btn_gender1, R.id.btn_gender2 })
	private void chooiceGender(View v) {
		resetGenderBtn();
		Button btn = (Button) v;
		setBtn(btn);
		switch (v.getId()) {
		case R.id.btn_gender1:
			gender = 0;
			break;
		case R.id.btn_gender2:
			gender = 1;
			break;

		default:
			break;
		}
	}

	@OnClick({ R.id.btn_age1, R.id.btn_age2, R.id.btn_age3, R.id.btn_age4,
			R.id.btn_age5, R.id.btn_age6 })
	private void chooiceAge(View v) {
		// Same pattern for the six age buttons: btn_age4, for example, stores age 3.
		resetAgeBtn();
		Button btn = (Button) v;
		setBtn(btn);
		switch (v.getId()) {
		case R.id.btn_age1:
			age = 0;
			break;
		case R.id.btn_age2:
			age = 1;
			break;
		case R.id.btn_age3:
			age = 2;
			break;
		case R.id.btn_age4:
			age = 3;
			break;
		case R.id.btn_age5:
			age = 4;
			break;
		case R.id.btn_age6:
			age = 5;
			break;

		default:
			break;
		}
	}

	/**
	 * Filled in initView; the reset methods iterate these arrays, so they must be set before any
	 * click handler runs.
	 */
	private Button[] birthBtns;
	private Button[] genderBtns;
	private Button[] ageBtns;

	private void resetAgeBtn() {
		for (Button btn : ageBtns) {
			resetBtn(btn);
		}
	}

	private void resetGenderBtn() {
		for (Button btn : genderBtns) {
			resetBtn(btn);
		}
	}

	private void resetBirthBtn() {
		for (Button btn : birthBtns) {
			resetBtn(btn);
		}
	}

	/**
	 * Skips null entries, so a button missing from the layout does not stop a group reset.
	 */
	private void resetBtn(Button btn) {
		if (btn != null) {
			btn.setEnabled(true);
			btn.setTextColor(getResources().getColor(R.color.main_color));
		}
	}

	private void setBtn(Button btn) {
		btn.setEnabled(false);
		btn.setTextColor(getResources().getColor(R.color.white));
	}

	public interface SendLabelCallback {
		void clickOk(String label);
	}

	@ViewInject(R.id.edit_question)
	private EditText editQuestion;

	@OnClick(R.id.btn_ok)
	private void sendQuestion(View v) {
		ClassroomActivity activity = getChatActivity();
		content = editQuestion.getText().toString().trim();
		// Blank text keeps the dialog open; with text it closes even when the host is not a
		// ClassroomActivity and nothing was sent.
		if (!TextUtils.isEmpty(content)) {
			if (activity != null) {
				activity.sendQuestion(gender, age, birth, content);
			}
			dismiss();
		}
	}

	@OnClick(R.id.btn_back)
	private void cancel(View v) {
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_question_make, container,
				false);
		ViewUtils.inject(this, root);
		initData();
		initView();
		return root;
	}

	private ClassroomActivity getChatActivity() {
		ClassroomActivity activity = null;
		if (getActivity() instanceof ClassroomActivity) {
			activity = (ClassroomActivity) getActivity();
		}
		return activity;
	}

	private void initView() {
		// Filled here, after inject in onCreateView, since the button fields are null before that.
		birthBtns = new Button[] { btnBirth1, btnBirth2 };
		genderBtns = new Button[] { btnGender1, btnGender2 };
		ageBtns = new Button[] { btnAge1, btnAge2, btnAge3, btnAge4, btnAge5,
				btnAge6 };
		// Resetting all groups and then selecting each first button makes the view match gender,
		// age and birth starting at 0.
		resetAgeBtn();
		resetGenderBtn();
		resetBirthBtn();
		setBtn(btnAge1);
		setBtn(btnGender1);
		setBtn(btnBirth1);
	}

	@ViewInject(R.id.btn_age1)
	private Button btnAge1;

	@ViewInject(R.id.btn_age2)
	private Button btnAge2;

	@ViewInject(R.id.btn_age3)
	private Button btnAge3;

	@ViewInject(R.id.btn_age4)
	private Button btnAge4;

	@ViewInject(R.id.btn_age5)
	private Button btnAge5;

	@ViewInject(R.id.btn_age6)
	private Button btnAge6;

	private void initData() {
		Bundle bundle = getArguments();
	}
}
