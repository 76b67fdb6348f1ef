/*
 * Robolectric tests of the My Trips screen: the trips are booked first, then the screen is opened
 * from home and its pager pages and tab strip are read. Cars are booked through the inherited
 * bookCar, while hotels and flights are booked by calling the app's service handlers directly.
 * Pages are found by their content rather than their position. page(i) moves the pager and idles
 * the looper so that page's view exists. newDevice swaps the device id to get an empty trip list,
 * and the main button refreshes it. Waits compare tab counts or the pager adapter's identity to
 * know when a load is complete.
 */
package za.co.cyrivel.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.fragments.FlightConfirmationFragment;
import za.co.cyrivel.bookingapp.fragments.FlightSearchFragment;
import za.co.cyrivel.bookingapp.fragments.MainFragment;
import za.co.cyrivel.bookingapp.fragments.MyTripsFragment;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationBookingRequest;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationHandler;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchResult;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.CityResponse;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flights.AirBookResponse;
import za.co.cyrivel.bookingapp.servicelib.flights.AirPrice;
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightBookingRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightHandler;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightItem;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripHandler;
import za.co.cyrivel.bookingapp.views.CustomViewPager;
import za.co.cyrivel.bookingapp.views.MyTripCarView;
import za.co.cyrivel.bookingapp.views.MyTripFlightView;
import za.co.cyrivel.bookingapp.views.MyTripHotelView;
import za.co.cyrivel.bookingapp.views.MytripTab;

/**
 * My Trips from home's block. Each test makes its bookings through the app's own handlers (the car
 * and hotel tests click through the forms) on days of its own, as the server keeps the bookings
 * of every test; cars are found by their pick-up day, hotel stays by their guest.
 */
public class MyTripsTest extends AppTest {

