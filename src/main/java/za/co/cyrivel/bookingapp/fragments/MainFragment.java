/*
 * Shows the home screen: four buttons that open the hotel, flight, car and trips screens, plus two
 * scrolling rows of featured hotels and flights. onCreateView inflates the layout into _v and
 * starts one background fetch per row whose scroller tag is present; each fetch reuses a list
 * already held, or asks FeaturedHandler for items near the current location, then adds one view
 * per matching item. onActivityCreated needs _fragController and wires the buttons and scrollers;
 * onResume puts a support-call button on the tab bar. All view lookups go through _v, so it must
 * be inflated first.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.AnalyticsWrapper;
import za.co.cyrivel.bookingapp.classes.ScrollManager;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.featured.FeaturedHandler;
import za.co.cyrivel.bookingapp.servicelib.featured.FeaturedItem;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.FeaturedAccommodationView;
import za.co.cyrivel.bookingapp.views.FeaturedFlightView;
import za.co.cyrivel.bookingapp.views.SynchronizedScrollView;

/**
 * Lint flags fragments with a constructor that takes arguments; when the framework re-creates this
 * fragment it uses the no-argument one, so _hotelItems starts null and is fetched again.
 */
@SuppressLint("ValidFragment")
public class MainFragment extends BaseFragment {
	/**
	 * Set by the constructor or by AsyncAccommodationFetcher; a null or empty list makes the
	 * fetcher query the service.
	 */
	private ArrayList<FeaturedItem> _hotelItems;
	/**
	 * Fetched only while null, so a fetched empty list is kept and not requested again.
	 */
	private ArrayList<FeaturedItem> _flightItems;

	SynchronizedScrollView _topScroller;
	SynchronizedScrollView _bottomScroller;

	int[] topWidth;
	int[] bottomWidth;

	static boolean isScrolling = false;

	private ViewPager pager;
	private AsyncAccommodationFetcher _featuredHotels;

	public MainFragment() {
	}

	public MainFragment(ArrayList<FeaturedItem> featuredHotels) {
		this._hotelItems = featuredHotels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must be assigned before loadFeaturedItems, because both fetchers look up their
		// containers in _v.
		_v = inflater.inflate(R.layout.fragment_main, container, false);

		loadFeaturedItems();

		return _v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The tab bar belongs to the controller, so without one the phone button is skipped.
		if (_fragController != null) {
			setTabBarItems();
		}
	}

