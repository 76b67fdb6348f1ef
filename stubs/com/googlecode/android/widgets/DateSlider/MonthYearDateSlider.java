// Stands in for the googlecode android-dateslider library's
// com.googlecode.android.widgets.DateSlider.MonthYearDateSlider, which no registry serves: a
// DateSlider picking month and year only.
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;

import java.util.Calendar;

import za.co.cyrivel.bookingapp.R;

public class MonthYearDateSlider extends DateSlider {

	public MonthYearDateSlider(Context context, OnDateSetListener l, Calendar calendar,
			Calendar minTime, Calendar maxTime) {
		super(context, R.layout.dateslider_monthyear, l, calendar, minTime, maxTime, 1);
	}

	@Override
	protected void setTitle() {
		if (mTitleText != null) {
			String title = getContext().getString(R.string.dateSliderTitle);
			if (mTitleTextString != null && !mTitleTextString.equals("")) {
				title = mTitleTextString;
			}
			Calendar c = getTime();
			mTitleText.setText(title + String.format(": %tB %tY", c, c));
		}
	}
}
