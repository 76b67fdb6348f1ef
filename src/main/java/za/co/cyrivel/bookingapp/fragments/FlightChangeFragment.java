/*
 * Shows a booked flight next to a proposed replacement, fetches the replacement's price in the
 * background, and submits the change once a price is known. onCreateView binds the layout views,
 * and onActivityCreated installs the tab bar button. onResume fills the views and, while no price
 * is held in _airPrice, starts AsyncAirPrice, which stores the result and fills the views again.
 * The button turns the priced items into a FlightBookingRequest attached to the change request,
 * which AsyncAirChange sends; on success the user is taken to the trips screen. Both tasks share
 * the progress field for their dialog, and onPause cancels a running price request.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.interfaces.IUserSelectedListener;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.db.DBmanager;
import za.co.cyrivel.bookingapp.servicelib.entities.UserInfoEntity;
import za.co.cyrivel.bookingapp.servicelib.flights.AirChangeRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.AirPrice;
import za.co.cyrivel.bookingapp.servicelib.flights.Airline;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightBookingRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightHandler;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightItem;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.objects.UserInfo;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.TriangleView;
import za.co.cyrivel.bookingapp.widgets.PaymentInfoWidget;

/**
 * Allows the user to decide if he wants to change the flight details and shows the price of the
 * new flight.
 */
@SuppressLint("ValidFragment")
public class FlightChangeFragment extends BaseFragment implements IUserSelectedListener
{
	private ImageView imgDepartingAirline;
	private ImageView imgReturningAirline;

	private TextView lblDepartingAirline;
	private TextView lblDepartingDepartTime;
	private TextView lblDepartingDepartAirport;
	private TextView lblDepartingArriveTime;
	private TextView lblDepartingArriveAirport;

	private TextView lblReturningAirline;
	private TextView lblReturningDepartTime;
	private TextView lblReturningDepartAirport;
	private TextView lblReturningArriveTime;
	private TextView lblReturningArriveAirport;

	private TableLayout tblDeparting;
	private TableLayout tblReturning;

	private TextView lblTotalPrice;
	private TextView lblBasePrice;
	private TextView lblTaxesPrice;
	private TextView lblPriceDescription;

	private Context _context;
	private ScrollView _scrollView;
	private LinearLayout passengerContainer;
	private int _scrolledY;
	/**
	 * Keyed by control index. setFormData seeds index 0 with the first stored user entity, or null
	 * when the database has none, only while the map is empty.
	 */
	HashMap<Integer, UserInfoEntity> _entityMap = new HashMap<Integer, UserInfoEntity>();
	/**
	 * Filled and emptied by the IUserSelectedListener callbacks below, keyed by control index.
	 */
	HashMap<Integer, UserInfo> _infoMap = new HashMap<Integer, UserInfo>();
	HashMap<Integer, PassengerItem> _passengerMap = new HashMap<Integer, PassengerItem>();
	/**
	 * These four are set only by the three-argument constructor. setFormData and onResume
	 * dereference the change request, new flight and search request, so the fragment has to be
	 * built that way before it is shown.
	 */
	private AirChangeRequest _airChangeRequest;
	private AirPrice _airPrice;
	private FlightSearchRequest _searchRequest;
	private FlightItem _newFlight;
	/**
	 * Shared by both tasks. AsyncAirChange opens a dialog only when this is null, and
	 * AsyncAirPrice.onPostExecute uses it only when it is non-null.
	 */
	private ProgressDialog progress;
	/**
	 * Kept in a field so onPause can cancel a fetch that is still running.
	 */
	private AsyncAirPrice _airPriceRequest;

	public FlightChangeFragment()
	{
		// Empty constructor
		_scrolledY = 0;
	}

	public FlightChangeFragment(FlightSearchRequest searchRequest, AirChangeRequest changeRequest, FlightItem newFlight)
	{
		this();
		_airChangeRequest = changeRequest;
		_newFlight = newFlight;
		_searchRequest = searchRequest;
	}

