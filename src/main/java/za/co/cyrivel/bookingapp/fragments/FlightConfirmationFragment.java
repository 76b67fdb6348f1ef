/*
 * Shows the confirmation screen after a flight booking, filling read-only labels from the search
 * request, the chosen outbound and optional return flight, and the priced fare passed to the data
 * constructor. onCreateView inflates the layout, binds every label and turns off back navigation.
 * onActivityCreated replaces the tab bar's main button with a view-booking action. onResume then
 * sets the two-line title and copies the booking data into the bound views, so it depends on
 * onCreateView having run first. The view-booking action pops the back stack to MainFragment and
 * opens MyTripsFragment, passing the first booking reference when the response has one.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flights.AirBookResponse;
import za.co.cyrivel.bookingapp.servicelib.flights.AirPrice;
import za.co.cyrivel.bookingapp.servicelib.flights.Airline;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightItem;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;

@SuppressLint("ValidFragment") public class FlightConfirmationFragment extends BaseFragment
   {
   //region Form Fields
   private FlightItem           _flightDeparting;
   /**
    * Read only when the search request is a return, so it may stay null for a one-way search.
    */
   private FlightItem _flightReturning;
   private FlightSearchRequest _searchRequest;
   /**
    * May be null, in which case the three price labels keep whatever text the layout gives them.
    */
   private AirPrice _airPrice;

   private ImageView            imgDepartingAirline;
   private ImageView            imgReturningAirline;
   private TextView             lblDepartingAirline;
   private TextView             lblDepartingDepartTime;
   private TextView             lblDepartingDepartAirport;
   private TextView             lblDepartingArriveTime;
   private TextView             lblDepartingArriveAirport;
   private TextView             lblReturningAirline;
   private TextView             lblReturningArriveTime;
   private TextView             lblReturningArriveAirport;
   private TextView             lblReturningDepartTime;
   private TextView             lblReturningDepartAirport;
   private TableLayout          tblDeparting;
   private TableLayout          tblReturning;
   private TextView             lblTotalPrice;
   private TextView             lblBasePrice;
   private TextView             lblTaxesPrice;
   private TextView             lblPriceDescription;

   /**
    * Only the first FlightResponseItems entry is used, to hand that item's PNR to MyTripsFragment.
    */
   private AirBookResponse _airBookResponse;

   //endregion

   //region Constructor
   public FlightConfirmationFragment()
      {
      // Sets no data, so every data field stays null, while onResume requires _searchRequest and
      // _flightDeparting to be set.
      super();
      }

   public FlightConfirmationFragment(FlightSearchRequest requestParams, FlightItem departingFlight, FlightItem returningFlight, AirPrice airPrice, AirBookResponse airbookResponse)
      {
      // Chains through the no-argument constructor, and so through the base class constructor,
      // before storing the references as given.
      this();
      _flightDeparting = departingFlight;
      _flightReturning = returningFlight;
      _searchRequest = requestParams;
      _airBookResponse = airbookResponse;
      _airPrice = airPrice;
      }

   //endregion

   //region View Handling
   @Override public void onResume()
      {
      super.onResume();
      // Title and form are refilled on every resume, so coming back to this fragment repaints them
      // from the stored fields.
      setScreenTitle();
      setFormData();
      }

   /**
    * Builds the title as "departing city - arriving city", a newline, then the departure date; for
    * a return search " - " and the return date are appended, so the second line shows the whole
    * travel span.
    */
   private void setScreenTitle()
      {
      // The pattern gives weekday, abbreviated month and two-digit day, and uses the default
      // locale for the names because no Locale is passed.
      SimpleDateFormat shortFormat = new SimpleDateFormat("EEE, MMM dd");
      String titleString = _searchRequest.DepartingAirport.City + " - " + _searchRequest.ArrivingAirport.City + "\n" + shortFormat.format(_searchRequest.DepartingDate);
      if (_searchRequest.isReturn)
         {
         titleString += " - " + shortFormat.format(_searchRequest.ReturnDate);
         }
      setCustomTitle(titleString);
      }

   private void setFormData()
      {
      // Logo and operating name both come from looking up the flight's airline code, once for each
      // use.
      imgDepartingAirline.setImageResource(Airline.getAirlineByCode(_flightDeparting.AirlineCode).LogoResourceId);

      lblDepartingAirline.setText(Airline.getAirlineByCode(_flightDeparting.AirlineCode).OperatingName + " " + _flightDeparting.FlightNumber);
      // Times use the activity's time format from Functions and are followed by the airport code
      // in parentheses, giving the formatted time, then " (", the departing code and ")".
      lblDepartingDepartTime.setText(Functions.getTimeFormat(getActivity()).format(_flightDeparting.DepartureDateTime) + " (" + _searchRequest.DepartingAirport.Code + ")");
      lblDepartingArriveTime.setText(Functions.getTimeFormat(getActivity()).format(_flightDeparting.ArrivalDateTime) + " (" + _searchRequest.ArrivingAirport.Code + ")");
      lblDepartingDepartAirport.setText(_searchRequest.DepartingAirport.Name);
      lblDepartingArriveAirport.setText(_searchRequest.ArrivingAirport.Name);

      lblPriceDescription.setText(getPassengerBreakDownFormattedString());

      // A one-way search hides the whole returning table with GONE, so it takes no layout space
      // and its labels are left unset.
      if (!_searchRequest.isReturn)
         {
         tblReturning.setVisibility(View.GONE);
         }
      else
         {
         tblReturning.setVisibility(View.VISIBLE);

         imgReturningAirline.setImageResource(Airline.getAirlineByCode(_flightReturning.AirlineCode).LogoResourceId);
         lblReturningAirline.setText(Airline.getAirlineByCode(_flightReturning.AirlineCode).OperatingName + " " + _flightReturning.FlightNumber);
         // The return leg flies back, so its departure is tagged with the search's arriving
         // airport and its arrival with the departing airport; the airport names below are swapped
         // the same way.
         lblReturningDepartTime.setText(Functions.getTimeFormat(getActivity()).format(_flightReturning.DepartureDateTime) + " (" + _searchRequest.ArrivingAirport.Code + ")");
         lblReturningArriveTime.setText(Functions.getTimeFormat(getActivity()).format(_flightReturning.ArrivalDateTime) + " (" + _searchRequest.DepartingAirport.Code + ")");
         lblReturningDepartAirport.setText(_searchRequest.ArrivingAirport.Name);
         lblReturningArriveAirport.setText(_searchRequest.DepartingAirport.Name);

         }

      // Taxes, base fare and total come from AirPrice getters, each formatted with Functions'
      // currency format.
      if(_airPrice != null)
         {
         lblTaxesPrice.setText(Functions.getCurrencyFormat().format(_airPrice.getTotalTaxes()));
         lblBasePrice.setText(Functions.getCurrencyFormat().format(_airPrice.getTotalBaseFare()));
         lblTotalPrice.setText(Functions.getCurrencyFormat().format(_airPrice.getTotalFare()));
         }
      }

   /**
    * Builds the price caption from numPassengers and a string resource: 1 gives "1 Adult " plus
    * the resource text, 3 gives "3 Adults " plus it, and 0 gives "0 Adult" because only counts
    * above one add the s.
    */
   private String getPassengerBreakDownFormattedString()
      {
      String ret = "";

      ret += _searchRequest.numPassengers + " Adult";

      if (_searchRequest.numPassengers > 1)
         ret += "s";

      ret += " " + getResources().getString(R.string.flight_checkout_price_breakdown);

      return ret;
      }

   /**
    * Runs once the host activity exists, removing the tab bar's left icon and installing the
    * view-booking action as its main button.
    */
   @Override public void onActivityCreated(Bundle savedInstanceState)
      {
      super.onActivityCreated(savedInstanceState);
      _fragController.getTabBar().removeLeftIcon();
      ButtonTabbarAction btnViewBookings = new ButtonTabbarAction(getActivity());
      btnViewBookings.setText(getResources().getString(R.string.actionbutton_viewbooking));
      btnViewBookings.setOnClickListener(new View.OnClickListener()
      {
      @Override public void onClick(View v)
         {
         // Pops back to the entry named by MainFragment's simple class name before pushing
         // MyTripsFragment, so the screens above that entry are gone first.
         _fragController.popBackStack(MainFragment.class.getSimpleName());
         MyTripsFragment frag;
         // The PNR is passed only when the response and its item list exist and the list is
         // non-empty; otherwise MyTripsFragment opens without one.
         if (_airBookResponse != null && _airBookResponse.FlightResponseItems != null && _airBookResponse.FlightResponseItems.size() > 0)
            frag = new MyTripsFragment(_airBookResponse.FlightResponseItems.get(0).PNR);
         else
            frag = new MyTripsFragment();

         // The new fragment is given this fragment's controller before it is shown.
         frag.setController(_fragController);
         _fragController.updateContentFragment(frag, true);
         }
      });
      _fragController.getTabBar().setMainButton(btnViewBookings);
      }

   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
      {
      // Stores the inflated root in the base class field _v, without attaching it to container.
      _v = inflater.inflate(R.layout.fragment_flight_confirmation, container, false);

      // Back navigation is off for this screen, leaving the view-booking button as the way onward.
      _fragController.setBackPressedEnabled(false);

      // Labels are bound once per view creation; setFormData writes into these references, so the
      // lookups must happen before onResume.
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

      tblDeparting = (TableLayout) _v.findViewById(R.id.tbl_flight_checkout_departing_container);
      // Its visibility is switched in setFormData by the search's return flag.
      tblReturning = (TableLayout) _v.findViewById(R.id.tbl_flight_checkout_return_container);

      lblTotalPrice = (TextView) _v.findViewById(R.id.lbl_flight_checkout_price);
      lblBasePrice = (TextView) _v.findViewById(R.id.lbl_flight_checkout_base);
      lblTaxesPrice = (TextView) _v.findViewById(R.id.lbl_flight_checkout_taxes);
      lblPriceDescription = (TextView) _v.findViewById(R.id.lbl_flight_checkout_price_breakdown);

      return _v;
      }

   //endregion
   }
