// Stands in for the googlecode android-dateslider library's
// com.googlecode.android.widgets.DateSlider.DefaultDateSlider, which no registry serves: a
// DateSlider picking day, month and year.
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;

import java.util.Calendar;

import za.co.cyrivel.bookingapp.R;

public class DefaultDateSlider extends DateSlider {

	public DefaultDateSlider(Context context, OnDateSetListener l, Calendar calendar,
			Calendar minTime, Calendar maxTime) {
		super(context, R.layout.dateslider_default, l, calendar, minTime, maxTime, 1);
	}
}
