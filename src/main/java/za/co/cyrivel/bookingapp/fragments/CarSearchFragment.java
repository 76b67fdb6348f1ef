/*
 * Runs the car-hire search screen as a two-page pager: page 0 holds past searches and page 1 holds
 * the search form, and it opens on page 1. Each page change, and each resume, calls setByPosition
 * to rebuild the action bar title and the tab bar for the visible page. Branches and dates chosen
 * elsewhere come back through the listener callbacks and are written into the state bundle
 * captured from CarSearchView in onPause; onResume restores that bundle into the view. The tab
 * bar's search button gathers the branches and dates, checks each one, and either opens
 * CarResultFragment or shows a warning toast listing what is missing.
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
import za.co.cyrivel.bookingapp.classes.Constants;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.interfaces.ICarBranchSelectedListener;
import za.co.cyrivel.bookingapp.interfaces.IDateSelectedListener;
import za.co.cyrivel.bookingapp.servicelib.carhire.BranchItem;
import za.co.cyrivel.bookingapp.servicelib.carhire.SearchRequest;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.CarSearchView;
import za.co.cyrivel.bookingapp.views.HotelSearchPastView;

public class CarSearchFragment extends BaseFragment implements IDateSelectedListener, ICarBranchSelectedListener {
	
	// Views
	private ViewPager pager;
	
	// Save state
	private Bundle _carSearchViewStateBundle;
	
	// Member fields
	private CarSearchView _carSearchView;
	/**
	 * Set only through setSelectedBranch, and read when the search button builds the request.
	 */
	private BranchItem _pickupBranch;
	private BranchItem _dropoffBranch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_v = inflater.inflate(R.layout.fragment_car_search, container, false);
		setupSearchViews();
		setupSearchClicks();
		return _v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Handle saving state of the view
		_carSearchViewStateBundle = _carSearchView.getSavedState();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restore the saved state of the view
		if(_carSearchViewStateBundle != null) {
			_carSearchView.restoreSavedState(_carSearchViewStateBundle);
		}
		// The tab bar is shared with other fragments, so it is set up again for whichever page is
		// showing.
		setByPosition(pager.getCurrentItem());
	}
	
	private void setupSearchClicks() {
	}
	
	@Override
	public void setSelectedDateByTag(String tag, Date date) {
		// The date is stored in epoch milliseconds under the caller's tag; it is written only when
		// a bundle from an earlier pause exists, and reaches the view on the next resume.
		if(_carSearchViewStateBundle != null) {
			_carSearchViewStateBundle.putLong(tag, date.getTime());
		}
	}

	@Override
	public void setSelectedBranch(BranchItem item, int id) {
		Functions.writeLog("CAR_SEARCH", "SETTING BRANCH CODE: " + id);
		if(_carSearchViewStateBundle != null) {
			// An id of 124 is stored as the pickup branch and any other id as the drop-off branch,
			// both in the bundle and in the matching field.
			if(id == 124) {
				_carSearchViewStateBundle.putParcelable(Constants.KEY_BUNDLE_CAR_PICKUP_BRANCH, item);
				_pickupBranch = item;
			} else {
				_carSearchViewStateBundle.putParcelable(Constants.KEY_BUNDLE_CAR_DROPOFF_BRANCH, item);
				_dropoffBranch = item;
			}
			
		}
	}
	
	private void setupSearchViews() {
		// List of views
		_carSearchView = new CarSearchView(this);
		ArrayList<View> views = new ArrayList<View>();
		// The order of the list sets the page indexes that setByPosition relies on: 0 for history
		// and 1 for the form.
		views.add(new HotelSearchPastView(this));
		views.add(_carSearchView);
		
		// Setup the view pager
		CirclePageIndicator pageIndicator = (CirclePageIndicator) _v.findViewById(R.id.frag_main_layout_container).findViewById(R.id.viewpagerindicator_hotel_search_main);
		pager = (ViewPager) _v.findViewById(R.id.frag_main_layout_container).findViewById(R.id.viewpager_hotel_search_main);
		
		ViewAdapter adapter = new ViewAdapter(getActivity(), views);
		pager.setAdapter(adapter);
		
		// The indicator drives the pager and starts it on page 1, the new-search form.
		pageIndicator.setViewPager(pager, 1);
		// The listener goes on the indicator rather than on the pager, because the indicator takes
		// over the pager's page-change callbacks.
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int index) {
				setByPosition(index);
			}
		});
	}

	private void setByPosition(int position) {
		// Page 0 shows the history title and drops the main button; every other index is treated
		// as the search form.
		if(position == 0) {
			// Search history
			_fragController.getSherlockActionBar().setTitle(R.string.title_HotelSearchPast);
			_fragController.getTabBar().removeMainButton();
			_fragController.getTabBar().setLeftIcon(R.drawable.ico_tab_bar_new_search, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pager.setCurrentItem(1, true);
				}
				
			});
		} else {
			// New search
			setTitle();
			
			// Setup the tabbar UI 
			_fragController.getTabBar().setLeftIcon(R.drawable.ico_tab_bar_previous_search, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pager.setCurrentItem(0, true);
				}
				
			});
			// Setup the search button in the tabbar
			ButtonTabbarAction mainButton = new ButtonTabbarAction(getActivity());
			mainButton.setText(getResources().getString(R.string.actionbutton_search));
			mainButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Get all the search details
					SearchRequest request = new SearchRequest();
					request.pickupBranch = _pickupBranch;
					request.pickupDate = _carSearchView.getPickupDate();
					request.dropoffBranch = _dropoffBranch;
					request.dropoffDate = _carSearchView.getDropoffDate();
					
					// Capture validation
					boolean valid = true;
					// One summary message heads the toast, and each failed check below adds its
					// own line to issues.
					String msg = getResources().getString(R.string.validation_hotel_search_summary);
					ArrayList<String> issues = new ArrayList<String>();
					
					// Start validation
					if(request.pickupBranch == null) {
						valid = false;
						issues.add(getResources().getString(R.string.validation_hotel_search_destination));
					}

					if(request.dropoffBranch == null) {
						valid = false;
						issues.add(getResources().getString(R.string.validation_hotel_search_destination));
					}

					if(request.pickupDate == null) {
						valid = false;
						issues.add(getResources().getString(R.string.validation_hotel_search_checkin));
					}
					
					if(request.dropoffDate == null) {
						valid = false;
						issues.add(getResources().getString(R.string.validation_hotel_search_checkout));
					}
					// Finish validation, proceed to results
					
					if(valid) {
						CarResultFragment crf = new CarResultFragment();
						crf.setController(_fragController);
						
						crf.setSearchRequest(request);
						
						// Only a fully filled request reaches CarResultFragment, which needs its
						// branches and dates when it resumes.
						_fragController.updateContentFragment(crf, true);
					} else {
						// Display a warning and indicate missing or wrong info
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG, Toast.TYPE_WARNING, issues).show();
					}
				}
				
			});
			_fragController.getTabBar().setMainButton(mainButton);
		}
	}
}
