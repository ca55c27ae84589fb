/*
 * A message record (id, content, time, read status) that can be passed between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel must use the same field order, and
 * CREATOR rebuilds instances through that constructor. setReadStatus is the only way to change a
 * field after construction.
 */
package com.evtetra.finance.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemMessagesEntity implements Parcelable {

	private int id; // 消息id
	private String content; // 消息内容
	private String time; // 发送时间
	private String readStatus; // 已读 / 未读

	/**
	 * Reads fields in exactly the order writeToParcel writes them: int id, then content, time and
	 * readStatus as Strings.
	 */
	public SystemMessagesEntity(Parcel source) {
		id = source.readInt();
		content = source.readString();
		time = source.readString();
		readStatus = source.readString();
	}

	/**
	 * Android looks up this static field by name when it unparcels the class, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Creator<SystemMessagesEntity> CREATOR = new Creator<SystemMessagesEntity>() {
		@Override
		public SystemMessagesEntity createFromParcel(Parcel source) {
			return new SystemMessagesEntity(source);
		}

		@Override
		public SystemMessagesEntity[] newArray(int size) {
			return new SystemMessagesEntity[size];
		}
	};

	/**
	 * The only mutator. Lets a message be marked read locally without rebuilding it.
	 */
	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getReadStatus() {
		return readStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(content);
		dest.writeString(time);
		dest.writeString(readStatus);
	}
}
