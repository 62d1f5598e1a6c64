/*
 * Binds the centred reward notice. It takes the sender, the recipient and the amount from the
 * message's user data, not from the message body, and the amount is rounded to whole coins.
 */
package com.evvozo.ui.classroom.rows;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evvozo.angleclass.R;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.ui.classroom.holder.BaseHolder;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 赞赏行（用户数据类型 5）：谁赞赏了谁，多少角币
 */
public class RewardRow extends BaseChattingRow {

	public RewardRow(int type) {
		super(type);
	}

	@Override
	public View buildChatView(LayoutInflater layoutInflater, View chatView) {
		return buildChatView(layoutInflater, chatView, R.layout.chatting_item_reward, Gravity.CENTER_HORIZONTAL);
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder, MMessage msg, int position) {
		MMessage.UserData userData = msg.mUserData;
		// With no sender the name is empty, so the line starts with a space.
		String from = userData.fromUser != null ? userData.fromUser.nickname : "";
		// With no recipient the reward is shown as going to 老师. Example: sender 小明, no recipient,
		// number 9.6 gives 小明 赞赏了 老师 10角币.
		String to = userData.toUser != null ? userData.toUser.nickname : "老师";
		((TextView) baseHolder.getChattingContent()).setText(from + " 赞赏了 " + to + " " + Math.round(userData.number) + "角币");
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage mmsg) {
		return false;
	}
}
