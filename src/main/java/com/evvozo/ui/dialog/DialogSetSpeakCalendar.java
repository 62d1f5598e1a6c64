/*
 * Shows a single-select calendar for courses the user creates, and lets them start a new course on
 * the selected day. reqUpdate records the day in sendDate and currDate, asks CourseInfoModule for
 * that day's created courses, and replaces both list adapters. CourseMyAdapter fills listView and
 * CourseOtherAdapter fills listView1, and both receive statusStr and currDate. The create button
 * compares the selected day with today and opens DialogSetCourseTime only for today or a later
 * day.
 */
package com.evvozo.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.customviews.calendar.CalendarView;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.ui.adapters.CourseMyAdapter;
import com.evvozo.ui.adapters.CourseOtherAdapter;
import com.evvozo.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DialogSetSpeakCalendar extends BaseDialog {
	public static final String TAG = DialogSetSpeakCalendar.class.getSimpleName();
	@ViewInject(R.id.calendar)
	private CalendarView calendar;
	@ViewInject(R.id.calendarCenter)
	private TextView calendarCenter;
	@ViewInject(R.id.calendarCenter1)
	private TextView calendarCenter1;
	@ViewInject(R.id.calendarLeft)
	private ImageButton calendarLeft;
	@ViewInject(R.id.calendarRight)
	private ImageButton calendarRight;
	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.listview1)
	private ListView listView1;
	@ViewInject(R.id.scrollview)
	private HorizontalScrollView scrollview;

	private SimpleDateFormat format;
	private View mView;
	private String sendDate;
	/**
	 * Today's date in yyyy-MM-dd form, set in initCalendar and used as the lower bound in
	 * createCourse.
	 */
	private String dateNow;
	private String currDate;
	private HashMap<String, String> statusStr = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		mView = inflater.inflate(R.layout.dialog_speak_calendar, container,
				false);
		ViewUtils.inject(this, mView);
		// statusStr must be filled before init, because updateAdapter hands it to both adapters.
		statusStr=getStatusStr();// 状态
		init();
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The two adapters observe the module from their constructors.
		CourseInfoModule.getInstance().deleteObserver((CourseMyAdapter) listView.getAdapter());
		// These casts match the adapter types set in updateAdapter, so only the last pair is still
		// registered at this point.
		CourseInfoModule.getInstance().deleteObserver((CourseOtherAdapter) listView1.getAdapter());
	}

	@OnClick(R.id.dialog_back)
	private void back(View v) {
		CourseInfoModule.getInstance().clearHash();
		dismiss();
	}

	@OnClick(R.id.dialog_course_create)
	private void createCourse(View v) {
		// Both dates become yyyyMMdd integers, so numeric order matches calendar order; for
		// example, 20150307 < 20150308 rejects yesterday, while today passes.
		int args=Integer.parseInt(sendDate.replaceAll("-", ""));//日历选中日期
		int argn=Integer.parseInt(dateNow.replaceAll("-", ""));//今日日期
		if(args<argn)
			Utils.showToast("创建课程时间不能小于今天");
		else{
		    DialogSetCourseTime dialog = new DialogSetCourseTime();
		    dialog.show(getFragmentManager(), "DialogSetCourseTime");
		    Bundle bundle=new Bundle();
		    // The selected day is passed in yyyy-MM-dd form under the key "date".
		    bundle.putString("date", sendDate);
		    dialog.setArguments(bundle);
		}
	}

	private void init() {
		initCalendar();
		// scroll the calendar to the week of the current month
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A dialog closed within the delay has no calendar to scroll.
				if (!isAdded())
					return;
				// Each week of the month is treated as one screen width wide; the 500 ms delay
				// gives the calendar time to lay out before scrolling.
				int week = calendar.getWeekInMonth();
				int x = scrollview.getScrollX()
						+ (getResources().getDisplayMetrics().widthPixels)
						* (week - 1);
				scrollview.smoothScrollTo(x, 0);
			}
		}, 500);
	}
	// 更新listview适配器
	private void updateAdapter() {
		// The adapters of the day shown before stop observing the module.
		CourseInfoModule.getInstance().deleteObserver((CourseMyAdapter) listView.getAdapter());
		// deleteObserver runs before the new adapters are built, so the outgoing pair stops
		// receiving module notices.
		CourseInfoModule.getInstance().deleteObserver((CourseOtherAdapter) listView1.getAdapter());
		// Each adapter receives the list view it fills and the yyyyMMdd day it shows.
		CourseMyAdapter adapter = new CourseMyAdapter(mActivity, statusStr, currDate, listView);
		listView.setAdapter(adapter);
		CourseOtherAdapter adapter1 = new CourseOtherAdapter(mActivity, statusStr, currDate, listView1);
		listView1.setAdapter(adapter1);
	}

	private void initCalendar() {
		calendar.setSelectMore(false);// 单选
		format = new SimpleDateFormat("yyyy-MM-dd");
		dateNow=format.format(new Date());
		// Opens on today, which also sets sendDate so createCourse has a day even before any tap.
		reqUpdate(dateNow);
		try {
			Date date = format.parse("2015-01-01");
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// ya[0] is the year and ya[1] is the month, joined by "-".
		String ya[] = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[1] + "月");
		calendarCenter1.setText(ya[0] + "年");

		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {
				if (calendar.isSelectMore()) {
					Utils.showToast(format.format(selectedStartDate) + "到"
							+ format.format(selectedEndDate));
				} else {
					reqUpdate(format.format(downDate));
				}
			}
		});
	}

	@OnClick(R.id.calendarLeft)
	private void setCalendarLeft(View v) {
		// Only the header changes; both lists keep the previously selected day.
		String ya[] = calendar.clickLeftMonth().split("-");
		calendarCenter.setText(ya[1] + "月");// 年月
		calendarCenter1.setText(ya[0] + "年");// 年月
	}

	@OnClick(R.id.calendarRight)
	private void setCalendarRight(View v) {
		String ya[] = calendar.clickRightMonth().split("-");
		calendarCenter.setText(ya[1] + "月");
		calendarCenter1.setText(ya[0] + "年");
	}
	//根据日期获取课程
	private void reqUpdate(String downDate) {
		sendDate = downDate;
		// "2015-03-08" becomes "20150308", the key passed to the module and to both adapters.
		String arg = downDate.replaceAll("-", "");
		currDate=arg;
		CourseInfoModule.getInstance()
				.getHttpMyCreateCourse(arg);
		updateAdapter();
	}
}
