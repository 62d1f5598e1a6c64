/*
 * Binds a plain text message row with the bubble aligned left.
 * BaseChattingRow.buildChattingBaseData binds the shared parts and then calls buildChattingData,
 * which only writes the message text into the bubble.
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
 * 文本消息行，气泡靠左
 */
public class DescriptionRxRow extends BaseChattingRow {

	public DescriptionRxRow(int type) {
		super(type);
	}

	@Override
	public View buildChatView(LayoutInflater layoutInflater, View chatView) {
		return buildChatView(layoutInflater, chatView, R.layout.chatting_item_text, Gravity.LEFT);
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder, MMessage msg, int position) {
		// The body is cast to ECTextMessageBody and the bubble to TextView, so this row must only
		// get text messages and its layout's chatting_content must be a TextView, or the casts
		// throw.
		ECTextMessageBody textBody = (ECTextMessageBody) msg.mECMessage.getBody();
		((TextView) baseHolder.getChattingContent()).setText(textBody.getMessage());
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage mmsg) {
		// The bubble keeps the TAG_NONE tag and long-click from the base binding; no tap action is
		// added.
		return false;
	}
}
