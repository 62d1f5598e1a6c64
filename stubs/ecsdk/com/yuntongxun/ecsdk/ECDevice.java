/*
 * Stand-in for the Yuntongxun (CCP) IM cloud SDK entry point com.yuntongxun.ecsdk.ECDevice, which
 * no registry serves. Only what the app's SDKCoreHelper, IMChattingHelper and GroupService need,
 * written from the app's own code. It runs inside the process: there is no IM server, logging in
 * always succeeds, and groups, sending and receiving are kept in memory.
 *
 * MESSAGES FROM OTHER USERS: the real SDK pushes them from its server; here a test or another
 * in-process client pushes one with
 *
 *     ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
 *     msg.setForm("other user id");
 *     msg.setTo("g1234");                     // the group (a course's ground_id) or this user's id
 *     msg.setBody(new ECTextMessageBody("…"));
 *     msg.setUserData("{\"type\":0,…}");       // the app's UserData JSON, as the sender's app wrote it
 *     ECDevice.deliver(msg);
 *
 * deliver() marks the message as received (direction RECEIVE, status RECEIVE, a msgId and a time
 * if it has none, the session id) and hands it, on the main thread, to the listener registered with
 * setOnChatReceiveListener: the same path the SDK takes for a pushed message. A voice, file or
 * picture message carries the path of a file that exists on this machine as its body's local url.
 */
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * The IM device: login and logout, the chat and group managers of the logged-in user, and the
 * listener that receives messages.
 */
public class ECDevice {

	public interface OnLoginListener {
		/** Called on the main thread; error.errorCode is 200 on success. */
		void onLoginComplete(ECError error);
	}

	public interface OnLogoutListener {
		/** Called on the main thread. */
		void onLogout();
	}

	public interface OnChatReceiveListener {
		/** A message from another user, called on the main thread. */
		void OnReceivedMessage(ECMessage msg);
	}

	private static String sUserId;
	private static ECChatManager sChatManager;
	private static ECGroupManager sGroupManager;
	private static OnChatReceiveListener sReceiveListener;

	/**
	 * Logs the user of params in (replacing any user logged in before) and reports the result.
	 */
	public static void login(ECInitParams params, final OnLoginListener listener) {
		synchronized (ECDevice.class) {
			sUserId = params.getUserid();
			sChatManager = new ECChatManager(sUserId);
			sGroupManager = new ECGroupManager(sUserId);
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoginComplete(new ECError(ECError.SUCCESS));
				}
			}
		});
	}

	/**
	 * Logs the current user out. The managers are gone afterwards (getECChatManager returns null).
	 */
	public static void logout(final OnLogoutListener listener) {
		synchronized (ECDevice.class) {
			if (sChatManager != null) {
				sChatManager.release();
			}
			sUserId = null;
			sChatManager = null;
			sGroupManager = null;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLogout();
				}
			}
		});
	}

	/**
	 * The logged-in user's id, or null.
	 */
	public static synchronized String getUserId() {
		return sUserId;
	}

	/**
	 * The chat manager, or null when nobody is logged in.
	 */
	public static synchronized ECChatManager getECChatManager() {
		return sChatManager;
	}

	/**
	 * The group manager, or null when nobody is logged in.
	 */
	public static synchronized ECGroupManager getECGroupManager() {
		return sGroupManager;
	}

	public static synchronized void setOnChatReceiveListener(OnChatReceiveListener listener) {
		sReceiveListener = listener;
	}

	/**
	 * Voice and video calls: this stand-in has none.
	 */
	public static boolean isSupportMedia() {
		return false;
	}

	/**
	 * Pushes a message from another user to this device (see the top of this file). Returns false,
	 * and drops the message, when nobody is logged in or no receive listener is registered.
	 */
	public static boolean deliver(final ECMessage msg) {
		final OnChatReceiveListener listener;
		synchronized (ECDevice.class) {
			if (sUserId == null || sReceiveListener == null) {
				return false;
			}
			listener = sReceiveListener;
		}
		msg.setDirection(ECMessage.Direction.RECEIVE);
		msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
		if (msg.getMsgId() == null || msg.getMsgId().length() == 0) {
			msg.setMsgId(newMsgId());
		}
		if (msg.getMsgTime() == 0) {
			msg.setMsgTime(System.currentTimeMillis());
		}
		// A group message belongs to the group's session, a private one to its sender's.
		String to = msg.getTo();
		msg.setSessionId(to != null && to.toLowerCase().startsWith("g") ? to : msg.getForm());
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				listener.OnReceivedMessage(msg);
			}
		});
		return true;
	}

	static String newMsgId() {
		return UUID.randomUUID().toString();
	}

	static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
