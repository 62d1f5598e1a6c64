/*
 * Stand-in for the Yuntongxun (CCP) IM cloud SDK class com.yuntongxun.ecsdk.im.ECFileMessageBody,
 * which no registry serves. Only the members the app calls, written from the app's own code.
 */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECMessageBody;

/**
 * A file message body (the app also sends pictures with it): the file's name, extension, local
 * path and length in bytes.
 */
public class ECFileMessageBody extends ECMessageBody {

	private String fileName;
	private String fileExt;
	private String localUrl;
	private long length;

	public ECFileMessageBody() {
	}

	protected ECFileMessageBody(Parcel in) {
		fileName = in.readString();
		fileExt = in.readString();
		localUrl = in.readString();
		length = in.readLong();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(fileExt);
		dest.writeString(localUrl);
		dest.writeLong(length);
	}

	public static final Parcelable.Creator<ECFileMessageBody> CREATOR = new Parcelable.Creator<ECFileMessageBody>() {
		@Override
		public ECFileMessageBody createFromParcel(Parcel in) {
			return new ECFileMessageBody(in);
		}

		@Override
		public ECFileMessageBody[] newArray(int size) {
			return new ECFileMessageBody[size];
		}
	};
}
