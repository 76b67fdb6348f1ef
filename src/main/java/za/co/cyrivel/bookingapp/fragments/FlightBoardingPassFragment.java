/*
 * Shows a single boarding pass as one page in a ViewPager with a circle page indicator. The pass
 * given to the constructor is kept until onCreateView builds the views, where setupViews wraps it
 * in a ticket view and hands it to the pager through a ViewAdapter.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.ViewAdapter;
import za.co.cyrivel.bookingapp.servicelib.flights.AirBoardingPass;
import za.co.cyrivel.bookingapp.views.FlightBoardingpassTicketView;

public class FlightBoardingPassFragment extends BaseFragment
{
	private ViewPager pager;
	private AirBoardingPass _boardingPass;
	
	/**
	 * The pass is only stored here; it is turned into a view when onCreateView runs.
	 */
	public FlightBoardingPassFragment(AirBoardingPass boardingPass)
	{
		_boardingPass = boardingPass;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		_v = inflater.inflate(R.layout.fragment_flight_boardingpass, container, false);
		setupViews();
		
		return _v;
	}
	
	private void setupViews()
	{
		ArrayList<View> views = new ArrayList<View>();
		// The pager gets exactly one page, the ticket view built from the stored pass.
		views.add(new FlightBoardingpassTicketView(getActivity(), _boardingPass));
		
		CirclePageIndicator pagerIndicator = (CirclePageIndicator)_v.findViewById(R.id.frag_main_layout_container).findViewById(R.id.viewpagerindicator_flight_boardingpass);
		pager = (ViewPager)_v.findViewById(R.id.frag_main_layout_container).findViewById(R.id.viewpager_flight_boardingpass);
		pager.setAdapter(new ViewAdapter(getActivity(), views));
		// Binds the indicator to the pager, starting at page 0.
		pagerIndicator.setViewPager(pager, 0);
		pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
				
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
			{
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
				
			}
		});
	}
}
