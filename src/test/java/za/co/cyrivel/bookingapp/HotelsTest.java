/*
 * Robolectric tests that drive the app's hotel flow through its real screens against the server's
 * Cape Town data. Each test starts on home and reaches the search page, picks a city and dates,
 * and runs a search. It then works the results, sort and filter screens, the map, the details
 * pages, room setup, checkout and My Trips. The private steps at the bottom chain in that order.
 * The app loads its data in the background behind progress dialogs, so waitForResults,
 * waitForDetails or a waitUntil comes before every read. Result and room rows are read by having
 * the list's adapter build each row afresh.
 */
package za.co.cyrivel.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.fragments.HotelCheckoutFragment;
import za.co.cyrivel.bookingapp.fragments.HotelDetailsFragment;
import za.co.cyrivel.bookingapp.fragments.HotelFilterFragment;
import za.co.cyrivel.bookingapp.fragments.HotelPaymentConfirmationFragment;
import za.co.cyrivel.bookingapp.fragments.HotelResultFragment;
import za.co.cyrivel.bookingapp.fragments.HotelRoomConfigFragment;
import za.co.cyrivel.bookingapp.fragments.HotelSearchFragment;
import za.co.cyrivel.bookingapp.fragments.HotelSortFragment;
import za.co.cyrivel.bookingapp.fragments.HotelTBOCityPickerFragment;
import za.co.cyrivel.bookingapp.fragments.MapFragment;
import za.co.cyrivel.bookingapp.fragments.MyTripsFragment;
import za.co.cyrivel.bookingapp.overlays.HotelItemizedOverlay;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.CityResponse;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.views.HotelDetailRoomsView;
import za.co.cyrivel.bookingapp.views.CustomViewPager;
import za.co.cyrivel.bookingapp.views.MyTripHotelView;

/**
 * Hotels from home's Hotels block: search, past searches, sort and filter, map, details, rooms and
 * booking. Cape Town has three hotels on the server: Company's Garden Lodge (3 stars, cheapest),
 * Camps Bay Beach House (4 stars) and Table Bay Harbour Hotel (5 stars, dearest, the only special).
 */
public class HotelsTest extends AppTest {

	/**
	 * Headings of the three Cape Town hotels as the result rows show them; the sort and filter
	 * tests assert orders of these names.
	 */
	private static final String GARDEN = "Company's Garden Lodge";
	private static final String CAMPS_BAY = "Camps Bay Beach House";
	private static final String TABLE_BAY = "Table Bay Harbour Hotel";

	@Test
	public void rerunsAndDeletesAPastSearch() {
		openHotels();
		pickCity("Cape Town");
		// The returned check-in day is kept so the stored past-search row can be checked against
		// its date.
		Calendar checkin = pickDates(11);
		search();
		// Back from the results returns to the search page, which now lists the search just run.
		activity.onBackPressed();
		waitFor(HotelSearchFragment.class);

		// the tab bar's left icon turns to the past searches
		click(R.id.imagebutton_tabbar_left);
		final AdapterView<?> past = view(R.id.listview_past_searches);
		assertEquals(1, past.getCount());
		String row = rowText((ListAdapter) past.getAdapter(), 0, past);
		// The row text starts with the city, a newline, then the check-in day formatted as
		// weekday, month and day; only the start is compared because the row carries more text
		// after it.
		assertTrue(row, row.startsWith("Cape Town\n" + new SimpleDateFormat("EEE, MMM dd").format(checkin.getTime())));

		// Clicking the stored row reruns that search, and the results come back cheapest first, as
		// a fresh search gives them.
		past.performItemClick(null, 0, 0);
		waitForResults();
		assertEquals(Arrays.asList(GARDEN, CAMPS_BAY, TABLE_BAY), shownHotels());

		activity.onBackPressed();
		waitFor(HotelSearchFragment.class);
		final AdapterView<?> again = view(R.id.listview_past_searches);
		// a re-run search is not stored a second time
		assertEquals(1, again.getCount());
		// The count below is read from the same adapter view, so it proves that the on-screen list
		// drops the row at once.
		deleteFirstPastSearch(again);
		assertEquals(0, again.getCount());

		// gone from the store too: the page is built afresh
		openHotelsAgain();
		assertEquals(0, ((AdapterView<?>) view(R.id.listview_past_searches)).getCount());
	}

