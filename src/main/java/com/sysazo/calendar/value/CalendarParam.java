/*
 * Holds the details of one calendar event as eight string fields and carries them between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel read and write those fields
 * in the same fixed order, and CREATOR is what rebuilds an instance from a Parcel.
 */
package com.sysazo.calendar.value;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * カレンダープロバイダに渡すイベント情報のセッター、ゲッターを備えています。
 * 
 */
public class CalendarParam implements Parcelable {

	private String mTitle;
	private String startDate;
	private String endDate;
	private String description;
	private String location;
	private String mUrl;
	private String category;
	private String colorLabel;

	public CalendarParam() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field in one method without the other shifts every later value into the wrong field.
	 */
	CalendarParam(Parcel in) {
		mTitle = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		description = in.readString();
		location = in.readString();
		mUrl = in.readString();
		category = in.readString();
		colorLabel = in.readString();
	}

	public void setStartDate(final String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(final String endDate) {
		this.endDate = endDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDescription() {
		return this.description;
	}

	public String getLocation() {
		return this.location;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setLocation(final String location) {
		this.location = location;
	}

	public void setTitle(final String title) {
		this.mTitle = title;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in the Parcel constructor. Null strings are
		// written as null and read back as null.
		dest.writeString(mTitle);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeString(description);
		dest.writeString(location);
		dest.writeString(mUrl);
		dest.writeString(category);
		dest.writeString(colorLabel);
	}

	public static final Parcelable.Creator CREATOR = new CalendarParamCreator();
}
