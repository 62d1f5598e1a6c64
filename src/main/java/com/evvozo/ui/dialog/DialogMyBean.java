/*
 * Shows the user's bean screen: the back button dismisses it and the recharge button opens a
 * DialogMyBeanPay on top of it; init() runs after view injection but does nothing.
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

public class DialogMyBean extends BaseDialog {

	public static final String TAG = DialogMyBean.class.getSimpleName();

	private View mView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		mView = inflater.inflate(R.layout.dialog_my_bean, container, false);
		ViewUtils.inject(this, mView);
		init();
		return mView;
	}

	@OnClick(R.id.back_btn)
	private void backBtn(View v){
		dismiss();
	}

	@OnClick(R.id.bean_recharge)
	private void btnPay(View v){
		// A new pay dialog is created on every click and added to the activity's fragment manager
		// under the tag "DialogMyBeanPay".
		DialogMyBeanPay dialog = new DialogMyBeanPay();
		dialog.show(getActivity().getFragmentManager(),"DialogMyBeanPay");
	}

	private void init(){

	}

}
