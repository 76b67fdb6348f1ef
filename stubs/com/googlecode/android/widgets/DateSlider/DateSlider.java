// Stands in for the googlecode android-dateslider library's
// com.googlecode.android.widgets.DateSlider.DateSlider, which no registry serves: a dialog holding a
// SliderContainer, whose OK button reports the chosen time to an OnDateSetListener.
package com.googlecode.android.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import za.co.cyrivel.bookingapp.R;

public class DateSlider extends Dialog {

	protected OnDateSetListener onDateSetListener;
	protected Calendar mInitialTime;
	protected Calendar minTime;
	protected Calendar maxTime;
	protected int mLayoutID;
	protected int minuteInterval;
	protected TextView mTitleText;
	protected String mTitleTextString;
	protected SliderContainer mContainer;

	public DateSlider(Context context, int layoutID, OnDateSetListener l, Calendar initialTime,
			Calendar minTime, Calendar maxTime, int minInterval) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.onDateSetListener = l;
		this.mLayoutID = layoutID;
		this.mInitialTime = (Calendar) initialTime.clone();
		this.minTime = minTime;
		this.maxTime = maxTime;
		this.minuteInterval = minInterval;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(mLayoutID);

		mTitleText = (TextView) findViewById(R.id.dateSliderTitleText);
		mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);

		mContainer.setOnTimeChangeListener(new SliderContainer.OnTimeChangeListener() {
			public void onTimeChange(Calendar time) {
				setTitle();
			}
		});

		mContainer.setMinuteInterval(minuteInterval);
		mContainer.setTime(mInitialTime);
		if (minTime != null) mContainer.setMinTime(minTime);
		if (maxTime != null) mContainer.setMaxTime(maxTime);

		Button okButton = (Button) findViewById(R.id.dateSliderOkButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onDateSetListener != null) {
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				}
				dismiss();
			}
		});
		Button cancelButton = (Button) findViewById(R.id.dateSliderCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setTime(Calendar c) {
		mContainer.setTime(c);
	}

	protected Calendar getTime() {
		return mContainer.getTime();
	}

	protected void setTitle() {
		if (mTitleText != null) {
			String title = getContext().getString(R.string.dateSliderTitle);
			if (mTitleTextString != null && !mTitleTextString.equals("")) {
				title = mTitleTextString;
			}
			Calendar c = getTime();
			mTitleText.setText(title + String.format(": %te %tB %tY", c, c, c));
		}
	}

	public void setTitle(String title) {
		mTitleTextString = title;
		setTitle();
	}

	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}
}
