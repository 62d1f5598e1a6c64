/*
 * Dialog for choosing how many questions to allow. The plus and minus buttons step the number in
 * the text field within 0 to 99, and OK passes a non-zero count to the hosting ClassroomActivity.
 */
package com.evvozo.ui.classroom.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.ui.classroom.ClassroomActivity;
import com.evvozo.util.ToastUtil;

public class DialogAllowQuestions extends BaseDialog {
	public static final String TAG = DialogAllowQuestions.class.getSimpleName();
	

	@ViewInject(R.id.edit_setquestions)
	private EditText editNum;
	
	private int questionNum = 0;;

	@OnClick(R.id.add_btn)
	private void addNum(View view) {
		setEdit(1);
	}
	
	@OnClick(R.id.sub_btn)
	private void subNum(View view) {
		setEdit(-1);
	}
	
	@OnClick(R.id.btn_ok)
	private void clickOk(View view) {
		// setEdit(0) copies a hand-typed value into questionNum. An entry outside 0 to 99 leaves
		// questionNum at its last accepted value, and a count of 0 keeps the dialog open with an
		// error toast.
		setEdit(0);
		if(questionNum == 0){
			ToastUtil.showMessage(R.string.set_questions_error);
		}else{
			// When the dialog is hosted by another activity, the count is not sent, but the dialog
			// still closes.
			if(getClassroomActivity() != null){
				getClassroomActivity().sendQuestionsNum(questionNum);
			}
			
			dismiss();
		}
	}
	
	@OnClick(R.id.btn_cancel)
	private void clickCancel(View view) {
		dismiss();
	}
	
	private ClassroomActivity getClassroomActivity(){
		Activity activity = getActivity();
		if(activity instanceof ClassroomActivity){
			return (ClassroomActivity)activity;
		}else{
			return null;
		}
	}
	
	/**
	 * Adds num to the field's current value, with an empty field counted as 0, and commits only
	 * results from 0 to 99. For example, a field of "99" with num 1 gives 100, so neither the
	 * field nor questionNum changes.
	 */
	private void setEdit(int num){
		int value = 0;
		String numStr = editNum.getText().toString();
		if(!TextUtils.isEmpty(numStr))
			value = Integer.valueOf(numStr);
		value = value + num;
		if(value >= 0 && value <= 99){
			editNum.setText("" + value);
			questionNum = value;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_allow_questions, container, false);
		ViewUtils.inject(this, view);
		return view;
	}


}
