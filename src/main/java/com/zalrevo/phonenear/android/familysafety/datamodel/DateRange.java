package com.zalrevo.phonenear.android.familysafety.datamodel;

import java.util.Calendar;

/**
 * Stores the two calendars as given; nothing checks that start comes before stop.
 */
public class DateRange {
	private Calendar startCalendar;
	private Calendar stopCalendar;

	/**
	 * Instantiates a new DateRange object.
	 */
	public DateRange(Calendar supportStartCalendar, Calendar supportStopCalendar) {
		startCalendar = supportStartCalendar;
		stopCalendar = supportStopCalendar;
	}

	/**
	 * Returns the start calendar of a DateRange object.
	 * 
	 */
	public Calendar getStartCalendar() {
		return startCalendar;
	}

	/**
	 * Returns the stop calendar of a DateRange object.
	 * 
	 */
	public Calendar getStopCalendar() {
		return stopCalendar;
	}
}
