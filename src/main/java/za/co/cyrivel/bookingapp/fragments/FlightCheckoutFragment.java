/*
 * Shows a checkout screen for a chosen departing flight and an optional return flight, fetches
 * their price in the background, and books them once passenger and payment details pass
 * validation. onCreateView binds the views, onActivityCreated puts a Book Now button on the tab
 * bar, and onResume sets the title, fills the form and starts the price request when no price is
 * held yet. AsyncAirPrice stores its result in _airPrice and refills the form; the Book Now
 * handler needs that price to build a FlightBookingRequest, which AsyncAirBook sends before
 * opening the confirmation screen or showing an error. Passenger details that were typed or
 * imported are kept in maps across pause and resume, so rebuilt widgets can be refilled.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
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
import za.co.cyrivel.bookingapp.servicelib.flights.AirBookResponse;
import za.co.cyrivel.bookingapp.servicelib.flights.AirPrice;
import za.co.cyrivel.bookingapp.servicelib.flights.Airline;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightBookingRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightHandler;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightItem;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.objects.UserInfo;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.widgets.PassengerInfoWidget;
import za.co.cyrivel.bookingapp.widgets.PaymentInfoWidget;

/**
 * The suppression covers the constructor that takes arguments; when Android recreates a fragment
 * it calls the no-argument constructor, which leaves the search request and both flights null.
 */
@SuppressLint("ValidFragment")
public class FlightCheckoutFragment extends BaseFragment implements IUserSelectedListener {

    /**
     * Set through setContext and used for FlightHandler, the price progress dialog and the alert
     * dialogs, so it must be set before the first onResume starts the price request.
     */
    private Context _context;
    private ScrollView _scrollView;
    /**
     * Scroll offset saved in onPause and applied again at the end of setFormData, so the form
     * returns to where the user left it.
     */
    private int _scrolledY = 0;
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
    private ImageView imgDepartingAirline;
    private ImageView imgReturningAirline;
    private TextView lblTotalPrice;
    private TextView lblDeparting;
    private TextView lblDepartingPrice;
    private TextView lblReturn;
    private TextView lblReturnPrice;
    private LinearLayout passengerContainer;
    private ProgressDialog progress;
    private FlightItem _flightDeparting;
    private FlightItem _flightReturning;
    private FlightSearchRequest _searchRequest;
    /**
     * The running price request, kept so that onPause can cancel it.
     */
    private AsyncAirPrice _airPriceRequest;
    /**
     * Users picked through setSelectedUserInfo(int, UserInfoEntity), keyed by control index;
     * setFormData seeds key 0 with the first stored user, or with null when there is none.
     */
    HashMap<Integer, UserInfoEntity> _entityMap = new HashMap<Integer, UserInfoEntity>();
    /**
     * Users imported into a passenger widget, keyed by control index starting at 0; setFormData
     * loads them into a rebuilt widget that has no saved typed details.
     */
    HashMap<Integer, UserInfo> _infoMap = new HashMap<Integer, UserInfo>();
    /**
     * Details read from the passenger widgets on pause, keyed by child index in the container;
     * when widgets are rebuilt these take priority over _infoMap.
     */
    HashMap<Integer, PassengerItem> _passengerMap = new HashMap<Integer, PassengerItem>();
    /**
     * Null until the price request returns a result; while it is null, Book Now does nothing and
     * each resume starts a new price request.
     */
    private AirPrice _airPrice;

    /**
     * Called from the scroll view's touch listener; the scroll view's window token identifies the
     * window whose keyboard is hidden.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(_scrollView.getWindowToken(), 0);
    }

    /**
     * Chains to the no-argument constructor and then stores the search and both flights;
     * returningFlight is only read when the search is a return trip.
     */
    public FlightCheckoutFragment(FlightSearchRequest searchRequest, FlightItem departingFlight, FlightItem returningFlight) {
        this();
        _flightDeparting = departingFlight;
        _flightReturning = returningFlight;
        _searchRequest = searchRequest;
    }

    /**
     * Used by the framework when it recreates the fragment and by the constructor above; on its
     * own it leaves the search request and flights null.
     */
    public FlightCheckoutFragment() {}

