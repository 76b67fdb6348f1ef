/*
 * Runs a two-page flight search screen. Page 0 lists past searches, page 1 holds the search form,
 * and whichever page is showing sets the action bar title and the tab bar buttons. The form's
 * state is copied into a Bundle on pause and put back on resume, and the date and airport
 * callbacks write into that Bundle in between. An optional preset request fills the form, and an
 * optional change request turns off the return option and is passed on with the search. Pressing
 * search checks the request, then either opens a results fragment or shows a warning listing each
 * problem.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.ViewAdapter;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.interfaces.IAirportSelectedListener;
import za.co.cyrivel.bookingapp.interfaces.IDateSelectedListener;
import za.co.cyrivel.bookingapp.servicelib.flights.AirChangeRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.FlightSearchPastView;
import za.co.cyrivel.bookingapp.views.FlightSearchView;

public class FlightSearchFragment extends BaseFragment implements IDateSelectedListener, IAirportSelectedListener {

    private FlightSearchView _flightSearchView;
    private FlightSearchRequest _flightSearchRequest;
    /**
     * When non-null at view creation, the form's return option is turned off; it is also handed to
     * the results fragment, where it may be null.
     */
    private AirChangeRequest _airChangeRequest = null;
    /**
     * Stays null until the first onPause, so date or airport callbacks that arrive before then are
     * dropped.
     */
    private Bundle _flightSearchViewStateBundle;
    private GeoNameItem _destination;
    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _v = inflater.inflate(R.layout.fragment_flight_search, container, false);

        setupSearchViews();
        setupSearchClicks();

        return _v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Snapshotting here lets setSelectedDateByTag and setSelectedAirport edit the state before
        // onResume applies it back to the form.
        _flightSearchViewStateBundle = _flightSearchView.getSavedState();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (_flightSearchViewStateBundle != null) {
            _flightSearchView.restoreSavedState(_flightSearchViewStateBundle);
        }

        // onPageSelected only fires when the page changes, so the title and tab bar for the
        // current page are rebuilt here on every resume.
        setByPosition(pager.getCurrentItem());

    }

    private void setupSearchClicks() {

    }

    /**
     * setupSearchViews reads the request only during onCreateView, so this setter and
     * setFlightChange must be called before the view is created to have any effect.
     */
    public void setFlightSearchRequest(
            FlightSearchRequest flightSearchRequest) {
        _flightSearchRequest = flightSearchRequest;
    }

    public void setFlightChange(AirChangeRequest airChangeRequest) {
        _airChangeRequest=airChangeRequest;
    }

    @Override
    public void setSelectedDateByTag(String key, Date date) {
        if (_flightSearchViewStateBundle != null) {
            // The date is stored as epoch milliseconds under the caller's key, which the form's
            // restoreSavedState is expected to read.
            _flightSearchViewStateBundle.putLong(key, date.getTime());
        }
    }

    @Override
    public void setSelectedAirport(String tag, Airport airport) {
        if(_flightSearchViewStateBundle!=null){
            // Only the tags "departing" and "arriving" are handled; any other tag is ignored, and
            // a null tag throws.
            if(tag.equals("departing")){
                _flightSearchViewStateBundle.putParcelable("keyAirportDeparting", airport);
            } else if(tag.equals("arriving")){
                _flightSearchViewStateBundle.putParcelable("keyAirportArriving", airport);
            }
        }
    }

    private void setupSearchViews() {
        _flightSearchView = new FlightSearchView(this);

        if(_airChangeRequest!=null){
            _flightSearchView.setReturnEnabled(false);
        }

        // The order fixes the page indices: the past-search view is page 0 and the form is page 1,
        // matching setByPosition.
        ArrayList<View> views = new ArrayList<View>();
        views.add(new FlightSearchPastView(this));
        views.add(_flightSearchView);

        if (_flightSearchRequest != null) {
            _flightSearchView.setSearchRequest(_flightSearchRequest);
        }

        CirclePageIndicator pagerIndicator = (CirclePageIndicator) _v.findViewById(R.id.frag_main_layout_container)
                .findViewById(R.id.viewpagerindicator_flight_search_main);
        pager = (ViewPager) _v.findViewById(R.id.frag_main_layout_container)
                .findViewById(R.id.viewpager_flight_search_main);
        pager.setAdapter(new ViewAdapter(getActivity(), views));
        // The pager opens on page 1, the search form, rather than the past searches.
        pagerIndicator.setViewPager(pager, 1);

        // The listener is set on the indicator, which was bound to the pager just above.
        pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setByPosition(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void setByPosition(int position) {
        // Page 0 removes the search button and makes the left icon jump to the form.
        if (position == 0) {
            _fragController.getSherlockActionBar().setTitle(R.string.title_HotelSearchPast);
            _fragController.getTabBar().removeMainButton();
            _fragController.getTabBar()
                    .setLeftIcon(R.drawable.ico_tab_bar_new_search, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pager.setCurrentItem(1, true);
                        }
                    });
        } else {
            setTitle();

            _fragController.getTabBar()
                    .setLeftIcon(R.drawable.ico_tab_bar_previous_search, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pager.setCurrentItem(0, true);
                        }
                    });

            // A fresh search button is built each time the form page is shown, replacing the tab
            // bar's main button.
            ButtonTabbarAction btn = new ButtonTabbarAction(getActivity());
            btn.setText(getResources().getString(R.string.actionbutton_search));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlightSearchRequest request = _flightSearchView.getSearchRequest();
                    if (request != null) {

                        // Every check runs, so all failures are collected. For example, a request
                        // with no departing airport and no departing date adds two messages to
                        // errorList.
                        boolean isValid = true;
                        String errorMessage = getResources().getString(R.string.validation_flight_search_summary);
                        ArrayList<String> errorList = new ArrayList<String>();

                        if (request.DepartingAirport == null) {
                            isValid = false;
                            errorList.add(getResources().getString(R.string.validation_flight_search_departing_airport));
                        }
                        if (request.ArrivingAirport == null) {
                            isValid = false;
                            errorList.add(getResources().getString(R.string.validation_flight_search_arriving_airport));
                        }
                        // The same-airport check runs only when both airports are set, so Code is
                        // never read from a null airport.
                        if (request.DepartingAirport != null && request.ArrivingAirport != null
                                && request.DepartingAirport.Code.equals(request.ArrivingAirport.Code)) {
                            isValid = false;
                            errorList.add(getResources().getString(R.string.validation_flight_search_airport_duplicate));
                        }
                        if (request.DepartingDate == null) {
                            isValid = false;
                            errorList.add(getResources().getString(R.string.validation_flight_search_departing_date));
                        }
                        // A missing return date is an error only when the request is marked as a
                        // return trip.
                        if (request.ReturnDate == null && request.isReturn) {
                            isValid = false;
                            errorList.add(getResources().getString(R.string.validation_flight_search_returning_date));
                        }

                        if (isValid) {
                            // The request is saved before the results fragment is created and
                            // shown in place of this one.
                            request.save();
                            FlightSearchResultFragment frf = new FlightSearchResultFragment(request);
                            frf.setController(_fragController);
                            frf.setFlightChangeRequest(_airChangeRequest);
                            _fragController.updateContentFragment(frf, true);
                        } else {
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG, Toast.TYPE_WARNING, errorList)
                                    .show();
                        }
                    }
                }
            });

            _fragController.getTabBar().setMainButton(btn);
        }

    }
}
