/*
 * Pairs a text address with a Location and passes them between Android components as a Parcelable.
 * writeToParcel writes the address and then the location, and the Parcel constructor reads them
 * back in that same order, so the two must stay in step.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckInEvent implements Parcelable {

	private String address;
	private Location location;

	public CheckInEvent() {

	}

	public CheckInEvent(String address, Location location) {
		this.address = address;
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Expects location to be set, because it is dereferenced here.
		return address + " " + location.toString();
	}


	/*
	 * Parcelable
	 */

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeParcelable(location, flags);
	}

	public static final Creator<CheckInEvent> CREATOR = new Creator<CheckInEvent>() {

		@Override
		public CheckInEvent[] newArray(int size) {
			return new CheckInEvent[size];
		}

		@Override
		public CheckInEvent createFromParcel(Parcel source) {
			return new CheckInEvent(source);
		}
	};

	public CheckInEvent(Parcel parcel) {
		address = parcel.readString();
		// Passes the Location class loader so the nested Parcelable can be created.
		location = parcel.readParcelable(Location.class.getClassLoader());
	}
}
