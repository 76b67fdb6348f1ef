// Stands in for the googlecode android-dateslider library's
// com.googlecode.android.widgets.DateSlider.SliderContainer, which no registry serves. This plain
// version shows one column per calendar field, each with a "+" button, the value and a "-" button.
// The fields come from the view's android:tag, e.g. "day month year" or "day month year hour minute"
// (names: year, month, day, hour, minute).
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SliderContainer extends LinearLayout {

	public interface OnTimeChangeListener {
		public void onTimeChange(Calendar time);
	}

	private Calendar mTime = Calendar.getInstance();
	private Calendar minTime;
	private Calendar maxTime;
	private int minuteInterval = 1;
	private OnTimeChangeListener onTimeChangeListener;
	private ArrayList<FieldColumn> columns = new ArrayList<FieldColumn>();

	public SliderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBaselineAligned(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		String fields = getTag() != null ? getTag().toString() : "day month year";
		for (String name : fields.trim().split("\\s+")) {
			FieldColumn column = new FieldColumn(name);
			columns.add(column);
			addView(column.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		showTime();
	}

	public void setOnTimeChangeListener(OnTimeChangeListener l) {
		onTimeChangeListener = l;
	}

	public void setMinuteInterval(int minInterval) {
		minuteInterval = minInterval;
	}

	public void setTime(Calendar c) {
		mTime = (Calendar) c.clone();
		timeChanged();
	}

	public Calendar getTime() {
		return (Calendar) mTime.clone();
	}

	public void setMinTime(Calendar c) {
		minTime = (Calendar) c.clone();
		timeChanged();
	}

	public void setMaxTime(Calendar c) {
		maxTime = (Calendar) c.clone();
		timeChanged();
	}

	/**
	 * Keeps the time within the bounds and on the minute interval, shows it and tells the listener.
	 */
	private void timeChanged() {
		if (minTime != null && mTime.before(minTime)) {
			mTime.setTimeInMillis(minTime.getTimeInMillis());
		}
		int extra = mTime.get(Calendar.MINUTE) % minuteInterval;
		if (extra != 0) {
			mTime.add(Calendar.MINUTE, minuteInterval - extra);
		}
		if (maxTime != null && mTime.after(maxTime)) {
			mTime.setTimeInMillis(maxTime.getTimeInMillis());
		}
		showTime();
		if (onTimeChangeListener != null) {
			onTimeChangeListener.onTimeChange(getTime());
		}
	}

	private void showTime() {
		for (FieldColumn column : columns) {
			column.value.setText(column.format.format(mTime.getTime()));
		}
	}

	/**
	 * One field's column: "+" above the value, "-" below it.
	 */
	private class FieldColumn {
		final int field;
		final SimpleDateFormat format;
		final LinearLayout view;
		final TextView value;

		FieldColumn(String name) {
			if (name.equals("year")) {
				field = Calendar.YEAR;
				format = new SimpleDateFormat("yyyy");
			} else if (name.equals("month")) {
				field = Calendar.MONTH;
				format = new SimpleDateFormat("MMM");
			} else if (name.equals("hour")) {
				field = Calendar.HOUR_OF_DAY;
				format = new SimpleDateFormat("HH");
			} else if (name.equals("minute")) {
				field = Calendar.MINUTE;
				format = new SimpleDateFormat("mm");
			} else {
				field = Calendar.DAY_OF_MONTH;
				format = new SimpleDateFormat("d");
			}

			Context context = getContext();
			view = new LinearLayout(context);
			view.setOrientation(VERTICAL);
			view.setGravity(Gravity.CENTER_HORIZONTAL);

			Button plus = new Button(context);
			plus.setText("+");
			plus.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					step(1);
				}
			});

			value = new TextView(context);
			value.setGravity(Gravity.CENTER);
			value.setTextSize(20);

			Button minus = new Button(context);
			minus.setText("-");
			minus.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					step(-1);
				}
			});

			view.addView(plus);
			view.addView(value);
			view.addView(minus);
		}

		void step(int direction) {
			mTime.add(field, field == Calendar.MINUTE ? direction * minuteInterval : direction);
			timeChanged();
		}
	}
}
