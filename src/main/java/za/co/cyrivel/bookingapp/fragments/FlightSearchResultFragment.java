/*
 * Shows the flight results for one FlightSearchRequest in a list and leads the user from picking a
 * departing flight to, on return trips, a return flight, then to checkout or a flight change.
 * onResume starts AsyncSearchRequest while no adapter exists. Its onPostExecute keeps the first
 * result in _result, builds the adapter and binds the list, and while any list comes back expired
 * it searches again with waitForFreshResults set, merging fares and itinerary ids into the
 * departing flights already held. The filter and sort screens opened from the tab bar feed back
 * into doFilteringAndSorting, which rebuilds the adapter's list. Choosing a departure on a return
 * trip animates the chosen card in and swaps in the return flights, and onBackPressed undoes that
 * stage; _isLoading blocks item clicks until the list is bound.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.FlightSearchAdapter;
import za.co.cyrivel.bookingapp.classes.AnalyticsWrapper;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.interfaces.IFilterListener;
import za.co.cyrivel.bookingapp.interfaces.ISortListener;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flights.AirChangeRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.Airline;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightHandler;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightItem;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchResult;

/**
 * Lint's check against fragments whose constructors take arguments is silenced; the search request
 * arrives through the argument constructor and is held only in a field.
 */
@SuppressLint("ValidFragment")
public class FlightSearchResultFragment extends BaseFragment implements IFilterListener, ISortListener
{
    /**
     * Search being shown, read for the title, header, same-day return rule and checkout; nearly
     * every method dereferences it, so it has to be set before the fragment is shown.
     */
    private FlightSearchRequest _request;
    /**
     * First search result: index 0 of FlightLists holds departing flights and index 1 the return
     * flights. Later refreshes merge into this object rather than replacing it.
     */
    private FlightSearchResult _result;
    /**
     * Null until a search yields at least one list; onResume uses that to choose between searching
     * and rebinding.
     */
    private FlightSearchAdapter _adapter;
    /**
     * Chosen departing flight; on a return trip a non-null value means the screen is in the return
     * stage.
     */
    private FlightItem _selectedDeparture = null;
    private FlightItem _selectedReturn = null;
    private TextView _lblHeader;
    private ListView lvResults;
    private int _scrollY = 0;
    private ProgressDialog _progress;
    /**
     * Last settings returned by the filter screen, null until a filter is applied; they are handed
     * back to that screen to preselect its choices.
     */
    private Bundle _departingFilterBundle;
    /**
     * Departure-hour bounds offered to the filter screen; -1 means not yet computed, and the first
     * computed value is then kept.
     */
    private int _minDepartHour = -1;
    private int _maxDepartHour = -1;
    /**
     * Sort key: "price" and "airline" have their own orders, and any other value, this default
     * included, sorts by departure time.
     */
    private String sortOrder = "departure";
    /**
     * Blocks item clicks while a search is in flight; cleared when the list is bound or a search
     * ends with no usable result.
     */
    private boolean _isLoading = true;
    private AirChangeRequest _airChangeRequest = null;
    private Animation _loadingAnim;
    /**
     * The running search, kept so onDestroy can cancel it.
     */
    private AsyncTask<Void, Integer, FlightSearchResult> _searchTask;
    AnalyticsWrapper.EventTimer eventTimer = null;

    public FlightSearchResultFragment()
    {
    }

    public FlightSearchResultFragment(FlightSearchRequest searchRequest)
    {
        this._request = searchRequest;
    }

