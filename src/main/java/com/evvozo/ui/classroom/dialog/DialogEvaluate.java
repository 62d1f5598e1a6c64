/*
 * Collects a 1 to 5 rating from five check boxes, plus optional text, and submits both as a
 * comment on the current course. Tapping box k sets the rating to k and re-checks boxes 1..k, so
 * the checked boxes always form a run from the left. OK sends the rating, the trimmed text and the
 * course id from ClassroomChatFragment.mCourseInfo, then closes; the response only drives error
 * toasts.
 */
package com.evvozo.ui.classroom.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.ui.classroom.ClassroomChatFragment;
import com.evvozo.util.ToastUtil;

import java.util.HashMap;

/**
 * 云教室评价弹窗
 * 
 */
public class DialogEvaluate extends BaseDialog {
	public static final String TAG = DialogEvaluate.class.getSimpleName();
	@ViewInject(R.id.check_1)
	private CheckBox check1;
	@ViewInject(R.id.check_2)
	private CheckBox check2;
	@ViewInject(R.id.check_3)
	private CheckBox check3;
	@ViewInject(R.id.check_4)
	private CheckBox check4;
	@ViewInject(R.id.check_5)
	private CheckBox check5;	
	/** 评分 */
	private int checkedIndex = 5;
	/**
	 * Filled in layout order in initData, so array position i is box i+1, which refreshCheckBtn
	 * relies on.
	 */
	private CheckBox[] checkList;		
	@ViewInject(R.id.edit_evaluate)
	private EditText editEvaluate;
	@OnClick(R.id.btn_back)
	private void clickBack(View view){
		dismiss();
	}

	@OnClick(R.id.btn_ok)
	private void clickOk(View view){
		String text = editEvaluate.getText().toString().trim();
		// The dialog is dismissed right after this call, without waiting for doAction; success and
		// any failure code other than the two handled below show nothing.
		WENet.makeComment( text,ClassroomChatFragment.mCourseInfo.id, checkedIndex, new LNetCallback() {

			@Override
			public void doAction(LRsp rsp) {
				if (rsp.getCode() != LNet.CSC_SUCCESS) {
					if(rsp.getCode() == LNet.S_CLASS_COMMENT_ONLY){
						ToastUtil.showMessage(R.string.toast_comment_only);
					}else if(rsp.getCode() == LNet.S_CLASS_NOT_EXIST){
						ToastUtil.showMessage(R.string.toast_course_exist);
					}
				}
			}

		});
		dismiss();
	}	
	private int[] checkIds = new int[] {R.id.check_1,R.id.check_2,R.id.check_3,R.id.check_4,R.id.check_5	};
		private HashMap<Integer, Integer> keyHash = new HashMap<Integer, Integer>();

	@OnClick({R.id.check_1,R.id.check_2,R.id.check_3,R.id.check_4,R.id.check_5})
	private void checkClick(View view){
		// keyHash maps a box id to its 0-based position, and the increment turns it into the
		// rating: tapping check_3 gives 2, then 3, so boxes 1 to 3 end up checked. The refresh
		// also overrides the state the tap itself toggled.
		checkedIndex = keyHash.get(view.getId());
		checkedIndex ++;
		refreshCheckBtn();
	}
	private void refreshCheckBtn(){
		for (int i = 0; i < checkList.length; i++) {
			CheckBox checkbox = checkList[i];
			checkbox.setChecked(i < checkedIndex);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_evaluate, container,
				false);
		ViewUtils.inject(this, root);
		// Must follow inject, because checkList copies the injected box fields.
		initData();
		initView();
		return root;
	}

	private void initData() {
		for (int i = 0; i < checkIds.length; i++) {
			int id = checkIds[i];
			keyHash.put(id, i);
		}
		checkList = new CheckBox[] { check1, check2, check3, check4, check5};
	}

	private void initView() {
		// With the default rating of 5, all boxes open checked.
		refreshCheckBtn();
	}

}
