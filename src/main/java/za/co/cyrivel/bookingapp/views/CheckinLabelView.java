/*
 * A text label for the check-in screens, built by inflating view_checkin_label and optionally
 * replacing the text in its text view. All four constructors lead into init, and the three
 * standard ones set the text to empty, so only the String constructor can change what the layout
 * shows.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.SeatItem;

public class CheckinLabelView extends RelativeLayout
{	
	private Context _context;
	private View _v;
	private String _text;
	
	private TextView lblSeat;
	private SeatItem _seatItem;
	
	public CheckinLabelView(Context context)
	{
		super(context);
		_text = "";
		_context = context;
		init();
	}
	
	public CheckinLabelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_text = "";
		_context = context;
		init();
	}
	
	public CheckinLabelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_text = "";
		_context = context;
		init();
	}
	
	public CheckinLabelView(Context context, String text)
	{
		super(context);
		_context = context;
		_text = text;
		init();
	}
	
	private void init()
	{
		_v = LayoutInflater.from(_context).inflate(R.layout.view_checkin_label, this);
		lblSeat = (TextView)_v.findViewById(R.id.lbl_checkin_label_view);
		
		// An empty string keeps the text defined in the layout; any other string replaces it.
		if ( !_text.equals("") )
			lblSeat.setText(_text);
	}
}
