/*
 * Customer-service chat: both send methods hand the message to IMChattingHelper and return the
 * local row id it gives. A single static listener is kept, and adding a listener replaces the one
 * before it. finishService reports onServiceFinish with the contact id; nothing here calls
 * onServiceStart or onError.
 */
package com.evvozo.yuntongxun;

import com.evvozo.module.bean.CourseInfo;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.yuntongxun.model.ImgInfo;
import com.yuntongxun.ecsdk.ECError;

/**
 * 客服咨询会话：消息与普通会话一样经 IMChattingHelper 发送，另外通知咨询的开始与结束
 */
public class CustomerServiceHelper {

	public interface OnCustomerServiceListener {
		void onServiceStart(String event);

		void onServiceFinish(String event);

		void onError(ECError error);
	}

	private static OnCustomerServiceListener mListener;

	public static void addCustomerServiceListener(OnCustomerServiceListener listener) {
		mListener = listener;
	}

	/**
	 * 发送客服消息，返回本地库的行 id
	 */
	public static long sendMCMessage(MMessage mMessage, CourseInfo course) {
		return IMChattingHelper.sendECMessage(mMessage, course);
	}

	/**
	 * 发送客服图片消息，返回本地库的行 id
	 */
	public static long sendImageMessage(ImgInfo imgInfo, MMessage mMessage, CourseInfo course) {
		return IMChattingHelper.sendImageMessage(imgInfo, mMessage, course);
	}

	/**
	 * 结束与 contactId 的咨询
	 */
	public static void finishService(String contactId) {
		// Reading the field once means a listener replaced between the null check and the call
		// cannot cause a NullPointerException.
		OnCustomerServiceListener listener = mListener;
		if (listener != null) {
			listener.onServiceFinish(contactId);
		}
	}
}
