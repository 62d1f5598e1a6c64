/*
 * Shows every course in a pull-to-refresh list, optionally narrowed by a keyword, and sends a
 * tapped course either into its group or to a details dialog. onCreateView sends the first request
 * through updateData, and then init builds the ListAdapter, which registers with CourseInfoModule
 * as an observer. Results never come back directly: they arrive through update, which swaps
 * datalist for the module's all-courses or filtered list and redraws. Pull-down clears both module
 * lists before asking again, search clears only the filtered one, and onDestroy unregisters the
 * adapter.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.customviews.PullToRefreshLayout;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.ui.main.MainActivity;
import com.evvozo.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DialogAllCourse extends BaseDialog {
	public static final String TAG = DialogAllCourse.class.getSimpleName();

	@ViewInject(R.id.all_listview)
	private ListView listView;
	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout refreshView;
	private ListAdapter adapter;
	@ViewInject(R.id.edit_check)
	private EditText editKeyWords;

	/**
	 * Starts empty and is replaced, not filled, by ListAdapter.update, so it holds whichever
	 * module list was last announced.
	 */
	private List<CourseInfo> datalist = new ArrayList<>();
    /**
     * Maps a course status code to the text shown in each row; it is filled by getStatusStr in
     * init, and a status missing from it gives null text.
     */
    private HashMap<String,String> statusStr = new HashMap<>();

	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Window features must be requested before the dialog's content is set, which is why this
		// comes first.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.dialog_course_all, container, false);
		ViewUtils.inject(this, view);

		initHideSoftKeyboard();
		// The reply to this request reaches the list only through the adapter's update, once init
		// has registered the adapter.
		updateData();
		mHandler.sendEmptyMessage(0);
		init();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the module from calling update on this dialog's adapter after the dialog is gone.
		CourseInfoModule.getInstance().deleteObserver(adapter);
	}

	// Loads the filtered list when a keyword is entered, otherwise all courses
	private void updateData(){
        String txt = editKeyWords.getText().toString();
        // getText().toString() never returns null, so only the length test decides: "java"
        // requests the filtered list, while an empty box requests all courses.
        if(txt!=null&&txt.length()!=0){
            CourseInfoModule.getInstance().getHttpAllCourseFilter(txt);
        }else{
            CourseInfoModule.getInstance().getHttpAllCourse();
        }
	}

	@OnClick(R.id.back)
	private void back(View v) {
		dismiss();
	}

	private void init() {
        statusStr = getStatusStr();
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (datalist != null) {
						final CourseInfo cou = datalist.get(position);
                        Long myid = UserInfoModule.getInstance().myself.id;
                        // Courses in status VER, VERF or OVER cannot be opened from here; the user
                        // only gets the cou_hint toast.
                        if(cou.status.equals("VER")||cou.status.equals("VERF")||cou.status.equals("OVER")){
                            Utils.showToast(getString(R.string.cou_hint));
                            return;
                        }
                        // Goes straight into the course group when the user has signed up and the
                        // course is ING or Utils.isTimeLast30 holds for its start time, or when
                        // the user is its speaker or creator. For example, a SUB course the user
                        // has not signed up for and does not run opens the details dialog instead.
                        if((cou.submit&&cou.status.equals("ING"))||(cou.submit&&Utils.isTimeLast30(cou.start_time))||myid.equals(cou.speak_user.id)||myid.equals(cou.create_user.id)){
                            MainActivity activity = (MainActivity) getActivity();
                            activity.addGroup(cou);
                        }else{
                            DialogCourseDetails dialog = new DialogCourseDetails();
                            dialog.show(getActivity().getFragmentManager(),DialogCourseDetails.TAG);
                            Bundle arg = new Bundle();
                            arg.putInt("id", cou.id);
                            arg.putString("from", DialogAllCourse.TAG);
                            dialog.setArguments(arg);
                        }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		updateView();
	}

	@OnClick(R.id.search_btn)
	private void searchBtn(View v) {
		String key = editKeyWords.getText().toString();
		// Unlike updateData, this always sends a filter request, even when the key is empty.
		CourseInfoModule.getInstance().cleanAllCourseFilter();
		CourseInfoModule.getInstance().getHttpAllCourseFilter(key);
		// Only redraws the current datalist; the search results appear when update receives
		// "allCourseFil".
		adapter.notifyDataSetChanged();
	}

	private void updateView() {
		refreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down starts from scratch: both module lists are emptied before updateData
				// asks again for whichever list the keyword selects.
				CourseInfoModule.getInstance().cleanAllCourse();
				CourseInfoModule.getInstance().cleanAllCourseFilter();
				updateData();
				// The spinner closes after a fixed second, whether or not the reply has arrived.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.refreshFinish(0);
					}
				}, 1000);
			}

			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more repeats the current request without clearing either list.
				updateData();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.loadmoreFinish(0);
					}
				}, 1000);
			}
		});
	}

	/**
	 * Registers itself with CourseInfoModule when constructed, until onDestroy, and replaces
	 * datalist with whichever module list the notification names.
	 */
	public class ListAdapter extends BaseAdapter implements Observer {
		public ListAdapter() {
			CourseInfoModule.getInstance().addObserver(this);
		}

		public int getCount() {
			// A null datalist and an empty one both give zero rows.
			if (datalist != null && datalist.size() != 0)
				return datalist.size();
			return 0;
		}

		public Object getItem(int position) {
			// Returns the position itself, not the CourseInfo; code that needs the course reads
			// datalist, as the click listener does.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int index, View item, ViewGroup group) {
			// Rows are recycled: a new row is inflated, gets its Holder injected and keeps it as
			// the view tag, while a reused row just reads that tag back.
			Holder holder = null;
			if (item == null) {
				item = mActivity.getLayoutInflater().inflate(R.layout.item_listview_course_calendar, null);
				if (item != null) {
					holder = new Holder();
					ViewUtils.inject(holder, item);
					item.setTag(holder);
				}
			} else {
				holder = (Holder) item.getTag();
			}
			if(holder!=null){
				final CourseInfo course = datalist.get(index);
                // Rows need at least five parts from getDateTimePart. Parts 0 to 2 form the date
                // joined by "-", and parts 3 and 4 form the time joined by ":". So start parts
                // a,b,c,d,e and end parts ending d2,e2 give "a-b-c" and "d:e-d2:e2".
                List<String> tLists = Utils.getDateTimePart(course.start_time);
                List<String> tListe = Utils.getDateTimePart(course.end_time);

				holder.course_name.setText(""+course.name);
				holder.teacher_name.setText(""+course.speak_user.nickname);
                holder.item_num.setText(course.sign_num+"人报名");
				holder.course_date.setText(tLists.get(0)+"-"+tLists.get(1) +"-"+tLists.get(2));
                holder.course_time.setText(tLists.get(3)+":"+tLists.get(4) +"-"+tListe.get(3)+":"+tListe.get(4));

                // The mapped status text shows unless the user has signed up, in which case
                // have_sub replaces it in dark green. An unsigned SUB course keeps its text in the
                // main color, and anything else is gray.
                holder.item_status.setText(statusStr.get(course.status));
                Log.d(TAG,"名字："+course.name+",是否报名："+course.submit+",状态文本："+statusStr.get(course.status));
                if(course.submit){
                    holder.item_status.setText(getResources().getString(R.string.have_sub));
                    holder.item_status.setTextColor(getResources().getColor(R.color.dark_green));
                }else if(course.status.equals("SUB")&&!course.submit){
                    holder.item_status.setTextColor(getResources().getColor(R.color.main_color));
                }else{
                    holder.item_status.setTextColor(getResources().getColor(R.color.gray));
                }
			}
			return item;
		}

		@Override
		public void update(Observable observable, Object data) {
            if (observable instanceof CourseInfoModule) {
                // data must be non-null because equals is called on it; payloads other than the
                // two names are ignored.
                if (data.equals("allCourse")) {
                    Log.w(TAG, "通知，所有课程，有数据了");
                    datalist =  CourseInfoModule.getInstance().getAllCourseList();
                    notifyDataSetChanged();
                }
                if (data.equals("allCourseFil")) {
                    Log.w(TAG, "通知，所有课程筛选，有数据了");
                    datalist =  CourseInfoModule.getInstance().getAllCourseFilList();
                    notifyDataSetChanged();
                }
            }
		}

		class Holder {
			@ViewInject(R.id.course_name)
			public TextView course_name;
			@ViewInject(R.id.teacher_name)
			public TextView teacher_name;
			@ViewInject(R.id.item_num)
			public TextView item_num;
            @ViewInject(R.id.item_status)
            public TextView item_status;
            @ViewInject(R.id.course_date)
            public TextView course_date;
            @ViewInject(R.id.course_time)
            public TextView course_time;
        }
	}
}
