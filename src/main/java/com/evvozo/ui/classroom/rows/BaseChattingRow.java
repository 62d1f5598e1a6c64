package com.evvozo.ui.classroom.rows;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.evvozo.module.bean.UserInfo;
import com.evvozo.ui.adapters.ChatListAdapter;
import com.evvozo.ui.classroom.ClassroomActivity;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.ui.classroom.holder.BaseHolder;
import com.evvozo.ui.classroom.holder.ViewHolderTag;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * Base of the chat rows. It binds the parts every row shares (sender name, reply view, send
 * failure mark and the bubble's long click), then hands the rest to buildChattingData.
 * ChatListAdapter picks the "Rx" row of a kind when the sender's isTeacher is 0 and the "Tx" row
 * otherwise; the two differ only in the side the bubble is aligned to.
 */
public abstract class BaseChattingRow implements IChattingRow {

	/** The row's key in ChatListAdapter; also the type of the holders it builds. */
	protected int mRowType;

	public BaseChattingRow(int type) {
		mRowType = type;
	}

	/**
	 * Builds a row view from layoutRes, or returns chatView when this row built it.
	 *
	 * @param gravity aligns the row's views, e.g. Gravity.LEFT
	 */
	protected View buildChatView(LayoutInflater inflater, View chatView, int layoutRes, int gravity) {
		if (chatView == null || ((BaseHolder) chatView.getTag()).getType() != mRowType) {
			ChattingItemContainer container = new ChattingItemContainer(inflater, layoutRes);
			container.setGravity(gravity);
			chatView = container;
			chatView.setTag(new BaseHolder(mRowType).initBaseHolder(chatView, false));
		}
		return chatView;
	}

	@Override
	public void buildChattingBaseData(Context context, BaseHolder baseHolder, MMessage msg, int position) {
		baseHolder.mMessage = msg;
		ChatListAdapter adapter = getAdapter(context);
		UserInfo from = msg.mUserData.fromUser;
		UserInfo to = msg.mUserData.toUser;

		// 发送者昵称，回复消息显示回复对象
		if (baseHolder.getChattingUser() != null) {
			if (from != null) {
				String name = from.nickname;
				if (to != null) {
					name = name + " 回复 " + to.nickname;
				}
				baseHolder.getChattingUser().setText(name);
				baseHolder.getChattingUser().setVisibility(View.VISIBLE);
			} else {
				baseHolder.getChattingUser().setVisibility(View.GONE);
			}
		}

		// 回复发送者：ChattingListClickListener 按 R.id.reply 处理
		if (baseHolder.getReplyView() != null) {
			baseHolder.getReplyView().setVisibility(from != null ? View.VISIBLE : View.GONE);
			baseHolder.getReplyView().setTag(new ViewHolderTag(msg, ViewHolderTag.TAG_NONE, position));
			baseHolder.getReplyView().setOnClickListener(adapter.getOnClickListener());
		}

		// 发送失败标记，点击重发
		if (baseHolder.getResendView() != null) {
			boolean failed = msg.mECMessage.getMsgStatus() == ECMessage.MessageStatus.FAILED;
			baseHolder.getResendView().setVisibility(failed ? View.VISIBLE : View.GONE);
			baseHolder.getResendView().setTag(new ViewHolderTag(msg, ViewHolderTag.TAG_RESEND, position));
			baseHolder.getResendView().setOnClickListener(adapter.getOnClickListener());
		}

		// 长按气泡弹出操作菜单；有点击动作的行在 buildChattingData 里重设标签
		if (baseHolder.getChattingContent() != null) {
			baseHolder.getChattingContent().setTag(new ViewHolderTag(msg, ViewHolderTag.TAG_NONE, position));
			baseHolder.getChattingContent().setOnLongClickListener(adapter.getmOnLongClickListener());
		}

		buildChattingData(context, baseHolder, msg, position);
	}

	/**
	 * Gives the bubble a tap action: the tag's type tells ChattingListClickListener what to do.
	 */
	protected void setContentClick(Context context, BaseHolder baseHolder, MMessage msg, int position, int tagType) {
		baseHolder.getChattingContent().setTag(new ViewHolderTag(msg, tagType, position));
		baseHolder.getChattingContent().setOnClickListener(getAdapter(context).getOnClickListener());
	}

	/**
	 * The chat list's adapter, reached through the classroom screen the rows are shown in.
	 */
	protected static ChatListAdapter getAdapter(Context context) {
		return ((ClassroomActivity) context).mClassroomChatFragment.getChattingAdapter();
	}

	/**
	 * The view type of the ChattingRowType whose id is this row's key.
	 */
	@Override
	public int getChatViewType() {
		for (ChattingRowType rowType : ChattingRowType.values()) {
			if (rowType.getId() == mRowType) {
				return rowType.ordinal();
			}
		}
		return 0;
	}

	/**
	 * Binds what is particular to this row.
	 */
	public abstract void buildChattingData(Context context, BaseHolder baseHolder, MMessage msg, int position);

	public abstract boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage mmsg);
}