	/**
	 * The same weekday, month and day pattern the tabs and the car pickup dates show.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("EEE, MMM dd");

	@Test
	public void listsEachTripWithItsOwnTab() {
		startApp();
		logIn();
		bookCar(at(21, 9, 0), at(23, 9, 0));
		bookHotel(22, "Sipho", "Tripsone");
		openMyTrips();

		int car = carPage(at(21, 9, 0));
		int hotel = hotelPage("Mr Sipho Tripsone");
		// One tab per pager page.
		assertEquals(pager().getAdapter().getCount(), tabs().getChildCount());
		// A tab shows the trip type, a newline, then the trip's day; a stay's tab carries its
		// check-in day.
		assertEquals("CAR HIRE\n" + DAY.format(at(21, 9, 0).getTime()), tabText(car));
		assertEquals("HOTEL\n" + DAY.format(at(22, 0, 0).getTime()), tabText(hotel));
		MyTripCarView carView = (MyTripCarView) page(car);
		assertEquals("Group B - VW Polo Vivo or similar", text(carView, R.id.lbl_mytrip_item_car_title));
		assertEquals("Cape Town City Centre", text(carView, R.id.lbl_mytrip_item_car_dropoff_location));
		assertEquals("Golden Mile Lodge", text(page(hotel), R.id.lbl_mytrip_item_hotel_name));

		// a tab opens its trip
		tabs().getChildAt(hotel).performClick();
		// A second of looper time lets the pager finish moving to the tapped page.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(hotel, pager().getCurrentItem());
		assertTrue(tabs().getChildAt(hotel).isSelected());

		// a booking made since shows after a refresh
		int before = tabs().getChildCount();
		bookCar(at(24, 9, 0), at(25, 9, 0));
		mainButton().performClick();
		waitUntil("the refreshed trips", () -> tabs().getChildCount() == before + 1);
		carPage(at(24, 9, 0));
	}

	@Test
	public void dropsPastTripsAndOrdersTheRestByDate() {
		startApp();
		logIn();
		// made out of date order
		bookHotel(26, "Lerato", "Ordertest");
		bookCar(at(26, 9, 30), at(27, 9, 30));
		bookCar(at(25, 15, 0), at(26, 8, 0));
		bookCar(at(-2, 10, 0), at(-1, 10, 0));
		// earlier today still counts
		Calendar today = at(0, 0, 1);
		bookCar(today, at(1, 0, 1));
		openMyTrips();

		int earlierToday = carPage(today);
		int car25 = carPage(at(25, 15, 0));
		int car26 = carPage(at(26, 9, 30));
		// a stay counts from late on its first day, so it follows a car picked up that morning
		int hotel26 = hotelPage("Mr Lerato Ordertest");
		assertTrue(earlierToday < car25);
		assertTrue(car25 < car26);
		assertTrue(car26 < hotel26);
		assertNull("a trip two days ago is dropped", findCar(at(-2, 10, 0)));
	}

	@Test
	public void viewBookingOpensTheBookedTrip() {
		startApp();
		logIn();
		// an earlier trip, so the booked one is not simply the first
		bookCar(at(0, 0, 2), at(1, 0, 2));
		FlightConfirmationFragment confirmation = bookFlight(27, "Preselect", "Traveller");
		// The confirmation is shown just as the app shows it after booking a flight.
		activity.updateContentFragment(confirmation, true);
		waitFor(FlightConfirmationFragment.class);
		assertEquals("View booking", mainButton().getText().toString());
		mainButton().performClick();

		openedMyTrips();
		int current = pager().getCurrentItem();
		// The car booked today comes first, so a current item other than 0 shows the pager was
		// moved to the booked flight.
		assertNotEquals(0, current);
		View shown = page(current);
		assertTrue(shown instanceof MyTripFlightView);
		assertTrue(texts(shown).toString(), texts(shown).contains("Mr Preselect Traveller"));
		assertTrue(tabs().getChildAt(current).isSelected());
	}

	@Test
	public void cancelsACarAndAHotelStay() {
		startApp();
		logIn();
		bookCar(at(28, 11, 0), at(29, 11, 0));
		bookHotel(29, "Thabo", "Canceltest");
		openMyTrips();

		MyTripCarView car = (MyTripCarView) page(carPage(at(28, 11, 0)));
		assertEquals("Status: BOOKED", text(car, R.id.lbl_mytrip_item_status));
		// "No" leaves the booking alone
		car.findViewById(R.id.button_mytrip_item_options).performClick();
		AlertDialog confirm = latestAlert();
		assertEquals("Are you sure you want to cancel this booking?", text(confirm.getView(), R.id.textview_dialog_message));
		// "No" is the cancel button; no further dialog follows it.
		confirm.findViewById(R.id.dateSliderCancelButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(confirm, ShadowDialog.getLatestDialog());

		assertEquals("Booking Canceled: This booking has been successfully cancelled", cancel(car));
		// The page is found again because the refresh after cancelling replaces the pager's
		// adapter.
		car = (MyTripCarView) page(carPage(at(28, 11, 0)));
		assertNotEquals("Status: BOOKED", text(car, R.id.lbl_mytrip_item_status));
		// the server refuses a second cancel
		assertEquals("Error: There has been a problem canceling your booking. Please try again later", cancel(car));

		MyTripHotelView hotel = (MyTripHotelView) page(hotelPage("Mr Thabo Canceltest"));
		assertEquals("Status: BOOKED", text(hotel, R.id.lbl_mytrip_item_status));
		assertEquals("Booking Canceled: This booking has been successfully cancelled", cancel(hotel));
		hotel = (MyTripHotelView) page(hotelPage("Mr Thabo Canceltest"));
		assertNotEquals("Status: BOOKED", text(hotel, R.id.lbl_mytrip_item_status));
	}

	@Test
	public void onlyTheInternalVersionOffersCancelling() {
		// not logged in: the trips are listed without the cancel button
		startApp();
		bookCar(at(30, 8, 0), at(31, 8, 0));
		bookHotel(30, "Nomsa", "Readonly");
		openMyTrips();

		View car = page(carPage(at(30, 8, 0)));
		View hotel = page(hotelPage("Mr Nomsa Readonly"));
		assertEquals("Status: BOOKED", text(car, R.id.lbl_mytrip_item_status));
		// Without a login the options button is kept in place but invisible on both kinds of trip.
		assertEquals(View.INVISIBLE, car.findViewById(R.id.button_mytrip_item_options).getVisibility());
		assertEquals(View.INVISIBLE, hotel.findViewById(R.id.button_mytrip_item_options).getVisibility());
	}

	@Test
	public void refreshShowsTheTripsTheServerNowLists() {
		startApp();
		logIn();
		// A fresh device id starts this test with no trips.
		newDevice();
		current().getView().findViewWithTag("btnBlockTrips").performClick();
		waitFor(MyTripsFragment.class);
		refreshed(0);
		assertEquals(View.VISIBLE, emptyView().getVisibility());

		// trips booked since show after a refresh, without the empty view over them
		bookFlight(40, "Refresh", "First");
		bookFlight(41, "Refresh", "Second");
		mainButton().performClick();
		refreshed(2);
		assertEquals(View.GONE, emptyView().getVisibility());
		// Selecting position 1 sets up the case below, where the next refresh lists fewer trips
		// than that.
		page(1);

		// the server lists fewer trips than the selected position: the first is selected
		newDevice();
		bookFlight(42, "Refresh", "Third");
		mainButton().performClick();
		refreshed(1);
		assertTrue(tabs().getChildAt(0).isSelected());

		// no trips at all: the old pages go with their tabs
		newDevice();
		mainButton().performClick();
		refreshed(0);
		assertEquals(View.VISIBLE, emptyView().getVisibility());
		// With no trips the pager loses its adapter rather than keeping the old pages.
		assertNull(pager().getAdapter());
	}

	@Test
	public void leavingWhileTheTripsLoad() {
		startApp();
		List<Runnable> held = new ArrayList<Runnable>();
		// The AsyncTask work is held in a list instead of being run, so the answer can be made
		// ready before Back is pressed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		current().getView().findViewWithTag("btnBlockTrips").performClick();
		waitFor(MyTripsFragment.class);
		// the answer is on its way while Back closes the progress dialog and then the screen
		for (Runnable work : held)
			work.run();
		ShadowDialog.getLatestDialog().cancel();
		activity.onBackPressed();
		waitFor(MainFragment.class);
		ShadowLooper.idleMainLooper();
		// Once the held work has run and the looper is idle, the home screen is still current.
		assertEquals(MainFragment.class, activity.getCurrentFragmentClass());
	}

	@Test
	public void changesAFlightListedWithoutPassengers() {
		startApp();
		logIn();
		bookFlight(43, null, null);
		openMyTrips();
		// A flight page heading reads "CPT - JNB", two spaces, a bar, two spaces, then the
		// departure day.
		String heading = "CPT - JNB  |  " + DAY.format(at(43, 0, 0).getTime());
		View trip = null;
		for (int i = 0; trip == null && i < pager().getAdapter().getCount(); i++) {
			View page = page(i);
			if (page instanceof MyTripFlightView && text(page, R.id.lbl_mytrip_item_heading).equals(heading))
				trip = page;
		}
		assertNotNull("a flight " + heading, trip);

		trip.findViewById(R.id.button_mytrip_flight_item_options).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the change item, as a tap on it would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_flight_change));
		waitFor(FlightSearchFragment.class);
		assertEquals("CPT", text(R.id.lbl_flight_search_departing_selected));
		assertEquals("JNB", text(R.id.lbl_flight_search_arriving_selected));
	}

	// ---- bookings, made as the app's screens make them

	/** Two nights in a standard room at Durban's Golden Mile Lodge. */
	private void bookHotel(int daysAhead, String name, String surname) {
		// The search and booking use the city id, hotel index and room code as fixed values. The
		// check-out date is two days after check-in, and a Result of 1 is taken as success.
		AccommodationSearchRequest search = new AccommodationSearchRequest();
		search.city = new CityResponse.City(103, "Durban");
		search.checkinDate = at(daysAhead, 0, 0).getTime();
		search.checkoutDate = at(daysAhead + 2, 0, 0).getTime();
		search.numRooms = 1;
		AccommodationSearchResult found = new AccommodationHandler(activity).getResultsFromSearch(search);
		assertEquals(1, found.Result);

		AccommodationBookingRequest request = new AccommodationBookingRequest();
		AccommodationBookingRequest.RoomGuestInfo guest = new AccommodationBookingRequest.RoomGuestInfo();
		guest.Title = "Mr";
		guest.FirstName = name;
		guest.Surname = surname;
		guest.Email = "guest@example.co.za";
		guest.RoomTypeCode = "STD";
		// The booking refers to the search by its session id, so the search must run first.
		request.SessionId = found.SessionId;
		request.HotelIndex = 8;
		request.checkInDate = search.checkinDate;
		request.checkOutDate = search.checkoutDate;
		request.roomGuestInfoList = new ArrayList<AccommodationBookingRequest.RoomGuestInfo>();
		request.roomGuestInfoList.add(guest);
		assertEquals(1, new AccommodationHandler(activity).getBookingResult(request).Result);
	}

