/*
 * Sends and receives classroom chat messages through the yuntongxun SDK. A sent message is stored
 * in the local IM database whether or not the SDK is available. The SDK later reports back through
 * onSendMessageComplete, which sets the message status in memory and in the database and then
 * forwards the result to the single static OnMessageReportCallback. Received messages are stored,
 * course-state types are broadcast, and the callback hears them through onPushMessage. Send,
 * resend and status updates are all serialised on the class lock.
 */
package com.evvozo.yuntongxun;

import android.content.Intent;

import com.evvozo.angleclass.MyApplication;
import com.evvozo.core.ServiceMessages;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.util.LogUtil;
import com.evvozo.yuntongxun.model.ImgInfo;
import com.evvozo.yuntongxun.storage.IMessageSqlManager;
import com.evvozo.yuntongxun.storage.ImgInfoSqlManager;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.Collections;
import java.util.List;

/**
 * 课堂聊天消息的发送与接收：发送的消息先存进本地 IM 库（返回行 id）再交给 SDK，SDK 的结果更新消息
 * 状态并通过 OnMessageReportCallback.onMessageReport 通知；收到的消息存进本地库，通过 onPushMessage
 * 通知，课程状态消息（UserData 类型 2、3、6、7、8）另外以广播 ServiceMessages.CLASSROMM_MSG_TYPE 通知。
 */
public class IMChattingHelper implements ECChatManager.OnSendMessageListener, ECDevice.OnChatReceiveListener {

	public static final String TAG = IMChattingHelper.class.getSimpleName();

	public interface OnMessageReportCallback {
		/** 发送结果，error.errorCode 为 200 时成功 */
		void onMessageReport(ECError error, ECMessage msg);

		/** 会话 sessionId 收到了新消息 */
		void onPushMessage(String sessionId, List<ECMessage> msgs);
	}

	private static IMChattingHelper sInstance;
	/**
	 * One static callback is kept; setting a new one replaces the old one.
	 */
	private static OnMessageReportCallback mOnMessageReportCallback;

	public static synchronized IMChattingHelper getInstance() {
		if (sInstance == null) {
			sInstance = new IMChattingHelper();
		}
		return sInstance;
	}

	private IMChattingHelper() {
	}

	public static void setOnMessageReportCallback(OnMessageReportCallback callback) {
		mOnMessageReportCallback = callback;
	}

	/**
	 * 当前登录用户的聊天管理，未登录时为 null
	 */
	public ECChatManager getmChatManager() {
		return SDKCoreHelper.getECChatManager();
	}

	/**
	 * 发送结果的接收者
	 */
	public ECChatManager.OnSendMessageListener getListener() {
		return this;
	}

	/**
	 * 发送文本、语音或文件消息，返回本地库的行 id
	 *
	 * @param course 消息所在的课程（消息的 to 是它的 ground_id）
	 */
	public static long sendECMessage(MMessage mMessage, CourseInfo course) {
		// Because the class lock is reentrant, sendImageMessage can call this method while already
		// holding the same lock.
		synchronized (IMChattingHelper.class) {
			ECMessage msg = mMessage.mECMessage;
			// UserData is serialised into the message only when it has none yet, so a message that
			// already carries UserData keeps its own.
			if (msg.getUserData() == null && mMessage.mUserData != null) {
				msg.setUserData(mMessage.mUserData.toJson().toString());
			}
			ECChatManager manager = getInstance().getmChatManager();
			if (manager != null) {
				// Passing this helper as the listener routes the SDK result to
				// onSendMessageComplete.
				manager.sendMessage(msg, getInstance());
			} else {
				// 未登录 IM：消息存为发送失败，可以重发
				msg.setMsgTime(System.currentTimeMillis());
				msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
			}
			// The insert happens in both branches, so every send gets a row, stored with the SEND
			// direction ordinal.
			return IMessageSqlManager.insertIMessage(mMessage, ECMessage.Direction.SEND.ordinal());
		}
	}

