/*
 * Shows one course's details in a dialog, with a header of course fields above a list of the
 * course's evaluations. onCreate registers with CourseInfoModule, reads the course id and origin
 * tag from the arguments, and starts the detail and evaluation fetches. A "courseInfo"
 * notification lets update take the course and run init, which fills the header, sets the buttons
 * and rebuilds the list. The sign-up button sends a sign-up or cancel request; the enter button
 * joins the course group and asks to enter the class. The nested adapter watches
 * EvaluateInfoModule and refreshes the evaList it shares with the dialog.
 */
package com.evvozo.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.evvozo.core.BaseDialog;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.module.EvaluateInfoModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.module.bean.EvaluateInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.net.WENetError;
import com.evvozo.sdk.sharesdk.SharesdkClass;
import com.evvozo.ui.classroom.ClassroomInfoFragment;
import com.evvozo.util.BitmapUtil;
import com.evvozo.util.Utils;
import com.evvozo.yuntongxun.group.GroupService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DialogCourseDetails extends BaseDialog implements Observer {
    public static final String TAG = DialogCourseDetails.class.getSimpleName();
    public static final String FROM = "FROM";

    private CourseInfo course;
    /**
     * Maps course.status to display text and is replaced by getStatusStr() on every init; a status
     * with no entry prints as "null" because the lookup is joined to an empty string.
     */
    private HashMap<String, String> statusStr = new HashMap<String, String>();
    /**
     * Course id taken from the arguments; -1 when the key is absent, and then no evaluations are
     * requested.
     */
    private int id;
    /**
     * True while the user is signed up. init sets it from course.submit and changeBtnStatus
     * updates it; the sign-up button reads it to choose between signing up (1) and cancelling (2).
     */
    private Boolean isSub = false;
    /**
     * Shared by the dialog and the adapter. Both replace it whole with the module's current list
     * and never edit it in place.
     */
    private List<EvaluateInfo> evaList = new ArrayList<EvaluateInfo>();

    private HeadViewHolder headViewHolder;
    private View headView;
    private EvaListAdapter adapter;
    @ViewInject(R.id.evaluate_listview)
    private ListView listview;
    @ResInject(id = R.string.sub_have, type = ResType.String)
    private String subHave;
    /**
     * Origin tag from the arguments. When it equals ClassroomInfoFragment.TAG, the enter button
     * stays hidden in every state.
     */
    private String from = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initData so the answer to the detail request is observed; onDestroy
        // removes the registration.
        CourseInfoModule.getInstance().addObserver(this);
        id = getArguments().getInt("id", -1);
        from = getArguments().getString(FROM);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去掉标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_course_details, container, false);

        headView = inflater.inflate(R.layout.listview_headview_course_detail, null);
        headViewHolder = new HeadViewHolder();
        // Binds the dialog's @ViewInject fields and @OnClick methods to the dialog layout. The
        // header has its own holder so the sign-up and enter handlers attach to buttons in
        // headView.
        ViewUtils.inject(this, view);
        ViewUtils.inject(headViewHolder, headView);
        // init does nothing while course is still null; the header is filled once update receives
        // "courseInfo".
        init();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CourseInfoModule.getInstance().deleteObserver(this);
        // Removes whichever adapter initList built last; adapter is null if init never reached the
        // list.
        EvaluateInfoModule.getInstance().deleteObserver(adapter);
    }

    private void initData() {
        // Details are requested for any id, -1 included; only the evaluation request checks for a
        // missing id.
        CourseInfoModule.getInstance().getHttpCourseDetials(id);
        try {
            if (id != -1) {
                EvaluateInfoModule.getInstance().getHttpEvaluateInfo(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.iv_back)
    private void back(View view) {
        DialogCourseDetails.this.dismiss();
    }

    @OnClick(R.id.iv_activity_share)
    private void share(View view) {
        SharesdkClass.showShare();
    }

    private class HeadViewHolder {
        @ViewInject(R.id.icon_img)
        private ImageView icon_img;
        @ViewInject(R.id.cour_name)
        private TextView cour_name;
        @ViewInject(R.id.cour_speak)
        private TextView cour_speak;
        @ViewInject(R.id.cour_time)
        private TextView cour_time;
        @ViewInject(R.id.cour_money)
        private TextView cour_money;
        @ViewInject(R.id.cour_status)
        private TextView cour_status;
        @ViewInject(R.id.cour_desc)
        private TextView cour_desc;
        @ViewInject(R.id.cour_btn)
        private Button cour_btn;
        @ViewInject(R.id.sub_hava)
        private TextView sub_hava;
        @ViewInject(R.id.cour_enter_btn)
        private Button cour_enter_btn;
        @ViewInject(R.id.shadow_view)
        private View shadowView;

        @OnClick(R.id.cour_btn)
        private void setCourbtn(View view) {
            // A signed-up user gets type 2, so the click cancels; everyone else gets type 1 and
            // signs up.
            int type = isSub ? 2 : 1;
            view.setEnabled(true);
            String[] ss = {getResources().getString(R.string.sub_type), getResources().getString(R.string.sub_type_txt1), getResources().getString(R.string.sub_type_txt2)};
            if (type == 1) {
                // 报名
                DialogCommon dialog = new DialogCommon();
                dialog.show(DialogCourseDetails.this.mActivity.getFragmentManager(), "DialogCommon");
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                // Passes the course's wbean value, which the header also shows in cour_money. Only
                // listener value 1 sends the sign-up request.
                bundle.putFloat("bean", course.wbean);
                dialog.setArguments(bundle);
                dialog.setListener(new DialogCommon.IDialogEventListener() {
                    @Override
                    public void dialogEvent(int value) {
                        if (value == 1) {
                            requestHttp(1);
                        }
                    }
                });
            } else if (type == 2) {
                // 取消
                if (course != null) {
                    Log.d(TAG, "取消报名：进入次数：" + course.enter_times + ",本地能否取消：" + course.canCancle);
                    // A cancel is sent only when the start time is outside the Utils.isTimeLast30
                    // window, the class was never entered (enter_times <= 0) and canCancle is
                    // still set. For example, enter_times = 1 refuses the cancel even if the start
                    // is far off.
                    if (!Utils.isTimeLast30(course.start_time) && course.enter_times <= 0 && course.canCancle) {
                        requestHttp(2);
                    } else {
                        // The button is disabled before the toast. When both conditions fail, the
                        // toast about the start time wins because it is checked first.
                        cour_btn.setEnabled(false);
                        if (Utils.isTimeLast30(course.start_time)) {
                            Utils.showToast("即将开课，不能取消报名了！");
                        } else if (course.enter_times > 0 || !course.canCancle) {
                            Utils.showToast("您已进入过课堂，不能取消报名了！");
                            Log.d(TAG, "原因 : enter_times = " + course.enter_times + "____ canCancle = " + course.canCancle);
                        }
                    }
                }
            }
        }

        @OnClick(R.id.cour_enter_btn)
        private void setEnterCourbtn(View view) {
            if (course != null) {
                Log.d(TAG, "进课堂 enter_times = " + course.enter_times);
                // On a first entry (never entered and still cancellable) a type 1 DialogCommon
                // asks for confirmation, and only value 2 proceeds. Otherwise addGroup runs at
                // once.
                if (course.enter_times <= 0 && course.canCancle) {
                    DialogCommon dialog = new DialogCommon();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putFloat("bean", 0);
                    dialog.setArguments(bundle);
                    dialog.setListener(new DialogCommon.IDialogEventListener() {
                        @Override
                        public void dialogEvent(int value) {
                            if (value == 2) {
                                addGroup();
                            }
                        }
                    });
                    dialog.show(DialogCourseDetails.this.mActivity.getFragmentManager(), "DialogCommon");
                } else {
                    addGroup();
                }
            }
        }
    }

    /**
     * type 1 signs up and type 2 cancels for course.id. The response refreshes user info, the
     * button state and the course list.
     */
    private void requestHttp(final int type) {
        if (course == null)
            return;
        WENet.classSubmit(type, course.id, new LNetCallback() {
            @Override
            public void doAction(LRsp res) {
                Log.d(TAG, "根据课程报名rsp = " + res.getCode());
                if (res.getCode() == LNet.CSC_SUCCESS) {
                    // 获取用户最新信息
                    UserInfoModule.getInstance().getHttpUserInfo();
                    // 3 - type maps the request to the new button state. A successful sign-up (1)
                    // shows the signed-up state (2), and a successful cancel (2) shows the sign-up
                    // state (1). A dialog already closed has no button to change.
                    if (isAdded())
                        changeBtnStatus(3 - type);
                    // Reloads the course data held by CourseInfoModule so other screens show the
                    // new sign-up state.
                    CourseInfoModule.getInstance().getHttpCourseInfo();
                    if (type == 2) {
                        // A successful cancel also leaves the course's group, identified by
                        // ground_id.
                        GroupService.quitGroup(course.ground_id);
                    }
                } else {
                    WENetError.showErrorToast(res.getWeNetError());
                }
            }


        });
    }

    /**
     * type 1 means not signed up: the button shows sub_now, the enter button is hidden and isSub
     * becomes false. Any other value shows sub_no and the enter button and sets isSub true. From
     * ClassroomInfoFragment the enter button is hidden in both states.
     */
    private void changeBtnStatus(int type) {
        CharSequence subNow = getResources().getString(R.string.sub_now);
        CharSequence subNo = getResources().getString(R.string.sub_no);
        headViewHolder.cour_btn.setText(type == 1 ? subNow : subNo);
        headViewHolder.cour_enter_btn.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        if (from != null && from.equals(ClassroomInfoFragment.TAG)) {
            headViewHolder.cour_enter_btn.setVisibility(View.GONE);
        }
        isSub = type == 1 ? false : true;
    }

    /**
     * 加群
     */
    private void addGroup() {
        if (course != null) {
            // 加群
            String declare = "申请加入群组";
            // The group is synced and the course stored in CourseInfoModule before the entry
            // request. The group application follows the entry request, and its callback ignores
            // the result.
            GroupService.syncGroupInfo(course.ground_id);
            CourseInfoModule.getInstance().setCourseDetials(course);
            enterClass(1);
            GroupService.applyGroup(course.ground_id, declare, new GroupService.OnApplyGroupCallbackListener() {
                @Override
                public void onApplyGroup(boolean success) {
                }
            });
        }
    }

    /**
     * On success this opens the chat for the course and clears canCancle locally so a later cancel
     * is refused. It then refreshes the course data and closes the dialog. A failed response does
     * nothing.
     */
    private void enterClass(final int type) {
        if (course != null) {
            WENet.classEnter(type, course.id, new LNetCallback() {
                @Override
                public void doAction(LRsp res) {
                    Log.d(TAG, "详情，进课堂rsp = " + res.getCode());
                    if (res.getCode() == LNet.CSC_SUCCESS) {
                        // 进入课堂
                        AppManage.startChattingAction(mActivity, course);
                        course.canCancle = false;
                        CourseInfoModule.getInstance().getHttpCourseInfo();
                        DialogCourseDetails.this.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Reacts only to the "courseInfo" notice from CourseInfoModule. data must not be null,
        // because equals is called on it.
        if (observable instanceof CourseInfoModule && data.equals("courseInfo")) {
            Log.w(TAG, "通知，课程详情");
            course = CourseInfoModule.getInstance().getCourseDetials();
            init();
        }
    }

    /**
     * Fills the header from course and rebuilds the list; running it again after a later
     * notification overwrites every field.
     */
    private void init() {
        if (course != null) {
            Log.d(TAG, "初始化，进入次数：" + course.enter_times + ",本地能否取消：" + course.canCancle);
            GroupService.syncGroupInfo(course.ground_id);
            statusStr = getStatusStr();
            List<String> tLists = Utils.getDateTimePart(course.start_time);
            List<String> tListe = Utils.getDateTimePart(course.end_time);

            headViewHolder.cour_name.setText(course.name);
            headViewHolder.cour_speak.setText(course.create_user.nickname);
            // Uses date parts 1 to 4 as month, day, hour and minute. For example, a start with
            // parts "05","12","09","30" and an end with hour "10" and minute "15" show as
            // "05月12日09:30-10:15", so the end date is not shown.
            headViewHolder.cour_time.setText(tLists.get(1) + "月" + tLists.get(2) + "日" + tLists.get(3) + ":" + tLists.get(4) + "-" + tListe.get(3) + ":" + tListe.get(4));
            headViewHolder.cour_money.setText("" + course.wbean);
            headViewHolder.cour_status.setText("" + statusStr.get(course.status));
            headViewHolder.cour_desc.setText("" + course.description);
            // subHave is a format string from resources, filled with the number of sign-ups.
            headViewHolder.sub_hava.setText(String.format(subHave, course.sign_num));

            BitmapUtil.getInstance().getBitmap(course.icon, BitmapUtil.ICON_URL_DOWNLOAD_TYPE, headViewHolder.icon_img);
            // Setting isSub and calling changeBtnStatus with 2 or 1 keeps the flag and the buttons
            // in step.
            isSub = course.submit ? true : false;
            changeBtnStatus(isSub ? 2 : 1);
            initList();
        }
    }

    private void initList() {
        // The header is added before setAdapter, which older ListView versions require. A later
        // "courseInfo" notification runs this again, and the header is added only once.
        if (listview.getHeaderViewsCount() == 0)
            listview.addHeaderView(headView);
        if (course != null) {
            // Takes whatever the module holds now. Evaluations that arrive later reach the list
            // through the adapter's update.
            evaList = EvaluateInfoModule.getInstance().getEvaluateList();
            updateListVisible();
            // Each new adapter subscribes itself to evaluation updates, so the one it replaces is
            // unsubscribed first.
            EvaluateInfoModule.getInstance().deleteObserver(adapter);
            adapter = new EvaListAdapter();
            listview.setAdapter(adapter);
            listview.setItemsCanFocus(false);
        }
    }

    private void updateListVisible() {
        // A non-empty list gets a grey background and a visible shadow. An empty or null list gets
        // a white background and an invisible shadow, which still takes up layout space.
        if (evaList != null && evaList.size() != 0) {
            listview.setBackgroundColor(Color.parseColor("#FFEBEBEB"));
            headViewHolder.shadowView.setVisibility(View.VISIBLE);
        } else {
            listview.setBackgroundResource(R.color.white);
            listview.setSelected(false);
            headViewHolder.shadowView.setVisibility(View.INVISIBLE);
        }
    }

    public class EvaListAdapter extends BaseAdapter implements Observer {

        /**
         * Each adapter subscribes itself on construction; initList and onDestroy are the places
         * that unsubscribe it.
         */
        public EvaListAdapter() {
            super();
            EvaluateInfoModule.getInstance().addObserver(this);
        }

        @Override
        public int getCount() {
            // Null and empty both give 0, leaving only the header row.
            return (evaList != null && evaList.size() != 0) ? evaList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the EvaluateInfo; callers needing the evaluation must
            // index evaList.
            return position;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup viewGroup) {
            Holder holder = null;
            // Recycled rows reuse the Holder stored as the view's tag; new rows inflate the layout
            // and inject a fresh Holder.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.item_listview_evaluate, null);
                if (convertView != null) {
                    holder = new Holder();
                    ViewUtils.inject(holder, convertView);
                    convertView.setTag(holder);
                }
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (holder != null) {
                // index counts only evaluation rows, because ListView wraps the adapter when a
                // header is present and subtracts the header.
                final EvaluateInfo eva = evaList.get(index);
                Log.d(TAG, "每一个" + eva.content);
                // The author's nickname and avatar come from UserInfoModule's cached user for
                // eva.userid.
                UserInfo user = UserInfoModule.getInstance().getUserInfo(eva.userid);
                List<String> t = Utils.getDateTimePart(eva.create_time);
                holder.eva_nick.setText(user.nickname);
                holder.eva_time.setText(t.get(0) + "." + t.get(1) + "." + t.get(2));
                holder.eva_content.setText(eva.content);
                // All five stars are first reset to the empty drawable, because a recycled row
                // keeps the previous evaluation's stars. The filled drawable is then set up to the
                // rating. For example, star = 3 fills img1 to img3 and leaves img4 and img5 empty;
                // 5 or more fills all five, and 0 or less fills none.
                holder.img1.setImageDrawable(getResources().getDrawable(R.mipmap.check_five_pointed_start1));
                holder.img2.setImageDrawable(getResources().getDrawable(R.mipmap.check_five_pointed_start1));
                holder.img3.setImageDrawable(getResources().getDrawable(R.mipmap.check_five_pointed_start1));
                holder.img4.setImageDrawable(getResources().getDrawable(R.mipmap.check_five_pointed_start1));
                holder.img5.setImageDrawable(getResources().getDrawable(R.mipmap.check_five_pointed_start1));
                if (eva.star >= 1) {
                    holder.img1.setImageDrawable(getResources().getDrawable(R.mipmap.check_five_pointed_start2));
                }
                if (eva.star >= 2) {
                    holder.img2.setImageDrawable(getResources().getDrawable(R.mipmap.check_five_pointed_start2));
                }
                if (eva.star >= 3) {
                    holder.img3.setImageDrawable(getResources().getDrawable(R.mipmap.check_five_pointed_start2));
                }
                if (eva.star >= 4) {
                    holder.img4.setImageDrawable(getResources().getDrawable(R.mipmap.check_five_pointed_start2));
                }
                if (eva.star >= 5) {
                    holder.img5.setImageDrawable(getResources().getDrawable(R.mipmap.check_five_pointed_start2));
                }

                // The avatar is requested by the user id as a string, using the default download
                // type rather than the icon URL type used for the course image.
                BitmapUtil.getInstance().getBitmap(user.id + "", BitmapUtil.DEFAULT_DOWNLOAD_TYPE, holder.eva_head);
            }
            return convertView;
        }

        class Holder {
            @ViewInject(R.id.eva_nick)
            private TextView eva_nick;
            @ViewInject(R.id.eva_head)
            private ImageView eva_head;
            @ViewInject(R.id.eva_time)
            private TextView eva_time;
            @ViewInject(R.id.eva_content)
            private TextView eva_content;
            @ViewInject(R.id.img1)
            private ImageView img1;
            @ViewInject(R.id.img2)
            private ImageView img2;
            @ViewInject(R.id.img3)
            private ImageView img3;
            @ViewInject(R.id.img4)
            private ImageView img4;
            @ViewInject(R.id.img5)
            private ImageView img5;
        }

        @Override
        public void update(Observable observable, Object data) {
            if (observable instanceof EvaluateInfoModule && data.equals("evaluate")) {// 评论列表
                Log.w(TAG, "通知，评论列表有数据了");
                // Replaces the shared list before notifying, so getCount and getView read the new
                // data.
                evaList = EvaluateInfoModule.getInstance().getEvaluateList();
                notifyDataSetChanged();
                // Runs after the data change so the background and shadow match the new list size.
                updateListVisible();
            }
        }

    }

}
