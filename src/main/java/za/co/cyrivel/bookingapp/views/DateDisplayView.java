/*
 * Shows a date in two labels: the day of the month in one, and the month and weekday (plus the
 * time in datetime mode) in the other. The display type is read only when setDate runs, so
 * setDisplayType must be called before setDate to take effect. Both use the default locale.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import za.co.cyrivel.bookingapp.R;

public class DateDisplayView extends RelativeLayout {

	private Context _context;
	private View _v;
	public static int TYPE_DATETIME = 0;
	public static int TYPE_DATE = 1;
	
	/**
	 * Defaults to date-only output. TYPE_DATETIME switches on the time line.
	 */
	private int _displayType = TYPE_DATE;
	
	private Date _date;
	
	private TextView lblDate, lblMonthDay;
	
	public DateDisplayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		init();		
	}
	
	public DateDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();		
	}

	public DateDisplayView(Context context) {
		super(context);
		_context = context;
		init();		
	}

	public DateDisplayView(Context context, int displayType) {
		// Chaining to this(context) inflates the layout first, then the type is stored.
		this(context);
		
		_displayType = displayType;
	}
	
	private void init() {
		
		LayoutInflater inflater = LayoutInflater.from(_context);
		_v = inflater.inflate(R.layout.view_date_display, this);		
	}
	
	public void setDisplayType(int dateType) { 
		this._displayType = dateType; 
	}
	
	public Date getDate() { return _date; }
	
	public void setDate(Date date) {
		_date = date;
		
		lblDate = (TextView)_v.findViewById(R.id.lbl_dateview_date);
		lblMonthDay = (TextView)_v.findViewById(R.id.lbl_dateview_monthday);
		
		String formatPattern = "MMMM\nEEEE";
		// For example, a Tuesday in March at 14:05 shows "March, Tuesday" and then "14:05" on the
		// next line. Date mode shows "March" and then "Tuesday".
		if (_displayType == TYPE_DATETIME) formatPattern = "MMMM, EEEE\nHH:mm";
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
		SimpleDateFormat df = new SimpleDateFormat(formatPattern);
		
		// A null date is stored, but the labels keep whatever they showed before.
		if (date != null) {
			lblDate.setText(dateFormat.format(date));		
			lblMonthDay.setText(df.format(date));
		}
	}
}
