/*
 * Shows the same image row as ImageRxRow, aligned right, and inherits decoding and tap handling.
 */
package com.evvozo.ui.classroom.rows;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.evvozo.angleclass.R;

/**
 * 图片消息行，气泡靠右
 */
public class ImageTxRow extends ImageRxRow {

	public ImageTxRow(int type) {
		super(type);
	}

	@Override
	public View buildChatView(LayoutInflater layoutInflater, View chatView) {
		// Uses the same image layout as the received row; only the gravity differs.
		return buildChatView(layoutInflater, chatView, R.layout.chatting_item_image, Gravity.RIGHT);
	}
}
