/*
 * Shows hotel search results as pins on a map view that HotelResultFragment.Exchanger holds and
 * this fragment borrows. loadOverlays replaces every overlay on that map with one
 * HotelItemizedOverlay, colours promo and cheapest pins, and fits the map to them. Tapping a
 * balloon opens hotel details unless the fragment is in single-item mode; the filter button opens
 * HotelFilterFragment, whose change reruns the search and reloads the pins. setSearchResult and
 * setParentFragment must be called before the view is created.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.maps.OnSingleTapListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.interfaces.IFilterListener;
import za.co.cyrivel.bookingapp.interfaces.IMapBalloonClickHandler;
import za.co.cyrivel.bookingapp.overlays.HotelItemizedOverlay;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationHandler;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationItem;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchResult;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoPoint;

public class MapFragment extends BaseFragment implements
		IMapBalloonClickHandler {
	private HotelItemizedOverlay overlay;

	private ProgressDialog progress;

	public static final String TAG = "mapFragment";

	private Context _context;

	/**
	 * When true, the tab bar is cleared and balloon taps do nothing.
	 */
	private boolean _isSingle = false;

	/**
	 * Must be set before onCreateView, which reads _result.results at once.
	 */
	public AccommodationSearchResult _result;
	public HotelResultFragment _parent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
	}

	public void setIsSingleItem(boolean isSingle) {
		_isSingle = isSingle;
	}

	public void setParentFragment(HotelResultFragment parent) {
		_parent = parent;
	}

	public void setSearchResult(AccommodationSearchResult result) {
		_result = result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// Kept so the overlay is built with this context.
		_context = getActivity();

		HotelResultFragment.Exchanger.mMapView.setClickable(true);
		HotelResultFragment.Exchanger.mMapView.setBuiltInZoomControls(false);

		// Returns the shared map view instead of inflating one.
		loadOverlays(_result.results);

		return HotelResultFragment.Exchanger.mMapView;
	}

	public void loadOverlays(ArrayList<AccommodationItem> items) {
		List<Overlay> mapOverlays = HotelResultFragment.Exchanger.mMapView.getOverlays();
		// Clears every overlay on the shared map, including any left by a previous load.
		mapOverlays.clear();

		Drawable d = getResources().getDrawable(R.drawable.map_pin);

		overlay = new HotelItemizedOverlay(_context, d,
				HotelResultFragment.Exchanger.mMapView, this);
		overlay.setShowClose(false);
		overlay.setShowDisclosure(true);
		overlay.setSnapToCenter(false);

		// A tap on the map closes any open balloon and consumes the event.
		HotelResultFragment.Exchanger.mMapView
				.setOnSingleTapListener(new OnSingleTapListener() {
					@Override
					public boolean onSingleTap(MotionEvent e) {
						overlay.hideAllBalloons();
						return true;
					}

				});

		List<OverlayItem> points = new LinkedList<OverlayItem>();

		for (AccommodationItem item : items) {

			// Pins use the default marker; a promo pin turns green, and the best-price check runs
			// after it, so a cheapest promo pin ends up red.
			OverlayItem pin = new OverlayItem(item.geoLocation
					.getGoogleGeopoint(), item.Title, item.Address);

			// Promo
			if (item.Has_Promo)
				pin.setMarker(getResources().getDrawable(
						R.drawable.map_pin_green));
			// best price
			if (isBestPrice(item))
				pin.setMarker(getResources().getDrawable(R.drawable.map_pin_red));

			// The same pin goes to the overlay and to points, so the zoom covers exactly the drawn
			// pins.
			overlay.addOverlay(pin);
			points.add(pin);

		}
		mapOverlays.add(overlay);

		// Pins are added in list order, so a balloon index matches a position in the items list.
		focusOnPins(points);
	}

	/**
	 * True when no result is cheaper, so tied lowest prices all count as best. It always compares
	 * against _result.results, not the list passed to loadOverlays.
	 */
	private boolean isBestPrice(AccommodationItem item) {

		for (AccommodationItem ai : _result.results) {
			if (ai.Price < item.Price)
				return false;
		}

		return true;
	}

	/**
	 * Fits the map to the bounding box of the pins, in microdegrees (E6). With no pins the map
	 * stays where it is.
	 */
	public void focusOnPins(List<OverlayItem> points) {
		if (points.isEmpty())
			return;

		int minLat = Integer.MAX_VALUE;
		int minLng = Integer.MAX_VALUE;
		int maxLat = Integer.MIN_VALUE;
		int maxLng = Integer.MIN_VALUE;

		for (OverlayItem bi : points) {

			int lat = bi.getPoint().getLatitudeE6();
			int lng = bi.getPoint().getLongitudeE6();

			minLat = Math.min(lat, minLat);
			maxLat = Math.max(lat, maxLat);
			minLng = Math.min(lng, minLng);
			maxLng = Math.max(lng, maxLng);
		}

		// With latitudes 10,000,000 and 12,000,000 E6, the centre is 11,000,000 and the span
		// 2,000,000.
		int centerLat = (maxLat + minLat) / 2;
		int centerLng = (maxLng + minLng) / 2;

		// Widens the span by 20%, so 2,000,000 becomes 2,400,000 and edge pins are not at the
		// border.
		double fitFactor = 1.2;
		HotelResultFragment.Exchanger.mMapView.getController().zoomToSpan(
				(int) (Math.abs(maxLat - minLat) * fitFactor),
				(int) (Math.abs(maxLng - minLng) * fitFactor));
		HotelResultFragment.Exchanger.mMapView.getController().animateTo(
				new GeoPoint(centerLat, centerLng).getGoogleGeopoint());

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Single mode has no list or filter buttons, as there is nothing to go back to or filter.
		if (_isSingle) {
			_fragController.getTabBar().removeLeftIcon();
			_fragController.getTabBar().removeMainButton();
		} else {
			_fragController.getTabBar().setLeftIcon(R.drawable.ico_tab_bar_list,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							_fragController.popBackStack();
						}
					});

			_fragController.getTabBar().setActionButtons(R.drawable.ico_tab_bar_filter,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							HotelFilterFragment hff = new HotelFilterFragment();
							hff.setController(_fragController);
							hff.setOnFilterChangedListener(new IFilterListener() {

								@Override
								public void setRequestFilter(
										ArrayList<Integer> typeFilters,
										String gradingFilter) {
									// Reruns the parent's search request; the Integer argument is
									// not read by doInBackground.
									new AsyncSearchRequest().execute(1);
								}

								@Override
								public void setFilterBundle(Bundle bundle) {
								}
							});
							_fragController.updateContentFragment(hff, true);
						}
					}, -1, null);

		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view can have only one parent, so the shared map is detached here for the next
		// fragment to attach it.
		FrameLayout parent = (FrameLayout) HotelResultFragment.Exchanger.mMapView
				.getParent();
		parent.removeAllViews();

	}

	@Override
	public void balloonClicked(int index, OverlayItem item) {
		if (!_isSingle) {
			if (getActivity() == null) {
				Functions.writeLog("CONTEXT", "CONTEXT IS NULL BEFORE DETAILS");
			} else {
				Functions.writeLog("CONTEXT",
						"CONTEXT IS NOT NULL BEFORE DETAILS");
			}

			// index picks the item from _result.results, relying on pins having been added in that
			// list's order.
			HotelDetailsFragment hdf = new HotelDetailsFragment(
					_result.results.get(index),
					_parent.getSearchRequest(), _result.SessionId);
			hdf.setController(_fragController);
			hdf.setContext(getActivity());
			_fragController.updateContentFragment(hdf, true);
			overlay.hideAllBalloons();
		}
	}

	class AsyncSearchRequest extends
			AsyncTask<Integer, Integer, AccommodationSearchResult> {

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(getActivity(),
					"",
					getResources().getString(R.string.loading_hotel_list),
					true);
		}

		@Override
		protected AccommodationSearchResult doInBackground(Integer... params) {
			AccommodationHandler handler = new AccommodationHandler(
					getActivity());
			// Repeats the search with the parent's current request on the background thread.
			return handler.getResultsFromSearch(_parent.getSearchRequest());

		}

		@Override
		protected void onPostExecute(AccommodationSearchResult result) {
			// Updating the existing result in place keeps any other holder of that same object in
			// step with the new list.
			if (_result != null) {
				_result.Result = result.Result;
				_result.results.clear();
				_result.results.addAll(result.results);
			} else {
				_result = result;
			}

			progress.dismiss();

			// Redraws pins from the fresh list, which now matches _result.results, so isBestPrice
			// compares like with like.
			loadOverlays(result.results);

			Bundle b = new Bundle();
			b.putParcelableArrayList("KEY_RESULT_LIST", _result.results);
			b.putParcelable("KEY_REQUEST_ITEM", _parent.getSearchRequest());

			_parent.resetSavedStateBundle();
		}
	}
}