	public void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(_scrollView.getWindowToken(), 0);
	}

	/**
	 * _context builds the triangle views, both kinds of dialog and every FlightHandler, so it has
	 * to be set before onCreateView runs.
	 */
	public void setContext(Context context)
	{
		this._context = context;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		Functions.writeLog("CURRENT_Y", "Y:" + _scrolledY);

		// Only a running task is cancelled. cancel(true) may interrupt the background call, and
		// Android then calls AsyncAirPrice.onCancelled instead of onPostExecute.
		if (_airPriceRequest != null && _airPriceRequest.getStatus().equals(AsyncTask.Status.RUNNING))
			_airPriceRequest.cancel(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Set the data of the fragment:
		setFormData();

		// The price is fetched at most once per successful result. A later resume reuses the
		// cached price, which setFormData has just shown, while a null result leaves this null so
		// the next resume tries again.
		if (_airPrice == null)
		{
			// Falls back to -1 when there is no new flight to price.
			int ItinID = -1;
			if (_newFlight != null)
				ItinID = _newFlight.ItinerarieID;

			// Get the Air Price for the new flight:
			_airPriceRequest = new AsyncAirPrice();
			Functions.writeLog("PARAMS", "New: " + ItinID + ", Passengers: " + _searchRequest.numPassengers);
			// Passes the itinerary id and the passenger count; doInBackground forwards them as the
			// first and third arguments of getAirPrice.
			_airPriceRequest.execute(ItinID, _searchRequest.numPassengers);
		}
	}

	/**
	 * Sets the values for the Flight Change fragment.
	 */
	private void setFormData()
	{
		// Seeding only an empty map keeps entries that setSelectedUserInfo has already placed,
		// including one at index 0.
		if (_entityMap.size() == 0)
		{
			UserInfoEntity userInfo = null;
			List<UserInfoEntity> entityList = DBmanager.getUserInfoList();

			if (entityList != null && entityList.size() > 0)
				userInfo = entityList.get(0);

			_entityMap.put(0, userInfo);
		}

		// Set the old flight details:
		imgDepartingAirline.setImageResource(Airline.getAirlineByCode(_airChangeRequest.oldFlightInfo.airline.Code).LogoResourceId);
		lblDepartingAirline.setText(_airChangeRequest.oldFlightInfo.airline.OperatingName + " " + _airChangeRequest.oldFlightInfo.flightNumber);
		lblDepartingDepartTime.setText(Functions.getTimeFormat(getActivity()).format(_airChangeRequest.oldFlightInfo.departureDate) + " (" + _airChangeRequest.oldFlightInfo.departingAirport.Code + ")");
		lblDepartingArriveTime.setText(Functions.getTimeFormat(getActivity()).format(_airChangeRequest.oldFlightInfo.arrivalDate) + " (" + _airChangeRequest.oldFlightInfo.arrivalAirport.Code + ")");
		lblDepartingDepartAirport.setText(_airChangeRequest.oldFlightInfo.departingAirport.Name);
		lblDepartingArriveAirport.setText(_airChangeRequest.oldFlightInfo.arrivalAirport.Name);

		lblPriceDescription.setText(getPassengerBreakDownFormattedString());

		// Set the new flight details:
		tblReturning.setVisibility(View.VISIBLE);
		imgReturningAirline.setImageResource(Airline.getAirlineByCode(_newFlight.AirlineCode).LogoResourceId);
		lblReturningAirline.setText(Airline.getAirlineByCode(_newFlight.AirlineCode).OperatingName + " " + _newFlight.FlightNumber);
		lblReturningDepartTime.setText(Functions.getTimeFormat(getActivity()).format(_newFlight.DepartureDateTime) + " (" + _searchRequest.DepartingAirport.Code + ")");
		lblReturningArriveTime.setText(Functions.getTimeFormat(getActivity()).format(_newFlight.ArrivalDateTime) + " (" + _searchRequest.ArrivingAirport.Code + ")");
		lblReturningDepartAirport.setText(_searchRequest.DepartingAirport.Name);
		lblReturningArriveAirport.setText(_searchRequest.ArrivingAirport.Name);

		// Set the prices for the flight change request:
		if (_airPrice != null)
		{
			lblTaxesPrice.setText(Functions.getCurrencyFormat().format(_airPrice.getTotalTaxes()));
			lblBasePrice.setText(Functions.getCurrencyFormat().format(_airPrice.getTotalBaseFare()));
			lblTotalPrice.setText(Functions.getCurrencyFormat().format(_airPrice.getTotalFare()));
		}
	}

	/**
	 * Contains the price breakdown based on the passengers.
	 *
	 * @return Adult breakdown text
	 */
	private String getPassengerBreakDownFormattedString()
	{
		// Every passenger is counted as an adult. For example, 1 gives "1 Adult" and 3 gives "3
		// Adults", followed by a space and the breakdown resource string.
		String ret = "";

		ret += _searchRequest.numPassengers + " Adult";

		if (_searchRequest.numPassengers > 1)
			ret += "s";

		return ret + " " + getResources().getString(R.string.flight_checkout_price_breakdown);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Replaces the tab bar's left icon and main button with a single change-flight action.
		_fragController.getTabBar().removeLeftIcon();

		ButtonTabbarAction btnBookNow = new ButtonTabbarAction(getActivity());
		btnBookNow.setText(getResources().getString(R.string.actionbutton_changeflight));
		btnBookNow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps before a price has been fetched do nothing.
				if (_airPrice != null)
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_error), Toast.LENGTH_LONG, Toast.TYPE_WARNING);
					HashMap<Integer, UserInfoEntity> entityMap = new HashMap<Integer, UserInfoEntity>();
					PaymentInfoWidget widget = (PaymentInfoWidget) _v.findViewById(R.id.paymentinfo_flight_checkout);
					ArrayList<Integer> itineries = new ArrayList<Integer>();

					// Itinerary ID
					if (_newFlight != null)
						itineries.add(_newFlight.ItinerarieID);

					// The n-th price item takes the n-th entry of itineries, which holds at most
					// the new flight's id. When FlightList is null or empty, no request is sent.
					if (_airPrice.FlightList != null && _airPrice.FlightList.size() > 0)
					{
						FlightBookingRequest fbr = new FlightBookingRequest(getActivity());

						fbr.IteneraryList = new ArrayList<FlightBookingRequest.IteneraryItem>();

						int ittr = 0;

						for (AirPrice.AirPriceItem api : _airPrice.FlightList)
						{
							FlightBookingRequest.IteneraryItem ii = new FlightBookingRequest.IteneraryItem();

							ii.TransactionIdentifier = api.TransactionIdentifier;
							ii.CorrelationID = api.CorrelationID;
							ii.IteneraryID = itineries.get(ittr++);

							fbr.IteneraryList.add(ii);
						}

						// Add the flight booking request to the change request:
						_airChangeRequest.flightBookingRequest = fbr;
						(new AsyncAirChange()).execute(_airChangeRequest);
					}
				}
			}
		});

		_fragController.getTabBar().setMainButton(btnBookNow);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// _v is kept because the click handler later looks up the payment widget through it.
		_v = inflater.inflate(R.layout.fragment_flight_change, container, false);

		imgDepartingAirline = (ImageView) _v.findViewById(R.id.img_flight_change_departing_flight);
		imgReturningAirline = (ImageView) _v.findViewById(R.id.img_flight_change_returning_flight);

		lblDepartingAirline = (TextView) _v.findViewById(R.id.lbl_flight_change_departing_flight);
		lblDepartingDepartTime = (TextView) _v.findViewById(R.id.lbl_flight_change_departing_time);
		lblDepartingDepartAirport = (TextView) _v.findViewById(R.id.lbl_flight_change_departing_airport);
		lblDepartingArriveTime = (TextView) _v.findViewById(R.id.lbl_flight_change_departing_arrive_time);
		lblDepartingArriveAirport = (TextView) _v.findViewById(R.id.lbl_flight_change_departing_arrive_airport);

		lblReturningAirline = (TextView) _v.findViewById(R.id.lbl_flight_change_returning_flight);
		lblReturningDepartTime = (TextView) _v.findViewById(R.id.lbl_flight_change_returning_time);
		lblReturningDepartAirport = (TextView) _v.findViewById(R.id.lbl_flight_change_returning_airport);
		lblReturningArriveTime = (TextView) _v.findViewById(R.id.lbl_flight_change_returning_arrive_time);
		lblReturningArriveAirport = (TextView) _v.findViewById(R.id.lbl_flight_change_returning_arrive_airport);

		passengerContainer = (LinearLayout) _v.findViewById(R.id.container_flight_checkout_passengers);

		tblDeparting = (TableLayout) _v.findViewById(R.id.tbl_flight_change_from_container);
		tblReturning = (TableLayout) _v.findViewById(R.id.tbl_flight_change_to_container);

		lblTotalPrice = (TextView) _v.findViewById(R.id.lbl_flight_change_price);
		lblBasePrice = (TextView) _v.findViewById(R.id.lbl_flight_change_base);
		lblTaxesPrice = (TextView) _v.findViewById(R.id.lbl_flight_change_taxes);
		lblPriceDescription = (TextView) _v.findViewById(R.id.lbl_flight_change_price_breakdown);

		// Set the images for the triangle:
		RelativeLayout containerDownArrow = (RelativeLayout) _v.findViewById(R.id.container_flight_change_arrow_down);
		RelativeLayout containerUpArrow = (RelativeLayout) _v.findViewById(R.id.container_flight_change_arrow_up);

		// Each triangle gets its colour as a resource id: the error colour points down at the old
		// flight and the success colour points up at the new one.
		containerDownArrow.addView(new TriangleView(_context, R.color.ribbon_bg_error, TriangleView.DIRECTION_DOWN));
		containerUpArrow.addView(new TriangleView(_context, R.color.ribbon_bg_success, TriangleView.DIRECTION_UP));

		// Bring the description views over the top:
		_v.findViewById(R.id.textview_flight_change_oldflight).bringToFront();
		_v.findViewById(R.id.textview_flight_change_newflight).bringToFront();

		return _v;
	}

	@Override
	public void setSelectedUserInfo(int controlIndex, UserInfo item)
	{
		// A repeated call for the same control index overwrites the earlier entry.
		_infoMap.put(controlIndex, item);
	}

	@Override
	public void clearUserInfo(int controlIndex)
	{
		Functions.writeLog("TRY_REMOVING_ITEM", "At " + controlIndex + " from map of " + _infoMap.size());

		// The check only decides whether a removal is logged.
		if (_infoMap.containsKey(controlIndex))
		{
			_infoMap.remove(controlIndex);
			Functions.writeLog("REMOVING_ITEM", "At " + controlIndex);
		}
	}

	@Override
	public void setSelectedUserInfo(int controlIndex, UserInfoEntity userInfo)
	{
		// Overwrites any earlier entry, including the one setFormData seeded at index 0.
		_entityMap.put(controlIndex, userInfo);

		Functions.writeLog("PUTTING_ITEM", "At " + controlIndex);
	}

	/**
	 * Sends the change request with FlightHandler.doAirChange off the main thread and reports
	 * success with a dialog.
	 */
	class AsyncAirChange extends AsyncTask<AirChangeRequest, Integer, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			// Open a dialog in the background for the progress
			if (progress == null)
			{
				progress = new ProgressDialog(getActivity());
				progress.setCancelable(false);
				progress.show();
			}
		}

		@Override
		protected Boolean doInBackground(AirChangeRequest... params)
		{
			FlightHandler fh = new FlightHandler(_context);

			return fh.doAirChange(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Clearing the field lets the next task open a fresh dialog.
			if (progress != null)
			{
				progress.dismiss();
				progress = null;
			}

			// On a false result the dialog closes and nothing else is shown.
			if (result)
			{
				AlertDialog dialog = new AlertDialog(_context);

				// The button is given a dismiss listener, so navigation runs when the dialog
				// closes.
				dialog.setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// Take user to the trips page:
						MyTripsFragment mtf = new MyTripsFragment(_airChangeRequest.BookingNumber);
						mtf.setController(_fragController);

						// Pops the back stack by MainFragment's class name, then shows the trips
						// fragment.
						_fragController.popBackStack(MainFragment.class.getSimpleName());
						_fragController.updateContentFragment(mtf, true);
					}
				});

				dialog.show();
				dialog.setTitle(getResources().getString(R.string.dialog_flight_changed));
				dialog.setMessage(getResources().getString(R.string.flight_change_msg));
			}
		}
	}

	/**
	 * Fetches the price for an itinerary id and passenger count. The result is stored in
	 * _airPrice, and an alert appears when no usable price comes back.
	 */
	class AsyncAirPrice extends AsyncTask<Integer, Integer, AirPrice>
	{
		@Override
		protected void onPreExecute()
		{
			// Unlike AsyncAirChange, this always opens a new dialog and overwrites the field.
			progress = new ProgressDialog(_context);
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected AirPrice doInBackground(Integer... params)
		{
			FlightHandler fh = new FlightHandler(_context);
			// The second argument is always -1 here.
			return fh.getAirPrice(params[0], -1, params[1]);
		}

		@Override
		protected void onPostExecute(AirPrice result)
		{
			// A cancelled task or a cleared dialog leaves _airPrice unchanged, so the next
			// onResume fetches again.
			if (!isCancelled() && progress != null)
			{
				_airPrice = result;

				if (_airPrice != null)
					setFormData();

				progress.dismiss();

				// No price could be fetched for the new flight
				if (_airPrice == null || _airPrice.getTotalFare() == 0)
				{
					AlertDialog dialog = new AlertDialog(_context);

					// The listener is empty because the dialog only informs the user.
					dialog.setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
						}
					});

					dialog.show();
					dialog.setTitle(getResources().getString(R.string.dialog_flight_price_error_title));
					dialog.setMessage(getResources().getString(R.string.dialog_flight_price_error_message));
				}
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// onPostExecute is skipped after a cancel, so the dialog opened in onPreExecute is
			// closed here.
			progress.dismiss();
		}
	}
}
