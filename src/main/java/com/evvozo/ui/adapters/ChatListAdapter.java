/*
 * Cursor-backed list adapter for the chat messages of one classroom session, identified by
 * mThread. notifyChange counts the session's messages and loads a cursor of at most mMsgCount
 * rows, filtered by showType; increaseCount widens that window by 18 for paging. getView and
 * getItemViewType map each message to a row type with getMessageRowType, then to a row object
 * through getBaseChattingRow and the mRowItems table filled by initRowItems. When a voice message
 * ends, voicePlayOver searches forward with getNextMessage and hands the next voice message to the
 * ChattingListClickListener, either continuously or within a label.
 */
package com.evvozo.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvozo.angleclass.R;
import com.evvozo.ui.classroom.ClassroomActivity;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.ui.classroom.clickListener.ChattingListClickListener;
import com.evvozo.ui.classroom.holder.BaseHolder;
import com.evvozo.ui.classroom.rows.BaseChattingRow;
import com.evvozo.ui.classroom.rows.ChattingsRowUtils;
import com.evvozo.ui.classroom.rows.DescriptionRxRow;
import com.evvozo.ui.classroom.rows.DescriptionTxRow;
import com.evvozo.ui.classroom.rows.FileRxRow;
import com.evvozo.ui.classroom.rows.FileTxRow;
import com.evvozo.ui.classroom.rows.IChattingRow;
import com.evvozo.ui.classroom.rows.ImageRxRow;
import com.evvozo.ui.classroom.rows.ImageTxRow;
import com.evvozo.ui.classroom.rows.LabelRow;
import com.evvozo.ui.classroom.rows.QuestionNumRow;
import com.evvozo.ui.classroom.rows.QuestionRow;
import com.evvozo.ui.classroom.rows.RewardRow;
import com.evvozo.ui.classroom.rows.SystemInfoRow;
import com.evvozo.ui.classroom.rows.VoiceRxRow;
import com.evvozo.ui.classroom.rows.VoiceTxRow;
import com.evvozo.util.LogUtil;
import com.evvozo.ui.classroom.rows.ChattingRowType;
import com.evvozo.yuntongxun.storage.ConversationSqlManager;
import com.evvozo.yuntongxun.storage.IMessageSqlManager;
import com.evvozo.yuntongxun.utils.DateUtil;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatListAdapter extends CCPListAdapter<MMessage> {
    /**
     * Filter values for setShowType. notifyChange picks a query for each one; any other value
     * leaves the old cursor in place but still notifies.
     */
    public static int SHOW_ALL = -1; //显示全部,老师和问答
    public static int SHOW_TEACHER = 0;//显示老师
    public static int SHOW_QUESTION = 1;//显示问答

    protected View.OnClickListener mOnClickListener;
    protected View.OnLongClickListener mOnLongClickListener;
    /**
     * Position of the voice message now playing, or -1 for none; onPause and voicePlayOver reset
     * it.
     */
    public int mVoicePosition = -1;
    /**
     * Ids of messages whose time label is shown regardless of the 3-minute gap; checkTimeShower
     * fills it and onDestory drops it.
     */
    private ArrayList<String> mShowTimePosition;
    /**
     * Index 0 colors the time label, index 1 colors the sender name.
     */
    private ColorStateList[] mChatNameColor;
    private int mVerticalPadding;
    private int mHorizontalPadding;
    /**
     * Keyed by the ids that ChattingRowType.getId returns, so getBaseChattingRow can look up a row
     * by its built name.
     */
    private HashMap<Integer, IChattingRow> mRowItems;
    private String mUsername;
    /**
     * 消息语音的播放状态 1-连续播放
     */
    private int playStatus = 0;
    /**
     * 是否在标签里连续播放
     */
    private boolean isPlayLabel = false;
    /**
     * 显示类型：SHOW_ALL、SHOW_TEACHER 或 SHOW_QUESTION
     */
    private int showType = SHOW_ALL;

    public ChatListAdapter(Context ctx, MMessage mMessage, String username, long thread) {
        super(ctx, mMessage);
        mUsername = username;
        // The field initializers for mThread, mMsgCount and mTotalCount run before this body, so
        // the thread passed in replaces the -1 default.
        mThread = thread;
        mShowTimePosition = new ArrayList<String>();
        // The context is cast to ClassroomActivity, so the adapter can only be built from that
        // activity; the voice methods later cast this listener back to ChattingListClickListener.
        mOnClickListener = new ChattingListClickListener((ClassroomActivity) mContext, null);
        mRowItems = new HashMap<Integer, IChattingRow>();
        // The row table must be filled before the first getView or getItemViewType call.
        initRowItems();
        mChatNameColor = new ColorStateList[]{
                mContext.getResources().getColorStateList(R.color.white),
                mContext.getResources().getColorStateList(R.color.chatroom_user_displayname_color)};
    }

    public ChatListAdapter(Context ctx, MMessage mMessage, String username) {
        // -1 means there is no session yet; initCursor then sets an empty cursor.
        this(ctx, mMessage, username, -1);
    }

    public void setShowType(int type) {
        this.showType = type;
        // Reloads right away, so the list switches filter without waiting for new data.
        notifyChange();
    }

    public void setmOnLongClickListener(View.OnLongClickListener l) {
        this.mOnLongClickListener = l;
    }

    public long setUsername(String username) {
        mUsername = username;
        // Replaces the session id but does not reload; the cursor changes only on the next
        // notifyChange.
        mThread = ConversationSqlManager.querySessionIdForBySessionId(mUsername);
        return mThread;
    }

    private long mThread = -1;

    public long getThread() {
        return mThread;
    }

    /**
     * Size of the loaded window, growing by 18 per page. mTotalCount starts equal to it until
     * notifyChange reads the real count.
     */
    private int mMsgCount = 18;
    private int mTotalCount = mMsgCount;

    /**
     * Returns how many rows the next page should add. With 40 messages, 18 becomes 36 and 36 <= 40
     * gives 18. Next, 54 > 40 gives 40 % 18 = 4. After that, 40 < 54 gives 0 with no change. With
     * exactly 36 messages, the second step returns 36 % 18 = 0. The wider window takes effect only
     * after notifyChange.
     */
    public int increaseCount() {
        if (isLimitCount()) {
            return 0;
        }
        mMsgCount += 18;
        return mMsgCount <= mTotalCount ? 18 : mTotalCount % 18;
    }

    public boolean isLimitCount() {
        // True once the window is larger than the total, meaning every message is already loaded.
        return mTotalCount < mMsgCount;
    }

    @Override
    public void notifyChange() {
        // The total is counted for the whole session whatever showType is, so paging limits follow
        // the unfiltered count.
        mTotalCount = IMessageSqlManager.qureyIMCountForSession(mThread);
        if (showType == SHOW_ALL) { //显示所有消息
            setCursor(IMessageSqlManager.queryIMessageCursor(mThread, mMsgCount));
        } else if (showType == SHOW_TEACHER) {//仅显示老师消息
            setCursor(IMessageSqlManager.queryTeacherIMessageCursor(mThread, mMsgCount));
        } else if (showType == SHOW_QUESTION) {//仅显示问答
            setCursor(IMessageSqlManager.queryIMessageCursor(mThread, mMsgCount, MMessage.STUDENT_CHAT_TYPE));
        }
        // Calls the parent's method directly to refresh the rows after the cursor is set.
        super.notifyDataSetChanged();
    }

    @Override
    protected void initCursor() {
        // Zero and negative ids both count as no session.
        if (mThread > 0) {
            notifyChange();
        } else {
            setCursor(IMessageSqlManager.getNullCursor());
        }
    }

    @Override
    protected MMessage getItem(MMessage mMessage, Cursor cursor) {
        return IMessageSqlManager.packageMessage(cursor);
    }

    @Override
    public int getItemViewType(int position) {
        MMessage message = this.getItem(position);
        int rowType = getMessageRowType(message);
        // Passes true when isTeacher is 0; the returned view type must stay below
        // getViewTypeCount.
        BaseChattingRow baseChattingRow = getBaseChattingRow(rowType, message.mUserData.isTeacher.intValue() == 0);
        return baseChattingRow.getChatViewType();
    }

    /**
     * A recycled view is kept only if its holder already shows the same message. Any other view,
     * including one without a holder or message, is rebuilt.
     */
    private boolean checkRow(View view, MMessage mMessage) {
        if (view == null) {
            return false;
        }
        BaseHolder holder = (BaseHolder) view.getTag();
        if (view.getTag() == null || holder.mMessage == null) {
            return false;
        }
        if (holder.mMessage.equals(mMessage)) {
            return true;
        }
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MMessage mMessage = getItem(position);
        if (mMessage == null) {
            return null;
        }
        // The time label shows on the first row, on any message whose id checkTimeShower stored,
        // and when at least 180000 ms (3 minutes) separate a message from the previous row. For
        // example, 10:00:00 followed by 10:02:59 shows no label, while 10:00:00 followed by
        // 10:03:00 shows one.
        boolean showTime = false;
        if (position == 0) {
            showTime = true;
        }
        if (position != 0) {
            MMessage temp = getItem(position - 1);
            if (mShowTimePosition.contains(mMessage.mECMessage.getMsgId()) ||
                    (mMessage.mECMessage.getMsgTime() - temp.mECMessage.getMsgTime() >= 3 * 60 * 1000)) {
                showTime = true;
            }
        }

        int type = getMessageRowType(mMessage);
        BaseChattingRow baseChattingRow = getBaseChattingRow(type, mMessage.mUserData.isTeacher.intValue() == 0);
        // When the view already shows this message it is returned as is, skipping all of the
        // binding below.
        if (!checkRow(view, mMessage)) {
            view = baseChattingRow.buildChatView(LayoutInflater.from(mContext), view);
            BaseHolder holder = (BaseHolder) view.getTag();
            if (showTime) {
                holder.getChattingTime().setVisibility(View.VISIBLE);
                holder.getChattingTime().setBackgroundResource(R.mipmap.chat_tips_bg);
                holder.getChattingTime().setText(DateUtil.getDateString(mMessage.mECMessage.getMsgTime(), 3).trim());
                holder.getChattingTime().setTextColor(mChatNameColor[0]);
                holder.getChattingTime().setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
            } else {
                holder.getChattingTime().setVisibility(View.GONE);
                // Clears the shadow and background so a reused view keeps no time-label styling.
                holder.getChattingTime().setShadowLayer(0, 0, 0, 0);
                holder.getChattingTime().setBackgroundResource(0);
            }
            baseChattingRow.buildChattingBaseData(this.mContext, holder, mMessage, position);
            // The name color is set after buildChattingBaseData, which can change the name view's
            // visibility, and only while the name is visible.
            if (holder.getChattingUser() != null && holder.getChattingUser().getVisibility() == View.VISIBLE) {
                holder.getChattingUser().setTextColor(mChatNameColor[1]);
                holder.getChattingUser().setShadowLayer(0, 0, 0, 0);
            }
        }
        return view;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public View.OnLongClickListener getmOnLongClickListener() {
        return mOnLongClickListener;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ChattingRowType constant; getChatViewType must return a value in that
        // range.
        return ChattingRowType.values().length;
    }

    /**
     * Pins the time label to the current first message by id, so the label stays once other
     * messages come before it and it is no longer at position 0.
     */
    public void checkTimeShower() {
        if (getCount() > 0) {
            MMessage mMessage = getItem(0);
            if (mMessage == null || mMessage.mECMessage == null) {
                return;
            }
            if (mShowTimePosition != null) {
                mShowTimePosition.add(mMessage.mECMessage.getMsgId());
            }
        }
    }

    public void setVoicePosition(int position) {
        this.mVoicePosition = position;
    }

    public void onPause() {
        mVoicePosition = -1;
    }

    /**
     * Redraws the rows from the current cursor without querying again.
     */
    public void onResume() {
        super.notifyDataSetChanged();
    }

    public void onDestory() {
        if (mShowTimePosition != null) {
            mShowTimePosition.clear();
            mShowTimePosition = null;
        }
    }

    /**
     * Keys must equal the ids that ChattingRowType.getId returns. No row is stored under 9 or
     * above 17, and each row receives its own key.
     */
    void initRowItems() {

        mRowItems.put(1, new ImageRxRow(1));
        mRowItems.put(2, new ImageTxRow(2));
        mRowItems.put(3, new FileRxRow(3));
        mRowItems.put(4, new FileTxRow(4));
        mRowItems.put(5, new VoiceRxRow(5));
        mRowItems.put(6, new VoiceTxRow(6));
        mRowItems.put(7, new DescriptionRxRow(7));
        mRowItems.put(8, new DescriptionTxRow(8));

        /**标签 */
        mRowItems.put(10, new LabelRow(10));
        /**系统提示-文本*/
        mRowItems.put(11, new SystemInfoRow(11));
        /**系统消息-上传云OCS*/
        mRowItems.put(12, new SystemInfoRow(12));
        /**触打券提示 */
        mRowItems.put(13, new QuestionRow(13));
        /**老师圈角币奖励 */
        mRowItems.put(14, new RewardRow(14));
        /**老师统计触打券使用数量 */
        mRowItems.put(15, new QuestionNumRow(15));
		/*课堂即将开始*/
        mRowItems.put(16, new SystemInfoRow(16));
		/*老师正在赶来*/
        mRowItems.put(17, new SystemInfoRow(17));


    }

    /**
     * 获取消息行类型
     *
     * @param mMessage 信息行
     * @return type 类型
     */
    public int getMessageRowType(MMessage mMessage) {
        int type;
        // Text messages take their row type from the user data, with -1 treated as 0; every other
        // message type maps from the ECMessage type.
        if (mMessage.mECMessage.getType() == ECMessage.Type.TXT) {
            if (mMessage.mUserData.type.intValue() == -1) {
                type = ChattingsRowUtils
                        .getChattingMessageType(0);
            } else {
                type = ChattingsRowUtils
                        .getChattingMessageType(mMessage.mUserData.type.intValue());
            }
        } else {
            type = ChattingsRowUtils.getChattingMessageType(mMessage.mECMessage.getType());
        }
        return type;
    }

    /**
     * 根据自定义消息行类型获取具体块状体的实体类
     *
     * @param rowType         自定义消息行类型
     * @param fromTeacher     消息发送者是否是老师（isTeacher 为 0；为 true 且 rowType 不小于 30 时使用 "R" 行）
     * @return 对应的消息行
     */
    public BaseChattingRow getBaseChattingRow(int rowType, boolean fromTeacher) {
        IChattingRow row;
        // Type 0 skips the name lookup and uses the row stored under 7.
        if (rowType == 0) {
            row = mRowItems.get(7);
        } else {
            // Builds the ChattingRowType name from the row type. For example, 5 gives "C5T" and 31
            // from the teacher gives "C31R"; types below 30 always end in "T".
            StringBuilder sb = new StringBuilder("C");
            sb.append(rowType);
            if (rowType < 30) {
                sb.append("T");
            } else {
                if (fromTeacher) {
                    sb.append("R");
                } else {
                    sb.append("T");
                }
            }
            LogUtil.d("ChattingListAdapter", "builder.toString() = " + sb.toString());
            ChattingRowType t = ChattingRowType.fromValue(sb.toString());
            LogUtil.d("ChattingListAdapter", "fromValue = " + t);
            int key = t.getId();
            row = mRowItems.get(key);
        }
        // Every stored row is used as a BaseChattingRow.
        return (BaseChattingRow) row;
    }

    /**
     * 设置消息语音的播放状态
     *
     * @param playStatus 1-语音连续播放；0-不连续播放
     */
    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    /**
     * 在标签里播放语音，播放下一个标签中的语音
     */
    public void startPlayLabel(int labelPosition) {
        // Set first, so getNextMessage stops at the next label. That label is not a voice message,
        // so checkMMessage fails and label playback ends there.
        this.isPlayLabel = true;
        // getNextMessage starts at position + 1, so the search starts under the label itself.
        int position = getNextMessage(labelPosition);
        MMessage mMessage = getItem(position);
        if (!checkMMessage(mMessage)) {
            stopPlayLabel();
            return;
        }
        ((ChattingListClickListener) mOnClickListener).playVoice(mMessage, position);
    }

    /**
     * 停止播放标签里的语音
     */
    public void stopPlayLabel() {
        this.isPlayLabel = false;
    }

    /**
     * 一条语音播放完毕执行的方法
     *
     * @param position 播放完毕的语音所在位置
     */
    public void voicePlayOver(int position) {
        mVoicePosition = -1;
        // Refreshes with mVoicePosition at -1 before any next voice starts, so the finished row
        // redraws as stopped.
        notifyDataSetChanged();
        //判断是否语音连续播放
        if (!isPlayLabel && playStatus != 1) {
            return;
        }
        // Continues only in label mode or when playStatus is 1. For example, with voice at 5, text
        // at 6 and voice at 7, the search from 5 skips 6 and returns 7, which plays next.
        position = getNextMessage(position);
        MMessage mMessage = getItem(position);
        if (!checkMMessage(mMessage)) {
            stopPlayLabel();
            return;
        }
        ((ChattingListClickListener) mOnClickListener).playVoice(mMessage, position);
    }

    /**
     * Accepts only a non-null voice message; a label or text message found by getNextMessage ends
     * the chain.
     */
    private boolean checkMMessage(MMessage mMessage) {
        if (mMessage != null) {
            if (mMessage.mECMessage.getType() == ECMessage.Type.VOICE) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从 position 之后查找下一条语音消息（标签内播放时遇到类型为 1 的消息也会停下）
     */
    private int getNextMessage(int position) {
        MMessage newMessage;
        // Recurses once per skipped message, so a long run of non-voice messages deepens the
        // stack. A null item ends the search at that position, and checkMMessage then rejects it.
        position = position + 1;
        newMessage = getItem(position);
        if (newMessage == null) {
            return position;
        }
        if (newMessage.mECMessage.getType() != ECMessage.Type.VOICE) {
            // Outside label mode every non-voice message is skipped; in label mode a label-type
            // message is returned.
            if (!isPlayLabel || newMessage.mUserData.type.intValue() != MMessage.LABEL_CHAT_TYPE) {
                return getNextMessage(position);
            }
        }
        return position;
    }

    class ViewHolder {
        @ViewInject(R.id.text_chat_item)
        TextView chatContent;
    }

}
