/*
 * Shows the same text row as DescriptionRxRow and inherits all of its binding; only the bubble's
 * side changes.
 */
package com.evvozo.ui.classroom.rows;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.evvozo.angleclass.R;

/**
 * 文本消息行，气泡靠右
 */
public class DescriptionTxRow extends DescriptionRxRow {

	public DescriptionTxRow(int type) {
		super(type);
	}

	@Override
	public View buildChatView(LayoutInflater layoutInflater, View chatView) {
		// Uses the same layout as the received row, aligned right.
		return buildChatView(layoutInflater, chatView, R.layout.chatting_item_text, Gravity.RIGHT);
	}
}
