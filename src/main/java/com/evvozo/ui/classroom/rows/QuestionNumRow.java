/*
 * Binds the centred row announcing that questions are allowed. The bubble joins the text body with
 * the allowed count taken from the user data, rounded to a whole number.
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
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

/**
 * 老师允许提问的行（用户数据类型 6）：消息文本和允许的问题数
 */
public class QuestionNumRow extends BaseChattingRow {

	public QuestionNumRow(int type) {
		super(type);
	}

	@Override
	public View buildChatView(LayoutInflater layoutInflater, View chatView) {
		return buildChatView(layoutInflater, chatView, R.layout.chatting_item_question_num, Gravity.CENTER_HORIZONTAL);
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder, MMessage msg, int position) {
		// Math.round turns the numeric count into a whole number; halves round up. Example: body
		// 可以提问 with number 2.5 shows 可以提问：3个.
		ECTextMessageBody textBody = (ECTextMessageBody) msg.mECMessage.getBody();
		((TextView) baseHolder.getChattingContent()).setText(textBody.getMessage() + "：" + Math.round(msg.mUserData.number) + "个");
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage mmsg) {
		return false;
	}
}
