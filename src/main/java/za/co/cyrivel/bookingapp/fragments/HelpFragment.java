/*
 * Shows full-screen help images in a ViewPager and auto-hides the Sherlock action bar of the
 * hosting HelpActivity. The extras bundle, given through the constructor or setBundle before
 * onResume, decides two things: "isFirstRun" picks the shorter image list, and
 * "sourceFragmentClass" picks the start page from a class-to-index map. A UITimer built with the
 * hide runnable and 4000 is started at construction, stopped in onPause, and restarted by page
 * navigation and whenever the bar is shown again. A tap on the pager, with little horizontal
 * movement, toggles the bar.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import za.co.cyrivel.bookingapp.HelpActivity;
import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.HelpAdapter;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.classes.UITimer;

public class HelpFragment extends BaseFragment {
	
	private ViewPager _viewPager;
	private HashMap<Class<?>,Integer> _helpViewPagerMap;
	private Handler _handler = new Handler();
	/**
	 * Hiding is skipped when the fragment is no longer attached to an activity.
	 */
	private Runnable _runnableActionbarHide = new Runnable() {
		
		@Override
		public void run() {
			if (getActivity() != null)
				((HelpActivity)getActivity()).getSherlockActionBar().hide();			
		}
	};
	/**
	 * Every later stop and start in this class resets this one timer.
	 */
	private UITimer _timer = new UITimer(_handler, _runnableActionbarHide, 4000);
	
	private Bundle _bundle;
	
	public HelpFragment() {		
		// The timer starts before any view or activity exists, which is why the hide runnable
		// checks getActivity first.
		_timer.start();		
	}
	public HelpFragment(Bundle extrasBundle) {
		this();
		_bundle = extrasBundle;
	}
	
	public void setBundle(Bundle extrasBundle) {
		_bundle = extrasBundle;		
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_v = inflater.inflate(R.layout.fragment_help, container, false);
		return _v;
	}
	
	@Override
	public void onPause()
	{
		_timer.stop();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{		
		super.onResume();
		// This runs on every resume, so the adapter is rebuilt each time and the pager goes back
		// to the start page.
		loadHelpScreens();
		
		_viewPager.setOnTouchListener(new View.OnTouchListener() {
			float startX = 0;
			float endX = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					startX = event.getX();
				}
				else if (event.getAction()==MotionEvent.ACTION_UP) {
					endX = event.getX();
					Functions.writeLog("CHANGE", String.valueOf(Math.abs(endX-startX)));
					// A short movement counts as a tap rather than a swipe
					if (Math.abs(endX-startX) < 40) {
						Functions.writeLog("ACTIONBAR", String.valueOf(((HelpActivity)getActivity()).getSherlockActionBar().isShowing()));						
						toggleActionbar();
					}
				}
				
				// Returning false leaves the event unconsumed, so the pager still handles the
				// swipe itself.
				return false;
			}
		});
	}
	
	public void goToNext() {
		_timer.stop();
		
		// With 14 pages the last index is 13, so a call on that page only restarts the timer.
		if (_viewPager.getCurrentItem() < (_viewPager.getAdapter().getCount() - 1))
			_viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1, true);
		
		_timer.start();
	}

	public void goToPrevious() {
		_timer.stop();
		
		if (_viewPager.getCurrentItem() > 0)
			_viewPager.setCurrentItem(_viewPager.getCurrentItem() - 1, true);
		
		_timer.start();
		
	}
	
	/**
	 * Only the show branch restarts the timer, so the bar is queued to hide again after it
	 * reappears.
	 */
	private void toggleActionbar() {
		if (((HelpActivity)getActivity()).getSherlockActionBar().isShowing())
			((HelpActivity)getActivity()).getSherlockActionBar().hide();
		else
		{							
			((HelpActivity)getActivity()).getSherlockActionBar().show();
			_timer.stop();
			_timer.start();
		}
	}
	
	private void loadHelpScreens() {
		ArrayList<Integer> helpViewResources = new ArrayList<Integer>();
		
		_helpViewPagerMap = new HashMap<>();
		// Each value is a zero-based page index into the full 14-image list. For example, 11 is
		// the twelfth image, help_12.
		_helpViewPagerMap.put(HotelSearchFragment.class, 2);
		_helpViewPagerMap.put(HotelResultFragment.class, 3);
		_helpViewPagerMap.put(HotelFilterFragment.class, 4);
		_helpViewPagerMap.put(HotelSortFragment.class, 5);
		_helpViewPagerMap.put(HotelDetailsFragment.class, 6);
		_helpViewPagerMap.put(HotelCheckoutFragment.class, 7);
		_helpViewPagerMap.put(FlightSearchFragment.class, 8);
		_helpViewPagerMap.put(FlightSearchResultFragment.class, 9);
		_helpViewPagerMap.put(FlightFilterFragment.class, 10);
		_helpViewPagerMap.put(FlightSortFragment.class, 11);
		_helpViewPagerMap.put(FlightCheckoutFragment.class, 12);
		_helpViewPagerMap.put(MyTripsFragment.class, 13);
		
		_viewPager = (ViewPager)_v.findViewById(R.id.viewpager_help_screens);
		Functions.isInternalUseVersion(getActivity());

		boolean isFirstRun = false;		
		int startIndex = 0;
		
		if (_bundle!=null)
		{
			isFirstRun = _bundle.getBoolean("isFirstRun");			
			if (_bundle.containsKey("sourceFragmentClass")) 
			{
				// Screens without a page index in the map start at the first page.
				Class<?> sourceFragmentClass = (Class<?>) _bundle.getSerializable("sourceFragmentClass");
				
				// For example, opening help from FlightSortFragment starts at index 11.
				if (sourceFragmentClass!=null && _helpViewPagerMap.containsKey(sourceFragmentClass))
					startIndex = _helpViewPagerMap.get(sourceFragmentClass);
			}		
		}
		
			
		// The first-run list has only 8 images, so the mapped indices line up with the full
		// 14-image list only.
		if (isFirstRun)
		{			
			helpViewResources.add(R.drawable.help_promo);
			helpViewResources.add(R.drawable.help_01);
			helpViewResources.add(R.drawable.help_02);
			helpViewResources.add(R.drawable.help_03);
			helpViewResources.add(R.drawable.help_10);
			helpViewResources.add(R.drawable.help_11);
			helpViewResources.add(R.drawable.help_12);
			helpViewResources.add(R.drawable.help_14);
		}
		else
		{
			helpViewResources.add(R.drawable.help_01);
			helpViewResources.add(R.drawable.help_02);
			helpViewResources.add(R.drawable.help_03);						
			helpViewResources.add(R.drawable.help_04);						
			helpViewResources.add(R.drawable.help_05);						
			helpViewResources.add(R.drawable.help_06);						
			helpViewResources.add(R.drawable.help_07);						
			helpViewResources.add(R.drawable.help_08);						
			helpViewResources.add(R.drawable.help_09);
			helpViewResources.add(R.drawable.help_10);
			helpViewResources.add(R.drawable.help_11);
			helpViewResources.add(R.drawable.help_12);
			helpViewResources.add(R.drawable.help_13);
			helpViewResources.add(R.drawable.help_14);
			

		}

		_viewPager.setAdapter(new HelpAdapter(getActivity(), helpViewResources));
		// Passing false jumps straight to the start page without a scroll animation.
		_viewPager.setCurrentItem(startIndex, false);
		
		
	}
}
