/*
 * Supplies CustomDateSlider with the date-and-time layout and a minute step. The listener, start
 * value and bounds are handed on unchanged.
 */
package za.co.cyrivel.bookingapp.DateSlider;

import android.content.Context;

import java.util.Calendar;

import za.co.cyrivel.bookingapp.R;

/**
 * Picks a date and a time of day in steps of 15 minutes (car hire pickup and dropoff).
 */
public class DateTimeSlider extends CustomDateSlider {

	/**
	 * Passed on as the minute step of the time part, so minutes run 0, 15, 30, 45.
	 */
	private static final int MINUTE_INTERVAL = 15;

	public DateTimeSlider(Context context, OnDateSetListener l, Calendar initialTime,
			Calendar minTime, Calendar maxTime) {
		super(context, R.layout.dateslider_datetime, l, initialTime, minTime, maxTime, MINUTE_INTERVAL);
	}
}
