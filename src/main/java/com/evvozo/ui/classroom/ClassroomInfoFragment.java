/*
 * Shows a classroom's info page: a grid of member heads with the speaker first, the course
 * description, and buttons for course details, a QR code, a do-not-disturb toggle and leaving. On
 * creation it reads the course id from the host activity's intent, loads or creates that course's
 * stored setting, takes the course object from the host when it is a ClassroomActivity, and
 * requests the group's members from UserInfoModule. The fragment observes UserInfoModule, and
 * update() rebuilds the shared userList, which the inner adapter reads directly. Observation is
 * added on view creation and resume and removed on pause.
 */
package com.evvozo.ui.classroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseFragment;
import com.evvozo.module.LbjDbModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.module.bean.CourseSettingInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.ui.dialog.DialogCourseDetails;
import com.evvozo.ui.dialog.DialogQRCode;
import com.evvozo.util.BitmapUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ClassroomInfoFragment extends BaseFragment implements Observer {
    public static final String TAG = ClassroomInfoFragment.class.getSimpleName();
    @ViewInject(R.id.btn4)
    private TextView btnNoTrouble;
    @ViewInject(R.id.grid_users)
    private GridView gridUsers;
    @ViewInject(R.id.text_simple)
    private TextView textSimple;
    private UserGridAdapter gridAdapter = null;
    private CourseSettingInfo courseSettingInfo = null;
    private CourseInfo mCourseInfo;//只从Activity处获取
    private String courseId = "";
    private ArrayList<UserInfo> userList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classroominfo, container, false);
        ViewUtils.inject(this, view);
        // Registering here as well as in onResume is harmless, because java.util.Observable
        // ignores an observer that is already registered.
        UserInfoModule.getInstance().addObserver(this);
        initData();
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers after onPause removed this observer, so member updates that arrive while
        // the page is visible reach update().
        UserInfoModule.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserInfoModule.getInstance().deleteObserver(this);
    }

    /**
     * Must run before initView, which needs courseSettingInfo and mCourseInfo to be set.
     */
    private void initData() {
        Intent intent = getActivity().getIntent();
        // A missing extra gives -1, so the setting is then looked up and saved under the id "-1".
        courseId = "" + intent.getIntExtra(ClassroomChatFragment.CHAT_ID,-1);
        courseSettingInfo = LbjDbModule.getInstance().getCourseSetting(courseId);
        // With no stored setting, a fresh one keyed by this course id is used, so a later toggle
        // saves a new row instead of failing.
        if (courseSettingInfo == null) {
            courseSettingInfo = new CourseSettingInfo();
            courseSettingInfo.courseid = courseId;
        }
        mCourseInfo = getCourseInfoFromActivity();
        // The grid shows the speaker before the member request has answered; update() later
        // rebuilds the whole list with the speaker again at slot 0.
        if(mCourseInfo!=null && mCourseInfo.speak_user != null){
            userList.add(0,mCourseInfo.speak_user);
        }
        if(mCourseInfo!=null){
            UserInfoModule.getInstance().getHttpGroupUser(mCourseInfo.id);
        }
    }

    /**
     * Returns null for any other host activity, which leaves the grid and description empty.
     */
    private CourseInfo getCourseInfoFromActivity(){
        Activity activity = getActivity();
        if(activity instanceof ClassroomActivity){
            return ((ClassroomActivity)activity).getMCourseInfo();
        }
        return null;
    }

    /**
     * The adapter is created only when the course is known, and update() checks the same
     * condition, so gridAdapter is never used while it is null.
     */
    private void initView() {
        if(mCourseInfo!=null){
            gridAdapter = new UserGridAdapter();
            gridUsers.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
            // The label shows the stored state on entry; chatNoTrouble then keeps it in step with
            // each toggle.
            refreshNoTrouble(courseSettingInfo.canTrouble);
            textSimple.setText(mCourseInfo.description);
        }
    }

    @OnClick(R.id.btn1)
    private void shareClass(View v) {

    }

    @OnClick(R.id.btn2)
    private void classIntroduce(View v) {
        DialogCourseDetails dialog = new DialogCourseDetails();
        Bundle arg = new Bundle();
        arg.putInt("id", mCourseInfo.id);
        arg.putString("FROM",TAG);
        dialog.setArguments(arg);
        dialog.show(getActivity().getFragmentManager(), DialogCourseDetails.TAG);
    }

    @OnClick(R.id.btn3)
    private void classQrcode(View v) {
        DialogQRCode dialogQRCode = new DialogQRCode();
        Bundle bundle = new Bundle();
        bundle.putInt("classid", mCourseInfo.id);
        dialogQRCode.setArguments(bundle);
        dialogQRCode.show(getActivity().getFragmentManager(), DialogQRCode.TAG);
    }

    /**
     * Flips the flag, redraws the label and persists it in that order, so the screen and the store
     * agree after each click.
     */
    @OnClick(R.id.btn4)
    private void chatNoTrouble(View v) {
        courseSettingInfo.canTrouble = !courseSettingInfo.canTrouble;
        refreshNoTrouble(courseSettingInfo.canTrouble);
        LbjDbModule.getInstance().saveCourseSetting(courseSettingInfo);
    }

    @OnClick(R.id.btn5)
    private void classChatLog(View v) {

    }

    @OnClick(R.id.btn_class_exit)
    private void classQuitClass(View v) {
        getActivity().finish();
    }

    /**
     * true (interruptions allowed) shows do-not-disturb as off in red; false shows it as on in
     * green.
     */
    private void refreshNoTrouble(boolean status) {
        if (status) {
            btnNoTrouble.setText(Html.fromHtml("<font color='#5f5f5f'>消息免打扰</font><font color='#DC3D28'>关闭中</font>"));
        } else {
            btnNoTrouble.setText(Html.fromHtml("<font color='#5f5f5f'>消息免打扰</font><font color='#30DE6D'>开启中</font>"));
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The list is replaced by a copy of the module's group list, and null becomes empty. The
        // speaker is then put back at slot 0. A null speaker here renders as the add tile. A page
        // made before the course was known has nothing to show.
        if(observable instanceof UserInfoModule && mCourseInfo != null){
            userList = UserInfoModule.getInstance().getGroupUser(mCourseInfo.id);
            userList = userList == null ? new ArrayList<UserInfo>() : new ArrayList<UserInfo>(userList);
            userList.add(0,mCourseInfo.speak_user);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the fragment's userList field on every call, so update() can swap in a new list and
     * then just notify.
     */
    class UserGridAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        /**
         * Reuses recycled rows through the holder kept in the view tag; each call resets
         * visibility through setHolder because a recycled row may have last shown the other kind
         * of tile.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridHolder holder;
            if(convertView == null){
                holder = new GridHolder();
                convertView = View.inflate(getActivity(), R.layout.item_gridview_userhead, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            }else{
                holder = (GridHolder) convertView.getTag();
            }
            UserInfo userInfo = (UserInfo)getItem(position);
            // A null entry, or a user without an id, gets the add tile and no image request.
            if(userInfo == null || userInfo.id == null){
                setHolder(holder, 1);
                return convertView;
            }
            setHolder(holder,0);
            BitmapUtil.getInstance().getBitmap(""+userInfo.id,BitmapUtil.DEFAULT_DOWNLOAD_TYPE,holder.imgHead);
            holder.textNick.setText(userInfo.nickname);
            return convertView;
        }

        /**
         * Type 0 shows the head and nickname, type 1 the add icon; the nickname is only made
         * INVISIBLE so it keeps its space. Other values change nothing.
         */
        public void setHolder(GridHolder holder, int type){
            switch (type){
                case 0:
                    holder.imgAdd.setVisibility(View.GONE);
                    holder.imgHead.setVisibility(View.VISIBLE);
                    holder.textNick.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.imgAdd.setVisibility(View.VISIBLE);
                    holder.imgHead.setVisibility(View.GONE);
                    holder.textNick.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        class GridHolder{
            @ViewInject(R.id.img_head)
            public ImageView imgHead;
            @ViewInject(R.id.text_nick)
            public TextView textNick;
            @ViewInject(R.id.img_add)
            public ImageView imgAdd;
        }
    }
}
