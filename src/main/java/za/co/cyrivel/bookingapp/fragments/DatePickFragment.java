/*
 * Collects one or two dates from calendar-style pickers shown as pages of a ViewPager. The shared
 * tab bar button is rebound by setByPosition for the current page. On the first page it either
 * reports the single date, or adds the second picker and moves to it. On the second page it
 * reports both dates. Dates go to the target fragment through IDateSelectedListener under the
 * caller's keys, and then the back stack is popped. Moving the first picker sets the second to the
 * following day.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.ViewAdapter;
import za.co.cyrivel.bookingapp.interfaces.IDateSelectedListener;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;

public class DatePickFragment extends BaseFragment
{
	private ArrayList<View> calenderViews;
	private CirclePageIndicator pagerIndicator;
	private ViewPager pager;
	private ViewAdapter _viewAdapter;
	private DatePicker _firstDatePicker, _lastDatePicker;
	/**
	 * Hold the dates reported to the listener; setupViews and the picker listeners overwrite them.
	 */
	private Date _firstDate = new Date(), _lastDate = new Date();
	private ButtonTabbarAction _btnAction;
	private int _numDatesRequested = 2;
	private Date _dateSet = null;
	/**
	 * Indexed by page position, so it needs an entry for each page shown; _dateIdentifierKeys
	 * needs numberOfDates entries.
	 */
	int[] _titles;
	String[] _dateIdentifierKeys;
	
	public DatePickFragment(int numberOfDates, int[] titleResourceIds, String[] keys)
	{
		_numDatesRequested = numberOfDates;
		_titles = titleResourceIds;
		_dateIdentifierKeys = keys;
	}
	
	/**
	 * The date is read only in setupViews, so it must be set before onCreateView to preset the
	 * pickers, and it must be non-null because it is logged at once.
	 */
	public void setDate(Date date)
	{
		_dateSet = date;

		// getYear counts years since 1900 and getMonth is zero-based, matching what
		// DatePicker.init expects after the +1900.
		Functions.writeLog("DATEPICK", "SET DATE: " + (_dateSet.getYear() + 1900) + "," + _dateSet.getMonth() + "," + _dateSet.getDate());
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		_btnAction = new ButtonTabbarAction(getActivity());
		_btnAction.setText(getResources().getString(R.string.actionbutton_selectdate));
		_fragController.getTabBar().setMainButton(_btnAction);
		
		// onAttach runs before onCreateView, so page 0's click handler is bound to _btnAction,
		// created just above, before any picker exists.
		setByPosition(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		_v = inflater.inflate(R.layout.fragment_datepicker, container, false);
		
		setupViews();
		return _v;
	}
	
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public void hideSpinners(DatePicker dp)
	{
		dp.setSpinnersShown(false);
	}
	
	private void setupViews()
	{
		calenderViews = new ArrayList<View>();
		_firstDatePicker = new DatePicker(getActivity());
		Functions.writeLog("DATEPICK", "VIEW SETUP");
		_lastDatePicker = new DatePicker(getActivity());
		// setSpinnersShown exists only from Honeycomb on; hiding the spinners leaves the calendar
		// view.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			hideSpinners(_firstDatePicker);
			hideSpinners(_lastDatePicker);
		}
		
		Calendar c = Calendar.getInstance();
        int year=c.get(Calendar.YEAR);
        int month=c.get(Calendar.MONTH);
        int day=c.get(Calendar.DAY_OF_MONTH);
        
        if(_dateSet != null)
        {
        	year = _dateSet.getYear() + 1900;
        	month = _dateSet.getMonth();
        	day = _dateSet.getDate();
        }
        // Until a picker is moved, each date is the one it shows.
        _firstDate = new Date(year - 1900, month, day);
        _lastDate = new Date(year - 1900, month, day);

		_firstDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener()
		{
			
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth)
			{
				// The date is read back from the picker; year - 1900 converts to the Date
				// constructor's years-since-1900 form.
				_firstDate = new Date(_firstDatePicker.getYear() - 1900, _firstDatePicker.getMonth(), _firstDatePicker.getDayOfMonth());
				// Sets the second picker to the day after the first date.
				_lastDatePicker.updateDate(_firstDate.getYear() + 1900, _firstDate.getMonth(), _firstDate.getDate() + 1);
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{
				}
			}
		});
		
		_lastDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener()
		{
			
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth)
			{
				_lastDate = new Date(_lastDatePicker.getYear() - 1900, _lastDatePicker.getMonth(), _lastDatePicker.getDayOfMonth());
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{
				}
			}
		});
		
		// Only the first picker is paged at first; page 0's click handler adds the second when two
		// dates are requested.
		calenderViews.add(_firstDatePicker);
		pagerIndicator = (CirclePageIndicator)_v.findViewById(R.id.frag_main_layout_container).findViewById(R.id.viewpagerindicator_datepickfragment);
		pager = (ViewPager)_v.findViewById(R.id.frag_main_layout_container).findViewById(R.id.viewpager_datepickfragment);
		_viewAdapter = new ViewAdapter(getActivity(), calenderViews);
		pager.setAdapter(_viewAdapter);
		pagerIndicator.setViewPager(pager, 0);
		pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
				DatePickFragment.this.setByPosition(position);
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state){}
		});
		
		// With only the first picker the indicator is hidden; page 0's click handler shows it
		// again.
		if(pager.getChildCount() <= 1)
	    {
	    	pagerIndicator.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Sets the action bar title from _titles[pos] and rebinds the shared button's click for that
	 * page; any position other than 0 or 1 changes only the title.
	 */
	private void setByPosition(int pos)
	{
		_fragController.getSherlockActionBar().setTitle(_titles[pos]);
		
		if(pos == 0)
		{
			_fragController.getTabBar().removeLeftIcon();
			_btnAction.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if(_numDatesRequested == 1)
					{
						// The target fragment must implement IDateSelectedListener, or this cast
						// throws.
						IDateSelectedListener dateListener = (IDateSelectedListener)getTargetFragment();
						dateListener.setSelectedDateByTag(_dateIdentifierKeys[0], _firstDate);
						
						_fragController.popBackStack();
					} else
					{
						// Guards against adding the second picker twice when the user swipes back
						// to page 0 and presses again.
						if(!calenderViews.contains(_lastDatePicker))
						{
							calenderViews.add(_lastDatePicker);
							_viewAdapter.setViewCollection(calenderViews);
						}
						
						pagerIndicator.setVisibility(View.VISIBLE);
						// Selecting page 1 fires onPageSelected, which calls setByPosition(1) and
						// rebinds the button to report both dates.
						pager.setCurrentItem(1, true);
					}
					
				}
			});
		} else if(pos == 1)
		{
			_fragController.getTabBar().removeLeftIcon();
			_btnAction.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					IDateSelectedListener dateListener = (IDateSelectedListener)getTargetFragment();
					// Key 0 receives the first date and key 1 the last; both are delivered before
					// the fragment is popped.
					dateListener.setSelectedDateByTag(_dateIdentifierKeys[0], _firstDate);
					dateListener.setSelectedDateByTag(_dateIdentifierKeys[1], _lastDate);
					
					_fragController.popBackStack();
					
				}
			});
		}
	}
}
