/*
 * Renders one booked trip as a flight card, with a status ribbon, route heading, airline, times,
 * airports and a row per passenger, and offers check-in, cancel and change actions from it. The
 * layout is inflated at construction; the host then supplies the parent fragment, an optional
 * scroll listener and the trip through setMyTripDataItem, which fills every label. Button handlers
 * read the stored trip and the parent fragment's controller when tapped, so the parent must be set
 * before the user taps anything. Cancelling runs the booking service off the UI thread in an inner
 * task that shares the progress dialog field with this view. On success that task marks the trip
 * cancelled and binds it again.
 */
package za.co.cyrivel.bookingapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.PassengerSelectAdapter;
import za.co.cyrivel.bookingapp.adapters.StringLabelAdapter;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.fragments.FlightCheckinSeatsFragment;
import za.co.cyrivel.bookingapp.fragments.FlightCheckinTicketFragment;
import za.co.cyrivel.bookingapp.fragments.FlightSearchFragment;
import za.co.cyrivel.bookingapp.interfaces.IMonitoredScrollListener;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flights.AirChangeRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightHandler;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripItem;

public class MyTripFlightView extends RelativeLayout {

	/**
	 * Holds the root returned by inflating into this layout, which is this view itself, so every
	 * findViewById below searches the inflated children.
	 */
	private View _v;
	private Context _context;
	/**
	 * Trip last bound; the click handlers and the cancel task read this field when they run, not a
	 * copy taken at binding time.
	 */
	private MyTripItem _tripItem;
	private ActionMode mActionMode;
	/**
	 * Progress dialog shared with the cancel task; null means none is showing, which keeps a
	 * second task from opening another.
	 */
	private ProgressDialog _progress;
	private IMonitoredScrollListener _scrollListener;
	/**
	 * Fragment whose controller swaps in the check-in, ticket and search screens; it stays unset
	 * until setParent, and the handlers call it without a null check.
	 */
	private BaseFragment _parent;

	
	/**
	 * Every constructor stores the context before init, because init inflates through _context.
	 */
	public MyTripFlightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		init();
	}

	public MyTripFlightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	public MyTripFlightView(Context context) {
		super(context);
		_context = context;
		init();
	}
	
	public void setParent(BaseFragment parent)
	{
		_parent = parent;
	}
	
	private void init()
	{
		// Passing this as the root attaches the layout's views here and returns this view, so _v
		// and this are the same object.
		_v = LayoutInflater.from(_context).inflate(R.layout.view_mytrip_flight, this);
	}
	
	public void setScrollListener(IMonitoredScrollListener listener)
	{
		Functions.writeLog("SCROLL_LISTENER", "Setting");
		_scrollListener = listener;
		MonitoredScrollView scroller = (MonitoredScrollView)_v.findViewById(R.id.scrollview_mytrip_flight);
		
		// A null listener is stored, but the scroller keeps whatever listener it already had.
		if(_scrollListener != null)
		{
			scroller.setOnScrollChangedListener(_scrollListener);
		}
	}
		
	public void setMyTripDataItem(MyTripItem tripItem) 
	{
		_tripItem = tripItem;

		TextView lblStatus = (TextView)_v.findViewById(R.id.lbl_mytrip_item_status);
		TextView lblHeading = (TextView)_v.findViewById(R.id.lbl_mytrip_item_heading);
		
		if(tripItem.passengerList != null)
		{
			Functions.writeLog("PASSENGERS", "Count: "+tripItem.passengerList.size());			
		}
		else
		{
			Functions.writeLog("PASSENGERS", "Count: Empty");					
		}
		
		// Starts from a resource prefix and appends a word for three known statuses; any other
		// status, Cancelled included, leaves only the prefix and keeps the ribbon colour from an
		// earlier binding.
		String status = getResources().getString(R.string.mytrip_item_status);
		
		if(_tripItem.BookingStatus == MyTripItem.BookingStatuses.PaymentConfirmed.getID())
		{
			status = status + " BOOKED";
			lblStatus.setBackgroundColor(getResources().getColor(R.color.ribbon_bg_success));
		}
		else if(_tripItem.BookingStatus == MyTripItem.BookingStatuses.Booked.getID())
		{
			status = status + " PENDING";
			lblStatus.setBackgroundColor(getResources().getColor(R.color.ribbon_bg_pending));				
		}
		else if(_tripItem.BookingStatus == MyTripItem.BookingStatuses.PendingChange.getID())
		{
			status = status + " PENDING CHANGE";
			lblStatus.setBackgroundColor(getResources().getColor(R.color.ribbon_bg_pending));				
		}

		lblStatus.setText(status);

		// Gives abbreviated weekday, abbreviated month and two-digit day with no year; times come
		// from timeFormat instead.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");
		
		// The heading, flight labels, check-in button and passenger rows are filled only for
		// flight bookings that carry FlightInfo; otherwise they keep what the layout or an earlier
		// binding left.
		if(_tripItem.BookingType == MyTripItem.BookingTypes.Flight.getID() && _tripItem.FlightInfo != null)
		{
			String titleString = _tripItem.FlightInfo.departingAirport.Code + " - " + _tripItem.FlightInfo.arrivalAirport.Code + "  |  " + dateFormat.format(_tripItem.FlightInfo.departureDate);  
			lblHeading.setText(titleString);
			
			SimpleDateFormat timeFormat = Functions.getTimeFormat(_context);
			
			ImageView imgAirlineLogo = (ImageView)_v.findViewById(R.id.img_mytrip_item_flight);
			TextView lblAirlineHeading = (TextView)_v.findViewById(R.id.lbl_mytrip_item_flight_heading);
			
			TextView lblDepartureTime = (TextView)_v.findViewById(R.id.lbl_mytrip_item_flight_departs_time);
			TextView lblDepartureDate = (TextView)_v.findViewById(R.id.lbl_mytrip_item_flight_departs_date);
			TextView lblArrivalInfoLine = (TextView)_v.findViewById(R.id.lbl_mytrip_item_flight_arrives_infoline);

			TextView lblDepartureAirport = (TextView)_v.findViewById(R.id.lbl_mytrip_item_flight_departs_airport);
			TextView lblArrivalAirport = (TextView)_v.findViewById(R.id.lbl_mytrip_item_flight_arrives_airport);
			
			final Button btnBoardingPass = (Button)_v.findViewById(R.id.btn_mytrip_flight_item_boardingpass);
			if(btnBoardingPass != null)
			{
				// True when any passenger holds a boarding pass; it only changes the button's
				// label, and that label then decides which screen a tap opens.
				boolean hasBoardingPass = false;
				
				if(_tripItem.passengerList != null)
				{
					for(PassengerItem passenger : _tripItem.passengerList)
					{
						if(passenger.boardingPass != null)
						{
							hasBoardingPass = true;
							break;
						}
					}
				}

				// Whole hours until departure, truncated toward zero by long division: 23 h 59 min
				// gives 23 and 24 h 59 min gives 24, and both show the button; a departure already
				// past gives zero or a negative count, which also satisfies hours <= 24.
				long hours = (_tripItem.FlightInfo.departureDate.getTime() - new Date().getTime()) / 1000 / 60 / 60;
				
				Functions.writeLog("HOURS", String.valueOf(hours));
				
				// Check-in is offered only for a single-passenger booking inside that window whose
				// passenger has a non-empty e-ticket reference.
				if(_tripItem.passengerList != null && _tripItem.passengerList.size() == 1
						&& hours <= 24
						&& _tripItem.passengerList.get(0).ETicketReference != null
						&& !_tripItem.passengerList.get(0).ETicketReference.equals(""))
				{
					btnBoardingPass.setVisibility(View.VISIBLE);

					if(hasBoardingPass)
						btnBoardingPass.setText("View Boardingpass");
					
					btnBoardingPass.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Branches on the label shown at tap time, not on the loop result, so
							// the ticket screen opens only when the label was switched above.
							if(btnBoardingPass.getText().toString().equals("View Boardingpass"))
							{
								FlightCheckinTicketFragment ticketFragment = new FlightCheckinTicketFragment(_tripItem, null);
								ticketFragment.setController(_parent.getFragmentController());
								_parent.getFragmentController().updateContentFragment(ticketFragment, true);
							}
							else
							{
								FlightCheckinSeatsFragment seatsFragment = new FlightCheckinSeatsFragment(_tripItem);
								seatsFragment.setController(_parent.getFragmentController());
								_parent.getFragmentController().updateContentFragment(seatsFragment, true);
							}
						}
					});
				}
				else
				{
					// INVISIBLE rather than GONE keeps the button's space in the layout.
					btnBoardingPass.setVisibility(View.INVISIBLE);
				}
			}

			// The airline record supplies a drawable resource ID for its logo, loaded from this
			// view's resources.
			imgAirlineLogo.setImageDrawable(getResources().getDrawable(_tripItem.FlightInfo.airline.LogoResourceId));
			
			lblAirlineHeading.setText(_tripItem.FlightInfo.airline.Code + " " + _tripItem.FlightInfo.flightNumber);
			
			// In 12-hour mode the AM/PM marker, formatted separately with pattern "a", is located
			// inside the full time string and styled as superscript; both spans cover the same
			// range, starting at its first occurrence.
			if(!android.text.format.DateFormat.is24HourFormat(_context))
			{
				SimpleDateFormat amPmFormat = new SimpleDateFormat("a");
				String amPm = amPmFormat.format(_tripItem.FlightInfo.departureDate);
				String originalTime = timeFormat.format(_tripItem.FlightInfo.departureDate);
				SpannableString time = new SpannableString(originalTime);
				time.setSpan(new TextAppearanceSpan(_context, R.style.TextView_Blue_Big_Superscript), originalTime.indexOf(amPm), originalTime.indexOf(amPm) + amPm.length(), 0);
				time.setSpan(new SuperscriptSpan(), originalTime.indexOf(amPm), originalTime.indexOf(amPm) + amPm.length(), 0);
				lblDepartureTime.setText(time);
			}
			else
			{
				lblDepartureTime.setText(timeFormat.format(_tripItem.FlightInfo.departureDate));	
			}
			
			lblDepartureDate.setText(dateFormat.format(_tripItem.FlightInfo.departureDate));
				
			lblDepartureAirport.setText(Functions.getShortAirportname(_tripItem.FlightInfo.departingAirport.Name));
			lblArrivalAirport.setText(Functions.getShortAirportname(_tripItem.FlightInfo.arrivalAirport.Name));
			// Arrival time and date share one line, while departure time and date use separate
			// labels.
			lblArrivalInfoLine.setText(timeFormat.format(_tripItem.FlightInfo.arrivalDate) + " " + dateFormat.format(_tripItem.FlightInfo.arrivalDate));

			if(_tripItem.passengerList != null)
			{
				LinearLayout passengerContainer = (LinearLayout)_v.findViewById(R.id.container_mytrips_item_flight_passengers);

				// Clears rows from a previous binding, so rebinding after a cancel does not
				// duplicate passengers.
				passengerContainer.removeAllViews();

				for (PassengerItem passenger : _tripItem.passengerList) {
					
					// A divider goes before every row except the first: three passengers give
					// three rows and two dividers, five children in all.
					if(passengerContainer.getChildCount() > 0)
					{
						View separator = new View(_context);
						// Divider height is 2 dp converted to pixels for the screen density.
						LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Functions.convertDpToPixel(2, _context));
						separator.setBackgroundResource(R.drawable.divider_line_blue);
						passengerContainer.addView(separator, separatorParams);
					}

					passengerContainer.addView(getPassengerView(passenger));
				}
			}
		}
		
		ImageView btnOverflowOptions = (ImageView)_v.findViewById(R.id.button_mytrip_flight_item_options);
		// Cancel and change are reachable only in the internal-use build; other builds hide the
		// options button.
		if(Functions.isInternalUseVersion(_context))
		{
			btnOverflowOptions.setVisibility(View.VISIBLE);
			
			btnOverflowOptions.setOnClickListener(new OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// PopupMenu exists from Honeycomb on; older devices get the same two actions
					// in a list dialog.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						PopupMenu popupMenu = new PopupMenu(_context, v);
					    MenuInflater inflater = popupMenu.getMenuInflater();
					    inflater.inflate(R.menu.mytrip_flight_options, popupMenu.getMenu());
					    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								if(item.getItemId() == R.id.menu_flight_cancel)
								{
									cancelFlight();
								}
								else if(item.getItemId() == R.id.menu_flight_change)
								{
									changeFlight();
								}
								// Returning false reports the menu click as not consumed.
								return false;
							}
						});
					    popupMenu.show();
					}
					else
					{
						ArrayList<String> stringList = new ArrayList<String>();

						stringList.add(_context.getResources().getString(R.string.action_mytrip_flight_cancel));
						stringList.add(_context.getResources().getString(R.string.action_mytrip_flight_change));
						
						StringLabelAdapter adapter = new StringLabelAdapter(_context, stringList);
						final AlertDialog dialog = new AlertDialog(_context);
						dialog.show();
						dialog.setTitle("Action");
						dialog.setAdapter(adapter, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								if(id == R.string.action_mytrip_flight_cancel)						
								{
									cancelFlight();
								}
								else if(id == R.string.action_mytrip_flight_change)
								{
									changeFlight();
								}
								
								dialog.dismiss();
							}
						});						
					}
				}
			});
		}
		else
		{
			btnOverflowOptions.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Refuses while a change request is pending; otherwise asks for confirmation, and the listener
	 * given for the positive button starts the cancel task with the trip's ID.
	 */
	private void cancelFlight()
	{
		if(_tripItem.BookingStatus == MyTripItem.BookingStatuses.PendingChange.getID())
		{
			Toast.makeText(_context, "There is already a change request pending", Toast.LENGTH_SHORT, Toast.TYPE_INFO).show();
		}
		else
		{
			@SuppressWarnings("unused")
			PassengerSelectAdapter selectAdapter = new PassengerSelectAdapter(_context, _tripItem.passengerList);						
			
			final AlertDialog dialog = new AlertDialog(_context);
			dialog.setPositiveButton(_context.getResources().getString(R.string.dialog_button_positive), new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					// Do the cancel
					new AsyncAirCancel().execute(_tripItem.ID);
				}
			});

			dialog.setNegativeButton(_context.getResources().getString(R.string.dialog_button_negative), new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) 
				{}
			});

			dialog.show();

			dialog.setTitle(R.string.dialog_mytrip_flight_cancel_title);
			dialog.setMessage(getResources().getString(R.string.dialog_mytrip_flight_cancel_message));
		}
	}
	
	/**
	 * Blocked while a change request is pending. Otherwise a one-way search is pre-filled with the
	 * current route, departure date and passenger count. The old booking details travel with it so
	 * the search screen can turn a chosen flight into a change. A trip listed without passengers
	 * searches for one, as the search screen does.
	 */
	private void changeFlight()
	{
		if(_tripItem.BookingStatus == MyTripItem.BookingStatuses.PendingChange.getID())
		{
			Toast.makeText(_context, "There is already a change request pending", Toast.LENGTH_SHORT, Toast.TYPE_INFO).show();
		}
		else
		{
			FlightSearchRequest searchRequest = new FlightSearchRequest();
			searchRequest.DepartingAirport = _tripItem.FlightInfo.departingAirport;
			searchRequest.ArrivingAirport = _tripItem.FlightInfo.arrivalAirport;
			searchRequest.isReturn = false;
			
			searchRequest.DepartingDate = _tripItem.FlightInfo.departureDate;
			searchRequest.numPassengers = _tripItem.passengerList != null ? _tripItem.passengerList.size() : 1;

			AirChangeRequest airChange = new AirChangeRequest();
			airChange.oldFlightInfo = _tripItem.FlightInfo;
			airChange.passengerList = _tripItem.passengerList;
			airChange.BookingID = _tripItem.ID;
			airChange.BookingNumber = _tripItem.BookingNumber;
			
			FlightSearchFragment searchFragment = new FlightSearchFragment();
			searchFragment.setController(_parent.getFragmentController());
			searchFragment.setFlightSearchRequest(searchRequest);
			searchFragment.setFlightChange(airChange);
			_parent.getFragmentController().updateContentFragment(searchFragment, true);
		}		
	}
	
	/**
	 * Inflates one passenger row without a parent, so the container's default layout params apply
	 * when it is added. Title, name and surname are joined with single spaces, and a null part
	 * shows as the text "null".
	 */
	private View getPassengerView(PassengerItem passengerItem) {

		LayoutInflater inflater = LayoutInflater.from(_context);
		View v = inflater.inflate(R.layout.textview_listview_passenger_item, null);
		TextView tvName = (TextView)v.findViewById(R.id.textview_listitem_name);
		TextView tvEticket = (TextView)v.findViewById(R.id.textview_listitem_eticket);

		if(tvName != null)
			tvName.setText(passengerItem.Title + " " + passengerItem.Name + " " + passengerItem.Surname);
		if(tvEticket != null)
			tvEticket.setText(passengerItem.ETicketReference);

		return v;
	}
	
	/**
	 * Cancels a booking by ID on a background thread and reports the service's boolean result in a
	 * dialog on the UI thread.
	 */
	class AsyncAirCancel extends AsyncTask<Integer, Integer, Boolean> 
	{
		@Override
		protected void onPreExecute() 
		{
			// Creates the dialog only when none is showing, so overlapping cancels share one
			// progress dialog and the first to finish dismisses it.
			if(_progress == null)
			{
				_progress = new ProgressDialog(_context,"Canceling...");
				_progress.show();
			}
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) 
		{
			FlightHandler handler = new FlightHandler(_context);
			// Only the first parameter is used; the caller passes the trip's ID.
			return handler.doAirCancel(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			if(_progress != null)
			{
				_progress.dismiss();
				// Clearing the field lets the next cancel create a fresh dialog.
				_progress = null;
			}
			
			final AlertDialog dialog = new AlertDialog(_context);
			dialog.setPositiveButton("Ok", new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					// After a successful cancel the trip is marked cancelled and the whole view is
					// re-bound, which redraws the status ribbon and rebuilds the passenger list.
					if(result)
					{
						_tripItem.BookingStatus = MyTripItem.BookingStatuses.Cancelled.getID();
						setMyTripDataItem(_tripItem);
					}
				}
			});

			dialog.show();
			
			// Title and message are set after show; both branches use the same dialog, whose
			// dismiss listener acts only on success.
			if(result)
			{
				dialog.setTitle("Flight Canceled");
				dialog.setMessage("This flight has been successfully canceled");
			}
			else
			{
				dialog.setTitle("Error");
				dialog.setMessage("There has been a problem canceling your flight. Please try again later");
			}
		}
	}
}
