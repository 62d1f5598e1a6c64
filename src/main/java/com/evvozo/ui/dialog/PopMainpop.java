/*
 * A drop-down popup with three items, each of which opens a dialog on the activity's fragment
 * manager and then closes the popup. The first two open the speak and listen calendars. The third
 * opens a scanner whose callback opens course details when the scanned JSON holds an id of zero or
 * more. showPopupWindow toggles the popup under an anchor view.
 */
package com.evvozo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.util.Tools;
import com.evvozo.zxing.DialogScan;

import org.json.JSONObject;

public class PopMainpop extends PopupWindow {
	public static final String TAG=PopMainpop.class.getSimpleName();
	private View conentView;
	private Activity activity;

	public PopMainpop(final Activity context) {
		this.activity = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.dialog_popwindow, null);
		setContentView(conentView);
		// Injection binds the @OnClick methods below to the items in the inflated layout.
		ViewUtils.inject(this, conentView);
		// popwindow properties
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Focus plus outside touch lets a tap outside the popup close it.
		setOutsideTouchable(true);
		update();
		// A transparent background is set so the popup can react to outside touches.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void showPopupWindow(View parent) {
		// A second call while the popup is open closes it instead of showing it again.
		if (!this.isShowing())
			showAsDropDown(parent);
		else
			dismiss();
	}

	@OnClick(R.id.pop_item1)
	public void popSpeak(View v) {
		DialogSetSpeakCalendar dialog = new DialogSetSpeakCalendar();
		dialog.show(activity.getFragmentManager(), "DialogSetSpeakCalendar");
		dismiss();
	}
	
	@OnClick(R.id.pop_item2)
	public void popListen(View v){
		 DialogSetListenCalendar dialog = new DialogSetListenCalendar();
		dialog.show(activity.getFragmentManager(), "DialogSetListenCalendar");
		dismiss();
	}
	
	@OnClick(R.id.pop_item3)
	public void popSao(View v){
		DialogScan dialog = new DialogScan();
		dialog.show(activity.getFragmentManager(), "DialogScan");
		// The callback is set after show; it runs when the scanner reports a result.
		dialog.setScanCallback(new DialogScan.ScanCallback() {
			@Override
			public void onScanOver(JSONObject result) throws Exception {
				int id=Tools.getJsonInt(result, "id");
				// An id of zero or more opens the details dialog with that id; any other result
				// only closes the popup.
				if(result!=null && id>=0){
					DialogCourseDetails dialog = new DialogCourseDetails();
					Bundle arg = new Bundle();
					arg.putInt("id", id);
					dialog.setArguments(arg);
					dialog.show(activity.getFragmentManager(), DialogCourseDetails.TAG);
					dismiss();
				}else{
					dismiss();
				}
			}
		});
	}
}