    /**
     * Builds a two-line title: the departing and arriving cities joined by a dash, then the
     * departing date as weekday, month and day of month in the default locale, with the return
     * date appended on return trips.
     */
    private void setScreenTitle()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");
        String titleString = _request.DepartingAirport.City + " - " + _request.ArrivingAirport.City + "\n" + dateFormat.format(_request.DepartingDate);
        if (_request.isReturn)
            titleString += " - " + dateFormat.format(_request.ReturnDate);
        setCustomTitle(titleString);

    }

    /**
     * When set before a flight is chosen, the choice opens FlightChangeFragment instead of the
     * checkout.
     */
    public void setFlightChangeRequest(AirChangeRequest changeRequest)
    {
        this._airChangeRequest = changeRequest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle)
    {
        _v = inflater.inflate(R.layout.fragment_flight_results, parent, false);
        _lblHeader = (TextView) _v.findViewById(R.id.lbl_flight_result_header);

        return _v;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Looked up from _v rather than taken from the field, which is only assigned once
        // bindDataToList has run.
        ListView lvResults = (ListView) _v.findViewById(android.R.id.list);
        _scrollY = lvResults.getScrollY();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A fragment returning from the filter, sort or checkout screen still has its adapter, so
        // only the list view is rebound instead of searching again.
        if (_adapter == null)
            _searchTask = new AsyncSearchRequest().execute();
        else
            bindDataToList();

        setScreenTitle();
        setTabBarIcons();


        // Returning to a return-stage screen replays the card animation, whose end also loads the
        // return list again.
        if (_selectedDeparture != null && _request.isReturn)
            setSelectedDepartureView();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A search still running when the screen is closed is dropped, as its results would
        // arrive with no activity to show them in.
        if (_searchTask != null)
            _searchTask.cancel(true);
    }

    /**
     * Makes no change; this screen takes its filter through setFilterBundle instead.
     */
    @Override
    public void setRequestFilter(ArrayList<Integer> typeFilters, String gradingFilter)
    {

    }

    @Override
    public void setFilterBundle(Bundle bundle)
    {
        // Reached from FlightFilterFragment, which setTabBarIcons registers with this fragment as
        // its handler; the bundle carries the chosen hour range and airlines.
        _departingFilterBundle = bundle;
        doFilteringAndSorting();
    }

    /**
     * Replaces the tab bar's buttons with filter and sort actions. Both do nothing unless results
     * are shown and not expired, which also guarantees an adapter for doFilteringAndSorting.
     */
    private void setTabBarIcons()
    {
        _fragController.getTabBar().removeLeftIcon();
        _fragController.getTabBar().removeMainButton();
        _fragController.getTabBar().setActionButtons(R.drawable.ico_tab_bar_filter, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Filtering needs results that are present and not expired; a failed first search
                // leaves no adapter.
                if (_adapter != null && _adapter.getCount() > 0 && !_adapter.getResults().IsExpiredFlights)
                {
                    int start = getMinDepartHour();
                    int end = getMaxDepartHour();
                    ArrayList<Airline> allAirlines = getDepartingAirlineList();
                    // The cached hour bounds give the full selectable range, the airlines found
                    // among departing flights give the choices, and the last bundle gives the
                    // preselection.
                    FlightFilterFragment fff = new FlightFilterFragment(start, end, allAirlines, _departingFilterBundle);
                    fff.setController(_fragController);
                    fff.setFilterHandler(FlightSearchResultFragment.this);
                    _fragController.updateContentFragment(fff, true);
                }
            }
        }, R.drawable.ico_tab_bar_sort, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_adapter != null && _adapter.getCount() > 0 && !_adapter.getResults().IsExpiredFlights)
                {
                    FlightSortFragment fsf = new FlightSortFragment();
                    fsf.setController(_fragController);
                    fsf.setSelectedByText(sortOrder);
                    // The sort screen reports back through this listener, which stores the key and
                    // re-sorts at once; the fragment's own onSortOrderSelection only stores it.
                    fsf.setOnSortItemSelected(new ISortListener()
                    {
                        @Override
                        public void onSortOrderSelection(String orderby)
                        {
                            sortOrder = orderby;
                            Functions.writeLog("ORDER", sortOrder);
                            doFilteringAndSorting();
                        }
                    });

                    _fragController.updateContentFragment(fsf, true);
                }
            }
        });
    }

    /**
     * Attaches the adapter, wires item clicks into the selection stages, sets the header for the
     * current stage and ends the loading state; it runs after the first search and on each resume
     * with an adapter.
     */
    private void bindDataToList()
    {

        lvResults = (ListView) _v.findViewById(android.R.id.list);
        lvResults.setAdapter(_adapter);
        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
               if (!_isLoading)
               {
                   boolean shouldloadCheckout = false;
                   if (_request.isReturn && _selectedDeparture == null)
                   {//User is selecting departing flight, set the subsequent flights to be displayed
                       _selectedDeparture = (FlightItem) _adapter.getItem(position);
                       setSelectedDepartureView();


                       shouldloadCheckout = false;
                       AnalyticsWrapper.recordFlightSelected(getActivity(), position, "departing", _selectedDeparture);

                   } else if (_request.isReturn && _selectedDeparture != null)
                   {//User is selecting the return flight. Checkout view...
                       _selectedReturn = (FlightItem) _adapter.getItem(position);
                       AnalyticsWrapper.recordFlightSelected(getActivity(), position, "return", _selectedReturn);
                       shouldloadCheckout = true;

                   } else if (!_request.isReturn)
                   {
                       _selectedDeparture = (FlightItem) _adapter.getItem(position);
                       shouldloadCheckout = true;
                   }

                   // A change request gets only the departure; the checkout gets both legs, with
                   // the return still null on a one-way trip.
                   if (shouldloadCheckout)
                   {
                       if (_airChangeRequest != null)
                       {
                           FlightChangeFragment fcf = new FlightChangeFragment(_request, _airChangeRequest, _selectedDeparture);
                           fcf.setController(_fragController);
                           fcf.setContext(getActivity());
                           _fragController.updateContentFragment(fcf, true);
                       } else
                       {
                           FlightCheckoutFragment fcf = new FlightCheckoutFragment(_request, _selectedDeparture, _selectedReturn);
                           fcf.setController(_fragController);
                           fcf.setContext(getActivity());
                           _fragController.updateContentFragment(fcf, true);
                       }
                   }
               }
            }
        });
        // The header follows the trip type, then takes the return wording if a departure is
        // already chosen.
        _lblHeader.setText(_request.isReturn ? getResources().getString(R.string.flight_search_result_header_depart) : getResources().getString(R.string.flight_search_result_header_oneway));
        if (_request.isReturn && _selectedDeparture != null)
            _lblHeader.setText(getResources().getString(R.string.flight_search_result_header_return));

        _isLoading = false;
    }

    /**
     * Returns true when it steps a return trip back from the return stage to choosing a departure,
     * so the caller skips its own back handling; otherwise it returns false and changes nothing.
     */
    public boolean onBackPressed()
    {
        View selectedFlight = _v.findViewById(R.id.container_flight_result_selectedItem);
        if (_selectedDeparture != null && _request.isReturn)
        {
            _selectedDeparture = null;
            // Animations of the choice still running are ended first, so they neither show the
            // card again nor leave the list faded out.
            selectedFlight.clearAnimation();
            _v.findViewById(R.id.container_flight_result_list).clearAnimation();
            _lblHeader.setText(getResources().getString(R.string.flight_search_result_header_depart));
            // The departing list comes straight from _result, so the filtered or sorted list built
            // by doFilteringAndSorting is not reused.
            _adapter.setFlightsList(_result.FlightLists.get(0));
            selectedFlight.setVisibility(View.GONE);
            // Reinstalls the filter and sort actions on the tab bar.
            setTabBarIcons();
            return true;
        } else
            return false;

    }

    /**
     * Fills the chosen-flight card from _selectedDeparture and runs two animations: the list fades
     * out over 700 ms and the card is shown when that ends, while the card slides in after a 600
     * ms offset for 700 ms. When the slide ends, the list switches to return flights and fades
     * back in. _selectedDeparture must be set before this is called.
     */
    private void setSelectedDepartureView()
    {
        final View selectedFlight = _v.findViewById(R.id.container_flight_result_selectedItem);

        final RelativeLayout resultContainer = (RelativeLayout) _v.findViewById(R.id.container_flight_result_list);


        _fragController.getTabBar().removeMainButton();

        TextView lblDepartureTime = (TextView) _v.findViewById(R.id.lbl_flight_listitem_departure_time);
        TextView lblDepartureAirportCode = (TextView) _v.findViewById(R.id.lbl_flight_listitem_departure_airport);
        TextView lblArrivalTime = (TextView) _v.findViewById(R.id.lbl_flight_listitem_arrival_time);
        TextView lblArrivalAirportCode = (TextView) _v.findViewById(R.id.lbl_flight_listitem_arrival_airport);
        TextView lblAirlineName = (TextView) _v.findViewById(R.id.lbl_flight_listitem_airline_name);
        ImageView imgAirlineLogo = (ImageView) _v.findViewById(R.id.img_flight_result_item_airline_logo);

        Airline airline = Airline.getAirlineByCode(_selectedDeparture.AirlineCode);

        SimpleDateFormat timeFormat = Functions.getTimeFormat(getActivity());

        lblDepartureTime.setText(timeFormat.format(_selectedDeparture.DepartureDateTime));
        lblArrivalTime.setText(timeFormat.format(_selectedDeparture.ArrivalDateTime));

        lblAirlineName.setText(airline.Code + " " + _selectedDeparture.FlightNumber);
        imgAirlineLogo.setImageResource(airline.LogoResourceId);

        lblDepartureAirportCode.setText(_request.DepartingAirport.Code);
        lblArrivalAirportCode.setText(_request.ArrivingAirport.Code);


        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(700);
        // Fill-after holds the list at zero alpha until the later fade-in takes over.
        alphaAnim.setFillAfter(true);
        alphaAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Back clears the departure, and with it the animations, whose end can still
                // arrive afterwards: the card then stays hidden.
                if (_selectedDeparture != null)
                    selectedFlight.setVisibility(View.VISIBLE);
            }
        });
        resultContainer.startAnimation(alphaAnim);

        Animation animateIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down);

        animateIn.setDuration(700);
        animateIn.setStartOffset(600);
        animateIn.setFillAfter(true);
        animateIn.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The departure may have been cleared by back navigation while the animation ran,
                // in which case the header stays and the list is not swapped.
                if (_selectedDeparture != null)
                {
                    _lblHeader.setText(getResources().getString(R.string.flight_search_result_header_return));
                    _lblHeader.setVisibility(View.VISIBLE);
                }

                if (_adapter != null && _selectedDeparture != null)
                {
                    // When the screen resumes in the return stage the adapter already shows the
                    // return flights, possibly sorted, and keeps them.
                    FlightSearchResult.FlightListItem fli = _adapter.isShowingReturns() ? _adapter.getResults() : _result.FlightLists.get(1);
                    // Logged both before and after the same-day rule, so the two counts show how
                    // many return flights it dropped.
                    Functions.writeLog("RETURN_LIST", "Count: " + fli.Flights.size());


                    //Need to cater for same day returns as well
                    if (_request.DepartingDate.equals(_request.ReturnDate))
                    {
                        // Flights are dropped from a copy, so the stored list stays whole for
                        // another choice of departure.
                        FlightSearchResult.FlightListItem all = fli;
                        fli = new FlightSearchResult.FlightListItem();
                        fli.IsReturnResponse = all.IsReturnResponse;
                        fli.IsExpiredFlights = all.IsExpiredFlights;
                        fli.Flights = new ArrayList<FlightItem>(all.Flights);
                        // Drops return flights leaving before the chosen departure lands. The test
                        // is strict: with an arrival at 10:15, a 09:50 return goes and a 10:15
                        // return stays.
                        for (Iterator<FlightItem> i = fli.Flights.iterator(); i.hasNext(); )
                        {
                            FlightItem fi = i.next();
                            if (fi.DepartureDateTime.before(_selectedDeparture.ArrivalDateTime))
                                i.remove();
                        }

                    }


                    Functions.writeLog("RETURN_LIST", "Count: " + fli.Flights.size());
                    _adapter.setFlightsList(fli);

                    Handler handler = new Handler();
                    // Scrolls the list back to the top one second later, after the return flights
                    // have been put in.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            lvResults.scrollTo(0, 0);
                        }
                    }, 1000);

                    // Fades the list back in over 900 ms, replacing the held fade-out that left it
                    // invisible.
                    AlphaAnimation alphaAnimEnd = new AlphaAnimation(0, 1);
                    alphaAnimEnd.setDuration(900);
                    alphaAnimEnd.setFillAfter(true);
                    resultContainer.startAnimation(alphaAnimEnd);

                }
            }
        });

        selectedFlight.startAnimation(animateIn);
    }


    @Override
    public void onSortOrderSelection(String orderby)
    {
        this.sortOrder = orderby;
    }

    /**
     * Collects the distinct airlines of the departing flights in _result, in order of first
     * appearance, using Airline equality through contains; the list is empty when there is no
     * result.
     */
    private ArrayList<Airline> getDepartingAirlineList()
    {
        ArrayList<Airline> _airlinesInResult = new ArrayList<Airline>();
        if (_result != null && _result.FlightLists != null && _result.FlightLists.size() > 0)
        {
            for (FlightItem flight : _result.FlightLists.get(0).Flights)
            {
                Airline airline = Airline.getAirlineByCode(flight.AirlineCode);
                if (!_airlinesInResult.contains(airline))
                    _airlinesInResult.add(airline);
            }
            return _airlinesInResult;
        } else
            return _airlinesInResult;
    }

    /**
     * Earliest departure hour among departing flights, cached after the first call. It starts at
     * 23, so an empty list gives 23, and flights added by a later refresh do not move it.
     */
    private int getMinDepartHour()
    {
        if (_minDepartHour != -1)
            return _minDepartHour;

        int hour = 23;
        if (_result != null && _result.FlightLists != null && _result.FlightLists.size() > 0)
        {
            for (FlightItem flight : _result.FlightLists.get(0).Flights)
            {
                int flightHour = flight.DepartureDateTime.getHours();
                if (flightHour < hour)
                {
                    hour = flightHour;
                }
            }
        }

        _minDepartHour = hour;
        return _minDepartHour;
    }

    /**
     * Latest departure hour, rounded up to a whole hour. It starts at 0, so an empty list gives 0,
     * and a departure at 23:30 gives 24.
     */
    private int getMaxDepartHour()
    {
        if (_maxDepartHour != -1)
            return _maxDepartHour;

        int hour = 0;
        if (_result != null && _result.FlightLists != null && _result.FlightLists.size() > 0)
        {
            for (FlightItem flight : _result.FlightLists.get(0).Flights)
            {
                // Rounded up to the next whole hour, as the filter lets a flight on the top hour
                // through only at minute zero: a 17:40 flight makes the range end at 18:00.
                int flightHour = flight.DepartureDateTime.getHours() + (flight.DepartureDateTime.getMinutes() > 0 ? 1 : 0);
                if (flightHour > hour)
                {
                    hour = flightHour;
                }
            }
        }

        _maxDepartHour = hour;
        return _maxDepartHour;
    }

    /**
     * Rebuilds the adapter's list. With a filter bundle during the departure stage, it filters all
     * departing flights of _result afresh, so one filter doesn't narrow the result of the last;
     * otherwise it takes the adapter's current flights. It then sorts by sortOrder and hands the
     * adapter a new list item. _adapter must be set.
     */
    public void doFilteringAndSorting()
    {
        ArrayList<FlightItem> _filteredList = new ArrayList<FlightItem>();
        // The filter is for departing flights, so it applies only while they are shown.
        if (_departingFilterBundle != null && !_adapter.isShowingReturns())
        {
            int minHour = _departingFilterBundle.getInt(FlightFilterFragment.SELECTED_MIN_TIME);
            int maxHour = _departingFilterBundle.getInt(FlightFilterFragment.SELECTED_MAX_TIME);
            ArrayList<Airline> selectedAirlines = _departingFilterBundle.getParcelableArrayList(FlightFilterFragment.SELECTED_AIRLINES);
            for (FlightItem fi : _result.FlightLists.get(0).Flights)
            {
                // Keeps hours from minHour up to maxHour and lets the maxHour hour in only at
                // minute zero: with 6 and 18, 06:00, 17:59 and 18:00 pass while 05:59 and 18:05
                // fail. The airline must also be one of those selected.
                if (fi.DepartureDateTime.getHours() >= minHour && (fi.DepartureDateTime.getHours() < maxHour || (fi.DepartureDateTime.getHours() == maxHour && fi.DepartureDateTime.getMinutes() == 0))
                        && selectedAirlines.contains(Airline.getAirlineByCode(fi.AirlineCode)))
                    _filteredList.add(fi);
            }
        } else
        {
            // Without a filter bundle, or once a departure is chosen, whatever list the adapter
            // currently shows is sorted. After a departure is chosen, that is the return list.
            _filteredList.addAll(_adapter.getResults().Flights);
        }
        if (sortOrder != null)
        {
            Functions.writeLog("SORTING_ON", sortOrder);
            // Price compares TotalFare, airline compares the airlines' OperatingName, and any
            // other key compares departure times in milliseconds; Collections.sort is stable, so
            // ties keep their order.
            Collections.sort(_filteredList, new Comparator<FlightItem>()
            {

                @Override
                public int compare(FlightItem lhs, FlightItem rhs)
                {
                    int i = -1;
                    if (sortOrder.equals("price"))
                    {
                        if (lhs.TotalFare < rhs.TotalFare)
                        {
                            i = -1;
                        } else if (lhs.TotalFare > rhs.TotalFare)
                        {
                            i = 1;
                        } else
                        {
                            i = 0;
                        }
                    } else if (sortOrder.equals("airline"))
                    {
                        i = Airline.getAirlineByCode(lhs.AirlineCode).OperatingName.compareTo(Airline.getAirlineByCode(rhs.AirlineCode).OperatingName);
                    } else
                    {
                        if (lhs.DepartureDateTime.getTime() < rhs.DepartureDateTime.getTime())
                        {
                            i = -1;
                        } else if (lhs.DepartureDateTime.getTime() > rhs.DepartureDateTime.getTime())
                        {
                            i = 1;
                        } else
                        {
                            i = 0;
                        }
                    }
                    return i;
                }
            });
        }

        FlightSearchResult.FlightListItem li = new FlightSearchResult.FlightListItem();
        // The new item is never marked expired, and its leg flag copies the adapter's current
        // state.
        li.IsExpiredFlights = false;
        li.IsReturnResponse = _adapter.isShowingReturns();
        li.Flights = _filteredList;

        _adapter.setFlightsList(li);

    }

    /**
     * Runs FlightHandler's search off the main thread. The first run fills _result and builds the
     * adapter, and runs started after expired lists come back merge into _result instead.
     */
    private class AsyncSearchRequest extends AsyncTask<Void, Integer, FlightSearchResult>
    {
        @Override
        protected void onPreExecute()
        {
            _isLoading = true;

            eventTimer = AnalyticsWrapper.EventTimer.getInstance(getActivity(), "flights",
                    _request.isReturn ? "return_flight_search" : "oneway_flight_search", null);
            eventTimer.startTiming();

            // The progress dialog appears only for the first search; the searches that follow it
            // use the inline updating indicator set up in onPostExecute.
            if (_result == null)
            {
                _progress = new ProgressDialog(getActivity());
                _progress.show();
            }


        }

        @Override
        protected FlightSearchResult doInBackground(Void... params)
        {
            FlightHandler handler = new FlightHandler(getActivity());
            // The current _result is passed along; it is null on the first run.
            return handler.getResultsFromSearch(_request, _result);
        }

        @Override
        protected void onPostExecute(FlightSearchResult result)
        {
            if (!isCancelled())
            {
                boolean isExpired = false;
                if (_progress != null)
                {
                    _progress.dismiss();
                }
                // A null result or missing lists leave the adapter as it is; the loading ends
                // all the same.
                if (result != null && result.FlightLists != null)
                {
                    // A single expired list anywhere is enough to start another search.
                    for (FlightSearchResult.FlightListItem fii : result.FlightLists)
                    {
                        if (fii.IsExpiredFlights)
                        {
                            isExpired = true;
                            break;
                        }
                    }

                    if (_result != null)
                    {
                        //A list already exists, so a refresh must have been done
                        for (FlightItem origFlight : _result.FlightLists.get(0).Flights)
                        {
                            // Each departing flight already held is matched in the refreshed list
                            // through indexOf, that is, FlightItem equality. A match takes the new
                            // itinerary id and fare, and a flight missing from the refresh is
                            // marked invalid rather than removed.
                            int indexInRefreshedList = result.FlightLists.get(0).Flights.indexOf(origFlight);
                            if (indexInRefreshedList > -1)
                            {
                                FlightItem newFlightInfo = result.FlightLists.get(0).Flights.get(indexInRefreshedList);
                                origFlight.ItinerarieID = newFlightInfo.ItinerarieID;
                                origFlight.TotalFare = newFlightInfo.TotalFare;
                            } else
                                origFlight.isInvalid = true;
                        }

                        //Check if any new flights were returned in the refreshed result list
                        for (FlightItem newItem : result.FlightLists.get(0).Flights)
                        {
                            // Flights new to the refresh are appended, so the held ones keep their
                            // positions and the new ones follow them.
                            if (!_result.FlightLists.get(0).Flights.contains(newItem))
                            {
                                Functions.writeLog("ADDING", "Flight: " + newItem.AirlineCode + ", Start: " + newItem.DepartureDateTime.getHours() + ":" + newItem.DepartureDateTime.getMinutes() + ", End: " + newItem.ArrivalDateTime.getHours() + ":" + newItem.ArrivalDateTime.getMinutes());
                                _result.FlightLists.get(0).Flights.add(newItem);
                            }
                        }
                        _result.FlightLists.get(0).IsExpiredFlights = false;

                        if (_result.FlightLists.size() > 1)
                        {
                            _result.FlightLists.get(1).IsExpiredFlights = false;
                            // Return flights are replaced outright from index 1 of the refreshed
                            // result, not merged.
                            _result.FlightLists.get(1).Flights = result.FlightLists.get(1).Flights;
                        }
                        // The adapter is pointed back at the merged departing list.
                        _adapter.setFlightsList(_result.FlightLists.get(0));
                        _isLoading = false;


                    } else
                    {
                        //A list does not yet exist, so set to result
                        _result = result;

                        // Without at least one list no adapter is built, and a later onResume then
                        // searches again.
                        if (result != null && result.FlightLists != null && result.FlightLists.size() > 0)
                        {
                            _adapter = new FlightSearchAdapter(getActivity(), _request, result.FlightLists.get(0));
                            bindDataToList();
                        }
                    }

                    if (isExpired)
                    {
                        // While fresh results are awaited, the header gives way to a spinning
                        // updating indicator and the next search is flagged to wait for fresh
                        // results. Its completion runs this method again, and the cycle repeats
                        // until no list comes back expired.
                        _loadingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.progressbar_indeterminate);
                        _v.findViewById(R.id.img_flight_result_updating).startAnimation(_loadingAnim);
                        _v.findViewById(R.id.container_flight_results_updating).setVisibility(View.VISIBLE);
                        _v.findViewById(R.id.lbl_flight_result_header).setVisibility(View.GONE);
                        _request.waitForFreshResults = true;
                        _searchTask = new AsyncSearchRequest().execute();
                    } else
                    {
                        _v.findViewById(R.id.container_flight_results_updating).setVisibility(View.GONE);
                        _v.findViewById(R.id.lbl_flight_result_header).setVisibility(View.VISIBLE);
                        _loadingAnim = null;
                    }
                } else
                {
                    _v.findViewById(R.id.container_flight_results_updating).setVisibility(View.GONE);
                    _v.findViewById(R.id.lbl_flight_result_header).setVisibility(View.VISIBLE);
                    _isLoading = false;
                }
            }
        }


    }
}
