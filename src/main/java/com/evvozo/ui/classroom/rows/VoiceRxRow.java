/*
 * Shows a voice message with its bubble on the left: the duration, a play-state label and a click
 * handler on the content. VoiceTxRow reuses all of this and changes only the gravity passed to the
 * base buildChatView.
 */
package com.evvozo.ui.classroom.rows;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.evvozo.angleclass.R;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.ui.classroom.holder.BaseHolder;
import com.evvozo.ui.classroom.holder.ViewHolderTag;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

/**
 * 语音消息行，气泡靠左；显示时长和播放状态，点击播放或停止
 */
public class VoiceRxRow extends BaseChattingRow {

	public VoiceRxRow(int type) {
		super(type);
	}

	@Override
	public View buildChatView(LayoutInflater layoutInflater, View chatView) {
		return buildChatView(layoutInflater, chatView, R.layout.chatting_item_voice, Gravity.LEFT);
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder, MMessage msg, int position) {
		ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) msg.mECMessage.getBody();
		// The duration is followed by two apostrophes, so 7 shows as "7''".
		baseHolder.getVoiceLength().setText(voiceBody.getDuration() + "''");
		// ChatListAdapter keeps the position of the voice being played
		boolean playing = getAdapter(context).mVoicePosition == position;
		// The label is worked out again on every bind, so only the row whose position equals
		// mVoicePosition shows 播放中 once the list redraws.
		baseHolder.getVoiceState().setText(playing ? "■ 播放中" : "▶ 语音");
		// TAG_VOICE marks the click as a voice tap for the shared content-click handling.
		setContentClick(context, baseHolder, msg, position, ViewHolderTag.TAG_VOICE);
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage mmsg) {
		return false;
	}
}
