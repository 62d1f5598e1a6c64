/*
 * Stand-in for the Yuntongxun (CCP) IM cloud SDK class com.yuntongxun.ecsdk.ECChatManager, which no
 * registry serves. Only the members the app calls, written from the app's own code. It runs inside
 * the process: sending always succeeds, and recording writes silence (see Recorder below).
 */
package com.yuntongxun.ecsdk;

import android.util.Log;

import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends the logged-in user's messages and records voice clips. Get it from ECDevice.
 */
public class ECChatManager {

	private static final String TAG = "ECChatManager";

	public interface OnSendMessageListener {
		/** Called on the main thread; error.errorCode is 200 when the message was sent. */
		void onSendMessageComplete(ECError error, ECMessage message);
	}

	public interface OnRecordTimeoutListener {
		/** The recording reached the time limit and has stopped; called on the main thread. */
		void onRecordingTimeOut(long seconds);

		/** The sound level while recording, called on the main thread about ten times a second. */
		void onRecordingAmplitude(double db);
	}

	public interface OnStopVoiceRecordingListener {
		/** The recorded file is complete; called on the main thread. */
		void onRecordingComplete();
	}

	/** The longest clip, in seconds. */
	public static final int MAX_RECORD_SECONDS = 60;

	private final String userId;
	private Recorder mRecorder;

	ECChatManager(String userId) {
		this.userId = userId;
	}

	/**
	 * Sends the message. It gets a new msgId, the current time, this user as sender and the status
	 * SENDING at once; the result (status SUCCESS) is reported to the listener on the main thread.
	 */
	public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
		message.setMsgId(ECDevice.newMsgId());
		message.setMsgTime(System.currentTimeMillis());
		message.setForm(userId);
		message.setDirection(ECMessage.Direction.SEND);
		message.setMsgStatus(ECMessage.MessageStatus.SENDING);
		message.setSessionId(message.getTo());
		ECDevice.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
				if (listener != null) {
					listener.onSendMessageComplete(new ECError(ECError.SUCCESS), message);
				}
			}
		});
	}

	/**
	 * Starts recording into the local path of the message's ECVoiceMessageBody. A recording still
	 * running is stopped first.
	 */
	public void startVoiceRecording(ECMessage message, OnRecordTimeoutListener listener) {
		Recorder old;
		synchronized (this) {
			old = mRecorder;
			mRecorder = new Recorder((ECVoiceMessageBody) message.getBody(), listener);
			mRecorder.start();
		}
		if (old != null) {
			old.finish();
		}
	}

	/**
	 * Stops the recording and reports on the main thread when the file is complete. Does nothing
	 * when no recording runs (for example after the time limit stopped it).
	 */
	public void stopVoiceRecording(final OnStopVoiceRecordingListener listener) {
		Recorder recorder;
		synchronized (this) {
			recorder = mRecorder;
			mRecorder = null;
		}
		if (recorder == null) {
			return;
		}
		recorder.finish();
		ECDevice.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRecordingComplete();
				}
			}
		});
	}

	/**
	 * Called by ECDevice.logout: stops a recording.
	 */
	void release() {
		Recorder recorder;
		synchronized (this) {
			recorder = mRecorder;
			mRecorder = null;
		}
		if (recorder != null) {
			recorder.finish();
		}
	}

	/**
	 * The microphone. This device hears silence: it writes an AMR-NB file ("#!AMR\n", then one
	 * 1-byte NO_DATA frame, 0x7C, per 20 ms recorded), so the file holds exactly the recorded
	 * length, and reports an amplitude of 0.
	 */
	private class Recorder extends Thread {

		private static final int FRAME_MS = 20;
		private static final int TICK_MS = 100;

		private final ECVoiceMessageBody body;
		private final OnRecordTimeoutListener listener;
		private final Object lock = new Object();
		private boolean stopped = false;

		Recorder(ECVoiceMessageBody body, OnRecordTimeoutListener listener) {
			super("ECChatManager-record");
			this.body = body;
			this.listener = listener;
		}

		/** Stops the recording and waits until the file is written. */
		void finish() {
			synchronized (lock) {
				stopped = true;
				lock.notifyAll();
			}
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void run() {
			File file = new File(body.getLocalUrl());
			long start = System.nanoTime();
			long frames = 0;
			boolean timeout = false;
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
				while (true) {
					synchronized (lock) {
						if (!stopped) {
							lock.wait(TICK_MS);
						}
					}
					long elapsedMs = (System.nanoTime() - start) / 1000000L;
					if (elapsedMs >= MAX_RECORD_SECONDS * 1000L) {
						elapsedMs = MAX_RECORD_SECONDS * 1000L;
						timeout = true;
					}
					long target = elapsedMs / FRAME_MS;
					for (; frames < target; frames++) {
						out.write(0x7C);
					}
					out.flush();
					synchronized (lock) {
						if (stopped || timeout) {
							break;
						}
					}
					ECDevice.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onRecordingAmplitude(0);
							}
						}
					});
				}
			} catch (IOException e) {
				Log.e(TAG, "recording to " + file + " failed", e);
			} catch (InterruptedException e) {
				Log.e(TAG, "recording interrupted", e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						Log.e(TAG, "closing " + file + " failed", e);
					}
				}
			}
			body.setLength(file.length());
			if (timeout) {
				// A stop that came first reports the end itself.
				synchronized (ECChatManager.this) {
					if (mRecorder != this) {
						return;
					}
					mRecorder = null;
				}
				ECDevice.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRecordingTimeOut(MAX_RECORD_SECONDS);
						}
					}
				});
			}
		}
	}
}
