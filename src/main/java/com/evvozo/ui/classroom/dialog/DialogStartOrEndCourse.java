/*
 * Asks the user to confirm a course start or end, with the tip text chosen by the boolean argument
 * "from", where true means start. OK runs the callback given through setDialogCallback, if one is
 * set, and then closes.
 */
package com.evvozo.ui.classroom.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;

/**
 * 准备上下课弹窗
 * 
 */
public class DialogStartOrEndCourse extends BaseDialog {
	public static final String TAG = DialogStartOrEndCourse.class
			.getSimpleName();
	@ViewInject(R.id.text_tips)
	private TextView textTips;
	private DialogCallback dialogCallback = null;

	@OnClick(R.id.btn_back)
	private void cancel(View v) {
		dismiss();
	}

	@OnClick(R.id.btn_ok)
	private void okClick(View v) {
		if (dialogCallback != null) {
			// Any exception thrown by onBack is caught and printed, so the dialog still dismisses.
			try {
				dialogCallback.onBack();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_start_or_end_course,
				container, false);
		ViewUtils.inject(this, root);
		initView();
		return root;
	}

	private void initView() {
		Bundle bundle = getArguments();
		// Without arguments the tip keeps its layout text; Html.fromHtml renders the markup in the
		// chosen string.
		if (bundle != null) {
			boolean isStart = bundle.getBoolean("from");
			textTips.setText(Html.fromHtml(getResources().getString(
					isStart ? R.string.course_will_start
							: R.string.course_will_end)));
		}

	}

	public void setDialogCallback(DialogCallback callback) {
		dialogCallback = callback;
	}

	public interface DialogCallback {
		void onBack() throws Exception;
	}

}
