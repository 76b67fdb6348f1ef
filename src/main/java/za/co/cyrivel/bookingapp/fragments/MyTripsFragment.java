/*
 * Shows the device's bookings as a row of tabs above a pager, with one tab and one page per trip.
 * On each resume the fragment finds its views, then either starts an AsyncTripLoader keyed by
 * device ID or rebinds the list it already holds, and sets a REFRESH button on the tab bar. The
 * loader fetches and copies the trips off the UI thread, stores them in _result and calls
 * bindData, which rebuilds the tabs and pages and selects the trip matching _bookingNumber. Tabs
 * and pager stay in step: a tab tap moves the pager, a page change selects and scrolls to its tab,
 * and flight page scrolling hides or shows the tab tails through onScrollChanged.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.MyTripAdapter;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.interfaces.IMonitoredScrollListener;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripHandler;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripItem;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripResult;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.CustomViewPager;
import za.co.cyrivel.bookingapp.views.MyTripCarView;
import za.co.cyrivel.bookingapp.views.MyTripFlightView;
import za.co.cyrivel.bookingapp.views.MyTripHotelView;
import za.co.cyrivel.bookingapp.views.MytripTab;

/**
 * The ValidFragment lint check is silenced because of the one-argument constructor. A fragment the
 * system re-creates goes through the no-argument constructor and starts with no booking number.
 */
@SuppressLint("ValidFragment")
public class MyTripsFragment extends BaseFragment implements IMonitoredScrollListener
{
	private CustomViewPager _pager;
	
	private MyTripAdapter _viewAdapter;
	private LinearLayout containerTabs;
	/**
	 * Position of the selected trip, shared by the tabs, the pager and the tail logic. It is kept
	 * across rebinds and reset only when it falls past the end of the list.
	 */
	private int _selectedIndex = 0;
	private HorizontalScrollView _tabsScrollview;
	
	/**
	 * Null until the first load finishes. Once set, a resume rebinds this list instead of loading
	 * again.
	 */
	private ArrayList<MyTripItem> _result;
	private ProgressDialog _progress;
	private AsyncTripLoader _tripLoader;
	/**
	 * Booking number whose trip is selected on bind. Only the one-argument constructor sets it.
	 */
	private String _bookingNumber = "";
	
	public MyTripsFragment(){
		
	}
	
	public MyTripsFragment(String bookingNumber){
		this._bookingNumber = bookingNumber;
	}
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Child views are looked up in onResume, which is the first place they are used.
		_v = inflater.inflate(R.layout.fragment_mytrips, container, false);
		
	
		return _v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Functions.writeLog("RESUMEING", "RESUMING");
		setTitle();
	
		containerTabs = (LinearLayout) _v.findViewById(R.id.container_mytrip_tabs);
		_pager = (CustomViewPager) _v.findViewById(R.id.viewpager_mytrips);
		_tabsScrollview = (HorizontalScrollView) _v.findViewById(R.id.horiscrollview_mytrip_tabs);

		if (_result == null)	
		{
			// The device ID is the only load parameter. After the first load only REFRESH or
			// refresh() fetches again.
			new AsyncTripLoader().execute(Functions.getDeviceID(getActivity()));
		}else{
			bindData();
		}	
		
		
		_tabsScrollview.bringToFront();
		