	/**
	 * 发送图片消息（图片已由 ImgInfoSqlManager.createImgInfo 放进图片目录），返回本地库的行 id
	 */
	public static long sendImageMessage(ImgInfo imgInfo, MMessage mMessage, CourseInfo course) {
		synchronized (IMChattingHelper.class) {
			// The message is sent first, and its msgId is read afterwards to link the image record
			// to that message.
			long rowId = sendECMessage(mMessage, course);
			imgInfo.setMsgLocalId(mMessage.mECMessage.getMsgId());
			ImgInfoSqlManager.getInstance().updateImageInfo(imgInfo);
			return rowId;
		}
	}

	/**
	 * 重发本地库中的一条消息（mMessage.mECMessage.getId() 是它的行 id），返回行 id；未登录 IM 时为 -1
	 */
	public static long reSendECMessage(MMessage mMessage, CourseInfo course) {
		synchronized (IMChattingHelper.class) {
			ECChatManager manager = getInstance().getmChatManager();
			if (manager == null) {
				// Without a session the method returns -1 and neither sends nor touches the
				// database.
				return -1;
			}
			ECMessage msg = mMessage.mECMessage;
			manager.sendMessage(msg, getInstance());
			// The database row is updated only after the SDK has taken the message again.
			IMessageSqlManager.updateResendMessage(msg);
			return msg.getId();
		}
	}

	@Override
	public void onSendMessageComplete(ECError error, ECMessage message) {
		synchronized (IMChattingHelper.class) {
			// Only ECError.SUCCESS counts as sent; every other code marks the message FAILED in
			// memory and in the row found by its msgId.
			ECMessage.MessageStatus status = error.errorCode == ECError.SUCCESS ? ECMessage.MessageStatus.SUCCESS
					: ECMessage.MessageStatus.FAILED;
			message.setMsgStatus(status);
			IMessageSqlManager.updateMessageStatus(message.getMsgId(), status);
		}
		// The callback is read once and called outside the lock, so the listener's code never runs
		// while the class lock is held.
		OnMessageReportCallback callback = mOnMessageReportCallback;
		if (callback != null) {
			callback.onMessageReport(error, message);
		}
	}

	/**
	 * SDK 在主线程交来别的用户发的消息
	 */
	@Override
	public void OnReceivedMessage(ECMessage msg) {
		MMessage mMessage = new MMessage(msg);
		// The message is stored before any broadcast or callback, so listeners can already find it
		// in the database.
		IMessageSqlManager.insertIMessage(mMessage, ECMessage.Direction.RECEIVE.ordinal());
		LogUtil.d(TAG, "received " + msg.getMsgId() + " in " + msg.getSessionId());

		// mUserData and its classid are read without null checks, so each received message is
		// expected to carry UserData.
		int type = mMessage.mUserData.type;
		if (type == MMessage.SYSTEM_GAG_REMOVE || type == MMessage.SYSTEM_GAG_TYPE || type == MMessage.START_QUESTION_CHAT_TYPE
				|| type == MMessage.CLASS_START || type == MMessage.CLASS_END) {
			// UserData.classid 是发送方课堂的 CourseInfo.id，与接收方 ClassroomActivity 的课程 id 相同
			Intent intent = new Intent(ServiceMessages.CLASSROMM_MSG_TYPE);
			intent.putExtra(ServiceMessages.CLASSROMM_MSG_CLASS_ID, mMessage.mUserData.classid.intValue());
			intent.putExtra(ServiceMessages.CLASSROMM_MSG_TYPE, type);
			MyApplication.getInstance().sendBroadcast(intent);
		}

		OnMessageReportCallback callback = mOnMessageReportCallback;
		if (callback != null) {
			// The SDK delivers one message per call, so the callback gets a one-element list.
			callback.onPushMessage(msg.getSessionId(), Collections.singletonList(msg));
		}
	}
}