	/**
	 * Books the first Cape Town - Johannesburg flight of the day for one passenger, or none when
	 * name is null, on the signed-in user's account; returns its confirmation.
	 */
	private FlightConfirmationFragment bookFlight(int daysAhead, String name, String surname) {
		FlightSearchRequest search = new FlightSearchRequest();
		search.DepartingAirport = Airport.getAirportByCode("CPT");
		search.ArrivingAirport = Airport.getAirportByCode("JNB");
		search.DepartingDate = at(daysAhead, 0, 0).getTime();
		search.numPassengers = 1;
		// The first flight of the first list is taken, then priced for one passenger.
		FlightItem flight = new FlightHandler(activity).getResultsFromSearch(search, null).FlightLists.get(0).Flights.get(0);
		AirPrice price = new FlightHandler(activity).getAirPrice(flight.ItinerarieID, -1, 1);

		FlightBookingRequest request = new FlightBookingRequest(activity);
		FlightBookingRequest.IteneraryItem leg = new FlightBookingRequest.IteneraryItem();
		leg.IteneraryID = flight.ItinerarieID;
		// The transaction and correlation ids from pricing go into the booking leg.
		leg.TransactionIdentifier = price.FlightList.get(0).TransactionIdentifier;
		leg.CorrelationID = price.FlightList.get(0).CorrelationID;
		request.IteneraryList = new ArrayList<FlightBookingRequest.IteneraryItem>();
		request.IteneraryList.add(leg);
		PassengerItem passenger = new PassengerItem();
		passenger.Title = "Mr";
		passenger.Name = name;
		passenger.Surname = surname;
		// With a null name the passenger is built but never added, so the booking carries no
		// passengers.
		if (name != null)
			request.Passengers.add(passenger);
		AirBookResponse booked = new FlightHandler(activity).getAirBook(request);
		assertEquals(1, booked.Result);
		return new FlightConfirmationFragment(search, flight, null, price, booked);
	}

