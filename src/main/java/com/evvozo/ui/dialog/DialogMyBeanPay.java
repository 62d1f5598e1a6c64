/*
 * Shows a recharge price list: init() writes a bean amount and a yuan price into seven pairs of
 * text views, and the back button dismisses the dialog.
 */
package com.evvozo.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.util.Log;

public class DialogMyBeanPay extends BaseDialog {

	public static final String TAG = DialogMyBeanPay.class.getSimpleName();

	@ViewInject(R.id.bean_txt1)
	private TextView bean_txt1;

	private View mView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		mView = inflater.inflate(R.layout.dialog_my_bean_pay, container, false);
		ViewUtils.inject(this, mView);
		init();
		return mView;
	}

	@OnClick(R.id.back_btn)
	private void backBtn(View v){
		dismiss();
	}

	/**
	 * Four parallel arrays filled in init(): entry i of each describes the same recharge option.
	 */
	private int txt1[] = {};
	private int txt11[] = {};
	private int beans[] = {};
	private int pays[] = {};

	/**
	 * Must run after mView is inflated, since every text view is looked up in it.
	 */
	private void init(){
		//初始化充值蜗币选项
		txt1 = new int[] { R.id.bean_txt1, R.id.bean_txt2, R.id.bean_txt3,
				R.id.bean_txt4, R.id.bean_txt5, R.id.bean_txt6, R.id.bean_txt7};
		txt11 = new int[] { R.id.bean_txt11, R.id.bean_txt22, R.id.bean_txt33,
				R.id.bean_txt44, R.id.bean_txt55, R.id.bean_txt66, R.id.bean_txt77};
		beans = new int[] { 10, 20, 50, 100, 200, 500, 1000 };
		pays = new int[] { 1, 2, 5, 9, 18, 45, 90 };
		// The loop length comes from txt1, so the other three arrays need at least as many
		// entries. For i = 3 it shows 100 followed by the bean_title string, and "￥9".
		for (int i = 0; i < txt1.length; i++) {
			Log.d(TAG, "哈哈哈" + txt1[i]);
			TextView t1 = (TextView) mView.findViewById(txt1[i]);
			t1.setText(beans[i] + getResources().getString(R.string.bean_title));
			TextView t11 = (TextView) mView.findViewById(txt11[i]);
			t11.setText("￥" + pays[i]);
		}
	}

}
