package com.evvozo.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one voice clip at a time. The completion listener hears when a clip ends or cannot be
 * played; a clip stopped by stop() does not report.
 */
public class MediaPlayTools {

	public interface OnVoicePlayCompletionListener {
		void OnVoicePlayCompletion();
	}

	private static MediaPlayTools instance;

	private MediaPlayer mMediaPlayer;
	private OnVoicePlayCompletionListener mListener;

	public static synchronized MediaPlayTools getInstance() {
		if (instance == null) {
			instance = new MediaPlayTools();
		}
		return instance;
	}

	private MediaPlayTools() {
	}

	public void setOnVoicePlayCompletionListener(
			OnVoicePlayCompletionListener listener) {
		mListener = listener;
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * @param isEarpiece true plays through the earpiece (voice-call stream), false through the
	 *            speaker (music stream)
	 */
	public void playVoice(String path, boolean isEarpiece) {
		stop();
		final MediaPlayer player = new MediaPlayer();
		mMediaPlayer = player;
		try {
			player.setAudioStreamType(isEarpiece ? AudioManager.STREAM_VOICE_CALL
					: AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish(player);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					finish(player);
					return true;
				}
			});
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			finish(player);
		}
	}

	/**
	 * Releases a player that has ended or failed and tells the listener.
	 */
	private void finish(MediaPlayer player) {
		if (mMediaPlayer != player) {
			return;
		}
		stop();
		if (mListener != null) {
			mListener.OnVoicePlayCompletion();
		}
	}
}
