/*
 * Shows one question with its poster, status and counts, plus a list of answers, and handles like,
 * reply and share. onCreate takes the "id" argument, looks the question up in QuestionInfoModule
 * and, if it is found, requests details from WENet. The returned answers array goes to
 * AnswerInfoModule. ListAdapter observes that module: a notification with "answer" reloads
 * answerList and redraws the list, so answers that arrive after the view is built still appear.
 * onDestroy unregisters the adapter. Every view update is guarded by que, so an id not in the
 * cache leaves the screen unfilled.
 */
package com.evvozo.ui.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.module.AnswerInfoModule;
import com.evvozo.module.QuestionInfoModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.AnswerInfo;
import com.evvozo.module.bean.QuestionInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.sdk.sharesdk.SharesdkClass;
import com.evvozo.util.BitmapUtil;
import com.evvozo.util.Tools;
import com.evvozo.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

/**
 * 问题详情
 */
public class DialogQuestionDetails extends BaseDialog {
    public static final String TAG = DialogQuestionDetails.class.getSimpleName();
    // 这个问题
    private QuestionInfo que;

    // 头像
    @ViewInject(R.id.que_head)
    public ImageView que_head;

    // 发布用户昵称
    @ViewInject(R.id.que_user_nick)
    public TextView que_user_nick;

    // 内容
    @ViewInject(R.id.que_content)
    public TextView que_content;

    // 邀请老师
    @ViewInject(R.id.que_teachers)
    public TextView que_teachers;

    // 当前状态
    @ViewInject(R.id.que_status)
    public TextView que_status;

    // 赞
    @ViewInject(R.id.btn_zan1)
    public CheckedTextView btn_zan;

    // 回复
    @ViewInject(R.id.btn_reply1)
    public TextView btn_reply;

    // 分享
    @ViewInject(R.id.btn_share1)
    public TextView btn_share;

    @ViewInject(R.id.answer_listview)
    private ListView answerListview;

    private View mView;

    /**
     * Replaced as a whole from AnswerInfoModule in init and in the adapter's update; it is never
     * edited in place here.
     */
    private List<AnswerInfo> answerList = new ArrayList<AnswerInfo>();

    /**
     * Stays null when que is null, because initList builds it only for a known question.
     */
    private ListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化界面入参
        Bundle bundle = getArguments();
        // Arguments must be set before onCreate runs; a missing id falls back to 0.
        int id = bundle.getInt("id", 0);
        Log.d(TAG, "问题id = " + id);
        // The later view setup and the detail request both depend on this cached lookup.
        que = QuestionInfoModule.getInstance().getOneQuestion(id);

        if (que != null) {
            // The response is not applied to the views directly; it reaches the list through
            // AnswerInfoModule's observer notification.
            WENet.questionDetail(id, new LNetCallback() {
                @Override
                public void doAction(LRsp rsp) {
                    Log.d(TAG, "问题详情 rsp = " + rsp.getCode());
                    // Reads root.question.answers from the response.
                    JSONArray jsarr = Tools.getJsonArray(Tools.getJSONObject(rsp.getRoot(), "question"), "answers");

                    AnswerInfoModule.getInstance().getJsonAnswer(jsarr);
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView = inflater.inflate(R.layout.dialog_question_details, container, false);
        ViewUtils.inject(this, mView);
        // init reads the module's current answer list before initList creates the adapter that
        // listens for later updates.
        init();
        initList();
        return mView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the module from calling back into this dialog's adapter after the dialog is gone.
        AnswerInfoModule.getInstance().deleteObserver(adapter);
    }

    @OnClick(R.id.title_btn_left)
    private void back(View v) {
        this.dismiss();
    }

    private void init() {
        if (que != null) {
            answerList = AnswerInfoModule.getInstance().getAnswerList();

            // 发布用户信息
            UserInfo createUser = UserInfoModule.getInstance().getUserInfo(que.create_user);
            Log.d(TAG, "AA = " + que.id + ",i_like = " + que.i_like);

            que_content.setText(que.lite_content);
            que_user_nick.setText(createUser.nickname);
            que_teachers.setText(que.invite_users == null ? "" : que.invite_users);

            String status1 = getString(R.string.all_status1);
            String status2 = getString(R.string.all_status2);
            int mainColor = getResources().getColor(R.color.main_color);
            int grayColor = getResources().getColor(R.color.gray);
            // answers_num of 0 or less shows status1 in gray; for example, 3 answers shows status2
            // in the main color.
            que_status.setText(que.answers_num <= 0 ? status1 : status2);
            que_status.setTextColor(que.answers_num <= 0 ? grayColor : mainColor);
            btn_zan.setChecked(que.i_like);
            // A count of 0 shows the all_btn1 label instead of a number; 5 likes shows "5".
            btn_zan.setText(que.like == 0 ? getString(R.string.all_btn1) : "" + que.like);
            btn_reply.setText(que.answers_num == 0 ? getString(R.string.all_btn2) : "" + que.answers_num);
            // The share button's text shows read_times, with the label used when it is 0.
            btn_share.setText(que.read_times == 0 ? getString(R.string.all_btn3) : "" + que.read_times);

            // The avatar is fetched by the poster's id as a string.
            BitmapUtil.getInstance().getBitmap("" + createUser.id, BitmapUtil.DEFAULT_DOWNLOAD_TYPE, que_head);

        }
    }

    @OnClick(R.id.btn_zan)
    private void likeClick(View v) {
        // A question not in the cache shows nothing to like.
        if (que == null)
            return;
        // The counts row (btn_zan1, injected as btn_zan) shows and changes the like count.
        final CheckedTextView view = btn_zan;
        // A checked button means the user already likes the question, so 2 asks to remove the like
        // and 1 asks to add it.
        int type = view.isChecked() ? 2 : 1;
        Log.d(TAG, "B = " + type);

        WENet.questionLike(type, que.id, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                Log.d(TAG, "点赞 rsp = " + rsp.getCode() + ",type = " + type);
                // Local state changes only on success; a failed request leaves the button and the
                // count as they were.
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    Utils.showToast(type == 1 ? "赞" : "取消点赞");
                    view.setChecked(!view.isChecked());
                    que.i_like = type == 1 ? true : false;
                    // With 4 likes and type 1 this gives 5; removing from 1 gives 0, which then
                    // shows the all_btn1 label.
                    que.like = type == 1 ? que.like + 1 : que.like - 1;
                    view.setText(que.like == 0 ? getString(R.string.all_btn1) : "" + que.like);

                }
            }
        });

    }

