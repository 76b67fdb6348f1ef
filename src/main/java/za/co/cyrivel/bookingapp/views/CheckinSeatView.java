/*
 * One seat tile on the check-in seat map, made of a chair image and a label naming the seat.
 * setSeatItem must be called before setSeatStatus, which updates that same SeatItem. setSelected
 * swaps the chair image for an airline-specific one when such a drawable exists.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.SeatItem;

public class CheckinSeatView extends RelativeLayout
{	
	private Context _context;
	private View _v;
	
	private ImageView imgSeat;
	private TextView lblSeat;
	private SeatItem _seatItem;
	private String _airlineCode = null;
	
	public CheckinSeatView(Context context)
	{
		super(context);
		_context = context;
		init();
	}
	
	public CheckinSeatView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		init();
	}
	
	public CheckinSeatView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_context = context;
		init();
	}
	
	private void init()
	{
		_v = LayoutInflater.from(_context).inflate(R.layout.view_checkin_seat, this);
		imgSeat = (ImageView)_v.findViewById(R.id.img_checkin_seat_view_chair);
		lblSeat = (TextView)_v.findViewById(R.id.lbl_checkin_seat_view_chair);
	}
	
	public void setSeatItem(SeatItem seatItem, String airlineCode)
	{
		_seatItem = seatItem;
		_airlineCode = airlineCode.toLowerCase();
		
		// The leading "" makes + build a string, so column and row are joined as text, e.g. A and
		// 12 give A12.
		lblSeat.setText(_seatItem.Column + "" + _seatItem.RowNumber);
		
		// Unavailable seats are dimmed to an alpha of 80 out of 255.
		if ( _seatItem.SeatStatus == SeatItem.SEAT_STATUS_UNAVAILABLE )
			imgSeat.setAlpha(80);
	}
	
	public void setSeatStatus(int status)
	{
		_seatItem.SeatStatus = status;
		lblSeat.setText(_seatItem.Column + "" + _seatItem.RowNumber);
		// This also puts back full opacity when a seat becomes available again.
		if ( _seatItem.SeatStatus == SeatItem.SEAT_STATUS_UNAVAILABLE )
			imgSeat.setAlpha(80);
		else
			imgSeat.setAlpha(255);
	}
	
	@Override
	public void setSelected(boolean selected)
	{
		if ( selected )
		{
			// If setSeatItem has not yet given an airline code, or no chair_selected_ drawable
			// exists for that code, selecting leaves the image as it is; deselecting always goes
			// back to the default chair.
			if ( _airlineCode != null )
			{
				int resourceId=  getResources().getIdentifier("chair_selected_" + _airlineCode, "drawable", _context.getPackageName());
				if ( resourceId > 0 )
					imgSeat.setImageResource(resourceId);
			}
		}
		else
		{
			imgSeat.setImageResource(R.drawable.chair);
		}
		
		// The super call keeps the framework's selected state, so isSelected and state-based
		// drawables still follow it.
		super.setSelected(selected);
	}
}
