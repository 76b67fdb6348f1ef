/*
 * Shows one accommodation's detail screen: a two-page pager (info, then rooms) under a tab strip,
 * filled once a background fetch of the item's detail returns. onCreateView wires the tabs, touch
 * handling and an orientation listener, then starts AsyncDetailFetcher with the item index and
 * session id. Its onPostExecute stores the result and calls updateContent, which splits the guests
 * over rooms and builds the pages, the map icon and the main button. setActionButton prices that
 * room list and turns the main button into a room-selection prompt or a checkout link. onPause
 * snapshots item, detail, price and page into a Bundle that onResume reads back.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.ViewAdapter;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationHandler;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationItem;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationItemDetail;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchResult;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.RoomConfigItem;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.RoomInfo;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.objects.PictureItem;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.CustomViewPager;
import za.co.cyrivel.bookingapp.views.HotelDetailInfoView;
import za.co.cyrivel.bookingapp.views.HotelDetailRoomsView;
import za.co.cyrivel.bookingapp.views.HotelDetailTabBgDrawable;

@SuppressLint("ValidFragment")
public class HotelDetailsFragment extends BaseFragment {

	private RelativeLayout _tabInfo;
	private RelativeLayout _tabReviews;
	private RelativeLayout _tabRooms;
	private TextView _tabInfoText;
	private TextView _tabRoomsText;
	private CustomViewPager _pager;
	private Bundle _savedStated;
	/**
	 * Set by setActionButton: true only when the price text differs from the one last shown, so
	 * the button slides in on change.
	 */
	private boolean _shouldAnimateMainButton = false;
	/**
	 * Last price text put on the main button; the starting "R0" matches what setActionButton
	 * treats as nothing priced.
	 */
	private String _priceString = "R0";


	private OrientationEventListener _orientationListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads _accomItem and _sessionId below, so the three-argument constructor must have set
		// them before the view is created.
		_v = inflater.inflate(R.layout.fragment_hotels_detail, container, false);
		// Raised so the tab strip draws over the pager it shares the layout with.
		_v.findViewById(R.id.container_tabs_hotel_detail).bringToFront();
		_tabInfo = (RelativeLayout) _v.findViewById(R.id.tab_info_hotel_detail);
		_tabReviews = (RelativeLayout) _v.findViewById(R.id.tab_reviews_hotel_detail);
		_tabRooms = (RelativeLayout) _v.findViewById(R.id.tab_rooms_hotel_detail);
		_tabInfoText = (TextView) _v.findViewById(R.id.tab_tab_info_text);
		_tabRoomsText = (TextView) _v.findViewById(R.id.tab_tab_rooms_text);
		_pager = (CustomViewPager) _v.findViewById(R.id.viewpager_hotel_detail_main);
		_pager.setChildId(R.id.viewpage_hotel_detail_pictures);

		// Built from _context, so setContext must run before this view is created; info starts
		// selected to match pager page 0.
		infoTabBg = new HotelDetailTabBgDrawable(_context);
		reviewTabBg = new HotelDetailTabBgDrawable(_context);
		roomTabBg = new HotelDetailTabBgDrawable(_context);
		infoTabBg.setSelected(true);
		_tabInfo.setBackgroundDrawable(infoTabBg);
		_tabRooms.setBackgroundDrawable(roomTabBg);
		_tabInfoText.setSelected(true);

		
		
		_pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from taking over the gesture so swipes reach the pager;
				// returning false leaves normal handling to the pager.
				_pager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		_tabInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_pager.setCurrentItem(0, true);
			}
		});

		_tabRooms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_pager.setCurrentItem(2, true);
			}
		});

		// Switches between sensor landscape and sensor portrait depending on how the device is held
		_orientationListener = new OrientationEventListener(getActivity(),
				SensorManager.SENSOR_DELAY_FASTEST) {

			@Override
			public void onOrientationChanged(int orientation) {
				// Degree bands near 90 and 270 (device held sideways) ask for sensor landscape;
				// every other reading, including ORIENTATION_UNKNOWN (-1), asks for sensor
				// portrait. E.g. 100 gives landscape, 10 or 180 gives portrait.
				if (orientation >= 50 && orientation <= 120) {
					getActivity()
							.setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else if (orientation <= 290 && orientation >= 220) {
					getActivity()
							.setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}

		};
		
		
		Functions.writeLog("LOAD", "JUST BEFORE ASYNC CALLED");
		_asyncDetails = new AsyncDetailFetcher();
		// Passed as strings to fit the AsyncTask type; doInBackground parses the index back with
		// Integer.parseInt.
		_asyncDetails.execute(new String[]{String.valueOf(_accomItem.Index), _sessionId});
		return _v;
	}
	/**
	 * Runs at construction, before the fragment is attached; setContext replaces it.
	 */
	private Context _context = getActivity();
	
	public void setContext(Context context){
		_context = context;
		Functions.writeLog("CONTEXT", "SETTING CONTEXT ON HOTEL DETAILS");
	}

	private HotelDetailTabBgDrawable infoTabBg;
	private HotelDetailTabBgDrawable reviewTabBg;
	private HotelDetailTabBgDrawable roomTabBg;
	private ArrayList<RoomConfigItem> _roomConfigList;
	private HotelDetailInfoView _infoView;
	private AccommodationItem _accomItem;
	private ProgressDialog progress;
	private AsyncDetailFetcher _asyncDetails;
	private String _sessionId;
	private AccommodationItemDetail _accomItemDetail;
	private AccommodationSearchRequest _hotelSearchRequest;
	
	public AccommodationSearchRequest getSearchRequest(){
		return _hotelSearchRequest;
	}
	
	@SuppressLint("ValidFragment")
	public HotelDetailsFragment(AccommodationItem accomItem,
			AccommodationSearchRequest searchRequest, String sessionId) {
		// Shares the empty constructor's setup, then records the item, search request and session
		// used by the fetch.
		this();
		_accomItem = accomItem;
		_hotelSearchRequest = searchRequest;
		_sessionId = sessionId;
	}

	public HotelDetailsFragment() {

	}

	@Override
	public void onPause() {
		super.onPause();
		// A new Bundle on every pause, held in this instance only and read again in onResume.
		_savedStated = new Bundle();
		_savedStated.putParcelable("KEY_ACCOM_ITEM", _accomItem);
		_savedStated.putParcelable("KEY_ACCOM_ITEM_DETAIL",
				_accomItemDetail);
		_savedStated.putString("KEY_ACCOM_ITEM_DETAIL_PRICE",
				_priceString);
		_savedStated.putInt("KEY_ACCOM_VIEWPAGE_PAGE",
				_pager.getCurrentItem());

		if (_orientationListener != null)
			_orientationListener.disable();
		// The orientation the listener asked for is given back, so later screens turn freely.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The fetch started with this view ends with it, so no result arrives after the user
		// has left.
		_asyncDetails.cancel(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_orientationListener != null)
			_orientationListener.enable();
		// Uses the current item before the saved one is read back.
		setCustomTitle(_accomItem.Title + "\n" + _accomItem.Address);
		if (_savedStated != null) {
			_accomItem = _savedStated.getParcelable("KEY_ACCOM_ITEM");
			_accomItemDetail = _savedStated
					.getParcelable("KEY_ACCOM_ITEM_DETAIL");

			_priceString = _savedStated
					.getString("KEY_ACCOM_ITEM_DETAIL_PRICE");

			// Restores only the tab highlight and listener state; the pager's page itself is not
			// moved here.
			updateTabByPosition(_savedStated
					.getInt("KEY_ACCOM_VIEWPAGE_PAGE"));
		}
	}

	/**
	 * Clears both tabs first, then selects one: 0 is info with the orientation listener on, 1 is
	 * rooms with it off, so the last requested orientation stays while on rooms. Any other value
	 * leaves both unselected.
	 */
	private void updateTabByPosition(int position) {
		_tabInfoText.setSelected(false);
		_tabRoomsText.setSelected(false);
		infoTabBg.setSelected(false);
		roomTabBg.setSelected(false);
		if (position == 0) {
			
			infoTabBg.setSelected(true);
			_tabInfoText.setSelected(true);
			_orientationListener.enable();
		} else if (position == 1) {

			roomTabBg.setSelected(true);
			_tabRoomsText.setSelected(true);
			_orientationListener.disable();
		}
	}

	private void updateContent() {
		if (_accomItemDetail != null) {
			// Built only once; later calls keep the list the rooms view and checkout already use.
			if (_roomConfigList == null) {

				// Spread the requested guests over the available rooms
				_roomConfigList = new ArrayList<RoomConfigItem>();
				// Fills rooms in order: a room whose capacity covers the remainder takes it all in
				// one item; otherwise each unit takes up to its capacity. E.g. 5 guests, first
				// room capacity 2 with 3 units: remainder goes 5 to 3 to 1 to 0, giving three
				// items. Guests left when rooms run out stay unassigned.
				int unSetGuests = _hotelSearchRequest.numGuests;
				for (RoomInfo ri : _accomItemDetail.rooms) {
					if (ri.capacity >= unSetGuests) {
						RoomConfigItem config = new RoomConfigItem();
						config.Room = ri;
						config.NumberOfGuests = unSetGuests;
						unSetGuests = 0;
						_roomConfigList.add(config);
					} else {
						if (ri.capacity <= unSetGuests) {
							for (int i = ri.num_units; i > 0; i--) {
								if (unSetGuests > ri.capacity) {
									RoomConfigItem config = new RoomConfigItem();
									config.Room = ri;
									config.NumberOfGuests += ri.capacity;
									unSetGuests -= ri.capacity;
									_roomConfigList.add(config);
								} else {
									RoomConfigItem config = new RoomConfigItem();
									config.Room = ri;
									config.NumberOfGuests += unSetGuests;
									unSetGuests = 0;
									_roomConfigList.add(config);
								}

								// Stops using further units of this room once everyone is placed.
								if (unSetGuests == 0)
									break;
							}
						}
					}

					// Skips remaining room types once all guests are placed.
					if (unSetGuests == 0)
						break;
				}
			}

			// Page order info then rooms matches positions 0 and 1 in updateTabByPosition.
			ArrayList<View> views = new ArrayList<View>();
			_infoView = new HotelDetailInfoView(this,
					_accomItemDetail);
			views.add(_infoView);
			views.add(new HotelDetailRoomsView(getActivity(),
					_accomItemDetail.rooms, _roomConfigList, this));
			_orientationListener.enable();
			ViewAdapter mainAdapter = new ViewAdapter(getActivity(), views);
			_pager.setAdapter(mainAdapter);
			_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int pos) {
					updateTabByPosition(pos);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			// Called after _roomConfigList exists, since the button price is totalled from it.
			setActionButton();

			_fragController.getTabBar().setLeftIcon(R.drawable.ico_tab_bar_map,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Wraps just this item in a search result with Result 1 so the map
							// shows a single marker set.
							AccommodationSearchResult result = new AccommodationSearchResult();
							result.Result = 1;
							result.results  = new ArrayList<AccommodationItem>();
							result.results.add(_accomItem);

							MapFragment mf = new MapFragment();
							mf.setController(_fragController);
							mf.setIsSingleItem(true);
							mf.setSearchResult(result);
							_fragController.updateContentFragment(mf, true);
						}

					});
		} else {
			// A null detail means the fetch failed; only an alert is shown and the pager stays
			// without an adapter.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					getActivity())
					.setMessage(
							getActivity().getString(
									R.string.alert_hotel_info_failed))
					.setPositiveButton(
							getActivity().getString(
									R.string.alert_hotel_info_failed_postivebutton),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialogBuilder.show();
		}
	}

	public void setActionButton() {
		final ButtonTabbarAction btn = new ButtonTabbarAction(getActivity());

		// Total of all configured rooms, formatted as currency text; it is compared with "R0"
		// below.
		final String fullString = Functions.getCurrencyFormat().format(RoomConfigItem.getTotalPriceFromList(_roomConfigList));

		// E.g. first call after a non-zero total: "R0" differs from the new text, so the price is
		// stored and the button animates.
		if (!_priceString.equalsIgnoreCase(fullString)) {
			_priceString = fullString;
			_shouldAnimateMainButton = true;
		} else {
			_shouldAnimateMainButton = false;
		}

		Animation slideIn = null;
		if (_shouldAnimateMainButton)
			slideIn = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_in_up);

		// Literal "R0" stands for nothing priced; the button then prompts for room selection
		// instead of checkout.
		if (fullString.equalsIgnoreCase("R0")) {
			btn.setText(getResources().getString(
					R.string.actionbutton_select_rooms));
		} else {
			SpannableString bookNowString = new SpannableString(fullString);
			// Only the first character of the currency symbol gets the superscript and symbol
			// style; the rest, from the next character to the end, gets the price style. E.g. "R1
			// 200": [0,1) symbol, [1,6) price.
			bookNowString.setSpan(new SuperscriptSpan(),
					fullString.indexOf(Functions.getCurrencySymbol()),
					fullString.indexOf(Functions.getCurrencySymbol()) + 1, 0);
			bookNowString.setSpan(
					new TextAppearanceSpan(getActivity(),
							R.style.ActionButton_Price_Symbol), fullString
							.indexOf(Functions.getCurrencySymbol()),
					fullString.indexOf(Functions.getCurrencySymbol()) + 1, 0);
			bookNowString.setSpan(
					new TextAppearanceSpan(getActivity(),
							R.style.ActionButton_Price),
					fullString.indexOf(Functions.getCurrencySymbol()) + 1,
					fullString.length(), 0);
			btn.setText(bookNowString);
		}

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (fullString.equalsIgnoreCase("R0")) {
					_pager.setCurrentItem(2, true);
				} else {
					// Checkout receives the same room list instance built in updateContent.
					HotelCheckoutFragment hcf = new HotelCheckoutFragment(
							_accomItem.Index, _accomItemDetail, _roomConfigList,
							_hotelSearchRequest);
					hcf.setController(_fragController);
					hcf.setContext(getActivity());
					_fragController.updateContentFragment(hcf, true);
				}
			}
		});
		// Removes the previous button first, so each call leaves exactly one main button.
		_fragController.getTabBar().removeMainButton();
		_fragController.getTabBar().setMainButton(btn, slideIn);
	}

	public void setSelectedRoom(RoomInfo roomInfo) {
		// Rebuilds the main button so its price follows the current _roomConfigList.
		setActionButton();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Functions.writeLog("ROTATE", "DONE");
		// Landscape shows the detail images full screen, portrait restores them; _infoView exists
		// only after updateContent has run with a detail.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			// images change
			_infoView.setImagesFullscreen();
		else
			// images change
			_infoView.setImagesNormal();

	}

	class AsyncDetailFetcher extends
			AsyncTask<String, Integer, AccommodationItemDetail> {

		@Override
		protected void onPreExecute() {
			// Shown only if no dialog is open, so one dialog serves until it is dismissed.
			if (progress == null) {
				progress = new ProgressDialog(getActivity());
				progress.show();
			}
		}

		@Override
		protected AccommodationItemDetail doInBackground(String... params) {
			AccommodationHandler handler = new AccommodationHandler(
					getActivity());
			// The handler needs the search request set before it fetches the detail.
			handler.setSearchRequestItem(_hotelSearchRequest);
			return handler.getAccommodationDeatail(Integer.parseInt(params[0]),
					params[1]);
		}

		@Override
		protected void onPostExecute(AccommodationItemDetail result) {
			// Stored even when null so updateContent can show the failure alert.
			_accomItemDetail = result;
			if (result != null) {
				for (PictureItem pi : result.pictures) {
					Functions.writeLog("url_after_exec", "url: " + pi.imageUrl);
				}
			}
			updateContent();
			// Dismissed after the content is built, so the dialog covers the page setup too.
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// onPostExecute does not run after a cancel, so the dialog is dismissed here.
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
		}
	}

}
