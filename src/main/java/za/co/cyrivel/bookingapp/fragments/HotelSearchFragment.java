/*
 * Hosts a two-page pager, with past searches on page 0 and the new-search form on page 1. It
 * reconfigures the action bar title and tab bar whenever the page changes or the fragment resumes.
 * The form's state is saved into a Bundle on pause and restored on resume. Date and city results
 * arriving through the listener interfaces are written into that Bundle, so they reach the form
 * only on the next resume, and only if a pause has already created the Bundle. The search button
 * checks the request for a city, a check-in and a check-out date. It then either opens
 * HotelResultFragment or shows a warning toast listing what is missing.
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
import za.co.cyrivel.bookingapp.interfaces.ICitySelectedListener;
import za.co.cyrivel.bookingapp.interfaces.IDateSelectedListener;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.CityResponse;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.HotelSearchPastView;
import za.co.cyrivel.bookingapp.views.HotelSearchView;

public class HotelSearchFragment extends BaseFragment implements IDateSelectedListener, ICitySelectedListener {
	
	/**
	 * Stays null until the first onPause. While it is null, the picker callbacks below drop their
	 * results.
	 */
	private Bundle _hotelSearchViewStateBundle;
	private HotelSearchView _hotelSearchView;
	private GeoNameItem _destination;
	private CityResponse.City _city;
	/**
	 * Kept in a field because setByPosition and the tab-bar icon handlers switch pages through it.
	 */
	private ViewPager pager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_v = inflater.inflate(R.layout.fragment_hotels_search, container, false);
		
		setupSearchViews();
		setupSearchClicks();
		
		return _v;
	}
 
	@Override
	public void onPause() {
		super.onPause();
		// Captured on every pause, so picker results added afterwards are merged into the latest
		// form state.
		_hotelSearchViewStateBundle = _hotelSearchView.getSavedState();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(_hotelSearchViewStateBundle != null) _hotelSearchView.restoreSavedState(_hotelSearchViewStateBundle);
		// Reapplies the title and tab-bar setup for whichever page is current on every resume, not
		// only on page changes.
		setByPosition(pager.getCurrentItem());
	}
	
	private void setupSearchClicks(){
		
	}
	
	// Picker results are written into the saved state, which is restored in onResume
	@Override
	public void setSelectedDateByTag(String dateTag, Date date) {
		// Stores the date as epoch milliseconds, keyed by the tag the date picker was opened with.
		if(_hotelSearchViewStateBundle != null) _hotelSearchViewStateBundle.putLong(dateTag, date.getTime());
	}
	
	@Override
	public void setSelectedCity(GeoNameItem city) {
		if(_hotelSearchViewStateBundle != null) {
			_destination = city;
			// The two city setters use different keys, "keyCityGeonameItem" and "keyCity", and
			// each also keeps its city in its own field.
			_hotelSearchViewStateBundle.putParcelable("keyCityGeonameItem", city);
		}
	}

	@Override
	public void setSelectedCity(CityResponse.City city) {
		if(_hotelSearchViewStateBundle != null) {
			_city = city;
			_hotelSearchViewStateBundle.putParcelable("keyCity", city);
		}
	}
	
	private void setupSearchViews(){
		// The search view is kept in a field because it is read for both saved state and the
		// search request.
		_hotelSearchView = new HotelSearchView(this);
		ArrayList<View> views = new ArrayList<View>();
		// Adding the past view first makes it page 0 and the form page 1, which is the numbering
		// setByPosition relies on.
		views.add(new HotelSearchPastView(this));
		views.add(_hotelSearchView);
		CirclePageIndicator pagerIndicator = (CirclePageIndicator) _v.findViewById(R.id.frag_main_layout_container).findViewById(R.id.viewpagerindicator_hotel_search_main);
		pager = (ViewPager) _v.findViewById(R.id.frag_main_layout_container).findViewById(R.id.viewpager_hotel_search_main);
		pager.setAdapter(new ViewAdapter(getActivity(), views));
		// Opens on page 1, the new-search form.
		pagerIndicator.setViewPager(pager, 1);
		pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				setByPosition(position);
			}});
	}
	
	// Page 0 shows past searches, page 1 the new search form
	private void setByPosition(int position){
		if(position == 0){
			_fragController.getSherlockActionBar().setTitle(R.string.title_HotelSearchPast);
			// The past page has no main button. Its left icon scrolls to the form.
			_fragController.getTabBar().removeMainButton();
			_fragController.getTabBar().setLeftIcon(R.drawable.ico_tab_bar_new_search, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(1, true);
				}});
		} else {
			// On the form page the left icon scrolls back to past searches, and a Search button
			// becomes the main button.
			setTitle();
			_fragController.getTabBar().setLeftIcon(R.drawable.ico_tab_bar_previous_search, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(0, true);
				}});
			
			ButtonTabbarAction btn = new ButtonTabbarAction(getActivity());
			btn.setText(getResources().getString(R.string.actionbutton_search));
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// A null request makes the click do nothing.
					AccommodationSearchRequest hsr = _hotelSearchView.getSearchRequestItem();
					if(hsr != null){
						boolean isValid = true;
						String errorMessage = getResources().getString(R.string.validation_hotel_search_summary);
						// Collects one message per missing field. For example, a missing city and
						// check-out date give two entries under the summary message.
						ArrayList<String> errorList = new ArrayList<String>();
						if(hsr.city == null) {
							isValid = false;
							errorList.add(getResources().getString(R.string.validation_hotel_search_destination));
						}
						if(hsr.checkinDate == null) {
							isValid = false;
							errorList.add(getResources().getString(R.string.validation_hotel_search_checkin));
						}
						if(hsr.checkoutDate == null) {
							isValid = false;
							errorList.add(getResources().getString(R.string.validation_hotel_search_checkout));
						}
						if(isValid){
							HotelResultFragment hrf = new HotelResultFragment(hsr); 
							// The result fragment gets this fragment's controller before it is
							// pushed.
							hrf.setController(_fragController);
							_fragController.updateContentFragment(hrf, true);
						} else {
							Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG, Toast.TYPE_WARNING, errorList).show();
						}
					}
				}});
			_fragController.getTabBar().setMainButton(btn);
		}
	}
}
