/*
 * Binds a file message row, aligned left. The bubble shows the file's name, and tapping it is
 * routed through the adapter's click listener with TAG_FILE.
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
import com.evvozo.ui.classroom.holder.ViewHolderTag;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;

import java.io.File;

/**
 * 文件消息行，气泡靠左；点击打开文件
 */
public class FileRxRow extends BaseChattingRow {

	public FileRxRow(int type) {
		super(type);
	}

	@Override
	public View buildChatView(LayoutInflater layoutInflater, View chatView) {
		return buildChatView(layoutInflater, chatView, R.layout.chatting_item_file, Gravity.LEFT);
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder, MMessage msg, int position) {
		ECFileMessageBody fileBody = (ECFileMessageBody) msg.mECMessage.getBody();
		// May be null when the file has no local copy yet.
		String localUrl = fileBody.getLocalUrl();
		((TextView) baseHolder.getChattingContent()).setText("文件：" + (localUrl == null ? "" : new File(localUrl).getName()));
		// Replaces the TAG_NONE tag set in buildChattingBaseData with a TAG_FILE tag. The
		// long-click listener set there stays and reads its message and position from this new
		// tag.
		setContentClick(context, baseHolder, msg, position, ViewHolderTag.TAG_FILE);
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage mmsg) {
		return false;
	}
}