	@Test
	public void picksACityAfterLoginFromThePicker() {
		openHotels();
		click(R.id.lbl_hotel_search_destination_container);
		waitFor(HotelTBOCityPickerFragment.class);
		// The picker shows a progress dialog while the cities load; waiting for it to close means
		// the list has been filled.
		waitUntil("cities", () -> !ShadowDialog.getLatestDialog().isShowing());
		// login from the side menu opens on top of the picker; back builds its list again
		activity.toggleSidemenu();
		activity.findViewById(R.id.container_sidemenu).findViewWithTag("container_sidemenu_login").performClick();
		waitFor(za.co.cyrivel.bookingapp.fragments.LoginFragment.class);
		activity.onBackPressed();
		waitFor(HotelTBOCityPickerFragment.class);
		waitUntil("cities", () -> !ShadowDialog.getLatestDialog().isShowing());
		// The city picker reuses the car branch picker's list id.
		AdapterView<?> list = view(R.id.listview_car_branch_picker_results);
		// The first city's name is taken from the item itself, so the check does not depend on the
		// order the server lists cities in.
		String first = ((CityResponse.City) list.getItemAtPosition(0)).CityName;
		list.performItemClick(null, 0, 0);
		waitFor(HotelSearchFragment.class);
		assertEquals(first, text(R.id.lbl_hotel_search_destination_selected));
	}

	@Test
	public void aSearchLeftWhileRunningListsEachHotelOnce() {
		openHotels();
		pickCity("Cape Town");
		pickDates(19);
		// the user cancels the progress and opens the info screen, then comes back, all before
		// the search answers
		mainButton().performClick();
		// Running the queued fragment change at once lets the next line cancel the progress dialog
		// opened by this search.
		activity.getSupportFragmentManager().executePendingTransactions();
		ShadowDialog.getLatestDialog().cancel();
		view(R.id.imagebutton_tabbar_right).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.onBackPressed();
		waitForResults();
		waitUntil("the searches", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Although the answer arrived while the results page was away, each hotel is listed
		// exactly once, cheapest first.
		assertEquals(Arrays.asList(GARDEN, CAMPS_BAY, TABLE_BAY), shownHotels());
	}

	@Test
	public void sortsByPriceAndFiltersByGrading() {
		searchCapeTown(12);
		// Price descending reverses the default cheapest-first order.
		sortBy(R.id.customrdo_hotels_sort_price_desc);
		assertEquals(Arrays.asList(TABLE_BAY, CAMPS_BAY, GARDEN), shownHotels());

		// Star buttons are found by their tag inside the star rating container; "4" keeps only the
		// four-star hotel, and the button tagged "" brings all three back.
		filterByStars("4");
		assertEquals(Arrays.asList(CAMPS_BAY), shownHotels());
		filterByStars("");
		assertEquals(Arrays.asList(TABLE_BAY, CAMPS_BAY, GARDEN), shownHotels());
	}

	@Test
	public void sortOrders() {
		// the phone stands in Camps Bay
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The Camps Bay coordinates put CAMPS_BAY nearest, then GARDEN, then TABLE_BAY, which the
		// distance sort below expects.
		here.setLatitude(-33.9510);
		here.setLongitude(18.3775);
		here.setTime(System.currentTimeMillis());
		// The location permission is granted before the simulated fix so the app can read it;
		// activity() starts the app early for this, and searchCapeTown then reuses the running
		// activity.
		shadowOf(activity().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) activity().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		searchCapeTown(13);
		sortBy(R.id.customrdo_hotels_sort_distance);
		assertEquals("nearest first", Arrays.asList(CAMPS_BAY, GARDEN, TABLE_BAY), shownHotels());
		sortBy(R.id.customrdo_hotels_sort_specials);
		// TABLE_BAY is the only special, so it moves to the top while the other two keep their
		// cheapest-first order.
		assertEquals("specials first, the rest as found", Arrays.asList(TABLE_BAY, GARDEN, CAMPS_BAY), shownHotels());
		sortBy(R.id.customrdo_hotels_sort_name);
		// By name, "Camps" sorts before "Company's" because 'a' comes before 'o'.
		assertEquals(Arrays.asList(CAMPS_BAY, GARDEN, TABLE_BAY), shownHotels());
		sortBy(R.id.customrdo_hotels_sort_rating);
		// Rating puts 5 stars first, then 4, then 3.
		assertEquals(Arrays.asList(TABLE_BAY, CAMPS_BAY, GARDEN), shownHotels());
		sortBy(R.id.customrdo_hotels_sort_price_asc);
		assertEquals(Arrays.asList(GARDEN, CAMPS_BAY, TABLE_BAY), shownHotels());
	}

	@Test
	public void mapBalloonOpensTheHotel() {
		searchCapeTown(14);
		click(R.id.imagebutton_tabbar_left);
		waitFor(MapFragment.class);
		// The map view is reached through the static field on HotelResultFragment.Exchanger;
		// overlay 0 holds one pin per listed hotel.
		MapView map = HotelResultFragment.Exchanger.mMapView;
		HotelItemizedOverlay pins = (HotelItemizedOverlay) map.getOverlays().get(0);
		assertEquals(3, pins.size());

		// The pin for TABLE_BAY is found by title because this test does not assume an order for
		// the pins.
		int table = -1;
		for (int i = 0; i < pins.size(); i++)
			if (pins.getItem(i).getTitle().equals(TABLE_BAY))
				table = i;
		tapPin(map, pins.getItem(table));
		BalloonOverlayView<?> balloon = balloon(map);
		assertTrue(texts(balloon).contains(TABLE_BAY));
		// Clicking the balloon opens the details of that pin's hotel.
		balloon.performClick();

		waitForDetails();
		assertEquals(TABLE_BAY, text(R.id.lbl_hotel_detail_title));

		// the details' own map shows just this hotel, and its balloon leads nowhere
		click(R.id.imagebutton_tabbar_left);
		waitFor(MapFragment.class);
		pins = (HotelItemizedOverlay) map.getOverlays().get(0);
		assertEquals(1, pins.size());
		assertEquals(TABLE_BAY, pins.getItem(0).getTitle());
		// Tapping the single pin shows the balloon again, but clicking it leaves the map as the
		// current screen even after the looper has run.
		tapPin(map, pins.getItem(0));
		balloon(map).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MapFragment.class, activity.getCurrentFragmentClass());
	}

