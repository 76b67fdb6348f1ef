/*
 * Supplies CustomDateSlider with the day-month-year layout. The listener, start value and bounds
 * pass through unchanged to the parent, which does the picking.
 */
package za.co.cyrivel.bookingapp.DateSlider;

import android.content.Context;

import java.util.Calendar;

import za.co.cyrivel.bookingapp.R;

/**
 * Picks a day, month and year (hotel check-in and check-out).
 */
public class DefaultDateSlider extends CustomDateSlider {

	public DefaultDateSlider(Context context, OnDateSetListener l, Calendar initialTime,
			Calendar minTime, Calendar maxTime) {
		super(context, R.layout.dateslider_default, l, initialTime, minTime, maxTime);
	}
}
