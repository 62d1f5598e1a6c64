/*
 * Shows the course list held by CourseInfoModule in a pull-to-refresh list and reacts to taps on
 * its rows. onCreate asks the module for courses, and onCreateView injects the views and runs
 * init, which builds the adapter. The adapter registers itself as an Observer of the module. Each
 * "course" notice makes it reload the list, mark the next pending row for the top line, redraw and
 * update the empty hint. The fragment and its adapter share courseList, statusStr and isFirst. A
 * tap either joins the course group through MainActivity or opens a details dialog, depending on
 * the course's status and the current user.
 */
package com.evvozo.ui.main;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.AppManage;
import com.evvozo.core.BaseFragment;
import com.evvozo.customviews.PullToRefreshLayout;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.ui.dialog.DialogCourseDetails;
import com.evvozo.ui.dialog.PopMainpop;
import com.evvozo.util.BitmapUtil;
import com.evvozo.util.Utils;
import com.evvozo.yuntongxun.group.GroupService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MainBroadcastTab extends BaseFragment {

    /**
     * Log tag used by the adapter's update and by enterClass.
     */
    public static final String TAG = MainBroadcastTab.class.getSimpleName();
    // 找到控件
    @ViewInject(R.id.hint)
    private TextView hint;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshView;
    @ViewInject(R.id.course_listview)
    private ListView listView;

    // 所有实时课程相关
    private List<CourseInfo> courseList = new ArrayList<>();
    /**
     * Filled in init from getStatusStr(); getView looks up button labels here by course.status, so
     * it must be set before the first row is drawn.
     */
    private HashMap<String, String> statusStr = new HashMap<>();
    /**
     * Created in init; its constructor registers it with the module, and onDestroy removes it
     * again.
     */
    private ListAdapter adapter; // 适配器

    @ResInject(id = R.string.sub_have, type = ResType.String)
    private String subHave;

    /**
     * Set in onCreateView; the adapter's update ignores module notices while it is still null.
     */
    private View mView;

    // 刷新列表数据更新ui
    Handler mHandler = new Handler();
    /**
     * Set true by each "course" notice; getView clears it on the first unsubmitted "SUB" row it
     * draws, so only that one row shows line_top until the next notice.
     */
    private Boolean isFirst = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The request starts before any view or adapter exists; init later reads whatever list the
        // module already holds, so data that arrived before the adapter registered is still shown.
        super.onCreate(savedInstanceState);

        //更新数据
        CourseInfoModule.getInstance().getHttpCourseInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        mView = inflater.inflate(R.layout.fragment_broadcast, container, false);
        // Injection must come before init, because init uses hint, listView and refreshView and
        // the @OnClick handlers are bound here.
        ViewUtils.inject(this, mView);
        init();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The module is a singleton and would keep calling this adapter after the fragment is gone
        // if it were not removed.
        CourseInfoModule.getInstance().deleteObserver(adapter);
    }

    // 左边点击
    @OnClick(R.id.title_left)
    private void setTitleLeft(View view) {
        // Assumes the host activity is MainActivity; any other host throws ClassCastException
        // here.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.toggleMenu(view);
    }

    // 右边点击
    @OnClick(R.id.title_right)
    private void setTitleRight(View view) {
        PopMainpop dialogAdd = new PopMainpop(getActivity());
        dialogAdd.showPopupWindow(view);
    }

    /**
     * Shared by init and load-more; the answer does not come back here but through the adapter's
     * update.
     */
    private void updateData() {

        CourseInfoModule.getInstance().getHttpCourseInfoAdd();
    }

    /**
     * Order matters: statusStr and courseList are set before setAdapter so the first getCount and
     * getView see them, and updateVisible runs after the list is known.
     */
    private void init() {
        // 状态描述
        statusStr = getStatusStr();
        // 数据初始化
        courseList = CourseInfoModule.getInstance().getCourseList();

        // 适配器
        adapter = new ListAdapter();
        listView.setAdapter(adapter);

        // 数据初始化
        updateData();

        // 空列表提示
        updateVisible();

        setItemClick();

        updateView();
    }

    private void updateView() {

        // Both handlers close their indicator after a fixed 1000 ms, whether or not the request
        // has answered; new rows arrive separately through the adapter's update.
        refreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                // 刷新
                CourseInfoModule.getInstance().getHttpCourseInfo();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭
                        refreshView.refreshFinish(0);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                // 加载更多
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

    private void updateVisible() {
        // A null or empty list shows the hint; INVISIBLE hides it but keeps its layout space.
        if (courseList == null || courseList.size() == 0) {
            hint.setVisibility(View.VISIBLE);
        } else {
            hint.setVisibility(View.INVISIBLE);
        }

    }

    private void setItemClick() {
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 列表

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (courseList != null) {
                        // 获取指定的课程
                        final CourseInfo cou = courseList.get(position);
                        // 选择课程信息
                        CourseInfoModule.getInstance().setCourseDetials(cou);
                        // The user id is compared by equals with the speaker and creator ids.
                        // Because && binds tighter than ||, a row opens the group when it is
                        // submitted and "ING", or submitted and passes Utils.isTimeLast30 on
                        // start_time, or the user is speaker or creator, or enter_times > 0. Rows
                        // with status "VER" or "VERF" stop earlier, after the details are stored.
                        // For example, a submitted "SUB" course by another speaker, never entered
                        // and failing the time check, falls through to the details dialog.
                        Long myid = UserInfoModule.getInstance().myself.id;
                        // 状态验证
                        if (cou.status.equals("VER")
                                || cou.status.equals("VERF"))
                            return;
                        // A进行中
                        if (cou.submit && cou.status.equals("ING")
                                || (cou.submit && Utils.isTimeLast30(cou.start_time)
                                )
                                || myid.equals(cou.speak_user.id)
                                || myid.equals(cou.create_user.id)
                                || cou.enter_times > 0) {
                            // 选择课程信息
                            CourseInfoModule.getInstance().setCourseDetials(cou);
                            // 加入群组
                            MainActivity ma = (MainActivity) getActivity();
                            // Hands the chosen course to MainActivity; the details were stored in
                            // the module again just before.
                            ma.addGroup(cou);
                            return;
                        }
                        // B进行前
                        DialogCourseDetails mDialogCourseDetails = new DialogCourseDetails();
                        mDialogCourseDetails.show(getActivity().getFragmentManager(), DialogCourseDetails.TAG);
                        // The dialog receives only the course id, under the key "id".
                        Bundle arg1 = new Bundle();
                        arg1.putInt("id", cou.id);
                        mDialogCourseDetails.setArguments(arg1);
                    }
                }
            });
        }

    }

    /**
     * Reads the fragment's courseList directly, so reassigning that field in update changes what
     * the adapter shows.
     */
    public class ListAdapter extends BaseAdapter implements Observer {

        public ListAdapter() {
            super();
            CourseInfoModule.getInstance().addObserver(this);
        }

        class Holder {
            @ViewInject(R.id.course_name)
            public TextView course_name;
            @ViewInject(R.id.teacher_name)
            public TextView teacher_name;
            @ViewInject(R.id.course_time)
            public TextView course_time;
            @ViewInject(R.id.item_online)
            public TextView item_online;
            @ViewInject(R.id.item_icon)
            public ImageView item_icon;
            @ViewInject(R.id.item_msg)
            public TextView item_msg;
            @ViewInject(R.id.item_point)
            public TextView item_point;
            @ViewInject(R.id.item_btn)
            public TextView item_btn;
            @ViewInject(R.id.line_top)
            public ImageView line_top;
        }

        @Override
        public int getCount() {
            // Gives 0 for a null or empty list, so the adapter never reads courseList when it is
            // absent.
            return (courseList != null && courseList.size() != 0) ? courseList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer, not the CourseInfo; getItemId likewise returns
            // the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder = null;
            View view = convertView;

            // Recycled rows reuse the Holder stored in their tag, so injection runs once per newly
            // inflated row.
            if (view == null) {
                view = mActivity.getLayoutInflater().inflate(R.layout.item_listview_course, null);
                if (view != null) {
                    // 分配空间
                    holder = new Holder();
                    // 申请注入
                    ViewUtils.inject(holder, view);
                    // 设置标签
                    view.setTag(holder);
                }
            } else {
                holder = (Holder) view.getTag();
            }

            if (holder != null && courseList != null) {
                // tList is read at indexes 0 to 4; parts A, B, C, D, E give the text "A年B月C日 D:E".
                final CourseInfo course = courseList.get(position);
                List<String> tList = Utils.getDateTimePart(course.start_time);

                holder.course_name.setText("" + course.name);
                holder.teacher_name.setText("" + course.speak_user.nickname);
                holder.item_online.setText(String.format(subHave, course.sign_num));
                holder.course_time.setText(tList.get(0) + "年" + tList.get(1) + "月" + tList.get(2) + "日 "
                        + tList.get(3) + ":" + tList.get(4));
                // The same fixed text is set on every row, whatever the course.
                holder.item_msg.setText("[有人@你]");

                BitmapUtil.getInstance().getBitmap(course.icon, BitmapUtil.ICON_URL_DOWNLOAD_TYPE,
                        holder.item_icon);

                // 初始化
                holder.item_btn.setTextColor(getResources().getColor(R.color.black));
                holder.item_btn.setText("");
                holder.item_btn.setBackground(null);
                holder.line_top.setVisibility(View.GONE);

                // For "SUB", a submitted course shows the pending label on a yellow shape.
                // Otherwise it shows the statusStr label, and the row may be the one that gets
                // line_top. Other statuses keep the blank button set above.
                if (course.status.equals("SUB")) {
                    if(course.submit){
                        // 申请中
                        holder.item_btn.setText(getResources().getString(
                                R.string.status4));
                        holder.item_btn.setBackground(getResources().getDrawable(
                                R.drawable.shape_just_shake_yellow));
                    }else {
                        // 第一个加分线
                        if (isFirst) {
                            holder.line_top.setVisibility(View.VISIBLE);
                            isFirst = false;
                        }
                        holder.item_btn.setText(statusStr.get(course.status));
                        holder.item_btn.setBackground(getResources().getDrawable(
                                R.drawable.shape_just_shake));
                    }
                } else if (course.status.equals("ING")) {
                    //进行时
                    holder.item_btn.setText(statusStr.get(course.status));
                    holder.item_btn
                            .setTextColor(getResources().getColor(R.color.dialog_btn_normal));
                    // The "ING" style differs from the others by its text colour as well as its
                    // solid background shape.
                    holder.item_btn.setBackground(getResources().getDrawable(
                            R.drawable.shape_just_solid));
                }

            }

            return view;
        }

        // 回调更新界面
        @Override
        public void update(Observable observable, Object o) {
            // The notice argument must equal "course"; other notices from the module are ignored.
            if (observable instanceof CourseInfoModule && mView != null) {
                // 通知课程列表
                if (o.equals("course")) {
                    Log.w(TAG, "通知课程列表有数据了");
                    // The field is reassigned in case the module hands back a different list
                    // object; isFirst is set before notifyDataSetChanged so the redraw marks the
                    // first pending row.
                    courseList = CourseInfoModule.getInstance().getCourseList();
                    isFirst = true;
                    this.notifyDataSetChanged();// 数据更新后调用这个方法进行刷新
                    updateVisible();
                }
            }
        }
    }

    /**
     * Calls WENet.classEnter with the type and course id. Only a CSC_SUCCESS reply opens the chat
     * through AppManage and applies to join course.ground_id. A toast appears only when the apply
     * callback reports true.
     */
    private void enterClass(final int type, final CourseInfo course) {
        WENet.classEnter(type, course.id, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                Log.d(TAG, "直播进课堂rsp = " + rsp.getCode());
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    String declare = "申请加入群组";

                    AppManage.startChattingAction(getActivity(), course);

                    GroupService.applyGroup(course.ground_id, declare, new GroupService.OnApplyGroupCallbackListener() {
                        @Override
                        public void onApplyGroup(boolean isApply) {
                            // 申请加入
                            if (isApply) {
                                Utils.showToast("申请加入群组" + isApply);
                            }
                        }
                    });
                }
            }
        });
    }
}
