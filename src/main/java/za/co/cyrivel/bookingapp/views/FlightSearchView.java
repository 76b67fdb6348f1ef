package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.DefaultDateSlider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.AirportSearchAdapter;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.fragments.DatePickFragment;
import za.co.cyrivel.bookingapp.interfaces.IStateHandler;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;

public class FlightSearchView
    extends LinearLayout
    implements IStateHandler
{

    private static final String KEY_BUNDLE_FLIGHT_TAB_INDEX = "KEY_BUNDLE_FLIGHT_TAB_INDEX";

    private Context _context;
    private View    _v;

    private Button _btnRoundTrip;
    private Button _btnOneWay;
    private TableRow _trReturningSeperator;

    private TextView     _txtDeparting;
    private TextView     _txtDepartingName;
    private DateDisplayView _ddvDeparting;

    private TextView     _txtArriving;
    private TextView     _txtArrivingName;
    private DateDisplayView _ddvReturning;

    /**
     * 0 means round trip and 1 means one way. The same mapping is used in getSearchRequest,
     * setSearchRequest and the saved state.
     */
    private int _selectedTabIndex = 0;
    private boolean returnEnabled = true;

    private Toast _limitReachedToast;

    private Airport _departing;
    private Airport _arriving;

    private BaseFragment _parentFragment;

    public FlightSearchView(BaseFragment parentFragment)
    {
        // getActivity() is null when the fragment is not attached, so the fragment must be
        // attached when this view is built.
        super(parentFragment.getActivity());

        _context = parentFragment.getActivity();
        _parentFragment = parentFragment;

        init();
    }

    /**
     * Looks the button up again, so it relies on init() having run. Only the button's enabled
     * state changes; the selected tab stays as it is.
     */
    public void setReturnEnabled(boolean enabled){
        returnEnabled = enabled;
        _btnRoundTrip = (Button) _v.findViewById(R.id.btn_flight_search_roundtrip);
        _btnRoundTrip.setEnabled(returnEnabled);
    }

    public void setDepartingAirport(Airport airport)
    {
        boolean shouldSwitch = false;

        // Choosing the current arrival airport as departure swaps the two
        if (_arriving!=null && airport!=null && _arriving.equals(airport)){
            _arriving = _departing;
            shouldSwitch = true;
        }

        _departing = airport;

        if (airport != null)
        {
            _txtDeparting.setText(airport.Code);

            _txtDepartingName.setText(airport.Name);
            _txtDepartingName.setVisibility(View.VISIBLE);
        }
        else
        {
            _txtDeparting.setText("");

            _txtDepartingName.setText("");
            _txtDepartingName.setVisibility(View.GONE);
        }

        if (shouldSwitch) {
            // By now _departing holds the new airport, so the equality check in setArrivingAirport
            // compares against it. This call refreshes the arrival labels with the old departure,
            // which are cleared if that was null.
            setArrivingAirport(_arriving);
        }
    }

    public void setArrivingAirport(Airport airport)
    {
        boolean shouldSwitch = false;

        // Choosing the current departure airport as arrival swaps the two
        if (_departing!=null && airport!=null && _departing.equals(airport)){
            _departing = _arriving;
            shouldSwitch = true;
        }

        _arriving = airport;

        if (airport != null)
        {
            _txtArriving.setText(airport.Code);

            _txtArrivingName.setText(airport.Name);
            _txtArrivingName.setVisibility(View.VISIBLE);
        }
        else
        {
            _txtArriving.setText("");

            _txtArrivingName.setText("");
            _txtArrivingName.setVisibility(View.GONE);
        }

        if (shouldSwitch) {
            // By now _arriving holds the new airport. This call refreshes the departure labels
            // with the old arrival, which are cleared if that was null.
            setDepartingAirport(_departing);
        }
    }

    public Airport getDepartingAirport()
    {
        return _departing;
    }

    public Airport getArrivingAirport()
    {
        return _arriving;
    }

    public void setDepartingDate(Date date)
    {
        _ddvDeparting.setDate(date);
    }

    public void setReturningDate(Date date)
    {
        _ddvReturning.setDate(date);
    }

    public int getNumPassangers()
    {
        return 1;
    }

    public void setNumPassangers(int guests)
    {

    }

    private void init()
    {
        LayoutInflater inflater = LayoutInflater.from(_context);
        _v = inflater.inflate(R.layout.view_flight_search, this);

        // May be null. In that case no default departure airport is chosen and only a log entry is
        // written.
        final Location currentLocation = Functions.getCurrentLocation(_context);

        final View lblDepartingDateMain = _v.findViewById(R.id.lbl_flight_search_checkin_container);
        final View lblReturningDateMain = _v.findViewById(R.id.tablerow_flight_search_checkout_container);


        _txtDeparting = (TextView) _v.findViewById(R.id.lbl_flight_search_departing_selected);
        _txtDepartingName = (TextView) _v.findViewById(R.id.lbl_flight_search_departing_selected_name);

        final View departingRow = _v.findViewById(R.id.lbl_flight_search_departing_container);

        _ddvDeparting = (DateDisplayView) _v.findViewById(R.id.datedisplay_checkin);

        _txtArriving = (TextView) _v.findViewById(R.id.lbl_flight_search_arriving_selected);
        _txtArrivingName = (TextView) _v.findViewById(R.id.lbl_flight_search_arriving_selected_name);

        final View arrivingRow = _v.findViewById(R.id.lbl_flight_search_arriving_container);

        _ddvReturning = (DateDisplayView) _v.findViewById(R.id.datedisplay_checkout);

        _btnRoundTrip = (Button) _v.findViewById(R.id.btn_flight_search_roundtrip);
        _btnOneWay = (Button) _v.findViewById(R.id.btn_flight_search_oneway);

        _trReturningSeperator = (TableRow) _v.findViewById(R.id.tablerow_flight_search_checkout_seperator_container);
        // Starts hidden even though round trip is selected. Only a click on the round-trip button
        // shows it.
        _trReturningSeperator.setVisibility(View.GONE);

        _btnRoundTrip.setSelected(true);
        _btnOneWay.setSelected(false);

        _btnRoundTrip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _selectedTabIndex = 0;

                _btnRoundTrip.setSelected(true);
                _btnOneWay.setSelected(false);

                lblReturningDateMain.setVisibility(View.VISIBLE);
                _trReturningSeperator.setVisibility(View.VISIBLE);
            }
        });

        _btnOneWay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _selectedTabIndex = 1;

                _btnRoundTrip.setSelected(false);
                _btnOneWay.setSelected(true);

                lblReturningDateMain.setVisibility(View.GONE);
                _trReturningSeperator.setVisibility(View.GONE);
            }
        });

        _btnRoundTrip.setEnabled(returnEnabled);


        if (currentLocation!=null) {

            ArrayList<Airport> _airports = Airport.getAiports();

            // Nearest airport first, used as the default departure
            Collections.sort(_airports, new Comparator<Airport>()
            {
                @Override
                public int compare(Airport lhs, Airport rhs)
                {
                    // Sorts ascending by straight-line distance from the current location, so
                    // index 0 is the nearest airport.
                    return (lhs.GeoLocation.distanceTo(currentLocation) > rhs.GeoLocation.distanceTo(currentLocation)) ? 1 : -1;
                }
            });

            // Expects Airport.getAiports() to return at least one airport; an empty list would
            // throw here.
            setDepartingAirport(_airports.get(0));
        }else{
            Functions.writeLog("LOCATION","NULL");
        }

        departingRow.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {

                ArrayList<Airport> _airportList = Airport.getAiports();

                final AlertDialog airportPickerDialog = new AlertDialog(_context);
                airportPickerDialog.show();
                airportPickerDialog.setTitle("Select departing airport");

                airportPickerDialog.setAdapter(new AirportSearchAdapter(_context, _airportList), new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> listview, final View view, int position, long id)
                    {
                        airportPickerDialog.dismiss();
                        setDepartingAirport((Airport)listview.getAdapter().getItem(position));

                        if (getArrivingAirport()==null){
                            // Picking a departure while no arrival is set opens the arrival picker
                            // straight away.
                            arrivingRow.performClick();
                        }

                    }
                });

            }

        });

        arrivingRow.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {

                ArrayList<Airport> _airportList = Airport.getAiports();

                if (getDepartingAirport()!=null && getArrivingAirport()==null){
                    // Only on the first arrival pick is the departure airport hidden from the
                    // list. Once an arrival is set, the departure stays listed, and picking it
                    // swaps the two through setArrivingAirport.
                    _airportList.remove(getDepartingAirport());
                }

                final AlertDialog airportPickerDialog = new AlertDialog(_context);
                airportPickerDialog.show();
                airportPickerDialog.setTitle("Select arriving airport");

                airportPickerDialog.setAdapter(new AirportSearchAdapter(_context, _airportList), new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> listview, final View view, int position, long id)
                    {
                        airportPickerDialog.dismiss();
                        setArrivingAirport((Airport)listview.getAdapter().getItem(position));
                    }
                });

            }

        });

        lblDepartingDateMain.setOnClickListener(new OnClickListener(){


            @Override
            public void onClick(View v) {

                Calendar initialDate = Calendar.getInstance();

                Calendar minDate = Calendar.getInstance();
                Calendar maxDate = Calendar.getInstance();
                // Both pickers allow dates from now up to one year ahead.
                maxDate.add(Calendar.YEAR, 1);

                if (_ddvDeparting.getDate() != null)
                {
                    initialDate.setTime(_ddvDeparting.getDate());
                }

                DefaultDateSlider dateSlider = new DefaultDateSlider(_context, new DateSlider.OnDateSetListener() {


                    @Override
                    public void onDateSet(DateSlider view, Calendar selectedDate) {
                        boolean mustShowReturning = true;

                        // Cloned so adding a day does not change selectedDate, which is still
                        // stored as the departure date.
                        Calendar tomorrow = (Calendar) selectedDate.clone();
                        tomorrow.add(Calendar.DATE, 1);

                        // On a round trip with no departure chosen yet, default the return to the next day
                        if (_ddvDeparting.getDate() != null || (_selectedTabIndex == 1))
                        {
                            mustShowReturning = false;
                        }

                        else
                        {
                            setReturningDate(tomorrow.getTime());
                        }

                        // The departure date must be stored before the return picker opens below.
                        // That handler reads it as the minimum return date and, if it were still
                        // null, would reopen this departure picker instead.
                        setDepartingDate(selectedDate.getTime());



                        if (mustShowReturning == true)
                        {
                            lblReturningDateMain.performClick();
                        }

                        // Keeps the return on or after the departure. For example, moving the
                        // departure to the 10th with a return on the 8th resets the return to the
                        // 11th.
                        if ((_ddvReturning.getDate() != null && _ddvDeparting.getDate().after(_ddvReturning.getDate())))
                        {
                            setReturningDate(tomorrow.getTime());
                        }

                    }




                }, initialDate, minDate, maxDate);

                dateSlider.show();
                //adding the title
                dateSlider.setTitle(getResources().getString(R.string.dialog_flight_search_departing_title));


            }

        });

        lblReturningDateMain.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {

                Calendar initialDate = Calendar.getInstance();

                Calendar minDate = Calendar.getInstance();
                Calendar maxDate = Calendar.getInstance();
                maxDate.add(Calendar.YEAR, 1);

                // Without a departure date there is no lower bound for the return, so the
                // departure picker opens instead.
                if (_ddvDeparting.getDate() == null)
                {
                    lblDepartingDateMain.performClick();
                }

                else
                {
                    // The return may be on the same day as the departure but not before it.
                    minDate.setTime(_ddvDeparting.getDate());

                    if (_ddvReturning.getDate() != null)
                    {
                        initialDate.setTime(_ddvReturning.getDate());
                    }
                    else if (_ddvDeparting.getDate() != null)
                    {
                        initialDate.setTime(minDate.getTime());
                    }

                    DefaultDateSlider dateSlider = new DefaultDateSlider(_context, new DateSlider.OnDateSetListener() {

                        @Override
                        public void onDateSet(DateSlider view, Calendar selectedDate) {

                            setReturningDate(selectedDate.getTime());
                        }

                    }, initialDate, minDate, maxDate);
                    dateSlider.show();
                    //adding the title
                    dateSlider.setTitle(getResources().getString(R.string.dialog_flight_search_return_title));
                }

            }

        });

    }

    private void lauchDatePicker(int numDates, Date firstDefaultDate, String[] keys)
    {
        DatePickFragment dpf = new DatePickFragment(numDates, new int[] {R.string.title_checkinDate, R.string.title_checkoutDate},
                keys);

        dpf.setController(_parentFragment.getFragmentController());
        dpf.setTargetFragment(_parentFragment, 123);

        if (firstDefaultDate != null)
        {
            dpf.setDate(firstDefaultDate);
        }

        _parentFragment.getFragmentController().updateContentFragment(dpf, true);
    }

    public FlightSearchRequest getSearchRequest()
    {
        FlightSearchRequest request = new FlightSearchRequest();

        // ReturnDate is copied even on a one-way search. Only isReturn tells the two apart.
        request.isReturn = (_selectedTabIndex == 0);
        request.DepartingAirport = _departing;
        request.ArrivingAirport = _arriving;

        request.DepartingDate = _ddvDeparting.getDate();
        request.ReturnDate = _ddvReturning.getDate();

        // The passenger count is always 1, matching getNumPassangers().
        request.numPassengers = 1;

        return request;
    }

    public void setSearchRequest(FlightSearchRequest request)
    {
        // Index 0 is round trip. The one-way click sets the index to 1 again and hides the return
        // row and separator.
        _selectedTabIndex = request.isReturn ? 0 : 1;

        if (_selectedTabIndex == 1)
        {
            _btnOneWay.performClick();
        }

        // Null fields leave the current values as they are. Airports go through the setters, so
        // the swap rule applies, with departure set before arrival.
        if (request.DepartingAirport!=null) setDepartingAirport(request.DepartingAirport);
        if (request.ArrivingAirport!=null) setArrivingAirport(request.ArrivingAirport);

        if (request.DepartingDate!=null) setDepartingDate(request.DepartingDate);
        if (request.ReturnDate!=null) setReturningDate(request.ReturnDate);

    }

    @Override
    public Bundle getSavedState()
    {
        Bundle bundle = new Bundle();

        // Absent airports or dates are simply not written. restoreSavedState checks each key, so
        // missing entries keep the current values.
        bundle.putInt(KEY_BUNDLE_FLIGHT_TAB_INDEX, _selectedTabIndex);

        if (_departing != null) {
            bundle.putParcelable("keyAirportDeparting", _departing);
        }

        if (_arriving != null) {
            bundle.putParcelable("keyAirportArriving", _arriving);
        }

        if (_ddvDeparting.getDate() != null)
        {
            // Dates are stored as epoch milliseconds and rebuilt with new Date(long) on restore.
            bundle.putLong("keyCheckinDate", _ddvDeparting.getDate().getTime());
        }

        if (_ddvReturning.getDate() != null)
        {
            bundle.putLong("keyCheckoutDate", _ddvReturning.getDate().getTime());
        }

        // This is the same key name as the hotel search state. The value written is always 1.
        bundle.putInt("keyHotelNumGuests", getNumPassangers());

        return bundle;
    }

    @Override
    public void restoreSavedState(Bundle bundle)
    {
        if (bundle != null)
        {
            // Defaults to round trip when the key is missing. Only one way needs a click, because
            // the view starts in round-trip mode.
            _selectedTabIndex = bundle.getInt(KEY_BUNDLE_FLIGHT_TAB_INDEX, 0);

            if (_selectedTabIndex == 1)
            {
                _btnOneWay.performClick();
            }

            if (bundle.containsKey("keyAirportDeparting"))
            {
                // Restoring through the setters updates the labels and applies the swap rule.
                // Departure is restored first, so an equal arrival swaps against it.
                setDepartingAirport((Airport) bundle.getParcelable("keyAirportDeparting"));
            }

            if (bundle.containsKey("keyAirportArriving"))
            {
                setArrivingAirport((Airport) bundle.getParcelable("keyAirportArriving"));
            }

            if (bundle.containsKey("keyCheckinDate"))
            {
                setDepartingDate(new Date(bundle.getLong("keyCheckinDate")));
            }

            if (bundle.containsKey("keyCheckoutDate"))
            {
                setReturningDate(new Date(bundle.getLong("keyCheckoutDate")));
            }
        }
    }
}
