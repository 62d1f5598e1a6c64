/*
 * Flow: onCreateView inflates the layout and injects the views, then init reads the "date"
 * argument and presets both pickers. ok() checks the name, joins the date with each picker's time
 * into yyyyMMddHHmmss and calls WENet.classInter. On success it refreshes that day's courses and
 * dismisses. The date field is set only in init, so ok() depends on onCreateView having run.
 */
package com.evvozo.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetBtnCallback;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.net.WENetError;
import com.evvozo.util.Utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Creates a course on the day given in the argument "date" ("yyyy-MM-dd"): the teacher picks the
 * start and end time, enters the name and description, and the course is published with the
 * caller as speaker. On success the speak calendar's list of that day is refreshed.
 */
public class DialogSetCourseTime extends BaseDialog {
	public static final String TAG = DialogSetCourseTime.class.getSimpleName();
	@ViewInject(R.id.text_date)
	private TextView textDate;
	@ViewInject(R.id.edit_course_name)
	private EditText editName;
	@ViewInject(R.id.edit_course_desc)
	private EditText editDesc;
	@ViewInject(R.id.time_start)
	private TimePicker timeStart;
	@ViewInject(R.id.time_end)
	private TimePicker timeEnd;

	/**
	 * 课程日期 yyyy-MM-dd。调用方在 show() 之后才设置参数，所以在 onCreateView 中读取
	 */
	private String date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.dialog_set_course_time, container, false);
		// Injection has to come before init(), which uses the injected fields.
		ViewUtils.inject(this, view);
		initHideSoftKeyboard();
		init();
		return view;
	}

	private void init() {
		// Precondition: the arguments hold "date"; ok() later calls replaceAll on it.
		date = getArguments().getString("date");
		textDate.setText(date + " 创建课程");
		timeStart.setIs24HourView(true);
		timeEnd.setIs24HourView(true);
		// 默认从下一个整点开始，上一小时课（不跨过当天）
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// At 14:xx the pickers show 15:00–16:00. At 21:xx they show 22:00–23:00, and at 22:xx or
		// 23:xx both hours clamp to 23.
		timeStart.setCurrentHour(Math.min(hour + 1, 23));
		timeStart.setCurrentMinute(0);
		timeEnd.setCurrentHour(Math.min(hour + 2, 23));
		// With both hours at 23, minute 59 gives 23:00–23:59, so the end stays after the start.
		timeEnd.setCurrentMinute(hour >= 22 ? 59 : 0);
	}

	@OnClick(R.id.btn_back)
	private void back(View v) {
		dismiss();
	}

	@OnClick(R.id.btn_ok)
	private void ok(View v) {
		String name = editName.getText().toString().trim();
		// The name is trimmed, so a name of only spaces is refused. The description is sent
		// untrimmed and may be empty.
		if (TextUtils.isEmpty(name)) {
			Utils.showToast("请输入课程名称");
			return;
		}
		String desc = editDesc.getText().toString();
		// "2015-03-01" becomes "20150301", and with 14:30 picked the start is "20150301143000".
		final String day = date.replaceAll("-", "");
		String start = day + timeText(timeStart);
		String end = day + timeText(timeEnd);
		WENet.classInter(1, null, 0, name, desc, start, end, new LNetBtnCallback(new LNetCallback() {
			@Override
			public void doAction(LRsp rsp) {
				if (rsp.getCode() == LNet.CSC_SUCCESS) {
					Utils.showToast("课程创建成功");
					// 刷新讲课日历中这一天的课程
					CourseInfoModule.getInstance().updateHttpMyCreateCourse(day);
					dismiss();
				} else {
					WENetError.showErrorToast(rsp.getWeNetError());
				}
			}
		}, v));
	}

	/**
	 * @return the picked time as "HHmmss" (seconds 00)
	 */
	private String timeText(TimePicker picker) {
		// Locale.US keeps ASCII digits; 9 and 5 give "090500".
		return String.format(Locale.US, "%02d%02d00", picker.getCurrentHour(), picker.getCurrentMinute());
	}
}
