/*
 * Renders a centred notice row that shows only the text body of a message. buildChatView reuses a
 * recycled view when its holder has this row type, otherwise it inflates a new container with a
 * SystemViewHolder as its tag. buildChattingData then writes the message text into that holder's
 * TextView.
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
import com.evvozo.ui.classroom.holder.SystemViewHolder;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

/**
 * 系统提示行：禁言、解除禁言、课程开始、课程结束等，居中显示消息文本
 */
public class SystemInfoRow extends BaseChattingRow {

	public SystemInfoRow(int type) {
		super(type);
	}

	@Override
	public View buildChatView(LayoutInflater layoutInflater, View chatView) {
		// A null view, or one whose holder has another row type, gets a fresh container, so the
		// SystemViewHolder cast in buildChattingData only ever meets this row's own holder.
		if (chatView == null || ((BaseHolder) chatView.getTag()).getType() != mRowType) {
			ChattingItemContainer container = new ChattingItemContainer(layoutInflater, R.layout.chatting_item_system);
			container.setGravity(Gravity.CENTER_HORIZONTAL);
			SystemViewHolder holder = new SystemViewHolder(mRowType);
			holder.initBaseHolder(container, true);
			// The content view of chatting_item_system is used as a TextView, so that layout's
			// content must be one.
			holder.mSystemView = (TextView) holder.getChattingContent();
			container.setTag(holder);
			chatView = container;
		}
		return chatView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder, MMessage msg, int position) {
		// The body is cast to ECTextMessageBody, so a message with any other body type throws
		// ClassCastException here.
		ECTextMessageBody textBody = (ECTextMessageBody) msg.mECMessage.getBody();
		((SystemViewHolder) baseHolder).mSystemView.setText(textBody.getMessage());
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage mmsg) {
		// Returning false adds no context menu to notice rows.
		return false;
	}
}
