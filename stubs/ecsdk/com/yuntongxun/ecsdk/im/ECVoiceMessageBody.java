/*
 * Stand-in for the Yuntongxun (CCP) IM cloud SDK class com.yuntongxun.ecsdk.im.ECVoiceMessageBody,
 * which no registry serves. Only the members the app calls, written from the app's own code.
 */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A voice clip: an AMR file at the local path, and its duration in seconds.
 */
public class ECVoiceMessageBody extends ECFileMessageBody {

	private int duration;

	/**
	 * @param file     where the clip is (or will be recorded)
	 * @param duration the clip's length in seconds
	 */
	public ECVoiceMessageBody(File file, int duration) {
		setFileName(file.getName());
		setFileExt("amr");
		setLocalUrl(file.getAbsolutePath());
		setLength(file.length());
		this.duration = duration;
	}

	private ECVoiceMessageBody(Parcel in) {
		super(in);
		duration = in.readInt();
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(duration);
	}

	public static final Parcelable.Creator<ECVoiceMessageBody> CREATOR = new Parcelable.Creator<ECVoiceMessageBody>() {
		@Override
		public ECVoiceMessageBody createFromParcel(Parcel in) {
			return new ECVoiceMessageBody(in);
		}

		@Override
		public ECVoiceMessageBody[] newArray(int size) {
			return new ECVoiceMessageBody[size];
		}
	};
}
