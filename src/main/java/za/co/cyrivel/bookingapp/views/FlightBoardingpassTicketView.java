/*
 * A ticket view for a boarding pass. It fills its labels from an AirBoardingPass passed to the
 * constructor. Filling happens only in init, so the attribute constructor, which has no pass,
 * leaves the layout's default text. No setter exists for later updates.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.flights.AirBoardingPass;

public class FlightBoardingpassTicketView extends LinearLayout {

	private Context _context;
	private View _v;
	private AirBoardingPass _boardingPass;
	
	public FlightBoardingpassTicketView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		init();
	}
	
	public FlightBoardingpassTicketView(Context context, AirBoardingPass boardingPass)
	{
		super(context);
		_context = context;
		_boardingPass = boardingPass;
		init();
	}
	
	private void init()
	{
		_v = inflate(_context, R.layout.view_boarding_pass_ticket, this);
		
		LinearLayout ticket_container = (LinearLayout)_v.findViewById(R.id.container_boarding_pass);
		
		TextView lblHeading = (TextView)_v.findViewById(R.id.lbl_ticket_heading);
		TextView lblGate = (TextView)_v.findViewById(R.id.lbl_ticket_gate);
		TextView lblSeat = (TextView)_v.findViewById(R.id.lbl_ticket_seat);
		TextView lblTerminal = (TextView)_v.findViewById(R.id.lbl_ticket_gate_closes);
		TextView lblFromAirport = (TextView)_v.findViewById(R.id.lbl_ticket_from_airport);
		TextView lblToAirport = (TextView)_v.findViewById(R.id.lbl_ticket_to_airport);
		TextView lblName = (TextView)_v.findViewById(R.id.lbl_ticket_passenger_name);
		TextView lblPNR = (TextView)_v.findViewById(R.id.lbl_ticket_pnr);
		
		if (_boardingPass != null)
		{
				
			// The background drawable name is built from the airline code, for example code "SA"
			// looks up bg_ticket_sa. getIdentifier returns 0 when no such drawable exists.
			int bgResource = _context.getResources().getIdentifier("bg_ticket_" + _boardingPass.airline.Code.toLowerCase(), "drawable", _context.getPackageName());
			
			// With no matching drawable, the layout's own background is kept.
			if (bgResource > 0) ticket_container.setBackgroundResource(bgResource);
			
			//TODO: actual flight number
			lblHeading.setText(_boardingPass.airline.Code + "3026");
			lblGate.setText(_boardingPass.Gate);
			lblSeat.setText(_boardingPass.Seat);
			lblFromAirport.setText(_boardingPass.DepartingAirport.Code);
			lblToAirport.setText(_boardingPass.ArrivingAirport.Code);
			// Title and name are joined with one space, for example "Mr" and "Smith" give "Mr
			// Smith".
			lblName.setText(_boardingPass.PassengerTitle + " " + _boardingPass.PassengerName);
			lblPNR.setText(_boardingPass.PNR);
		}
	}
}