		if (_fragController != null)
		{
			// The tab bar is shared, so this screen removes the left icon and replaces the main
			// button on every resume.
			_fragController.getTabBar().removeLeftIcon();
			
			ButtonTabbarAction btnAction = new ButtonTabbarAction(getActivity());
			btnAction.setText("REFRESH");
			btnAction.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					new AsyncTripLoader().execute(Functions.getDeviceID(getActivity()));
				}
			});
			_fragController.getTabBar().setMainButton(btnAction);
		}
	}
	
	@Override
	public void onPause()
	{	
		super.onPause();
		// onPostExecute also dismisses the same dialog, so whichever runs second dismisses it
		// again.
		if( _progress != null){
			_progress.dismiss(); 
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A load still running when the screen closes is cancelled, so no result is bound to a
		// fragment without an activity.
		if (_tripLoader != null)
		{
			_tripLoader.cancel(true);
		}
	}
	
	/**
	 * Same reload as the REFRESH button. When it completes, the new result replaces _result and
	 * bindData runs again.
	 */
	public void refresh(){
		new AsyncTripLoader().execute(Functions.getDeviceID(getActivity()));
	}
	
	
	/**
	 * Records which tab is selected before clearing them all, so showTail can restore it. Example:
	 * with tab 2 selected, _selectedIndex becomes 2, all tabs are cleared, and showTail later
	 * reselects tab 2.
	 */
	private void hideAllTails()
	{
		for (int i = 0; i < containerTabs.getChildCount(); i++){
			
			if(containerTabs.getChildAt(i).isSelected()){
				_selectedIndex = i;
			}
			containerTabs.getChildAt(i).setSelected(false);
		}
	}
	
	private void showTail(){
		// This expects a tab to exist at _selectedIndex, so it must not run before bindData has
		// added the tabs.
		containerTabs.getChildAt(_selectedIndex).setSelected(true);
	}
	
	private void setTabSelected(int index){
		int right = 0, left = 0, width =0;
		for (int i = 0; i < containerTabs.getChildCount(); i++)
		{

			if (i == index)
			{
				containerTabs.getChildAt(i).setSelected(true);
				containerTabs.getChildAt(i).requestFocus();
				right = containerTabs.getChildAt(i).getRight();
				left = containerTabs.getChildAt(i).getLeft();
				width = containerTabs.getChildAt(i).getWidth();
			} 
			else
			{
				containerTabs.getChildAt(i).setSelected(false);
			}
		}
		
		// (left+right)/2 - width/2 works out to the tab's left edge. Example: left 300, right 500,
		// width 200 gives 400 - 100 = 300. The strip scrolls only when that point lies left of
		// scrollX or beyond scrollX plus the visible width; with scrollX 0 and width 480, 300
		// stays put and 600 would scroll.
		int scrollTo = ((left+right)/2) - width / 2;
		if(scrollTo < _tabsScrollview.getScrollX() || scrollTo > (_tabsScrollview.getScrollX()+_tabsScrollview.getWidth())){
			_tabsScrollview.smoothScrollTo(scrollTo, 0);
		}
	}
	
	private View getViewFromTripItem(MyTripItem tripItem)
	{
		View v  = null;
		// Accommodation and Hotel both map to the hotel view. Any booking type not matched here
		// returns null.
		if (tripItem.BookingType == MyTripItem.BookingTypes.Accommodation.getID() || tripItem.BookingType == MyTripItem.BookingTypes.Hotel.getID()) {
			MyTripHotelView mtv = new MyTripHotelView(getActivity());
			mtv.setMyTripDataItem(tripItem);
			mtv.setParent(this);
			v  = mtv;
		}else if (tripItem.BookingType == MyTripItem.BookingTypes.Carhire.getID()) {
			MyTripCarView mtv = new MyTripCarView(getActivity());
			mtv.setMyTripDataItem(tripItem);
			mtv.setParent(this);
			v  = mtv;
		} else if (tripItem.BookingType == MyTripItem.BookingTypes.Flight.getID())
		{
			MyTripFlightView mtv = new MyTripFlightView(getActivity());
			mtv.setMyTripDataItem(tripItem);
			// Only flight views report their scrolling back, through onScrollChanged.
			mtv.setScrollListener(this);
			mtv.setParent(this);
			v  = mtv;
		}
		return v;
	}


	
	private void bindData(){
		ArrayList<View> tripViews = new ArrayList<>();
		// Tabs are rebuilt from scratch on every bind, so a refresh never leaves old tabs behind.
		containerTabs.removeAllViews();
		Functions.writeLog("REFERENCE", "Ref: "+_bookingNumber);
		int index = 0;
		// A refresh can list fewer trips than before, and a selection past the end goes back to
		// the first trip.
		if (_selectedIndex >= _result.size())
		{
			_selectedIndex = 0;
		}
		for (MyTripItem tripItem : _result)
		{
			// A match overrides the earlier index. If several trips share the booking number, the
			// last one wins.
			if (tripItem.BookingNumber.equals(_bookingNumber))
			{
				_selectedIndex = index;
			}
			index++;
			
			if (containerTabs != null)
			{
				MytripTab tab = new MytripTab(getActivity(), tripItem);
				tab.isFocusable();
				tab.setClickable(true);
				tab.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v)
					{
						// A tab tap doubles the scroll duration. onPageSelected sets it back to
						// 1.0, so swipes run at normal speed.
						_pager.setScrollDurationFactor(2.0);
						_pager.setCurrentItem(containerTabs.indexOfChild(v), true);
					}
				});
				// Before addView, the child count equals this item's position, so this selects the
				// tab whose position is _selectedIndex. Example: for the third trip the count is
				// 2.
				if (containerTabs.getChildCount() == _selectedIndex)
				{
					tab.setSelected(true);
				}
				containerTabs.addView(tab);
				tripViews.add(getViewFromTripItem(tripItem));
				// With fewer than four trips the tab row is centred.
				if (_result != null && _result.size() < 4)
				{
					containerTabs.setGravity(Gravity.CENTER_HORIZONTAL);
				}

			
			}
		}
		if (tripViews.size() > 0)
		{
			Functions.writeLog("ADAPTER", "Adapter loaded with " + tripViews.size() + " items");
			_v.findViewById(R.id.empty_view).setVisibility(View.GONE);
			_viewAdapter = new MyTripAdapter(getActivity(), tripViews, _pager);
			DisplayMetrics d = getResources().getDisplayMetrics();
		
			// The cube transition is used only on screens denser than DENSITY_LOW.
			if (d.densityDpi > DisplayMetrics.DENSITY_LOW)
			{
				_pager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
			}
			_pager.setAdapter(_viewAdapter);
			_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{

				@Override
				public void onPageSelected(int page)
				{
					_selectedIndex = page;
					setTabSelected(page);
					_pager.setScrollDurationFactor(1.0);
					
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{
					// The tail of the current page's tab hides while dragging and shows again when
					// settling or idle.
					MytripTab tab = (MytripTab) containerTabs.getChildAt(_pager.getCurrentItem());
					if (state == ViewPager.SCROLL_STATE_DRAGGING)
					{
						tab.hideTail(true);

					}
					else if (state == ViewPager.SCROLL_STATE_SETTLING)
					{
						tab.showTail(true);

					}else if(state == ViewPager.SCROLL_STATE_IDLE){
						
						tab.showTail(true);
						
					}
					
				}
				
			});
			
			// The pager opens on the selected trip, which matches the tab already marked selected
			// in the loop.
			_pager.setCurrentItem(_selectedIndex);
			
		}else{
			// The pages of trips listed before go with their tabs.
			_pager.setAdapter(null);
			_v.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
		}
	}	

	
	class AsyncTripLoader extends AsyncTask<String, MyTripItem, ArrayList<MyTripItem>>
	{
		@Override
		protected void onPreExecute()
		{
			// The latest load is the one onDestroy cancels.
			_tripLoader = this;
			// onPreExecute runs on the UI thread, so the dialog can be shown here.
			_progress = new ProgressDialog(getActivity());
			_progress.show();
		}

		@Override
		protected ArrayList<MyTripItem> doInBackground(String... params)
		{
			MyTripHandler handler = new MyTripHandler(getActivity());
			ArrayList<MyTripItem> tripItems = new ArrayList<MyTripItem>();
			
			MyTripResult result = handler.getMyTrips(params[0]);
						
			// Only Result 1 copies the trips. Any other result returns an empty list, which makes
			// bindData show the empty view.
			if (result.Result == 1)
			{
				for (MyTripItem ti : result.MyTripList)
				{
					tripItems.add(ti.clone());
				}				
				return tripItems;
			}

			return tripItems;
		}
		
		@Override
		protected void onPostExecute(ArrayList<MyTripItem> result)
		{
			// Runs on the UI thread. Each load replaces the whole list and rebuilds the tabs and
			// pages.
			_result = result;
			bindData();
			if( _progress != null){
				_progress.dismiss();
			}
		}

	}

	@Override
	public void onScrollChanged(View syncedScrollView, int l, int t, int oldl, int oldt)
	{
		// A flight page scrolled down more than 20 pixels hides every tail. At 20 or less, the
		// stored tab is selected again.
		if (t > 20)
		{
			hideAllTails();
		}else{
			showTail();
		}
		
	}
	
	
}
