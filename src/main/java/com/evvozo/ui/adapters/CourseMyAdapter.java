/*
 * Lists the courses that CourseInfoModule.getMyCreateList returns for one day, and reloads that
 * list when the module sends "myCreate". The constructor registers the adapter as an observer,
 * loads the first list and installs the ListView's item-click listener. A tap shows a hint toast,
 * passes the course to MainActivity.addGroup, or opens DialogCourseDetails with the course id.
 * getView fills a recycled row with the name, speaker, sign-up count, date, time range and status
 * label. It shows an opinion button only for "VERF" courses that carry a verify message.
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

public class CourseMyAdapter extends BaseAdapter implements Observer{
	public static final String TAG = CourseMyAdapter.class.getSimpleName();//作为LOG的Tag
	private Activity mActivity;//上下文对应的Activity
	private List<CourseInfo> myCouList = new ArrayList<CourseInfo>(); 
	/**
	 * Maps a course status code to the label shown in item_status; the constructor stores the
	 * caller's map reference.
	 */
	private HashMap<String, String> statusStr = new HashMap<String, String>();
	/**
	 * Day key kept so update() can query the same day again.
	 */
	private String currday = null;
	public CourseMyAdapter(Activity activity,HashMap statusStr,String day,ListView listview){
		// Registers with the module so update() receives its notifications.
		CourseInfoModule.getInstance().addObserver(this);
		this.mActivity = activity;
		this.statusStr = statusStr;
		this.currday = day;
		this.myCouList = CourseInfoModule.getInstance().getMyCreateList(day);
		
		// The listener reads myCouList when the tap happens, so it sees any list that update() has
		// swapped in since.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The whole handler sits in a try block: any exception, such as a null user field
				// or an out-of-range position, is only printed and the tap does nothing more.
				try {
					if(myCouList != null){
						CourseInfo cou = myCouList.get(position);
						Long myid = UserInfoModule.getInstance().myself.id;
						// Courses in "VER", "VERF" or "OVER" are not opened; only the cou_hint
						// toast appears.
						if(cou.status.equals("VER") || cou.status.equals("VERF") || cou.status.equals("OVER")){
							Utils.showToast(mActivity.getString(R.string.cou_hint));
						}else{
							// Any one of four conditions sends the course to addGroup: submitted
							// and "ING"; submitted with Utils.isTimeLast30(start_time) true;
							// current user is the speaker; current user is the creator. For
							// example, an unsubmitted course whose speak_user.id equals myid still
							// goes to addGroup.
							if((cou.submit==true && cou.status.equals("ING"))||(cou.submit==true && Utils.isTimeLast30(cou.start_time) )|| myid.equals(cou.speak_user.id) ||myid.equals(cou.create_user.id)){
								// This cast requires the adapter's activity to be a MainActivity.
								MainActivity activity = (MainActivity) mActivity;
								activity.addGroup(cou);
							}else{
								// Otherwise the details dialog opens, and it receives only the
								// course id under the key "id".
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
		// A null list and an empty list both report 0 rows.
		if(myCouList==null||myCouList.size()==0){
			return 0;
		}
		return myCouList.size();
	}


	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the CourseInfo; the click handler indexes myCouList
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View item, ViewGroup group) {
		Holder holder = null;
		// A row is inflated only when no recycled view is offered; ViewUtils fills a new Holder
		// from its @ViewInject ids, and the Holder is stored as the row's tag so later recycling
		// can skip the lookups.
		if (item == null) {
			item = mActivity.getLayoutInflater().inflate(R.layout.item_listview_course_calendar, null);
			if (item != null) {
				holder = new Holder();
				ViewUtils.inject(holder,item);//ViewUtils 注入
				item.setTag(holder);
			}
		} else {
			holder = (Holder) item.getTag();
		}
		if (holder != null) {
			final CourseInfo course = myCouList.get(index);
			// Indices 0-2 of getDateTimePart are used as the date and 3-4 as hour and minute.
			// Parts [y,m,d,h,mi] for the start and [..,h2,mi2] for the end give "y-m-d" and
			// "h:mi-h2:mi2"; the end date is not shown.
			List<String> tLists = Utils.getDateTimePart(course.start_time);
			List<String> tListe = Utils.getDateTimePart(course.end_time);
			// Concatenating with "" shows a null name as the text "null".
			holder.course_name.setText(course.name+"");
			holder.teacher_name.setText(course.speak_user.nickname+"");
			holder.item_num.setText(course.sign_num+"人报名");
			holder.course_date.setText(tLists.get(0)+"-"+tLists.get(1)+"-"+tLists.get(2));
			holder.course_time.setText(tLists.get(3)+":"+tLists.get(4)+"-"+tListe.get(3)+":"+tListe.get(4));
			holder.item_status.setText(statusStr.get(course.status));
			// Visibility is set in both branches because a recycled row may still show the button
			// from another course; INVISIBLE keeps its space in the layout.
			if(course.status.equals("VERF") && course.verify_msg!=null ){//审核不通过，并且有意见
				holder.opinion_btn.setVisibility(View.VISIBLE);
			}else{
				holder.opinion_btn.setVisibility(View.INVISIBLE);
			}
			// The listener is replaced on every bind and captures this row's course, so a recycled
			// row toasts the message of the course it now shows.
			holder.opinion_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.showToast(course.verify_msg);
				}
			});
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
		@ViewInject(R.id.opinion_btn) 
		public TextView opinion_btn;
	}
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof CourseInfoModule) {
			// Only "myCreate" triggers a reload: the list reference is replaced with a fresh query
			// for currday and the rows are redrawn. The module's other notifications are ignored.
			if(data.equals("myCreate")){//接到通知，更新数据，刷新列表
				Log.w(TAG, "通知，更新讲课日历数据了");
				this.myCouList = CourseInfoModule.getInstance().getMyCreateList(currday);
				notifyDataSetChanged();
			}
        }
	}

}
