/*
 * Shows a single-select calendar and, below it, the subscribed courses for the day the user taps.
 * reqUpdate records the day, asks CourseInfoModule to fetch that day's subscribed courses, and
 * builds a new ListAdapter. The adapter loads the module's list for currDate into the shared
 * myCouList field and reloads it whenever the module sends a "mySub" notice. A tapped row either
 * shows a hint, passes the course to MainActivity.addGroup, or opens DialogCourseDetails,
 * depending on its status, its submit flag and the user's ids. Views must be injected before init
 * runs, since init uses the calendar, list and scroll view.
 */
package com.evvozo.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.ui.main.MainActivity;
import com.evvozo.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DialogSetListenCalendar extends BaseDialog {
	public static final String TAG = DialogSetListenCalendar.class
			.getSimpleName();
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
	@ViewInject(R.id.scrollview)
	private HorizontalScrollView scrollview;

	/**
	 * Shared by the adapter and the row click listener, and replaced wholesale by the adapter's
	 * constructor and update; it is null when the module has no list for the day.
	 */
	private List<CourseInfo> myCouList = new ArrayList<CourseInfo>();
	private SimpleDateFormat format;
	private View mView;
	/**
	 * The selected day in yyyy-MM-dd form, as produced by format.
	 */
	private String sendDate;
	/**
	 * The selected day without dashes, for example "2015-03-08" becomes "20150308"; this is the
	 * key the adapter passes to getMySubCourseList, so it must be set before an adapter is built.
	 */
	private String currDate;
	private ListAdapter adapter;
	/**
	 * Maps a course status code to the text shown in a row; getStatusStr fills it in init.
	 */
	private HashMap<String, String> statusStr = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		mView = inflater.inflate(R.layout.dialog_listen_calendar, container,
				false);
		// Injection must come before init, which reads the injected calendar, list and scroll
		// view.
		ViewUtils.inject(this, mView);
		init();
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the most recent adapter is still registered, since updateAdapter removes each
		// earlier one.
		CourseInfoModule.getInstance().deleteObserver(adapter);
	}

	@OnClick(R.id.dialog_back)
	private void back(View v) {
		CourseInfoModule.getInstance().clearListen();
		dismiss();
	}

	@OnClick(R.id.dialog_index)
	private void nextBtn(View v) {
		// The course list dialog opens on top; this dialog stays open beneath it.
		DialogAllCourse dialog = new DialogAllCourse();
		dialog.show(getFragmentManager(), "DialogAllCourse");
	}

	@OnClick(R.id.dialog_course_sub)
	private void createCourse(View v) {

	}

	private void init() {
		statusStr = getStatusStr();
		initCalendar();
		// scroll the calendar to the week of the current month
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A dialog closed within the delay has no calendar to scroll.
				if (!isAdded())
					return;
				// Each week of the month is treated as one screen width wide, so week 3 on a
				// 1080-pixel-wide screen scrolls 2160 pixels past the current offset; the 500 ms
				// delay gives the calendar time to lay out first.
				int week = calendar.getWeekInMonth();
				int x = scrollview.getScrollX()
						+ (getResources().getDisplayMetrics().widthPixels)
						* (week - 1);
				scrollview.smoothScrollTo(x, 0);
			}
		}, 500);
	}

	private void updateAdapter() {
		// The adapter registers itself, so the one it replaces is unregistered first.
		CourseInfoModule.getInstance().deleteObserver(adapter);
		// The constructor registers the adapter and reads the list for currDate, so reqUpdate sets
		// currDate before calling this.
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (myCouList != null) {
						CourseInfo cou = myCouList.get(position);
						Long myid = UserInfoModule.getInstance().myself.id;
						// Courses with status VER, VERF or OVER only show the cou_hint toast; a
						// null status throws, and the catch below prints the exception.
						if (cou.status.equals("VER")
								|| cou.status.equals("VERF")
								|| cou.status.equals("OVER"))
							Utils.showToast(mActivity
									.getString(R.string.cou_hint));
						else {
							// The course goes to MainActivity.addGroup if it is submitted and ING,
							// if it is submitted and Utils.isTimeLast30 accepts its start time, or
							// if the user is its speaker or creator; in every other case the
							// details dialog opens.
							if ((cou.submit && cou.status.equals("ING"))
									|| (cou.submit && Utils.isTimeLast30(cou.start_time))
									|| (myid.equals(cou.speak_user.id))
									|| (myid.equals(cou.create_user.id))) {
								// This cast assumes a MainActivity host; any other host throws
								// ClassCastException, which the catch below swallows.
								MainActivity activity = (MainActivity) getActivity();
								activity.addGroup(cou);
							} else {
								DialogCourseDetails dialog=new DialogCourseDetails();
				            	dialog.show(getActivity().getFragmentManager(), DialogCourseDetails.TAG);
				            	// The details dialog receives the course id under the key "id".
				            	Bundle arg=new Bundle();
				            	arg.putInt("id", cou.id);
				            	dialog.setArguments(arg);
							}
						}
					}
				} catch (Exception e) {
					// Any failure while handling a tap is only printed, and the list stays as it
					// is.
					e.printStackTrace();
				}
			}
		});
	}

	private void initCalendar() {
		// With single selection, taps always take the reqUpdate branch of the listener below.
		calendar.setSelectMore(false);// 单选
		format = new SimpleDateFormat("yyyy-MM-dd");
		String datenow = format.format(new Date());
		// Loads today's courses before the user taps anything.
		reqUpdate(datenow);
		try {
			Date date = format.parse("2015-01-01");
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The calendar returns year and month joined by "-", so ya[0] is the year and ya[1] is the
		// month; for example "2015-3" shows as "3月" and "2015年".
		String ya[] = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[1] + "月");
		calendarCenter1.setText(ya[0] + "年");

		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {
				// This range branch only shows a toast, and it is reached only if multi-select is
				// switched on.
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
		// Moving the calendar only updates the header; the course list keeps showing the
		// previously selected day.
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

	// 根据日期获取课程
	private void reqUpdate(String downDate) {
		sendDate = downDate;
		// Turns "2015-03-08" into "20150308", the form the module's request and lookup use.
		String arg = downDate.replaceAll("-", "");
		currDate = arg;
		// The adapter built next reads whatever the module already holds for this day, and its
		// update reloads the list when the module sends "mySub".
		CourseInfoModule.getInstance().getHttpMySubCourse(arg);
		updateAdapter();
	}

	/**
	 * Each instance registers itself as an observer. updateAdapter removes the one it replaces,
	 * and onDestroy the last one.
	 */
	public class ListAdapter extends BaseAdapter implements Observer {
		/**
		 * Registering here is why updateAdapter and onDestroy must call deleteObserver.
		 */
		public ListAdapter() {
			CourseInfoModule.getInstance().addObserver(this);
			myCouList = CourseInfoModule.getInstance().getMySubCourseList(
					currDate);
			// A null list only triggers a toast with the date; getCount then reports 0, so nothing
			// is drawn.
			if (myCouList == null)
				Utils.showToast(currDate + "暂无课程");
		}

		@Override
		public int getCount() {
			// Null and empty lists both give 0 rows, so getView never reads a null list.
			return (myCouList != null && myCouList.size() != 0) ? myCouList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the CourseInfo; the click listener reads myCouList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			Holder holder = null;
			// Rows are inflated once, then reused through the Holder stored in the view's tag.
			if (view == null) {
				view = mActivity.getLayoutInflater().inflate(
						R.layout.item_listview_course_calendar, null);
				if (view != null) {
					holder = new Holder();
					ViewUtils.inject(holder, view);
					view.setTag(holder);
				}
			} else
				holder = (Holder) view.getTag();
			if (holder != null) {
				CourseInfo course = myCouList.get(position);

				// The code reads parts 0–2 as year, month and day, and parts 3–4 as hour and
				// minute; for example, parts [2015,03,08,14,30] and an end time of 16:00 show as
				// "2015-03-08" and "14:30-16:00".
				List<String> tLists = Utils.getDateTimePart(course.start_time);
				List<String> tListe = Utils.getDateTimePart(course.end_time);
				holder.course_name.setText("" + course.name);
				holder.teacher_name.setText("" + course.speak_user.nickname);
				holder.item_num.setText(course.sign_num + "人报名");
				holder.course_date.setText(tLists.get(0) + "-" + tLists.get(1)
						+ "-" + tLists.get(2));
				holder.course_time.setText(tLists.get(3) + ":" + tLists.get(4)
						+ "-" + tListe.get(3) + ":" + tListe.get(4));
				// A submitted course shows have_sub whatever its status; otherwise the status code
				// is looked up in statusStr.
				if (course.submit == true) {
					holder.item_status.setText(getResources().getString(
							R.string.have_sub));
				} else {
					holder.item_status.setText(statusStr.get(course.status));
				}
			}
			return view;
		}

		class Holder {
			@ViewInject(R.id.course_name)
			public TextView course_name;
			@ViewInject(R.id.teacher_name)
			public TextView teacher_name;
			@ViewInject(R.id.item_status)
			public TextView item_status;
			@ViewInject(R.id.item_num)
			public TextView item_num;
			@ViewInject(R.id.course_date)
			public TextView course_date;
			@ViewInject(R.id.course_time)
			public TextView course_time;
		}

		@Override
		public void update(Observable observable, Object data) {
			if (observable instanceof CourseInfoModule) {
				// Other notices from the module are ignored, so the list changes only on "mySub".
				if (data.equals("mySub")) {
					Log.w(TAG, "通知，更新听课日历数据了");
					myCouList = CourseInfoModule.getInstance()
							.getMySubCourseList(currDate);
					// myCouList has just been swapped for the module's list for currDate, so the
					// rows are redrawn from it.
					this.notifyDataSetChanged();
				}
			}
		}
	}
}
