/*
 * Fills a ListView with question rows from QuestionInfoModule and lets the user like, open or
 * share each question. The adapter registers itself as an observer in the constructor. When the
 * module notifies with the tag "mineQue" or "meAnsQue", update swaps in that list and refreshes,
 * so the rows show whichever list arrived last. getView binds each row through a Holder kept in
 * the view tag and sets fresh click listeners on every bind, so each listener captures that row's
 * question. Tapping a row or its reply button opens DialogQuestionDetails with the question id;
 * the like button calls WENet and, on success, edits the question in place and rebinds.
 */
package com.evvozo.ui.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvozo.angleclass.R;
import com.evvozo.module.QuestionInfoModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.QuestionInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.sdk.sharesdk.SharesdkClass;
import com.evvozo.ui.dialog.DialogQuestionDetails;
import com.evvozo.util.BitmapUtil;
import com.evvozo.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * @Description: 我的问题列表Adapter
 */
public class QuestionMeAdapter extends BaseAdapter implements Observer {
    public static final String TAG = QuestionMeAdapter.class.getSimpleName();
    private Activity mActivity;
    /**
     * Starts empty so getCount and getView work before any notification. setShowListData and
     * update replace the whole reference, and getCount treats null as empty.
     */
    private List<QuestionInfo> quelist=new ArrayList<QuestionInfo>();
    private int selectedBtn;
    private ListView mListView;