    @OnClick(R.id.btn_reply)
    private void replyClick(View v) {
        if (que == null)
            return;
        DialogQuestionReply dialog = new DialogQuestionReply();
        dialog.show(mActivity.getFragmentManager(), "DialogQuestionReply");
        // Arguments are set after show(); this works only because the show transaction has not yet
        // run when they are set, and DialogQuestionReply.onCreate reads them later.
        Bundle arg = new Bundle();
        arg.putInt("id", que.id);
        dialog.setArguments(arg);
    }

    @OnClick(R.id.btn_share)
    private void shareClick(View v) {
        SharesdkClass.showShare();
    }

    private void initList() {
        if (que != null) {
            // The adapter registers itself with AnswerInfoModule in its constructor, so creating
            // it starts the updates.
            adapter = new ListAdapter();
            answerListview.setAdapter(adapter);
        }

    }

    /**
     * Registers itself with AnswerInfoModule on construction; onDestroy removes it.
     */
    public class ListAdapter extends BaseAdapter implements Observer {

        public ListAdapter() {
            AnswerInfoModule.getInstance().addObserver(this);
        }

        @Override
        public int getCount() {
            // A null or empty list both report 0 rows.
            return (answerList == null || answerList.size() == 0) ? 0 : answerList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the AnswerInfo; getView reads answerList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            Holder holder = null;
            // A recycled row reuses the Holder stored in its tag; only a new row is inflated and
            // injected.
            if (v == null) {
                v = mActivity.getLayoutInflater().inflate(R.layout.item_listview_answer, null);
                if (v != null) {
                    holder = new Holder();
                    ViewUtils.inject(holder, v);
                    v.setTag(holder);
                }
            } else {
                holder = (Holder) v.getTag();
            }

            if (holder != null) {
                AnswerInfo ans = answerList.get(position);

                UserInfo answerUser = UserInfoModule.getInstance().getUserInfo(ans.answer_user);
                holder.item_name.setText(answerUser.nickname);

                // Highlights answerers whose nickname occurs in invite_users, by substring: with
                // "A,B" a nickname of B is shown in dark green.
                if (que.invite_users != null && que.invite_users.contains(answerUser.nickname)) {
                    holder.item_name.setTextColor(getResources().getColor(R.color.dark_green));
                } else {
                    holder.item_name.setTextColor(getResources().getColor(R.color.gray));
                }

                holder.item_time.setText("12-06");
                holder.item_msg.setText(ans.content);

                BitmapUtil.getInstance().getBitmap("" + answerUser.id, BitmapUtil.DEFAULT_DOWNLOAD_TYPE, holder.item_icon);

            }

            return v;
        }

        @Override
        public void update(Observable o, Object arg) {
            // Reacts only to AnswerInfoModule notifications tagged "answer", and only once the
            // view exists.
            if (o instanceof AnswerInfoModule) {
                if (mView != null) {
                    if (arg.equals("answer")) {
                        Log.w(TAG, "通知，答案有数据了");
                        answerList = AnswerInfoModule.getInstance().getAnswerList();

                        notifyDataSetChanged();
                    }
                }

            }

        }

        /**
         * Row views, filled by ViewUtils.inject when a row is first inflated.
         */
        class Holder {
            @ViewInject(R.id.item_icon)
            public ImageView item_icon;

            @ViewInject(R.id.item_name)
            public TextView item_name;

            @ViewInject(R.id.item_time)
            public TextView item_time;

            @ViewInject(R.id.item_msg)
            public TextView item_msg;

        }

    }
}
