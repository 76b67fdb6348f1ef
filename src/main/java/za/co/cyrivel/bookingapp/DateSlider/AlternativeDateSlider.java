/*
 * Supplies CustomDateSlider with the year-first layout. The listener, start value and bounds pass
 * through unchanged, and the parent class does all the picking and range checks.
 */
package za.co.cyrivel.bookingapp.DateSlider;

import android.content.Context;

import java.util.Calendar;

import za.co.cyrivel.bookingapp.R;

/**
 * Picks a date with the year first, for dates far from today such as a date of birth.
 */
public class AlternativeDateSlider extends CustomDateSlider {

	public AlternativeDateSlider(Context context, OnDateSetListener l, Calendar initialTime,
			Calendar minTime, Calendar maxTime) {
		super(context, R.layout.dateslider_alternative, l, initialTime, minTime, maxTime);
	}
}