    public QuestionMeAdapter(Activity context, int selected, ListView listView) {
        QuestionInfoModule.getInstance().addObserver(this);
        this.mActivity = context;
        this.selectedBtn = selected;
        this.mListView = listView;
        // Row taps look up the question at tap time and skip positions outside the current list.
        // The dialog learns which question to show only through the "id" argument.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (quelist!= null && i < quelist.size()) {
                    QuestionInfo que = quelist.get(i);
                    DialogQuestionDetails dialog = new DialogQuestionDetails();
                    dialog.show(context.getFragmentManager(), "DialogQuestionDetails");
                    Bundle b = new Bundle();
                    b.putInt("id", que.id);
                    dialog.setArguments(b);
                }
            }
        });
    }

    public void setSelectedBtn(int i) {
        selectedBtn = i;
    }

    public void setShowListData(List<QuestionInfo> data) {
        quelist=data;
    }

    @Override
    public int getCount() {
        // Null and empty lists both give 0 rows.
        return (quelist == null || quelist.size() == 0) ? 0 : quelist.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {
        Holder h = null;
        // A new row is inflated once, its child views are injected into a Holder, and the Holder
        // is kept as the tag; a recycled row just reads the Holder back.
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.item_listview_question_all, null);
            if(view != null) {
                h = new Holder();
                ViewUtils.inject(h, view);//xUtils view注入
                view.setTag(h);
            }
        }else {
            h = (Holder) view.getTag();
        }

        if(h != null) {
            final QuestionInfo que = quelist.get(index);
            // Author data comes from UserInfoModule by the question's create_user; its nickname
            // fills the row and its id keys the avatar download at the end of the bind.
            UserInfo userInfo=UserInfoModule.getInstance().getUserInfo(que.create_user);
            h.que_content.setText(que.lite_content);
            h.que_user_nick.setText(userInfo.nickname);
            h.que_teachers.setText(que.invite_users==null?"":que.invite_users);
            // Parts 1 to 4 of the split create_time are shown as "p1-p2 p3:p4"; part 0 is left
            // out.
            List<String> tList = Utils.getDateTimePart(que.create_time);//提问时间
            h.que_time.setText(tList.get(1) + "-" + tList.get(2) + " " + tList.get(3) + ":" + tList.get(4) );
            // Any answer at all switches the status text and its color: answers_num 1 gives
            // all_status2 in main_color, while 0 gives all_status1 in gray.
            if (que.answers_num > 0) {
                h.que_status.setText(mActivity.getString(R.string.all_status2));
                h.que_status.setTextColor(mActivity.getResources().getColor(R.color.main_color));
            } else {
                h.que_status.setText(mActivity.getString(R.string.all_status1));
                h.que_status.setTextColor(mActivity.getResources().getColor(R.color.gray));
            }
            h.btn_zan.setChecked(que.i_like);
            // A zero count shows the all_btn1 label instead of the number; the reply and share
            // buttons below follow the same rule with their own labels.
            h.btn_zan.setText(que.like==0?mActivity.getString(R.string.all_btn1):""+que.like);
            h.btn_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View sender) {
                    final CheckedTextView view= (CheckedTextView) sender;
                   // The checked state mirrors que.i_like as bound above, so an already liked
                   // question sends type 2 (cancel) and an unliked one sends type 1 (like).
                   final int type= view.isChecked()?2:1;
                    Log.d(TAG,"B = "+type);
                    WENet.questionLike(type, que.id, new LNetCallback() {
                        @Override
                        public void doAction(LRsp lRsp) {
                            Log.d(TAG,"点赞 rsp = "+ lRsp.getCode()+",type = "+type);
                            if(lRsp.getCode() == LNet.CSC_SUCCESS) {
                                Utils.showToast(type == 1 ? "赞" : "取消点赞");
                                // Example: with like 3 and not yet liked, type 1 succeeds, so
                                // i_like becomes true and like becomes 4; a later type 2 takes it
                                // back to 3. A failed response leaves the question unchanged.
                                que.i_like=type==1?true:false;
                                que.like= type==1?que.like+1:que.like-1;
                                // Rebinds the rows, since this row's view may show another question by now.
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            h.btn_reply.setText(que.answers_num==0?mActivity.getString(R.string.all_btn2):""+que.answers_num);
            h.btn_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The question is read by the captured index when clicked, so it comes from
                    // whatever list the adapter holds at that moment.
                    QuestionInfo que = quelist.get(index);
                    DialogQuestionDetails dialog = new DialogQuestionDetails();
                    dialog.show(mActivity.getFragmentManager(), "DialogQuestionDetails");
                    Bundle b = new Bundle();
                    b.putInt("id", que.id);
                    dialog.setArguments(b);
                }
            });
            h.btn_share.setText(que.share_times==0?mActivity.getString(R.string.all_btn3):""+que.share_times);
            h.btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharesdkClass.showShare();
                }
            });
            BitmapUtil.getInstance().getBitmap("" + userInfo.id, BitmapUtil.DEFAULT_DOWNLOAD_TYPE, h.que_head);
        }
        return view;
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof QuestionInfoModule) {
            // Only the two module tags are acted on, and any other notification leaves the list as
            // it is. Each tag swaps in the module's list reference rather than merging, so the
            // last notification wins.
            if(mActivity!=null&& o.equals("mineQue")) {
                Log.w(TAG,"通知，我的问题，有数据了");
                quelist= QuestionInfoModule.getInstance().getMineQueList();
                notifyDataSetChanged();
            }else if(mActivity!=null&& o.equals("meAnsQue")){
                Log.w(TAG,"通知，我参与问题，有数据了");
                quelist= QuestionInfoModule.getInstance().getMeAnsQueList();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 注入列表条目 item_listview_question_all
     */
    class Holder {
        /**
         * Each field is filled by xUtils ViewUtils.inject from the view with the matching id in
         * the row layout.
         */
        @ViewInject(R.id.que_head)
        public ImageView que_head;
        @ViewInject(R.id.que_user_nick)
        public TextView que_user_nick;
        @ViewInject(R.id.que_status)
        public TextView que_status;
        @ViewInject(R.id.que_teachers)
        public TextView que_teachers;
        @ViewInject(R.id.que_content)
        public TextView que_content;
        @ViewInject(R.id.que_time)
        public TextView que_time;
        @ViewInject(R.id.btn_zan)
        public CheckedTextView btn_zan;
        @ViewInject(R.id.btn_reply)
        public TextView btn_reply;
        @ViewInject(R.id.btn_share)
        public TextView btn_share;
    }
}