	private void loadFeaturedItems() {

		// A layout without a tagged scroller gets no fetch for that row.
		if (_v.findViewWithTag("scroller_top") != null)
			new AsyncAccommodationFetcher().execute();
		if (_v.findViewWithTag("scroller_bottom") != null)
			new AsyncFlightFetcher().execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		_fragController.getSherlockActionBar().setDisplayShowCustomEnabled(true);
		_fragController.getSherlockActionBar().setDisplayShowTitleEnabled(false);
		_fragController.getSherlockActionBar().setCustomView(R.layout.actionbar_home);

		RelativeLayout btnBlockHotels = (RelativeLayout) _v
				.findViewWithTag("btnBlockHotels");
		RelativeLayout btnBlockFlights = (RelativeLayout) _v
				.findViewWithTag("btnBlockFlights");
		RelativeLayout btnBlockCars = (RelativeLayout) _v
				.findViewWithTag("btnBlockCars");
		RelativeLayout btnBlockTrips = (RelativeLayout) _v
				.findViewWithTag("btnBlockTrips");

		// The cars block shows only when Functions.isInternalUseVersion is true for this activity;
		// otherwise it is GONE and takes no space.
		if (btnBlockCars != null && Functions.isInternalUseVersion(getActivity()))
			btnBlockCars.setVisibility(View.VISIBLE);
		else if (btnBlockCars != null && !Functions.isInternalUseVersion(getActivity()))
			btnBlockCars.setVisibility(View.GONE);

		// Each block records an analytics click, then builds its target fragment, hands it this
		// fragment's controller and swaps it in as the content.
		if (btnBlockHotels != null)
			btnBlockHotels.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsWrapper.recordEvent(getActivity(), AnalyticsWrapper.EVENT_CATEGORY_HOME,
	        				AnalyticsWrapper.EVENT_ACTION_CLICK, AnalyticsWrapper.EVENT_LABEL_HOTELS, 1L);
					HotelSearchFragment hsf = new HotelSearchFragment();
					hsf.setController(_fragController);
					_fragController.updateContentFragment(hsf, true);

				}
			});

		if (btnBlockFlights != null)
			btnBlockFlights.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsWrapper.recordEvent(getActivity(), AnalyticsWrapper.EVENT_CATEGORY_HOME,
	        				AnalyticsWrapper.EVENT_ACTION_CLICK, AnalyticsWrapper.EVENT_LABEL_FLIGHTS, 1L);
					FlightSearchFragment frag = new FlightSearchFragment();
					frag.setController(_fragController);
					_fragController.updateContentFragment(frag, true);

				}
			});

		if (btnBlockCars != null)
			btnBlockCars.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsWrapper.recordEvent(getActivity(), AnalyticsWrapper.EVENT_CATEGORY_HOME,
	        				AnalyticsWrapper.EVENT_ACTION_CLICK, AnalyticsWrapper.EVENT_LABEL_CARS, 1L);
					CarSearchFragment csf = new CarSearchFragment();
					csf.setController(_fragController);
					_fragController.updateContentFragment(csf, true);

				}
			});

		if (btnBlockTrips != null)
			btnBlockTrips.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsWrapper.recordEvent(getActivity(), AnalyticsWrapper.EVENT_CATEGORY_HOME,
	        				AnalyticsWrapper.EVENT_ACTION_CLICK, AnalyticsWrapper.EVENT_LABEL_MYBOOKINGS, 1L);
					MyTripsFragment frag = new MyTripsFragment();
					frag.setController(_fragController);
					_fragController.updateContentFragment(frag, true);

				}
			});

		_topScroller = (SynchronizedScrollView) _v.findViewWithTag("scroller_top");
		_bottomScroller = (SynchronizedScrollView) _v
				.findViewWithTag("scroller_bottom");

		// Both scrollers register with one ScrollManager, each with its own factor; a missing
		// scroller is left out.
		ScrollManager scrollManager = new ScrollManager();
		if (_topScroller != null)
			scrollManager.addScrollClient(_topScroller, 0.66f);
		if (_bottomScroller != null)
			scrollManager.addScrollClient(_bottomScroller, 1.44f);
		
		_fragController.getSherlockActionBar().show();
		_fragController.getTabBar().show();
	}

	/**
	 * Builds the phone button anew on each resume and sets it as the tab bar's main button.
	 */
	private void setTabBarItems() {

		// PHONE

		ButtonTabbarAction btn = new ButtonTabbarAction(getActivity());
		btn.setLineSpacing(2, 1);
		btn.setBackgroundColor(getResources().getColor(
				R.color.actionbar_featured_container));
		btn.setText(getResources().getString(R.string.info_contact_number));
		btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
				R.drawable.ico_tab_bar_phone), null, null, null);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsWrapper.recordEvent(getActivity(), AnalyticsWrapper.EVENT_CATEGORY_HOME,
        				AnalyticsWrapper.EVENT_ACTION_CLICK, AnalyticsWrapper.EVENT_LABEL_SUPPORT_CALL, 1L);
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.dial_contact_number)));
				startActivity(callIntent);

			}
		});
		_fragController.getTabBar().setMainButton(btn);
		_fragController.getTabBar().removeLeftIcon();

	}

	/**
	 * Runs the fetch off the UI thread; onPostExecute then fills the top row on the UI thread.
	 */
	class AsyncAccommodationFetcher extends
			AsyncTask<Void, Integer, ArrayList<FeaturedItem>> {

		@Override
		protected ArrayList<FeaturedItem> doInBackground(Void... params) {
			// Skips the network when the constructor already supplied a non-empty list.
			if (_hotelItems == null || _hotelItems.size() == 0) {
				FeaturedHandler handler = new FeaturedHandler(getActivity());
				_hotelItems = handler.getFeaturedAccommodation(Functions
						.getCurrentLocation(getActivity()));
			}
			return _hotelItems;
		}

		@Override
		protected void onPostExecute(ArrayList<FeaturedItem> result) {
			// Nothing is added after the task is cancelled.
			if (!isCancelled()) {
				LinearLayout accommodationContainer = (LinearLayout) _v
						.findViewWithTag("scroller_top_content");
				Functions.writeLog("MAIN_FEATURED", "Loaded: " + result.size());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, (int) getResources().getDimension(
						R.dimen.main_margin), 0);
				// i counts views added so far. Each view except one whose i equals result.size() -
				// 1 gets main_margin on its right; with three hotel items, the first two get the
				// margin and the third uses the container's default params.
				int i = 0;
				for (FeaturedItem item : result) {
					// type 1: featured accommodation
					if (item.FeaturedItemType == FeaturedItem.TYPE_HOTEL) {
						FeaturedAccommodationView fiv = new FeaturedAccommodationView(
								getActivity());
						fiv.setFeaturedItemData(item);
						fiv.setParent(MainFragment.this);

						if (i < result.size() - 1) {
							accommodationContainer.addView(fiv, params);
						} else
							accommodationContainer.addView(fiv);

						i++;
					}
				}
			}
		}

	}

	/**
	 * Same flow as AsyncAccommodationFetcher for the bottom row, keeping only TYPE_FLIGHT items.
	 */
	class AsyncFlightFetcher extends
			AsyncTask<Void, Integer, ArrayList<FeaturedItem>> {

		@Override
		protected ArrayList<FeaturedItem> doInBackground(Void... params) {
			if (_flightItems == null) {
				FeaturedHandler handler = new FeaturedHandler(getActivity());
				_flightItems = handler.getFeaturedFlights(Functions
						.getCurrentLocation(getActivity()));
			}
			return _flightItems;
		}

		@Override
		protected void onPostExecute(ArrayList<FeaturedItem> result) {
			LinearLayout flightContainer = (LinearLayout) _v
					.findViewWithTag("scroller_bottom_content");
			Functions.writeLog("FEATURED", "Loaded: " + result.size());

			// A layout without the bottom content container gets the log line but no views.
			if (flightContainer != null) {

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, (int) getResources().getDimension(
						R.dimen.main_margin), 0);
				int i = 0;
				for (FeaturedItem item : result) {
					// type 2: featured flight
					if (item.FeaturedItemType == FeaturedItem.TYPE_FLIGHT) {
						FeaturedFlightView ffv = new FeaturedFlightView(
								getActivity());
						ffv.setFeaturedItemData(item);
						ffv.setParent(MainFragment.this);

						// As in the hotel row, the margin depends on i against the full result
						// size.
						if (i < result.size() - 1) {
							flightContainer.addView(ffv, params);
						} else
							flightContainer.addView(ffv);

						i++;
					}
				}
			}

		}

	}

}
