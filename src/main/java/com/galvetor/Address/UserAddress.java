/*
 * Carries one saved address, with every field a string, between Android components as a
 * Parcelable.
 */
package com.galvetor.Address;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAddress implements Parcelable {
	public String id;
	public String name;
	public String phone;
	public String area_id;
	public String address;
	public String is_default;
	public String time;
	public String area_name;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the eight fields in a fixed order that createFromParcel reads back in the same order;
	 * adding or reordering a field must change both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(area_id);
		dest.writeString(address);
		dest.writeString(is_default);
		dest.writeString(time);
		dest.writeString(area_name);
	}
	
	/**
	 * Required by Parcelable; rebuilds an address field by field and sizes arrays for bundles of
	 * them.
	 */
	public static final Parcelable.Creator<UserAddress> CREATOR = new Creator<UserAddress>() {

		@Override
		public UserAddress createFromParcel(Parcel source) {
			UserAddress address = new UserAddress();
			address.id = source.readString();
			address.name = source.readString();
			address.phone = source.readString();
			address.area_id = source.readString();
			address.address = source.readString();
			address.is_default = source.readString();
			address.time = source.readString();
			address.area_name = source.readString();
			
			return address;
		}

		@Override
		public UserAddress[] newArray(int size) {
			return new UserAddress[size];
		}
	};

}
