/*
 * Lists the courses that CourseInfoModule.getOtherCourseList returns for one day, and reloads them
 * when the module sends "myCreate". The constructor registers the adapter as an observer, loads
 * the first list and installs the ListView's click listener. A tap shows a hint toast, passes the
 * course to MainActivity.addGroup, or opens DialogCourseDetails with the course id. getView fills
 * a recycled row with the name, speaker, sign-up count, date, time range and status label.
 */
package com.evvozo.ui.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvozo.angleclass.R;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.ui.dialog.DialogCourseDetails;
import com.evvozo.ui.main.MainActivity;
import com.evvozo.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CourseOtherAdapter extends BaseAdapter implements Observer{
	public static final String TAG = CourseOtherAdapter.class.getSimpleName();//作为LOG的Tag
	private Activity mActivity;//上下文对应的Activity
	private List<CourseInfo> courseList = new ArrayList<CourseInfo>(); 
	/**
	 * Maps a status code to its shown label; the constructor stores the caller's map reference.
	 */
	private HashMap<String, String> statusStr = new HashMap<String, String>();
	/**
	 * Day key that update() passes back to getOtherCourseList.
	 */
	private String currday = null;
	public CourseOtherAdapter(Activity activity,HashMap statusStr,String day,ListView listview){
		CourseInfoModule.getInstance().addObserver(this);
		this.mActivity = activity;
		this.statusStr = statusStr;
		this.currday = day;
		this.courseList = CourseInfoModule.getInstance().getOtherCourseList(day);
		// courseList is read when a tap happens, so the handler follows any list that update() has
		// swapped in.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception in the handler, such as a null speak_user or create_user, is
				// printed and the tap is dropped.
				try {
					if(courseList != null){
						CourseInfo cou = courseList.get(position);
						Long myid = UserInfoModule.getInstance().myself.id;
						// "VER", "VERF" and "OVER" courses are not opened; only the cou_hint toast
						// appears.
						if(cou.status.equals("VER") || cou.status.equals("VERF") || cou.status.equals("OVER")){
							Utils.showToast(mActivity.getString(R.string.cou_hint));
						}else{
							// addGroup is used when the course is submitted and either "ING" or
							// passes Utils.isTimeLast30 on its start time, or when the current
							// user is its speaker or creator; otherwise the details dialog opens
							// with the id under "id".
							if((cou.submit==true && cou.status.equals("ING"))||(cou.submit==true && Utils.isTimeLast30(cou.start_time) )|| myid.equals(cou.speak_user.id) || myid.equals(cou.create_user.id)){
								MainActivity activity = (MainActivity) mActivity;
								activity.addGroup(cou);
							}else{
								DialogCourseDetails dialog = new DialogCourseDetails();
								dialog.show(mActivity.getFragmentManager(), DialogCourseDetails.TAG);
								Bundle arg = new Bundle();
								arg.putInt("id", cou.id);
								dialog.setArguments(arg);
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public int getCount() {
		// A null list reports 0 rows, as an empty one does.
		if(courseList == null || courseList.size()==0){
			return 0;
		}
		return courseList.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself is returned, not the course.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View item, ViewGroup group) {
		Holder holder = null;
		// A row is inflated only when no recycled view is offered; later rows reuse the Holder
		// stored in the tag.
		if (item == null) {
			item = mActivity.getLayoutInflater().inflate(R.layout.item_listview_course_calendar, null);
			if (item != null) {
				holder = new Holder();
				ViewUtils.inject(holder,item);
				item.setTag(holder);
			}
		} else {
			holder = (Holder) item.getTag();
		}
		if (holder != null) {
			CourseInfo course = courseList.get(index);
			// Date parts 0-2 form the start date; parts 3-4 of the start and end form
			// "h:mi-h2:mi2".
			List<String> tLists = Utils.getDateTimePart(course.start_time);
			List<String> tListe = Utils.getDateTimePart(course.end_time);
			// A null name shows as "null" through the concatenation.
			holder.course_name.setText(course.name+"");
			holder.teacher_name.setText(course.speak_user.nickname+"");
			holder.item_num.setText(course.sign_num+"人报名");
			holder.course_date.setText(tLists.get(0)+"-"+tLists.get(1)+"-"+tLists.get(2));
			holder.course_time.setText(tLists.get(3)+":"+tLists.get(4)+"-"+tListe.get(3)+":"+tListe.get(4));
			holder.item_status.setText(statusStr.get(course.status));
		}
		
		return item;
	}
	
	class Holder {
		@ViewInject(R.id.course_name)
		public TextView course_name;
		@ViewInject(R.id.teacher_name)//老师昵称
		public TextView teacher_name;
		@ViewInject(R.id.item_num)//报名人数 
		public TextView item_num;
		@ViewInject(R.id.course_date)
		public TextView course_date;
		@ViewInject(R.id.course_time)
		public TextView course_time;
		@ViewInject(R.id.item_status)
		public TextView item_status;
	}
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof CourseInfoModule) {
			// This adapter also reloads on "myCreate", re-querying getOtherCourseList for currday.
			if(data.equals("myCreate")){//接到通知，更新数据，刷新列表
				Log.w(TAG, "通知，更新讲课日历数据了");
				this.courseList = CourseInfoModule.getInstance().getOtherCourseList(currday);
				notifyDataSetChanged();
			}
        }
	}

}
