/*
 * Holds a mutable list of notification events that starts empty; getEvents returns the stored list
 * itself, not a copy.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import java.util.ArrayList;
import java.util.List;

public class DeviceHistory {

	private List<Notification<?>> events = new ArrayList<>();

	public List<Notification<?>> getEvents() {
		return events;
	}

	public void setEvents(List<Notification<?>> events) {
		this.events = events;
	}

}
