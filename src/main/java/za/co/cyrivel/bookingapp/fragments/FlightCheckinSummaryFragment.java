/*
 * Shows the passengers checking in, each with a name and a fixed baggage label, before the terms
 * step. The trip and the passenger-to-seat map arrive through the constructor. The seat map is not
 * shown here; Next passes it on unchanged to the terms page.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.SeatItem;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripItem;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;

@SuppressLint("ValidFragment")
public class FlightCheckinSummaryFragment extends BaseFragment
{
	private MyTripItem _tripItem = null;
	/**
	 * Seat choices from the seats step, only passed on to the terms step.
	 */
	private Map<PassengerItem, SeatItem> _seatMap = null;
	
	public FlightCheckinSummaryFragment()
	{
		// Do nothing
	}
	
	public FlightCheckinSummaryFragment(MyTripItem tripItem, Map<PassengerItem, SeatItem> seatMap)
	{
		_tripItem = tripItem;
		_seatMap = seatMap;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle)
	{
		_v = inflater.inflate(R.layout.fragment_checkin_summary, parent, false);
		loadPassengerList();
		return _v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The tab bar button is rebuilt on each resume so it works again when the user comes back
		// to this step.
		setTabbarItems();
	}
	
	private void loadPassengerList()
	{
		TableLayout tblPassengers = (TableLayout) _v.findViewById(R.id.table_checkin_summary_passengers);
		
		// One row per passenger, in trip order. The baggage column shows the same text for
		// everyone.
		for (PassengerItem pi: _tripItem.passengerList)
		{
			TableRow tr = new TableRow(getActivity());
			
			TextView lblName = new TextView(getActivity());
			lblName.setText(pi.Name + " " + pi.Surname);
			
			TextView lblBaggage = new TextView(getActivity());
			lblBaggage.setText("20 kg");				
			
			tr.addView(lblName);
			tr.addView(lblBaggage);
			
			tblPassengers.addView(tr);
		}
	}
	
	private void setTabbarItems()
	{
		_fragController.getTabBar().removeLeftIcon();
		
		// This seems a bit weird, but I need to re-enable the main button in
		// case we come back to it.
		ButtonTabbarAction action = new ButtonTabbarAction(getActivity());
		action.setText(R.string.flight_checkin_next);
		
		action.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The terms URL is the service URL plus the page path carrying the airline code.
				// The seat map and trip travel with it for the check-in call.
				FlightCheckinTermsFragment wvf = new FlightCheckinTermsFragment(Functions.getServiceUrlWithExtraParams(getActivity(),
						4, "/TermsAndConditions.aspx?airlineCode=" + _tripItem.FlightInfo.airline.Code), _seatMap,
						_tripItem);
				wvf.setController(_fragController);
				_fragController.updateContentFragment(wvf, true);
			}
		});
		_fragController.getTabBar().setMainButton(action);
	}
	
}