	/** Makes the app a device with no trips; the device before it first takes the bookings no device holds yet. */
	private void newDevice() {
		// The trips are fetched once under the current id before the id is changed. The new id
		// adds the nanosecond clock, so every call gives a different one.
		new MyTripHandler(activity).getMyTrips(Functions.getDeviceID(activity));
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
	}

	// ---- steps

	private void openMyTrips() {
		current().getView().findViewWithTag("btnBlockTrips").performClick();
		openedMyTrips();
	}

	private void openedMyTrips() {
		waitFor(MyTripsFragment.class);
		// Ready once the pager has an adapter and no dialog is showing; no dialog at all also
		// counts.
		waitUntil("my trips", () -> pager().getAdapter() != null && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
	}

	/** Waits for a load of My Trips that lists that many trips. */
	private void refreshed(int trips) {
		// Matches only a load that has finished with exactly that many tabs.
		waitUntil(trips + " trips", () -> tabs().getChildCount() == trips && !ShadowDialog.getLatestDialog().isShowing());
	}

	private View emptyView() {
		return view(R.id.empty_view);
	}

	private CustomViewPager pager() {
		return view(R.id.viewpager_mytrips);
	}

	private ViewGroup tabs() {
		return view(R.id.container_mytrip_tabs);
	}

	private String tabText(int index) {
		// The type and date labels joined with a newline, in the form the tests expect.
		MytripTab tab = (MytripTab) tabs().getChildAt(index);
		return text(tab, R.id.lbl_mytrip_tab_type) + "\n" + text(tab, R.id.lbl_mytrip_tab_date);
	}

	/** The trip page at that position, brought into view. */
	private View page(int index) {
		// The move is made without scrolling and the looper idled, so the page view exists before
		// it is looked up.
		pager().setCurrentItem(index, false);
		ShadowLooper.idleMainLooper();
		return pager().findViewFromObject(index);
	}

	private Integer findCar(Calendar pickup) {
		for (int i = 0; i < pager().getAdapter().getCount(); i++) {
			View page = page(i);
			// A car matches on both its pickup day and its pickup time in the app's time format.
			// Null is returned when no page matches.
			if (page instanceof MyTripCarView && text(page, R.id.lbl_mytrip_item_car_pickup_date).equals(DAY.format(pickup.getTime()))
					&& text(page, R.id.lbl_mytrip_item_car_pickup_time).equals(za.co.cyrivel.bookingapp.servicelib.classes.Functions.getTimeFormat(activity).format(pickup.getTime())))
				return i;
		}
		return null;
	}

	private int carPage(Calendar pickup) {
		Integer found = findCar(pickup);
		// Fails with the pickup time in its message when no car page matches.
		assertTrue("a car picked up " + pickup.getTime(), found != null);
		return found;
	}

	private int hotelPage(String guest) {
		for (int i = 0; i < pager().getAdapter().getCount(); i++) {
			View page = page(i);
			// Matches a stay by the guest line, e.g. "Mr Thabo Canceltest".
			if (page instanceof MyTripHotelView && text(page, R.id.lbl_mytrip_item_hotel_guest_name).equals(guest))
				return i;
		}
		throw new AssertionError("no stay for " + guest);
	}

	/** Cancels the trip on that page, confirming; returns the outcome's title and message once the list is back. */
	private String cancel(View trip) {
		trip.findViewById(R.id.button_mytrip_item_options).performClick();
		// The confirmation is kept so the wait ignores it and takes only the outcome dialog that
		// follows.
		final AlertDialog confirm = latestAlert();
		assertEquals("Cancel booking", text(confirm.getView(), R.id.textview_dialog_title));
		confirm.findViewById(R.id.dateSliderOkButton).performClick();
		waitUntil("the outcome", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != confirm
				&& ShadowDialog.getLatestDialog().isShowing());
		AlertDialog outcome = (AlertDialog) ShadowDialog.getLatestDialog();
		// Joined as title, colon, message, e.g. "Booking Canceled: This booking has been
		// successfully cancelled".
		String title = text(outcome.getView(), R.id.textview_dialog_title) + ": " + text(outcome.getView(), R.id.textview_dialog_message);
		// The current adapter is kept, because the list counts as reloaded only once the pager has
		// a different one.
		final Object adapter = pager().getAdapter();
		outcome.findViewById(R.id.dateSliderOkButton).performClick();
		waitUntil("the refreshed trips", () -> pager().getAdapter() != adapter);
		return title;
	}

	private static AlertDialog latestAlert() {
		// The looper is idled first so a dialog opened by the preceding click is showing.
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof AlertDialog && d.isShowing());
		return (AlertDialog) d;
	}

}
