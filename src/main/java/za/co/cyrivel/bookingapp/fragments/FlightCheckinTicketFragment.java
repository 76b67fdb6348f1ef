/*
 * Shows boarding passes for a checked-in trip, one passenger at a time. A passenger swipe view
 * picks which passenger's ticket a two-page pager shows. onCreateView inflates the layout, binds
 * the passenger list to the swipe view and renders passenger 0. Each page change rebuilds the
 * pager for the new index. The trip and check-in response come only from the two-argument
 * constructor; the no-argument one leaves both null, yet every view method reads them.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import uk.co.jasonfry.android.tools.ui.SwipeView;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.FlightTicketAdapter;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.CheckinResponse;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripItem;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.CheckinBoardingPassView;
import za.co.cyrivel.bookingapp.views.CustomViewPager;
import za.co.cyrivel.bookingapp.views.PassengerSelectSwipeview;

public class FlightCheckinTicketFragment extends BaseFragment
{

    private PassengerSelectSwipeview mSwipeView;
    private MyTripItem _tripItem;
    private CheckinResponse _checkinResponse;


    /**
     * The swipe view passes the new page index, which is used directly as a passenger-list index;
     * swiping to page 2 shows the third passenger.
     */
    private SwipeView.OnPageChangedListener swipeListener = new SwipeView.OnPageChangedListener()
    {

        @Override
        public void onPageChanged(int oldPage, int newPage)
        {

            updateTicket(getPassengerItemByIndex(newPage));

        }
    };


    public FlightCheckinTicketFragment()
    {
    }

    public FlightCheckinTicketFragment(MyTripItem tripItem, CheckinResponse checkinResp)
    {
        super();
        _tripItem= tripItem;
        _checkinResponse= checkinResp;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _v = inflater.inflate(R.layout.fragment_checkin_ticket, container, false);
        loadPassengers();
        // Needs at least one passenger, since index 0 is read unconditionally.
        updateTicket(getPassengerItemByIndex(0));
        return _v;
    }

    private void loadPassengers()
    {
        mSwipeView = (PassengerSelectSwipeview)_v.findViewById(R.id.swipeview_passenger_select);
        mSwipeView.setListAndListener(_tripItem.passengerList, swipeListener);
    }

    private PassengerItem getPassengerItemByIndex(int index)
    {
        return _tripItem.passengerList.get(index);
    }

    private void updateTicket(final PassengerItem passengerItem)
    {
        // The pager is looked up again and given a fresh adapter on every call, so each passenger
        // change rebuilds both pages.
        CustomViewPager pager = (CustomViewPager)_v.findViewById(R.id.viewpager_flight_checkin_ticket);
        // Transitions run three times slower while the adapter and current item are set; the
        // factor goes back to 1 at the end.
        pager.setScrollDurationFactor(3);
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.FlipHorizontalOther);
        ArrayList<View> objects = new ArrayList<View>();
        // Take the boarding pass from the check-in response, matched by passenger position
        if(passengerItem.boardingPass== null)
        {
            // The pass is stored on the passenger item, so later swipes back to this passenger
            // reuse it; indexOf returns the first equal entry.
            passengerItem.boardingPass= _checkinResponse.BoardingInfo.get(_tripItem.passengerList.indexOf(passengerItem));
        }

        // Dereferences the pass, so BoardingInfo must hold an entry at this passenger's position.
        Functions.writeLog("BOARDING", passengerItem.boardingPass.Gate);

        // Page 0 is the barcode view and page 1 the boarding-pass view, both built from the same
        // trip, airline and passenger.
        objects.add(new CheckinBoardingPassView(getActivity(), CheckinBoardingPassView.TYPE_BARCODE, _tripItem, _tripItem.FlightInfo.airline, passengerItem));
        objects.add(new CheckinBoardingPassView(getActivity(), CheckinBoardingPassView.TYPE_BOARDINGPASS, _tripItem, _tripItem.FlightInfo.airline, passengerItem));
        FlightTicketAdapter ticketAdapter = new FlightTicketAdapter(getActivity(), objects, pager);
        pager.setAdapter(ticketAdapter);
        // Page 1 holds the TYPE_BOARDINGPASS view, and the indicator starts on that same page.
        pager.setCurrentItem(1);

        CirclePageIndicator  pagerIndicator = (CirclePageIndicator)_v.findViewById(R.id.viewpagerindicator_flight_checkin_ticket);
        pagerIndicator.setViewPager(pager, 1);
        // Restores normal speed for the user's own swipes between the two pages.
        pager.setScrollDurationFactor(1);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Done on every resume, so coming back to this fragment puts its Done button back on the
        // tab bar.
        setTabbarItems();
    }

    private void setTabbarItems()
    {
        _fragController.getTabBar().removeLeftIcon();
        ButtonTabbarAction actionButton = new ButtonTabbarAction(getActivity());
        actionButton.setText(getResources().getString(R.string.actionbutton_done));
        actionButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Pops the back stack to the entry tagged with MainFragment's simple class name.
                _fragController.popBackStack(MainFragment.class.getSimpleName());
            }
        });
        _fragController.getTabBar().setMainButton(actionButton);
    }
}
