package com.evvozo.ui.classroom.holder;

import android.view.View;
import android.widget.TextView;

import com.evvozo.angleclass.R;
import com.evvozo.ui.classroom.chatHelper.MMessage;

/**
 * Views of one chat row, kept as the row view's tag. The type is the row type that built the
 * view, so a recycled view is reused only by the same row. Views a layout lacks stay null.
 */
public class BaseHolder {

	protected int type;
	/** The message last bound to this row. */
	public MMessage mMessage;

	protected View baseView;
	protected TextView chattingTime;
	protected TextView chattingUser;
	protected View chattingContent;
	protected View replyView;
	protected View resendView;
	protected TextView voiceLength;
	protected TextView voiceState;

	public BaseHolder(int type) {
		this.type = type;
	}

	/**
	 * Looks up the row's views.
	 *
	 * @param view    the row view
	 * @param receive true for a row that only shows received messages: its status mark is not
	 *                looked up
	 * @return this holder
	 */
	public BaseHolder initBaseHolder(View view, boolean receive) {
		baseView = view;
		chattingTime = (TextView) view.findViewById(R.id.chatting_time);
		chattingUser = (TextView) view.findViewById(R.id.chatting_user);
		chattingContent = view.findViewById(R.id.chatting_content);
		replyView = view.findViewById(R.id.reply);
		if (!receive) {
			resendView = view.findViewById(R.id.chatting_state_resend);
		}
		voiceLength = (TextView) view.findViewById(R.id.chatting_voice_length);
		voiceState = (TextView) view.findViewById(R.id.chatting_voice_state);
		return this;
	}

	public int getType() {
		return type;
	}

	/** 时间标签 */
	public TextView getChattingTime() {
		return chattingTime;
	}

	/** 发送者昵称 */
	public TextView getChattingUser() {
		return chattingUser;
	}

	/** 消息内容（气泡） */
	public View getChattingContent() {
		return chattingContent;
	}

	/** 回复按钮 */
	public View getReplyView() {
		return replyView;
	}

	/** 发送失败标记，点击重发 */
	public View getResendView() {
		return resendView;
	}

	/** 语音时长 */
	public TextView getVoiceLength() {
		return voiceLength;
	}

	/** 语音播放状态 */
	public TextView getVoiceState() {
		return voiceState;
	}
}