    public void setContext(Context context) {
        _context = context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved before the widgets are read, so that setFormData can scroll back to it after a
        // resume.
        _scrolledY = _scrollView.getScrollY();
        Functions.writeLog("CURRENT_Y", "Y:" + _scrolledY);
        // A price request that is still running is cancelled so that its result is not applied to
        // a paused screen; _airPrice stays null, so the next onResume starts the request again.
        if (_airPriceRequest != null && _airPriceRequest.getStatus().equals(AsyncTask.Status.RUNNING)) {
            _airPriceRequest.cancel(true);
        }

        // Each passenger widget's current details are saved under its child index, so the widget
        // at child 0, position 1, is stored under key 0, the key setFormData reads back for
        // position 1.
        for (int i=0; i <= passengerContainer.getChildCount(); i++) {
            View view = passengerContainer.getChildAt(i);
            if (view instanceof PassengerInfoWidget) {
                PassengerInfoWidget piw = (PassengerInfoWidget) view;
                PassengerItem passengerInfo = piw.getInfoObject();
                Functions.writeLog("PASSENGER", "SAVING " + passengerInfo.Name);
                _passengerMap.put(i, passengerInfo);
            }
        }
    }

    /**
     * Builds a two-line title: the route as "City - City" over the departing date formatted like
     * "Mon, Jan 05". For a return search, " - " and the return date are appended to the date line.
     */
    private void setScreenTitle() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");
        String titleString = _searchRequest.DepartingAirport.City + " - " + _searchRequest.ArrivingAirport.City + "\n" + dateFormat.format(_searchRequest.DepartingDate);
        if (_searchRequest.isReturn) {
            titleString += " - " + dateFormat.format(_searchRequest.ReturnDate);
        }
        setCustomTitle(titleString);
    }

    /**
     * Runs on first show and again after each pause, so every step below must cope with being
     * repeated.
     */
    @Override
    public void onResume() {
        super.onResume();

        setScreenTitle();

        // Tapping the terms text opens the flight terms page in a WebViewFragment, built from the
        // service URL with extra parameters, and pushes it onto the content stack.
        TextView tvTerms = (TextView) _v.findViewById(R.id.textview_flights_checkout_conditions_terms);
        tvTerms.setClickable(true);
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragment wvf = new WebViewFragment(Functions.getServiceUrlWithExtraParams(getActivity(), 3, getResources().getString(R.string.url_flight_terms)));
                wvf.setController(_fragController);
                _fragController.updateContentFragment(wvf, true);
            }
        });
        // The form is filled before the price request starts, so flight details and passenger
        // widgets show while the price loads.
        setFormData();
        // The price is only requested when none is held; a price already fetched survives pause
        // and resume and is reused.
        if (_airPrice == null) {
            // -1 is passed for an itinerary that is not being priced, such as the return leg of a
            // one-way search.
            int departItinID = -1;
            int returnItinID = -1;
            if (_flightDeparting != null) {
                departItinID = _flightDeparting.ItinerarieID;
            }
            if (_searchRequest.isReturn && _flightReturning != null) {
                returnItinID = _flightReturning.ItinerarieID;
            }
            _airPriceRequest = new AsyncAirPrice();
            Functions.writeLog("PARAMS", "Depart: " + departItinID + ", Return: " + returnItinID + ", Passengers: " + _searchRequest.numPassengers);
            // doInBackground reads the parameters in this order: departing itinerary, return
            // itinerary, passenger count.
            _airPriceRequest.execute(departItinID, returnItinID, _searchRequest.numPassengers);
        }
    }

    /**
     * Fills the flight details, the passenger widgets and, once a price is held, the price labels;
     * it reads _flightDeparting and _searchRequest directly, so both must be set.
     */
    private void setFormData() {
        // The map is seeded only while it is empty, so users picked later through
        // setSelectedUserInfo are not overwritten on resume.
        if (_entityMap.size() == 0) {
            List<UserInfoEntity> entityList = DBmanager.getUserInfoList();
            UserInfoEntity userInfo = null;
            if (entityList != null && entityList.size() > 0) {
                userInfo = entityList.get(0);
            }
            _entityMap.put(0, userInfo);
        }

        PaymentInfoWidget paymentWidget = (PaymentInfoWidget) _v.findViewById(R.id.paymentinfo_flight_checkout);
        // Internal-use builds hide the payment widget; other builds show it and load the stored
        // user's details into it.
        if (Functions.isInternalUseVersion(getActivity())) {
            paymentWidget.setVisibility(View.GONE);
        } else {
            paymentWidget.setVisibility(View.VISIBLE);
            paymentWidget.loadUserInfo();
        }

        // The departing leg runs from the search's departing airport to its arriving airport; the
        // logo and operating name come from the airline looked up by the flight's code.
        imgDepartingAirline.setImageResource(Airline.getAirlineByCode(_flightDeparting.AirlineCode).LogoResourceId);
        lblDepartingAirline.setText(Airline.getAirlineByCode(_flightDeparting.AirlineCode).OperatingName + " " + _flightDeparting.FlightNumber);
        lblDepartingDepartTime.setText(Functions.getTimeFormat(getActivity()).format(_flightDeparting.DepartureDateTime) + " (" + _searchRequest.DepartingAirport.Code + ")");
        lblDepartingArriveTime.setText(Functions.getTimeFormat(getActivity()).format(_flightDeparting.ArrivalDateTime) + " (" + _searchRequest.ArrivingAirport.Code + ")");
        lblDepartingDepartAirport.setText(_searchRequest.DepartingAirport.Name);
        lblDepartingArriveAirport.setText(_searchRequest.ArrivingAirport.Name);

        // For a one-way search the return table and its price labels are hidden. For a return
        // search the same fields are filled from the return flight with the two airports swapped.
        if (!_searchRequest.isReturn) {
            tblReturning.setVisibility(View.GONE);
            lblReturn.setVisibility(View.GONE);
            lblReturnPrice.setVisibility(View.GONE);
        } else {
            tblReturning.setVisibility(View.VISIBLE);
            imgReturningAirline.setImageResource(Airline.getAirlineByCode(_flightReturning.AirlineCode).LogoResourceId);
            lblReturningAirline.setText(Airline.getAirlineByCode(_flightReturning.AirlineCode).OperatingName + " " + _flightReturning.FlightNumber);
            lblReturningDepartTime.setText(Functions.getTimeFormat(getActivity()).format(_flightReturning.DepartureDateTime) + " (" + _searchRequest.ArrivingAirport.Code + ")");
            lblReturningArriveTime.setText(Functions.getTimeFormat(getActivity()).format(_flightReturning.ArrivalDateTime) + " (" + _searchRequest.DepartingAirport.Code + ")");
            lblReturningDepartAirport.setText(_searchRequest.ArrivingAirport.Name);
            lblReturningArriveAirport.setText(_searchRequest.DepartingAirport.Name);
        }

        // setFormData runs on every resume and again once the price arrives. Only widgets the
        // view lacks are added, so a resumed screen keeps the details typed into its widgets, while
        // a new view (for example after an import) builds them all, each from the details saved on
        // pause or else from the selected user.
        // Passenger positions start at 1, but the map keys start at 0, so position i reads key
        // i-1. For example, with 2 passengers, positions 1 and 2 load keys 0 and 1.
        for (int i=passengerContainer.getChildCount()+1; i <= _searchRequest.numPassengers; i++) {
            // Passes this fragment as the IUserSelectedListener, so selections made in the widget
            // come back through setSelectedUserInfo and clearUserInfo.
            PassengerInfoWidget piw = new PassengerInfoWidget(getActivity(), this);
            piw.setPosition(i);
            if (_passengerMap.containsKey(i-1)) {
                PassengerItem saved = _passengerMap.get(i-1);
                UserInfo typed = new UserInfo();
                typed.Title = saved.Title;
                typed.Name = saved.Name;
                typed.Surname = saved.Surname;
                typed.EmailAddress = saved.Email;
                typed.ContactNumber = saved.Telephone;
                typed.DOB = saved.DOB;
                piw.loadUserInfo(typed);
            } else if (_infoMap != null && _infoMap.containsKey(i-1)) {
                piw.loadUserInfo(_infoMap.get(i-1));
            }
            passengerContainer.addView(piw);
        }

        // The price labels are left as they are until the price request has returned; the return
        // price label is only set when the return total is above zero.
        if (_airPrice != null) {
            int departPrice = _airPrice.getDepartingTotal();
            int returnPrice = _airPrice.getReturnTotal();

            lblDepartingPrice.setText(Functions.getCurrencyFormat().format(departPrice));
            if (returnPrice > 0) {
                lblReturnPrice.setText(Functions.getCurrencyFormat().format(returnPrice));
            }
            lblTotalPrice.setText(Functions.getCurrencyFormat().format(_airPrice.getTotalFare()));
        }

        // Runs on the UI thread 200 ms later, after the widgets added above are in the view tree,
        // and moves back to the offset saved in onPause, or 0 on first show.
        _scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Functions.writeLog("SCROLLING_TO", "Y:" + _scrolledY);
                _scrollView.scrollTo(0, _scrolledY);
            }
        }, 200);
    }

    /**
     * Builds the passenger part of the price breakdown, with the word made plural by the count: 1
     * gives "1 Adult " followed by the breakdown string, and 3 gives "3 Adults " followed by it.
     */
    private String getPassengerBreakDownFormattedString() {
        String ret = "";
        ret += _searchRequest.numPassengers + " Adult";
        if (_searchRequest.numPassengers > 1) {
            ret += "s";
        }
        ret += " " + getResources().getString(R.string.flight_checkout_price_breakdown);
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the tab bar's left icon and main button with a Book Now action for this screen.
        _fragController.getTabBar().removeLeftIcon();
        ButtonTabbarAction btnBookNow = new ButtonTabbarAction(getActivity());
        btnBookNow.setText(getResources().getString(R.string.actionbutton_booknow));
        btnBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking waits for the price, because each itinerary's transaction and
                // correlation IDs come from _airPrice.
                if (_airPrice != null) {

                    Toast error = Toast.makeText(getActivity(), "Please correct the following issues before you can continue", Toast.LENGTH_LONG, Toast.TYPE_WARNING);
                    HashMap<String, ArrayList<String>> errorHashMap = new HashMap<String, ArrayList<String>>();

                    PaymentInfoWidget paymentWidget = (PaymentInfoWidget) _v.findViewById(R.id.paymentinfo_flight_checkout);

                    // Itinerary IDs in leg order, departing first and returning second, matched by
                    // position against the priced items below.
                    ArrayList<Integer> itineries = new ArrayList<Integer>();
                    if (_flightDeparting != null) {
                        itineries.add(_flightDeparting.ItinerarieID);
                    }
                    if (_searchRequest.isReturn) {
                        itineries.add(_flightReturning.ItinerarieID);
                    }

                    if (_airPrice.FlightList != null && _airPrice.FlightList.size() > 0) {
                        FlightBookingRequest fbr = new FlightBookingRequest(getActivity());
                        fbr.IteneraryList = new ArrayList<FlightBookingRequest.IteneraryItem>();
                        int ittr = 0;
                        // Each priced item is paired with the itinerary ID at the same position,
                        // so the first item gets the departing ID and the second gets the return
                        // ID; FlightList must hold no more items than itineries.
                        for (AirPrice.AirPriceItem api : _airPrice.FlightList) {
                            FlightBookingRequest.IteneraryItem ii = new FlightBookingRequest.IteneraryItem();
                            ii.TransactionIdentifier = api.TransactionIdentifier;
                            ii.CorrelationID = api.CorrelationID;
                            ii.IteneraryID = itineries.get(ittr++);

                            fbr.IteneraryList.add(ii);
                        }

                        // Payment and passenger details are read from the widgets at the moment of
                        // the tap, and each object carries its own ErrorList from validation.
                        fbr.PaymentInfo = paymentWidget.getInfoObject();
                        // Cleared so that the request holds only the passengers read in the loop
                        // below.
                        fbr.Passengers.clear();

                        for (int i=0; i <= passengerContainer.getChildCount(); i++) {
                            View view = passengerContainer.getChildAt(i);
                            if (view instanceof PassengerInfoWidget) {
                                PassengerInfoWidget piw = (PassengerInfoWidget) view;
                                PassengerItem passengerInfo = piw.getInfoObject();
                                if (passengerInfo.ErrorList.size() > 0) {
                                    // Errors are grouped under a heading numbered from 1 by child
                                    // index, so the widget at child 0 is listed as passenger 1.
                                    errorHashMap.put(getResources().getString(R.string.validation_flight_passenger_info_heading) + " " + (i+1), passengerInfo.ErrorList);
                                }
                                fbr.Passengers.add(passengerInfo);
                            }
                        }
                        // The booking is sent only when neither the passengers nor the payment
                        // have errors; otherwise every error, with payment errors under their own
                        // heading, is shown in one warning toast.
                        if (errorHashMap.size() < 1 && fbr.PaymentInfo.ErrorList.size() <= 0) {
                            new AsyncAirBook().execute(fbr);
                        } else {
                            if (fbr.PaymentInfo.ErrorList.size() > 0) {
                                errorHashMap.put(getResources().getString(R.string.validation_checkout_cc_heading), fbr.PaymentInfo.ErrorList);
                            }
                            error.setSummaryHasMap(errorHashMap);
                            error.show();
                        }
                    }
                }
            }
        });
        _fragController.getTabBar().setMainButton(btnBookNow);
    }

    /**
     * Binds every view field once for each new view; onResume, setFormData and onPause all use
     * these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _v = inflater.inflate(R.layout.fragment_flight_checkout, container, false);

        imgDepartingAirline = (ImageView) _v.findViewById(R.id.img_flight_checkout_departing_flight);
        imgReturningAirline = (ImageView) _v.findViewById(R.id.img_flight_checkout_returning_flight);
        lblDepartingAirline = (TextView) _v.findViewById(R.id.lbl_flight_checkout_departing_flight);
        lblDepartingDepartTime = (TextView) _v.findViewById(R.id.lbl_flight_checkout_departing_time);
        lblDepartingDepartAirport = (TextView) _v.findViewById(R.id.lbl_flight_checkout_departing_airport);
        lblDepartingArriveTime = (TextView) _v.findViewById(R.id.lbl_flight_checkout_departing_arrive_time);
        lblDepartingArriveAirport = (TextView) _v.findViewById(R.id.lbl_flight_checkout_departing_arrive_airport);

        lblReturningAirline = (TextView) _v.findViewById(R.id.lbl_flight_checkout_returning_flight);
        lblReturningDepartTime = (TextView) _v.findViewById(R.id.lbl_flight_checkout_returning_time);
        lblReturningDepartAirport = (TextView) _v.findViewById(R.id.lbl_flight_checkout_returning_airport);
        lblReturningArriveTime = (TextView) _v.findViewById(R.id.lbl_flight_checkout_returning_arrive_time);
        lblReturningArriveAirport = (TextView) _v.findViewById(R.id.lbl_flight_checkout_returning_arrive_airport);

        passengerContainer = (LinearLayout) _v.findViewById(R.id.container_flight_checkout_passengers);

        tblDeparting = (TableLayout) _v.findViewById(R.id.tbl_flight_checkout_departing_container);
        tblReturning = (TableLayout) _v.findViewById(R.id.tbl_flight_checkout_return_container);

        lblDeparting = (TextView) _v.findViewById(R.id.lbl_flight_checkout_departing);
        lblDepartingPrice = (TextView) _v.findViewById(R.id.lbl_flight_checkout_departing_price);
        lblReturn = (TextView) _v.findViewById(R.id.lbl_flight_checkout_return);
        lblReturnPrice = (TextView) _v.findViewById(R.id.lbl_flight_checkout_return_price);
        lblTotalPrice = (TextView) _v.findViewById(R.id.lbl_flight_checkout_price);

        _scrollView = (ScrollView) _v.findViewById(R.id.scrollview_flights_checkout);
        // Returns false so the touch still reaches the scroll view, which keeps scrolling while
        // the keyboard is hidden.
        _scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        return _v;
    }

    /**
     * Records a user chosen for a control; index 0 is also the key that setFormData seeds with the
     * first stored user.
     */
    @Override
    public void setSelectedUserInfo(int index, UserInfoEntity userInfo) {
        _entityMap.put(index, userInfo);
        Functions.writeLog("PUTTING_ITEM", "At " + index);
    }

    @Override
    public void setSelectedUserInfo(int controlIndex, UserInfo item) {
        _infoMap.put(controlIndex, item);
        // The imported user replaces what was typed for that passenger before the import.
        _passengerMap.remove(controlIndex);
    }

    /**
     * Removes only the imported user for that control; typed details saved in _passengerMap are
     * kept.
     */
    @Override
    public void clearUserInfo(int controlIndex) {
        Functions.writeLog("TRY_REMOVING_ITEM", "At " + controlIndex + " from map of " + _infoMap.size());
        if (_infoMap.containsKey(controlIndex)) {
            _infoMap.remove(controlIndex);
            Functions.writeLog("REMOVING_ITEM", "At " + controlIndex);
        }
    }

    /**
     * Sends the booking off the UI thread behind a progress dialog that the user cannot dismiss.
     */
    class AsyncAirBook extends AsyncTask<FlightBookingRequest, Integer, AirBookResponse> {

        protected void onPreExecute() {
            progress = new ProgressDialog(getActivity());
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected AirBookResponse doInBackground(FlightBookingRequest... params) {
            FlightHandler fh = new FlightHandler(_context);
            // Only the first request passed to execute is read.
            return fh.getAirBook(params[0]);
        }

        @Override
        protected void onPostExecute(final AirBookResponse result) {
            // A result of 1 with a price held opens the confirmation screen with the search, both
            // flights, the price and the booking response. Any other non-null result shows an
            // error dialog, and a null result only dismisses the progress dialog.
            if (!isCancelled()) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (result != null && result.Result == 1 && _airPrice != null) {
                    FlightConfirmationFragment fcf = new FlightConfirmationFragment(_searchRequest, _flightDeparting, _flightReturning, _airPrice, result);
                    fcf.setController(_fragController);
                    _fragController.updateContentFragment(fcf, true);
                } else if (result != null && result.Result != 1) {
                    AlertDialog dialog = new AlertDialog(_context);
                    // After the dialog closes, the screen pops back to the flight search when the
                    // response had no usable friendly message, that is one that is null, empty or
                    // the text "null".
                    dialog.setPositiveButton("Ok", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (result.FriendlyErrorMessage == null || result.FriendlyErrorMessage.equals("") || result.FriendlyErrorMessage.equals("null")) {
                                _fragController.popBackStack(FlightSearchFragment.class.getSimpleName());
                            }
                        }
                    });
                    dialog.show();
                    dialog.setTitle(getResources().getString(R.string.dialog_flight_booking_error_title));
                    // Shows the response's friendly message when there is one, and otherwise a
                    // generic booking error string.
                    if (result.FriendlyErrorMessage != null && !result.FriendlyErrorMessage.equals("")) {
                        dialog.setMessage(result.FriendlyErrorMessage);
                    } else {
                        dialog.setMessage(getResources().getString(R.string.dialog_flight_booking_error_message));
                    }
                }
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so the progress dialog is
         * dismissed here.
         */
        protected void onCancelled() {
            super.onCancelled();
            progress.dismiss();
        }
    }

    /**
     * Fetches the price for the chosen itineraries off the UI thread behind a progress dialog that
     * the user cannot dismiss.
     */
    class AsyncAirPrice extends AsyncTask<Integer, Integer, AirPrice> {

        protected void onPreExecute() {
            // Built from _context, unlike the booking task, so setContext must have been called
            // before the request starts.
            progress = new ProgressDialog(_context);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected AirPrice doInBackground(Integer... params) {
            FlightHandler fh = new FlightHandler(_context);
            return fh.getAirPrice(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(AirPrice result) {
            // The result is applied only when the task was not cancelled; setFormData then fills
            // the price labels and adds any missing passenger widgets.
            if (!isCancelled() && progress != null) {
                _airPrice = result;
                if (_airPrice != null) {
                    setFormData();
                }
                progress.dismiss();

                // A total fare of 0 is reported in an error dialog whose OK button only closes it;
                // the price stays stored in _airPrice, so it is not requested again on resume.
                if (_airPrice != null && _airPrice.getTotalFare() == 0) {
                    AlertDialog dialog = new AlertDialog(_context);
                    dialog.setPositiveButton("Ok", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    dialog.show();
                    dialog.setTitle(getResources().getString(R.string.dialog_flight_price_error_title));
                    dialog.setMessage(getResources().getString(R.string.dialog_flight_price_error_message));
                }
            }
        }

        /**
         * Dismisses the price progress dialog after a cancel, such as the one onPause makes.
         */
        protected void onCancelled() {
            super.onCancelled();
            progress.dismiss();
        }
    }
}
