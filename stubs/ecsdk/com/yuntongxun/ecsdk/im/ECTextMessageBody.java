/*
 * Stand-in for the Yuntongxun (CCP) IM cloud SDK class com.yuntongxun.ecsdk.im.ECTextMessageBody,
 * which no registry serves. Only the members the app calls, written from the app's own code.
 */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECMessageBody;

/**
 * A text message body.
 */
public class ECTextMessageBody extends ECMessageBody {

	private String message;

	public ECTextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
	}

	public static final Parcelable.Creator<ECTextMessageBody> CREATOR = new Parcelable.Creator<ECTextMessageBody>() {
		@Override
		public ECTextMessageBody createFromParcel(Parcel in) {
			return new ECTextMessageBody(in.readString());
		}

		@Override
		public ECTextMessageBody[] newArray(int size) {
			return new ECTextMessageBody[size];
		}
	};
}