	@Test
	public void detailsShowPicturesDescriptionAndRooms() {
		openDetails(15, 1, CAMPS_BAY);
		assertEquals(CAMPS_BAY, text(R.id.lbl_hotel_detail_title));
		assertTrue(text(R.id.lbl_hotel_detail_description).startsWith("4-star hotel at 41 Victoria Rd, Camps Bay"));
		// "1 / 3" means the first of the hotel's three pictures.
		assertEquals("1 / 3", text(R.id.textview_hotel_detail_imagepager_position));
		final ViewPager pictures = view(R.id.viewpage_hotel_detail_pictures);
		// The first picture page must exist and hold a loaded bitmap before the pager counts as
		// filled.
		waitUntil("the first picture", () -> pictures.getChildCount() > 0
				&& ((android.widget.ImageView) pictures.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		// each facility with its icon and word
		assertEquals(Arrays.asList("Parking", "Pool", "Restaurant", "Wifi", "Bar", "Surf"), texts(view(R.id.container_hotel_detail_amenities)));

		click(R.id.tab_rooms_hotel_detail);
		// The Rooms tab moves the main details pager to page 1.
		assertEquals(1, ((ViewPager) view(R.id.viewpager_hotel_detail_main)).getCurrentItem());
		assertEquals(Arrays.asList("Standard Room", "Deluxe Room", "Suite"), roomNames());
	}

	@Test
	public void choosesRooms() {
		// Two rooms are searched here, so picking a room goes through the room setup screen rather
		// than choosing it at once.
		openDetails(16, 2, TABLE_BAY);
		// one guest goes to the cheapest room at first
		String standard = mainButton().getText().toString();
		click(R.id.tab_rooms_hotel_detail);
		AdapterView<?> rooms = roomList();
		// Position 1 is the deluxe room in the Standard, Deluxe, Suite order.
		rooms.performItemClick(null, 1, 0);
		HotelRoomConfigFragment config = waitFor(HotelRoomConfigFragment.class);
		assertEquals("Deluxe Room", text(R.id.textview_hotel_room_config_description));
		// The up arrow on the setup screen's room count adds a room, and a guest row labelled for
		// room 1 is shown.
		picker(config.getView().findViewById(R.id.npwRooms), R.id.btnWidgetNumberPickerUp).performClick();
		assertEquals("Guests in room 1", text(R.id.textview_roomconfig_label));
		mainButton().performClick();

		waitForDetails();
		// the deluxe room joins the standard one: two rooms, as searched, both shown booked
		assertEquals(standard, roomPrice(0));
		// The total is rebuilt from whole rand: amount turns each price into an integer, the two
		// are added and then formatted with the app's currency format, which must match the button
		// exactly.
		assertEquals(Functions.getCurrencyFormat().format(amount(standard) + amount(roomPrice(1))), mainButton().getText().toString());
		// booked gives the texts of a row's booking details, here one room and one guest.
		assertEquals(Arrays.asList("1", "1"), booked(0));
		assertEquals(Arrays.asList("1", "1"), booked(1));
		// the booking takes both rooms and costs what checkout charges
		bookAndOpenTrip("Tworooms");
	}

	@Test
	public void roomCountsStopAtTheirLimits() {
		openHotels();
		View rooms = view(R.id.npwRooms);
		// The room count starts at 1, so four presses reach 5 and the fifth is refused with the
		// limit toast.
		for (int i = 0; i < 5; i++)
			picker(rooms, R.id.btnWidgetNumberPickerUp).performClick();
		assertEquals("5", ((TextView) rooms.findViewById(R.id.lblWidgetNumberPickerNumber)).getText().toString());
		assertEquals(LIMIT, toastTitle());

		// five rooms: only the standard rooms have that many, and each type has one unit for one guest
		pickCity("Cape Town");
		pickDates(18);
		search();
		((AdapterView<?>) view(R.id.lvSearchResults)).performItemClick(null, 0, 0);
		waitForDetails();
		assertEquals(Arrays.asList("Standard Room"), roomNames());
		click(R.id.tab_rooms_hotel_detail);
		roomList().performItemClick(null, 0, 0);
		HotelRoomConfigFragment config = waitFor(HotelRoomConfigFragment.class);
		View roomCount = config.getView().findViewById(R.id.npwRooms);
		View guests = config.getView().findViewById(R.id.npw_roomconfig);
		// Each refused press must raise a new toast, so the latest toast is kept beforehand and
		// compared by identity.
		android.widget.Toast before = ShadowToast.getLatestToast();
		picker(roomCount, R.id.btnWidgetNumberPickerUp).performClick();
		assertNotSame(before, ShadowToast.getLatestToast());
		assertEquals(LIMIT, toastTitle());
		before = ShadowToast.getLatestToast();
		picker(guests, R.id.btnWidgetNumberPickerUp).performClick();
		assertNotSame(before, ShadowToast.getLatestToast());
		assertEquals(LIMIT, toastTitle());
		// Both pickers stay at 1 and a single guest row remains, because each room type offers one
		// unit for one guest.
		assertEquals("1", ((TextView) roomCount.findViewById(R.id.lblWidgetNumberPickerNumber)).getText().toString());
		assertEquals("1", ((TextView) guests.findViewById(R.id.lblWidgetNumberPickerNumber)).getText().toString());
		assertEquals(1, ((ViewGroup) config.getView().findViewById(R.id.container_hotel_room_guests)).getChildCount());
	}

	@Test
	public void leavingTheDetailsEndsTheirWork() {
		// the phone has an accelerometer, which the details page reads
		SensorManager sensors = (SensorManager) activity().getSystemService(Context.SENSOR_SERVICE);
		// A shadow accelerometer is added before the app starts so the details page finds one to
		// listen to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		searchCapeTown(19);
		int camps = shownHotels().indexOf(CAMPS_BAY);

		// back out while the details still load (a first Back closes the spinner), then open
		// them again
		((AdapterView<?>) view(R.id.lvSearchResults)).performItemClick(null, camps, 0);
		activity.getSupportFragmentManager().executePendingTransactions();
		ShadowDialog.getLatestDialog().onBackPressed();
		activity.onBackPressed();
		waitForResults();
		((AdapterView<?>) view(R.id.lvSearchResults)).performItemClick(null, camps, 0);
		waitForDetails();
		assertEquals(CAMPS_BAY, text(R.id.lbl_hotel_detail_title));

		// held sideways the page turns; once left, the screen turns freely and the pictures stop
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 9.8f, 0, 0 }).build());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		ViewPager pictures = view(R.id.viewpage_hotel_detail_pictures);
		activity.onBackPressed();
		waitForResults();
		// Leaving the details hands orientation back to the system.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		// the pictures turned every 2 seconds: 3 seconds would take one or two turns of three
		int page = pictures.getCurrentItem();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(page, pictures.getCurrentItem());
	}

	@Test
	public void booksAHotelAndListsItInMyTrips() {
		openDetails(30, 1, GARDEN);
		// an earlier trip, so the booked one is not simply the first
		bookCar(at(29, 9, 0), at(29, 10, 0));
		// with one room searched, a tap on a room chooses it
		click(R.id.tab_rooms_hotel_detail);
		// With one room searched, tapping the deluxe row chooses it directly, without the room
		// setup screen.
		roomList().performItemClick(null, 1, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, roomRow(1).findViewById(R.id.lbl_hotel_room_item_ribbon_selected).getVisibility());
		assertEquals(Arrays.asList("1", "1"), booked(1));
		String deluxe = roomPrice(1);
		// The main button shows the chosen room's price as the amount due.
		assertEquals(deluxe, mainButton().getText().toString());
		View mine = bookAndOpenTrip("Hotelguest");
		assertEquals(GARDEN, ((TextView) mine.findViewById(R.id.lbl_mytrip_item_hotel_name)).getText().toString());
		assertEquals(deluxe, ((TextView) mine.findViewById(R.id.lbl_mytrip_item_hotel_price)).getText().toString());
	}

	@Test
	public void refusedBookingShowsTheServersMessage() {
		openDetails(31, 1, GARDEN);
		mainButton().performClick();
		waitFor(HotelCheckoutFragment.class);

		// The surname is left empty so the server refuses the booking.
		fillGuest("Lindiwe", "", "lindiwe@example.co.za");
		assertEquals("Please enter the guest's name and surname", bookAndReadRefusal());
		// After the refusal the checkout page stays current.
		assertEquals(HotelCheckoutFragment.class, activity.getCurrentFragmentClass());
	}

	@Test
	public void searchWithoutACityIsRefused() {
		openHotels();
		pickDates(17);
		// With no city chosen, the search button shows the error toast instead of leaving the
		// page.
		mainButton().performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(HotelSearchFragment.class, activity.getCurrentFragmentClass());
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("Please check your search:", ((TextView) toast.findViewById(R.id.lbl_toast_title)).getText().toString());
		assertEquals(Arrays.asList("- Please select a location."), texts(toast.findViewById(R.id.container_toast_error_summary)));
	}

	// ---- steps

	private static final String LIMIT = "That is the maximum allowed.";

	/**
	 * The activity is started lazily, so tests that set up the device first can start it early and
	 * the steps can call this again safely.
	 */
	private StartScreenActivity activity() {
		if (activity == null)
			startApp();
		return activity;
	}

	private void openHotels() {
		activity();
		// Home's hotels block is found by its view tag.
		current().getView().findViewWithTag("btnBlockHotels").performClick();
		waitFor(HotelSearchFragment.class);
	}

	private void openHotelsAgain() {
		// Popping back to the main fragment's entry keeps the same activity but drops the search
		// page, so the reopen below builds it afresh.
		activity.popBackStack(za.co.cyrivel.bookingapp.fragments.MainFragment.class.getSimpleName());
		waitFor(za.co.cyrivel.bookingapp.fragments.MainFragment.class);
		current().getView().findViewWithTag("btnBlockHotels").performClick();
		waitFor(HotelSearchFragment.class);
	}

	/**
	 * Waits until the picker has rows, then clicks the first city whose name matches exactly.
	 */
	private void pickCity(String name) {
		click(R.id.lbl_hotel_search_destination_container);
		waitFor(HotelTBOCityPickerFragment.class);
		final AdapterView<?> list = view(R.id.listview_car_branch_picker_results);
		waitUntil("cities", () -> list.getAdapter() != null && list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++)
			if (((CityResponse.City) list.getItemAtPosition(i)).CityName.equals(name)) {
				list.performItemClick(null, i, 0);
				break;
			}
		waitFor(HotelSearchFragment.class);
	}

	/** Check-in that many days ahead; the check-out picker then opens on the next day. */
	private Calendar pickDates(int daysAhead) {
		// Sets check-in to today plus daysAhead at the current time of day, e.g. 11 gives the day
		// eleven days on, and accepts it. The app then opens a separate check-out dialog, which is
		// accepted on its default day. The check-in Calendar is returned.
		click(R.id.lbl_hotel_search_checkin_container);
		Dialog checkin = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, daysAhead);
		((DateSlider) checkin).setTime(day);
		checkin.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		Dialog checkout = ShadowDialog.getLatestDialog();
		assertNotSame(checkin, checkout);
		checkout.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		return day;
	}

	private void search() {
		mainButton().performClick();
		waitForResults();
	}

	private void searchCapeTown(int daysAhead) {
		openHotels();
		pickCity("Cape Town");
		pickDates(daysAhead);
		search();
	}

	/**
	 * The page is ready only when the list has an adapter with at least one row, since the
	 * fragment appears before its results.
	 */
	private void waitForResults() {
		waitFor(HotelResultFragment.class);
		waitUntil("results", () -> {
			AdapterView<?> list = view(R.id.lvSearchResults);
			return list.getAdapter() != null && list.getCount() > 0;
		});
	}

	/**
	 * The second action icon opens the sort page; the click goes to the radio button's text label,
	 * and the results are then awaited again.
	 */
	private void sortBy(int button) {
		click(R.id.imagebutton_tabbar_action_second);
		waitFor(HotelSortFragment.class);
		((View) view(button)).findViewById(R.id.lbl_custom_radiobutton_text).performClick();
		waitForResults();
	}

	/**
	 * The first action icon opens the filter; the star button with that tag is pressed and applied
	 * with the main button.
	 */
	private void filterByStars(String tag) {
		click(R.id.imagebutton_tabbar_action_first);
		HotelFilterFragment filter = waitFor(HotelFilterFragment.class);
		filter.getView().findViewById(R.id.container_hotel_filter_star_rating).findViewWithTag(tag).performClick();
		mainButton().performClick();
		waitForResults();
	}

	/**
	 * The room count starts at 1, so rooms - 1 presses set it; e.g. 2 rooms takes one press. The
	 * hotel's row is then found by its index among the shown headings.
	 */
	private void openDetails(int daysAhead, int rooms, String hotel) {
		openHotels();
		pickCity("Cape Town");
		for (int i = 1; i < rooms; i++)
			picker(view(R.id.npwRooms), R.id.btnWidgetNumberPickerUp).performClick();
		pickDates(daysAhead);
		search();
		List<String> hotels = shownHotels();
		((AdapterView<?>) view(R.id.lvSearchResults)).performItemClick(null, hotels.indexOf(hotel), 0);
		waitForDetails();
	}

	private void waitForDetails() {
		waitFor(HotelDetailsFragment.class);
		// The details pager gets its adapter once the hotel's details have loaded.
		waitUntil("details", () -> ((ViewPager) view(R.id.viewpager_hotel_detail_main)).getAdapter() != null);
	}

	/**
	 * The rooms page is found by its view type because a ViewPager's child order need not match
	 * page positions.
	 */
	private AdapterView<?> roomList() {
		ViewPager pages = view(R.id.viewpager_hotel_detail_main);
		for (int i = 0; i < pages.getChildCount(); i++)
			if (pages.getChildAt(i) instanceof HotelDetailRoomsView)
				return (AdapterView<?>) pages.getChildAt(i).findViewById(R.id.listview_hotels_detail_rooms);
		throw new AssertionError("no rooms page");
	}

	private View roomRow(int position) {
		AdapterView<?> list = roomList();
		// Passing no view to reuse makes the adapter build the row fresh, showing its current
		// state even when the row is off screen.
		return ((ListAdapter) list.getAdapter()).getView(position, null, list);
	}

	private String roomPrice(int position) {
		return ((TextView) roomRow(position).findViewById(R.id.lbl_accommodation_item_price)).getText().toString();
	}

	/** The rooms and guests a room row shows booked; none while they are hidden. */
	private List<String> booked(int position) {
		View details = roomRow(position).findViewById(R.id.container_hotel_room_item_booking_details);
		return details.getVisibility() == View.VISIBLE ? texts(details) : new ArrayList<String>();
	}

	/** A price as the app formats it, in whole rand. */
	private static int amount(String price) {
		// All non-digits are stripped and the cents dropped, e.g. "R1 250.00" gives 125000 and
		// then 1250; this relies on prices showing two decimals.
		return Integer.parseInt(price.replaceAll("\\D", "")) / 100;
	}

	private List<String> roomNames() {
		AdapterView<?> list = roomList();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((TextView) roomRow(i).findViewById(R.id.lblItemHeading)).getText().toString());
		return names;
	}

	private void fillGuest(String name, String surname, String email) {
		((EditText) view(R.id.txt_hotel_checkout_form_firstname)).setText(name);
		((EditText) view(R.id.txt_hotel_checkout_form_lastname)).setText(surname);
		((EditText) view(R.id.txt_hotel_checkout_form_email)).setText(email);
		((EditText) view(R.id.txt_hotel_checkout_form_number)).setText("0821234567");
	}

	/**
	 * Books the chosen room from the details page for Mr Lindiwe with that surname; My Trips opens
	 * on the booking, priced at the amount checkout showed due.
	 */
	private View bookAndOpenTrip(String surname) {
		mainButton().performClick();
		waitFor(HotelCheckoutFragment.class);
		// The hotel name and the amount due are read before paying, so the confirmation and My
		// Trips can be checked against them.
		String hotel = text(R.id.lbl_hotels_checkout_name), due = text(R.id.lbl_hotels_checkout_amount_due);
		fillGuest("Lindiwe", surname, "lindiwe@example.co.za");
		mainButton().performClick();

		waitFor(HotelPaymentConfirmationFragment.class);
		assertEquals(hotel, text(R.id.lbl_hotels_checkout_name));
		assertEquals("View booking", mainButton().getText().toString());
		mainButton().performClick();

		waitFor(MyTripsFragment.class);
		final CustomViewPager trips = view(R.id.viewpager_mytrips);
		waitUntil("my trips", () -> trips.getAdapter() != null);
		ShadowLooper.idleMainLooper();
		// My Trips opens on the booked trip, so the current page must be a hotel trip listing this
		// guest as "Mr", the first name, then the surname.
		View mine = trips.findViewFromObject(trips.getCurrentItem());
		assertTrue(texts(mine).toString(), mine instanceof MyTripHotelView && texts(mine).contains("Mr Lindiwe " + surname));
		assertEquals(due, ((TextView) mine.findViewById(R.id.lbl_mytrip_item_hotel_price)).getText().toString());
		return mine;
	}

	private String bookAndReadRefusal() {
		// The dialog showing before the booking is kept so the wait below accepts only a new one.
		final Dialog before = ShadowDialog.getLatestDialog();
		mainButton().performClick();
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Payment failed", ((TextView) dialog.getView().findViewById(R.id.textview_dialog_title)).getText().toString());
		String message = ((TextView) dialog.getView().findViewById(R.id.textview_dialog_message)).getText().toString();
		// The alert's OK button shares the date slider's id.
		dialog.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		return message;
	}

	/** The hotel names the result list shows, top to bottom. */
	private List<String> shownHotels() {
		AdapterView<?> list = view(R.id.lvSearchResults);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = ((ListAdapter) list.getAdapter()).getView(i, null, list);
			TextView heading = (TextView) row.findViewById(R.id.lblItemHeading);
			// Rows without a heading are skipped, so only hotel rows are counted.
			if (heading != null)
				names.add(heading.getText().toString());
		}
		return names;
	}

	private static View picker(View widget, int button) {
		return widget.findViewById(button);
	}

	private static String rowText(ListAdapter adapter, int position, AdapterView<?> parent) {
		// Returns the row's first text, or "" when the row shows none.
		List<String> all = texts(adapter.getView(position, null, (ViewGroup) parent));
		return all.isEmpty() ? "" : all.get(0);
	}

	private static void tapPin(MapView map, OverlayItem pin) {
		// The pin's map point is turned into screen pixels and tapped 2 pixels above it, with down
		// and up 50 ms apart. The looper is then idled so the balloon is shown.
		Point p = map.getProjection().toPixels(pin.getPoint(), null);
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0);
		map.dispatchTouchEvent(down);
		map.dispatchTouchEvent(up);
		ShadowLooper.idleMainLooper();
	}

	private static BalloonOverlayView<?> balloon(MapView map) {
		// Returns the first visible balloon among the map's children.
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i) instanceof BalloonOverlayView && map.getChildAt(i).getVisibility() == View.VISIBLE)
				return (BalloonOverlayView<?>) map.getChildAt(i);
		throw new AssertionError("no balloon showing on the map");
	}
}
