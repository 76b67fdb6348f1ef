/*
 * Draws the strip beside a seat row on the check-in seat map that marks a window. setSeatItem
 * hides the strip first, so any seat-item type other than 3 or 4 leaves it INVISIBLE, which still
 * keeps its space in the layout. Type 4 paints the strip in the exit colour and type 3 in the
 * airline's colour.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import za.co.cyrivel.bookingapp.R;

public class CheckinWindowView extends RelativeLayout
{
	private Context _context;
	private View _v;
	
	private View vWindow;
	private String _airlineCode = "";
	private int _seatItemType;
	
	public CheckinWindowView(Context context)
	{
		super(context);
		_context = context;
		init();
	}
	
	public CheckinWindowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		init();
	}
	
	public CheckinWindowView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_context = context;
		init();
	}
	
	private void init()
	{
		_v = LayoutInflater.from(_context).inflate(R.layout.view_checkin_window, this);
		vWindow = _v.findViewById(R.id.view_checkin_window);
	}
	
	public void setSeatItem(int seatItemType, String airlineCode)
	{
		_seatItemType = seatItemType;
		
		vWindow.setVisibility(View.INVISIBLE);
		
		// 4: emergency exit window, 3: regular window
		if ( _seatItemType == 4 )
		{
			vWindow.setVisibility(View.VISIBLE);
			
			vWindow.setBackgroundColor(_context.getResources().getColor(R.color.flights_checkin_seat_exit));
		}
		else if ( _seatItemType == 3 )
		{
			vWindow.setVisibility(View.VISIBLE);
			// The airline colour is looked up by the resource name airline_ followed by the code
			// exactly as passed, with its case unchanged.
			int resourceId=  _context.getResources().getIdentifier("airline_" + (airlineCode), "color", _context.getPackageName());
			vWindow.setBackgroundColor(_context.getResources().getColor(resourceId));
		}
	}
}
