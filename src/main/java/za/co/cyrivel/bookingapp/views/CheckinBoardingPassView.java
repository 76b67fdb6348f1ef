/*
 * Renders one passenger's boarding pass for a trip as a card that is tinted and branded per
 * airline, showing either the written pass details or the barcode image. The data constructor
 * stores the trip, airline, passenger and the passenger's boarding-pass info, then init inflates
 * the layout, fills the shared header and turns exactly one of two containers on. The layout
 * constructor supplies no data, so init stops after inflating. setBoardingInfo and setBarcodeItem
 * read the fields set by the data constructor and are reached only through it.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.BoardingPassInfo;
import za.co.cyrivel.bookingapp.servicelib.flights.Airline;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripItem;

public class CheckinBoardingPassView extends LinearLayout
{
	/**
	 * Display modes for the constructor's displayType; any value other than TYPE_BARCODE is drawn
	 * as TYPE_BOARDINGPASS.
	 */
	public static final int TYPE_BOARDINGPASS = 0;
	public static final int TYPE_BARCODE = 1;
	
	private Context _context;
	private View _v;
	private int _displayType = TYPE_BOARDINGPASS;
	
	private MyTripItem _tripItem;
	private PassengerItem _passenger;
	private BoardingPassInfo _info;
	private Airline _airline;
	
	public CheckinBoardingPassView(Context context, int displayType, MyTripItem tripItem, Airline airline, PassengerItem passenger)
	{
		super(context);
		_context = context;
		// passenger must be non-null, because its boardingPass is read before init runs.
		_info = passenger.boardingPass;
		_airline = airline;
		_displayType = displayType;
		_tripItem = tripItem;
		_passenger = passenger;
		init();
	}
	
	public CheckinBoardingPassView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		init();
	}
	
	private void init()
	{
		_v = LayoutInflater.from(_context).inflate(R.layout.view_boardingpass, this, true);
		
		// Inflated from a layout, the view has no boarding pass to show and keeps the layout's
		// defaults.
		if (_passenger == null)
			return;
		
		LinearLayout _container = (LinearLayout)_v.findViewById(R.id.container_boardingpass);
		LinearLayout _containerInfo = (LinearLayout)_v.findViewById(R.id.container_boardingpass_info);
		LinearLayout _containerBarcode = (LinearLayout)_v.findViewById(R.id.container_boardingpass_barcode);
		ImageView imgAirlineLogo = (ImageView)_v.findViewById(R.id.imageview_boardingpass_logo);
		TextView lblFlightNumber = (TextView)_v.findViewById(R.id.textview_boardingpass_flightnumber);
		
		// Code and number are joined with no separator, e.g. code XY and flight number 123 give
		// XY123.
		lblFlightNumber.setText(_airline.Code + _tripItem.FlightInfo.flightNumber);

		// Resources are found by name: the colour uses the airline code as given and the logo uses
		// its lowercase form. getIdentifier returns 0 when no such resource exists, so an airline
		// without one keeps the layout's background or logo.
		int colourResourceId=  _context.getResources().getIdentifier("airline_" + _airline.Code, "color", _context.getPackageName());
		int logoResourceId=  _context.getResources().getIdentifier("logo_airline_big_" + _airline.Code.toLowerCase(), "drawable", _context.getPackageName());

		if ( colourResourceId > 0 )
			_container.setBackgroundResource(colourResourceId);
		if ( logoResourceId > 0 )
			imgAirlineLogo.setImageResource(logoResourceId);
		
		// The hidden container is set to GONE rather than INVISIBLE, so it takes no space in the
		// layout.
		if ( _displayType == TYPE_BARCODE )
		{
			_containerInfo.setVisibility(View.GONE);
			_containerBarcode.setVisibility(View.VISIBLE);
			setBarcodeItem();
		}
		else
		{
			_containerInfo.setVisibility(View.VISIBLE);
			_containerBarcode.setVisibility(View.GONE);
			setBoardingInfo();
		}
	}
	
	private void setBoardingInfo()
	{
		// These formats use the device's default locale: the departure date shows as e.g. Mon, Jan
		// 05, and arrival combines 24-hour time and date, e.g. 14:30 / Mon, Jan 05. The departure
		// time uses whatever format Functions.getTimeFormat returns.
		SimpleDateFormat df = new SimpleDateFormat("EEE, MMM dd");
		SimpleDateFormat tf = Functions.getTimeFormat(_context);
		SimpleDateFormat df2 = new SimpleDateFormat("HH:mm / EEE, MMM dd");
		
		TextView tvGate = (TextView)_v.findViewById(R.id.textview_boardingpass_gate);
		TextView tvSeat = (TextView)_v.findViewById(R.id.textview_boardingpass_seat);
		TextView tvDepartingAirport = (TextView)_v.findViewById(R.id.textview_boardingpass_departing_airport);
		TextView tvDepartingTime = (TextView)_v.findViewById(R.id.textview_boardingpass_departing_time);
		TextView tvDepartingDate = (TextView)_v.findViewById(R.id.textview_boardingpass_departing_date);
		TextView tvArrivingAirport = (TextView)_v.findViewById(R.id.textview_boardingpass_arrives_airport);
		TextView tvArrivingTime = (TextView)_v.findViewById(R.id.textview_boardingpass_arrives_time);
		TextView tvName = (TextView)_v.findViewById(R.id.textview_boardingpass_name);
		TextView tvBookingReference = (TextView)_v.findViewById(R.id.textview_boardingpass_bookingreference);
		
		tvGate.setText(_info.Gate);
		tvSeat.setText(_info.SeatNumber);
		tvDepartingAirport.setText(Functions.getShortAirportname(_tripItem.FlightInfo.departingAirport.Name));
		tvDepartingTime.setText(tf.format(_tripItem.FlightInfo.departureDate));
		tvDepartingDate.setText(df.format(_tripItem.FlightInfo.departureDate));
		tvArrivingAirport.setText(Functions.getShortAirportname(_tripItem.FlightInfo.arrivalAirport.Name));
		tvArrivingTime.setText(df2.format(_tripItem.FlightInfo.arrivalDate));
		tvName.setText(_passenger.Surname + " / " + _passenger.Name + " " + _passenger.Title);
		tvBookingReference.setText(_passenger.ETicketReference);
	}
	
	private void setBarcodeItem()
	{
		ExtendedSmartImageView imageBarcode = (ExtendedSmartImageView)_v.findViewById(R.id.smartimageview_boardingpass_barcode);
		// The barcode is not drawn here; ExtendedSmartImageView is given the image URL from the
		// boarding-pass info.
		imageBarcode.setImageUrl(_info.BarcodeUrl);
	}
}
