/*
 * Drives the flight screens of the running app against the test server: search, past searches,
 * filter and sort, checkout checks, booking, and change or cancel from My Trips. Each test reaches
 * the search form through openFlights or searchOneWay. From there, small steps tap the same
 * controls a user would, such as the app's airport and date dialogs and result rows built from the
 * list adapter. After each tap the tests wait on the base class's waitFor and waitUntil, because
 * results, prices and server replies arrive asynchronously. shownFlights, read from each row's
 * airline label, is the main check of which flights a list holds and in what order. serverTrip
 * checks what the UI reports against the server's own trip list for this device.
 */
package za.co.cyrivel.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.googlecode.android.widgets.DateSlider.DateSlider;

import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.fragments.FlightChangeFragment;
import za.co.cyrivel.bookingapp.fragments.FlightCheckoutFragment;
import za.co.cyrivel.bookingapp.fragments.FlightConfirmationFragment;
import za.co.cyrivel.bookingapp.fragments.FlightFilterFragment;
import za.co.cyrivel.bookingapp.fragments.FlightSearchFragment;
import za.co.cyrivel.bookingapp.fragments.FlightSearchResultFragment;
import za.co.cyrivel.bookingapp.fragments.FlightSortFragment;
import za.co.cyrivel.bookingapp.fragments.MyTripsFragment;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightHandler;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightItem;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripHandler;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripItem;
import za.co.cyrivel.bookingapp.views.MyTripFlightView;
import za.co.cyrivel.bookingapp.widgets.RangeSeekBar;

/**
 * Flights from home's Flights block (or the menu): search, past searches, filter and sort, booking,
 * and changing or cancelling a booked flight from My Trips. The server flies Cape Town to
 * Johannesburg daily at 06:00 (SA 101), 08:20 (MN 103), 10:40 (BA 105), 13:00 (JE 107), 15:20
 * (SA 109) and 17:40 (MN 111) South African time, and back 45 minutes later in each slot (SA 102 ...
 * MN 112); each leg takes a little over two hours. Every test flies on days of its own, at least 20
 * days ahead, so the fares are not changed by other tests' bookings or by late-booking surcharges.
 */
public class FlightsTest extends AppTest {

	/**
	 * Outbound and return flight codes in departure order, earliest first; tests compare whole
	 * lists or sublists of these against shownFlights.
	 */
	private static final List<String> CPT_JNB = Arrays.asList("SA 101", "MN 103", "BA 105", "JE 107", "SA 109", "MN 111");
	private static final List<String> JNB_CPT = Arrays.asList("SA 102", "MN 104", "BA 106", "JE 108", "SA 110", "MN 112");

	@Test
	public void searchesOneWayAndReturnFlights() {
		openFlights();
		click(R.id.btn_flight_search_oneway);
		pickRoute("CPT", "JNB");
		assertEquals("CPT", text(R.id.lbl_flight_search_departing_selected));
		// The arriving side shows the airport's full name next to its code.
		assertEquals("O.R.Tambo International Airport", text(R.id.lbl_flight_search_arriving_selected_name));
		pickDeparture(20);
		search();

		assertEquals("Select your flight", text(R.id.lbl_flight_result_header));
		assertEquals(CPT_JNB, shownFlights());
		View row = row(0);
		assertEquals("CPT", text(row, R.id.lbl_flight_listitem_departure_airport));
		assertEquals("JNB", text(row, R.id.lbl_flight_listitem_arrival_airport));
		// A one-way row captions its fare "Price"; a return search captions it "From", as checked
		// further down.
		assertEquals("Price", text(row, R.id.lbl_flight_listitem_price_from));

		// the same route as a return trip, back two days later
		activity.onBackPressed();
		waitFor(FlightSearchFragment.class);
		click(R.id.btn_flight_search_roundtrip);
		// The departure was picked while the trip was one-way, so no return picker opened then and
		// it has to be opened here.
		click(R.id.tablerow_flight_search_checkout_container);
		// The return is 22 days ahead, two days after the departure.
		setDate(ShadowDialog.getLatestDialog(), 22);
		search();

		assertEquals("Select your departing flight", text(R.id.lbl_flight_result_header));
		assertEquals(CPT_JNB, shownFlights());
		assertEquals("From", text(row(0), R.id.lbl_flight_listitem_price_from));
	}

	@Test
	public void rerunsAndDeletesAPastSearch() {
		openFlights();
		click(R.id.btn_flight_search_oneway);
		pickRoute("CPT", "DUR");
		Calendar day = pickDeparture(21);
		search();
		List<String> found = shownFlights();
		// Cape Town to Durban has three daily flights, kept here so the rerun can be compared with
		// them.
		assertEquals(Arrays.asList("SA 113", "MN 115", "JE 117"), found);
		activity.onBackPressed();
		waitFor(FlightSearchFragment.class);

		// The left tab bar button switches the form to the list of past searches.
		click(R.id.imagebutton_tabbar_left);
		final AdapterView<?> past = view(R.id.listview_past_searches);
		assertEquals(1, past.getCount());
		// The entry names both airports with their cities, the day formatted from the same
		// Calendar the picker was set to, and the seat count.
		assertEquals("CPT (Cape Town) - DUR (Durban)\n" + new SimpleDateFormat("EEE, MMM dd").format(day.getTime()) + " - 1 seat",
				texts(((ListAdapter) past.getAdapter()).getView(0, null, (ViewGroup) past)).get(0));

		// Tapping the entry reruns the search without the form, and the rerun must list the same
		// flights in the same order.
		past.performItemClick(null, 0, 0);
		waitForResults();
		assertEquals(found, shownFlights());

		activity.onBackPressed();
		waitFor(FlightSearchFragment.class);
		AdapterView<?> again = view(R.id.listview_past_searches);
		assertEquals(1, again.getCount());
		// The count drops to 0 on this same list view, so the delete updates the list in place.
		deleteFirstPastSearch(again);
		assertEquals(0, again.getCount());

		// gone from the store too: the page is built afresh
		activity.onBackPressed();
		openFlights();
		assertEquals(0, ((AdapterView<?>) view(R.id.listview_past_searches)).getCount());
	}

	@Test
	public void filtersSortsAndPicksBothLegs() {
		startApp();
		// from the side menu this time
		activity.toggleSidemenu();
		// The side menu leads to the same search form as the home block.
		activity.findViewById(R.id.container_sidemenu_flights).performClick();
		waitFor(FlightSearchFragment.class);
		pickRoute("CPT", "JNB");
		pickDeparture(24);
		// The return picker opens right after the departure is set; the return is two days later.
		setDate(ShadowDialog.getLatestDialog(), 26);
		search();

		FlightFilterFragment filter = openFilter();
		// Each airline checkbox is tagged with its code; tapping the BA label unticks it and
		// leaves the other four airlines ticked.
		filter.getView().findViewWithTag("BA").findViewById(R.id.lbl_custom_checkbox_text).performClick();
		mainButton().performClick();
		waitForResults();
		assertEquals(Arrays.asList("SA 101", "MN 103", "JE 107", "SA 109", "MN 111"), shownFlights());

		// The second tab bar action opens sort, just as the first opens filter.
		click(R.id.imagebutton_tabbar_action_second);
		waitFor(FlightSortFragment.class);
		((View) view(R.id.customrdo_flight_sort_price)).findViewById(R.id.lbl_custom_radiobutton_text).performClick();
		waitForResults();
		// Mango is cheapest, Kulula next (the two fares equal, found order kept), the peak-hour SAA flight dearest
		assertEquals(Arrays.asList("JE 107", "MN 103", "MN 111", "SA 109", "SA 101"), shownFlights());

		pick("JE 107");
		// Picking the departure turns the same screen to the return leg, and the header text is
		// the signal for that change.
		waitUntil("the return flights", () -> "Select your return flight".equals(text(R.id.lbl_flight_result_header)));
		// The chosen departure now shows as a card in the selected-item container above the list.
		assertEquals("JE 107", text(current().getView().findViewById(R.id.container_flight_result_selectedItem), R.id.lbl_flight_listitem_airline_name));
		assertEquals(JNB_CPT, shownFlights());
		assertEquals("JNB", text(row(0), R.id.lbl_flight_listitem_departure_airport));
		assertEquals("CPT", text(row(0), R.id.lbl_flight_listitem_arrival_airport));

		// the return flights sorted by airline stay so once the list is back (the departure filter is not theirs)
		click(R.id.imagebutton_tabbar_action_second);
		waitFor(FlightSortFragment.class);
		((View) view(R.id.customrdo_flight_sort_airline)).findViewById(R.id.lbl_custom_radiobutton_text).performClick();
		waitForResults();
		// Runs main-thread work posted up to two seconds ahead, so any delayed refresh of the list
		// has happened; the sort order must survive it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The order follows the airline, not its code: MN flights come before JE, and within an
		// airline the departure order is kept.
		assertEquals(Arrays.asList("BA 106", "MN 104", "MN 112", "JE 108", "SA 102", "SA 110"), shownFlights());
		assertEquals("JNB", text(row(0), R.id.lbl_flight_listitem_departure_airport));

		pick("SA 110");
		waitForCheckout();
		assertEquals("Mango 107", text(R.id.lbl_flight_checkout_departing_flight));
		assertEquals("South African Airways 110", text(R.id.lbl_flight_checkout_returning_flight));
		// The return leg departs from JNB, so its time label ends with that code.
		assertTrue(text(R.id.lbl_flight_checkout_returning_time).endsWith("(JNB)"));
		assertEquals("Cape Town International Airport", text(R.id.lbl_flight_checkout_returning_arrive_airport));
	}

	@Test
	public void filterKeepsItsHourBoundsAndNeedsAnAirline() {
		searchOneWay("CPT", "JNB", 28);
		List<FlightItem> flights = shownItems();
		// the bar runs from the first flight's hour to the hour after the 17:40 flight
		int first = hour(flights.get(0)), last = hour(flights.get(5)) + 1;
		int from = hour(flights.get(1)), to = hour(flights.get(3));

		FlightFilterFragment filter = openFilter();
		// With the device clock on South African time, the label starts as "6:00 - 18:00". The
		// drag targets are then 8 (MN 103) and 13 (JE 107).
		assertEquals(first + ":00 - " + last + ":00", text(R.id.lbl_flight_filter_range));
		@SuppressWarnings("unchecked")
		RangeSeekBar<Integer> bar = (RangeSeekBar<Integer>) ((ViewGroup) view(R.id.container_flight_filter_rangeseekbar)).getChildAt(0);
		// Moves the lower thumb from the bar's minimum; the next call moves the upper thumb down
		// from the maximum.
		drag(bar, first, last, first, from);
		drag(bar, first, last, last, to);
		assertEquals(from + ":00 - " + to + ":00", text(R.id.lbl_flight_filter_range));
		mainButton().performClick();
		waitForResults();
		// 08:20 from the lower bound on, and the 13:00 flight on the upper bound's hour itself
		assertEquals(Arrays.asList("MN 103", "BA 105", "JE 107"), shownFlights());

		// the range is kept; with every airline unticked the filter refuses to close
		filter = openFilter();
		assertEquals(from + ":00 - " + to + ":00", text(R.id.lbl_flight_filter_range));
		// All four airlines were still ticked after the first filter, so one tap each leaves none
		// ticked.
		for (String code : new String[] { "SA", "MN", "BA", "JE" })
			filter.getView().findViewWithTag(code).findViewById(R.id.lbl_custom_checkbox_text).performClick();
		mainButton().performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Please select at least one airline.", toastTitle());
		assertEquals(FlightFilterFragment.class, activity.getCurrentFragmentClass());
	}

	@Test
	public void sameDayReturnOffersOnlyLaterFlightsBack() {
		openFlights();
		pickRoute("CPT", "JNB");
		Calendar day = pickDeparture(32);
		// the return picker opens on the next day; one day back is the departure day itself
		Dialog back = ShadowDialog.getLatestDialog();
		((DateSlider) back).setTime(day);
		back.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		search();

		pick("SA 101");
		waitUntil("the return flights", () -> "Select your return flight".equals(text(R.id.lbl_flight_result_header)));
		// SA 101 lands after 08:00, so the 06:45 flight back is gone
		assertEquals(JNB_CPT.subList(1, 6), shownFlights());

		// a later departure leaves only the last flight back
		activity.onBackPressed();
		pick("SA 109");
		waitUntil("the return flights", () -> "Select your return flight".equals(text(R.id.lbl_flight_result_header)));
		// After a 15:20 departure, only the 18:25 flight back is offered.
		assertEquals(Arrays.asList("MN 112"), shownFlights());

		// back at once after a choice, while its animations run: the departing list stays, without the card
		activity.onBackPressed();
		AdapterView<?> list = view(android.R.id.list);
		list.performItemClick(row(0), 0, 0);
		// as in a device's first frame, both animations start, and tell of their end through the main thread's queue
		for (int id : new int[] { R.id.container_flight_result_selectedItem, R.id.container_flight_result_list }) {
			Animation running = ((View) view(id)).getAnimation();
			// The listener handler is the main looper, so the start and end callbacks are queued
			// there. One getTransformation call at the current animation time starts each
			// animation.
			running.setListenerHandler(new Handler(Looper.getMainLooper()));
			running.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		}
		activity.onBackPressed();
		// Idles the main looper two seconds ahead, so the animations' end callbacks arrive after
		// Back. The screen must still settle on the departing list.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("Select your departing flight", text(R.id.lbl_flight_result_header));
		assertEquals(View.GONE, ((View) view(R.id.container_flight_result_selectedItem)).getVisibility());
		// Neither the card nor the list may keep a running animation after Back.
		assertNull(((View) view(R.id.container_flight_result_list)).getAnimation());

		// the earlier departure again finds its flights back
		pick("SA 101");
		waitUntil("the return flights", () -> "Select your return flight".equals(text(R.id.lbl_flight_result_header)));
		assertEquals(JNB_CPT.subList(1, 6), shownFlights());
	}

	@Test
	public void aFailedOrLeftSearchEndsCleanly() {
		openFlights();
		click(R.id.btn_flight_search_oneway);
		pickRoute("CPT", "JNB");
		pickDeparture(40);

		// without a connection the wait ends, and filter has nothing to open
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network info, the app sees no connection.
		shadowOf(network).setActiveNetworkInfo(null);
		mainButton().performClick();
		waitFor(FlightSearchResultFragment.class);
		// The search ends without results, and the progress dialog closes instead of waiting
		// forever.
		waitUntil("the failed search", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Filter has no results to work on, so the tap leaves the results screen in place.
		click(R.id.imagebutton_tabbar_action_first);
		assertEquals(FlightSearchResultFragment.class, activity.getCurrentFragmentClass());
		activity.onBackPressed();
		waitFor(FlightSearchFragment.class);

		// the results are left (the wait cancelled, then back) before the answer comes
		shadowOf(network).setActiveNetworkInfo(connected);
		mainButton().performClick();
		// Runs the transaction at once, so the results screen and its progress dialog exist to be
		// cancelled before any answer arrives.
		activity.getSupportFragmentManager().executePendingTransactions();
		ShadowDialog.getLatestDialog().cancel();
		activity.onBackPressed();
		// Waits two seconds of wall time for the late answer to arrive; the app must not go back
		// to the results screen.
		final long end = System.currentTimeMillis() + 2000;
		waitUntil("the answer", () -> System.currentTimeMillis() > end);
		assertEquals(FlightSearchFragment.class, activity.getCurrentFragmentClass());
	}

	@Test
	public void searchFormRefusesMissingOrRepeatedChoices() {
		openFlights();
		// the phone (at the default city) is nearest to O.R. Tambo
		assertEquals("JNB", text(R.id.lbl_flight_search_departing_selected));
		mainButton().performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(FlightSearchFragment.class, activity.getCurrentFragmentClass());
		assertEquals("Please check your search:", toastTitle());
		// Each missing choice is one line under the toast title, in form order.
		assertEquals(Arrays.asList("- Please select an arriving airport.", "- Please select a departure date.",
				"- Please select a return date."), toastLines());

		// the first arrival list leaves out the departure airport
		click(R.id.lbl_flight_search_arriving_container);
		// The full list has 13 airports; leaving out the departure gives 12.
		assertEquals(12, airportList(ShadowDialog.getLatestDialog()).getCount());
		choose(ShadowDialog.getLatestDialog(), "CPT");
		assertEquals("CPT", text(R.id.lbl_flight_search_arriving_selected));

		// once both are set, either list offers every airport, and choosing the other end turns
		// the route around instead of repeating an airport
		click(R.id.lbl_flight_search_arriving_container);
		assertEquals(13, airportList(ShadowDialog.getLatestDialog()).getCount());
		// JNB is already the departure, so choosing it as arrival turns the route around instead
		// of repeating it.
		choose(ShadowDialog.getLatestDialog(), "JNB");
		assertEquals("CPT", text(R.id.lbl_flight_search_departing_selected));
		assertEquals("JNB", text(R.id.lbl_flight_search_arriving_selected));
		click(R.id.lbl_flight_search_departing_container);
		choose(ShadowDialog.getLatestDialog(), "JNB");
		assertEquals("JNB", text(R.id.lbl_flight_search_departing_selected));
		assertEquals("CPT", text(R.id.lbl_flight_search_arriving_selected));

		mainButton().performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(FlightSearchFragment.class, activity.getCurrentFragmentClass());
		assertEquals(Arrays.asList("- Please select a departure date.", "- Please select a return date."), toastLines());
	}

	@Test
	public void booksAFlightAndListsItInMyTrips() {
		searchOneWay("CPT", "JNB", 30);
		// The fare is read from the row before picking, so checkout and confirmation can be
		// compared with it.
		String price = text(row(shownFlights().indexOf("BA 105")), R.id.lbl_flight_listitem_price);
		pick("BA 105");
		waitForCheckout();
		assertEquals("British Airways 105", text(R.id.lbl_flight_checkout_departing_flight));
		assertEquals(price, text(R.id.lbl_flight_checkout_price));

		fillPassenger("Sipho", "Booker", "0821234567");
		fillCard("4111 1111 1111 1111");
		mainButton().performClick();

		waitFor(FlightConfirmationFragment.class);
		assertEquals("British Airways 105", text(R.id.lbl_flight_checkout_departing_flight));
		assertEquals(price, text(R.id.lbl_flight_checkout_price));
		assertEquals("View booking", mainButton().getText().toString());
		// "View booking" opens My Trips at the new booking.
		mainButton().performClick();

		MyTripFlightView trip = myTrip("Mr Sipho Booker");
		assertEquals("Status: BOOKED", text(trip, R.id.lbl_mytrip_item_status));
		assertTrue(text(trip, R.id.lbl_mytrip_item_heading).startsWith("CPT - JNB  |  "));
		assertEquals("BA 105", text(trip, R.id.lbl_mytrip_item_flight_heading));
	}

	@Test
	public void checkoutRefusesIncompleteFormsAndShowsTheServersRefusal() {
		searchOneWay("CPT", "JNB", 31);
		pick("MN 103");
		waitForCheckout();

		mainButton().performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Please correct the following issues before you can continue", toastTitle());
		List<String> lines = toastLines();
		// Checked with contains, so the test does not depend on the order of the lines beyond the
		// list holding them.
		for (String s : new String[] { "Passenger 1", "- Please enter a first name.", "- Please enter a surname.",
				"- Please enter an email address.", "- Please select a date of birth.", "- Please enter a phone number of at least 8 digits.",
				"Payment details", "- Please enter a valid Visa or MasterCard number.", "- Please enter the name on the card.",
				"- Please select the card expiry date.", "- Please enter the card security code.", "- Please enter the billing address.",
				"- Please enter the billing city.", "- Please enter the postal code." })
			assertTrue(s + " in " + lines, lines.contains(s));

		// a short phone number is the one thing left
		fillPassenger("Sipho", "Refused", "0821");
		fillCard("4111 1111 1111 1111");
		// The previous toast is kept so that a new toast can be told from it, even if its text
		// were the same.
		android.widget.Toast before = ShadowToast.getLatestToast();
		mainButton().performClick();
		ShadowLooper.idleMainLooper();
		assertNotSame(before, ShadowToast.getLatestToast());
		assertEquals(Arrays.asList("Passenger 1", "- Please enter a phone number of at least 8 digits."), toastLines());

		// the typed details outlast leaving the app and coming back; a reset clears the date of birth too
		new Instrumentation().callActivityOnPause(activity);
		new Instrumentation().callActivityOnResume(activity);
		ShadowLooper.idleMainLooper();
		View form = ((ViewGroup) view(R.id.container_flight_checkout_passengers)).getChildAt(0);
		assertEquals("Sipho", text(form, R.id.txt_passengerwidget_firstname));
		// The reset button, found by tag, clears the passenger form, date of birth included.
		form.findViewWithTag("btn_passenger_info_reset").performClick();
		mainButton().performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(toastLines().toString(), toastLines().contains("- Please select a date of birth."));

		// a card number the bank refuses: the server's message, and the form stays
		fillPassenger("Sipho", "Refused", "0821234567");
		fillCard("4111 1111 1111 1112");
		// The current dialog is remembered so the wait below only accepts a newer one.
		final Dialog old = ShadowDialog.getLatestDialog();
		mainButton().performClick();
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Booking failed", text(refusal.getView(), R.id.textview_dialog_title));
		assertEquals("Your card was declined: the card number is not valid", text(refusal.getView(), R.id.textview_dialog_message));
		refusal.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		// After the refusal the checkout form stays open for another try.
		assertEquals(FlightCheckoutFragment.class, activity.getCurrentFragmentClass());
	}

	@Test
	public void changesABookedFlight() {
		MyTripFlightView trip = bookAndOpenInMyTrips("Thabo", "Changer", 34);
		menu(trip, R.id.menu_flight_change);

		// a one-way search of the same route and day
		waitFor(FlightSearchFragment.class);
		// A change keeps the trip one-way, so round trip cannot be chosen.
		assertFalse(((View) view(R.id.btn_flight_search_roundtrip)).isEnabled());
		assertEquals("CPT", text(R.id.lbl_flight_search_departing_selected));
		assertEquals("JNB", text(R.id.lbl_flight_search_arriving_selected));
		search();
		assertEquals("Select your flight", text(R.id.lbl_flight_result_header));
		pick("SA 109");

		waitFor(FlightChangeFragment.class);
		// The change fare is fetched after the screen opens, so the test waits until the price
		// label is no longer empty.
		waitUntil("the new fare", () -> !text(R.id.lbl_flight_change_price).isEmpty());
		assertEquals("British Airways 105", text(R.id.lbl_flight_change_departing_flight));
		assertEquals("South African Airways 109", text(R.id.lbl_flight_change_returning_flight));
		assertTrue(text(R.id.lbl_flight_change_returning_time), text(R.id.lbl_flight_change_returning_time).endsWith("(CPT)"));
		assertTrue(text(R.id.lbl_flight_change_returning_arrive_time).endsWith("(JNB)"));
		assertEquals("Cape Town International Airport", text(R.id.lbl_flight_change_returning_airport));
		assertEquals("O.R.Tambo International Airport", text(R.id.lbl_flight_change_returning_arrive_airport));

		mainButton().performClick();
		// Confirming the change brings up the "Flight changed" dialog, and its OK leads back to My
		// Trips.
		waitForDialog("Flight changed").findViewById(R.id.dateSliderOkButton).performClick();

		trip = myTrip("Mr Thabo Changer");
		assertEquals("SA 109", text(trip, R.id.lbl_mytrip_item_flight_heading));
		// My Trips shows the new flight, and its status is a pending change rather than booked.
		assertEquals("Status: PENDING CHANGE", text(trip, R.id.lbl_mytrip_item_status));
	}

	@Test
	public void cancelsABookedFlight() {
		MyTripFlightView trip = bookAndOpenInMyTrips("Lerato", "Canceller", 36);
		menu(trip, R.id.menu_flight_cancel);
		// The confirm dialog comes first and the success dialog second; each is dismissed through
		// its OK button.
		waitForDialog("Cancel flight").findViewById(R.id.dateSliderOkButton).performClick();
		waitForDialog("Flight Canceled").findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		// After a cancel, the status label keeps only its caption.
		assertEquals("Status:", text(trip, R.id.lbl_mytrip_item_status));
		// The server itself also lists the booking as cancelled.
		assertEquals(MyTripItem.BookingStatuses.Cancelled.getID(), serverTrip("Canceller").BookingStatus);
	}

	@Test
	public void failedCancelLeavesTheStatus() {
		MyTripFlightView trip = bookAndOpenInMyTrips("Zanele", "Stale", 38);
		// the booking is cancelled elsewhere while My Trips still shows it booked
		final int id = serverTrip("Stale").ID;
		// The booking is cancelled straight through the handler, so the app's own cancel is
		// refused.
		assertTrue(new FlightHandler(activity).doAirCancel(id));

		menu(trip, R.id.menu_flight_cancel);
		waitForDialog("Cancel flight").findViewById(R.id.dateSliderOkButton).performClick();
		// The refusal is shown as an "Error" dialog.
		waitForDialog("Error").findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Status: BOOKED", text(trip, R.id.lbl_mytrip_item_status));
	}

	// ---- steps

	private void openFlights() {
		// Starts the app only when no activity runs yet, so a test already inside the app keeps
		// its state.
		if (activity == null)
			startApp();
		// The flights block is looked up in the current fragment's view, so the home screen must
		// be showing.
		current().getView().findViewWithTag("btnBlockFlights").performClick();
		waitFor(FlightSearchFragment.class);
	}

	private void searchOneWay(String from, String to, int daysAhead) {
		openFlights();
		click(R.id.btn_flight_search_oneway);
		pickRoute(from, to);
		pickDeparture(daysAhead);
		search();
	}

	/** Picking a departure with no arrival set opens the arrival list at once. */
	private void pickRoute(String from, String to) {
		click(R.id.lbl_flight_search_departing_container);
		// The first choice picks the departure; that opens the arrival list as a new dialog, so
		// the second choice reads the latest dialog again.
		choose(ShadowDialog.getLatestDialog(), from);
		choose(ShadowDialog.getLatestDialog(), to);
	}

	private static ListView airportList(Dialog dialog) {
		// The airport list is the first child of the dialog's main container.
		return (ListView) ((ViewGroup) ((AlertDialog) dialog).getView().findViewById(R.id.container_dialog_main)).getChildAt(0);
	}

	private static void choose(Dialog dialog, String code) {
		ListView list = airportList(dialog);
		// Matches list items by airport code and clicks with a freshly built row view; a missing
		// code fails the test.
		for (int i = 0; i < list.getCount(); i++)
			if (((Airport) list.getItemAtPosition(i)).Code.equals(code)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no airport " + code);
	}

	/** The departure that many days ahead; on a return trip the return picker opens next. */
	private Calendar pickDeparture(int daysAhead) {
		click(R.id.lbl_flight_search_checkin_container);
		return setDate(ShadowDialog.getLatestDialog(), daysAhead);
	}

	private static Calendar setDate(Dialog slider, int daysAhead) {
		// Counts whole days from now, keeping the current time of day.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, daysAhead);
		((DateSlider) slider).setTime(day);
		slider.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		return day;
	}

	private void search() {
		mainButton().performClick();
		waitForResults();
	}

	/** Results are in once the list is filled and no refresh of expired results is under way. */
	private void waitForResults() {
		waitFor(FlightSearchResultFragment.class);
		waitUntil("results", () -> {
			AdapterView<?> list = view(android.R.id.list);
			// The list must have items and no refresh under way; the updating view is GONE once a
			// refresh is over.
			return list.getAdapter() != null && list.getCount() > 0
					&& ((View) view(R.id.container_flight_results_updating)).getVisibility() == View.GONE;
		});
	}

	private FlightFilterFragment openFilter() {
		click(R.id.imagebutton_tabbar_action_first);
		return waitFor(FlightFilterFragment.class);
	}

	/** Drags a thumb of the hour bar from one hour to another. */
	private static void drag(RangeSeekBar<Integer> bar, int min, int max, int fromHour, int toHour) {
		// Maps hours to x linearly between the padding plus a 12 dp half-thumb on each side. For
		// example, with left 30, right 330, min 6 and max 18, hour 8 lies at 30 + 2 × 300 / 12 =
		// 80.
		float r = Functions.convertDpToPixel(12, bar.getContext());
		float left = bar.getPaddingLeft() + r, right = bar.getWidth() - bar.getPaddingRight() - r;
		float from = left + (fromHour - min) * (right - left) / (max - min);
		float to = left + (toHour - min) * (right - left) / (max - min);
		// Touches are placed in the vertical middle of the bar.
		float y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down on the thumb, one move to the target, then up, all in one gesture sharing the same
		// down time.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, y, 0));
	}

	@SuppressWarnings("deprecation")
	private static int hour(FlightItem flight) {
		// getHours uses the default time zone, so the hours follow the device clock.
		return flight.DepartureDateTime.getHours();
	}

	private void pick(String flight) {
		AdapterView<?> list = view(android.R.id.list);
		// Finds the row by its label and fails at once when the flight is not listed.
		int position = shownFlights().indexOf(flight);
		assertTrue(flight + " listed", position >= 0);
		list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	private void waitForCheckout() {
		waitFor(FlightCheckoutFragment.class);
		waitUntil("the price", () -> !text(R.id.lbl_flight_checkout_price).isEmpty());
	}

	private void fillPassenger(String name, String surname, String phone) {
		// Only the first passenger form is filled; each search here is for one seat.
		View form = ((ViewGroup) view(R.id.container_flight_checkout_passengers)).getChildAt(0);
		((Spinner) form.findViewById(R.id.ddl_flight_passanger_form_title)).setSelection(0);
		((EditText) form.findViewById(R.id.txt_passengerwidget_firstname)).setText(name);
		((EditText) form.findViewById(R.id.txt_passengerwidget_lastname)).setText(surname);
		((EditText) form.findViewById(R.id.txt_passengerwidget_emailaddress)).setText(name.toLowerCase() + "@example.co.za");
		((EditText) form.findViewById(R.id.txt_passengerwidget_phonenumber)).setText(phone);
		// Tapping the field opens the date-of-birth picker, which then becomes the latest dialog.
		tap(form.findViewById(R.id.txt_passengerwidget_dob));
		Dialog dob = ShadowDialog.getLatestDialog();
		Calendar born = Calendar.getInstance();
		// A birth date 35 years back makes an adult passenger.
		born.add(Calendar.YEAR, -35);
		((DateSlider) dob).setTime(born);
		dob.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void fillCard(String number) {
		((EditText) view(R.id.txt_paymentwidget_card_number)).setText(number);
		((EditText) view(R.id.txt_paymentwidget_card_name)).setText("S Booker");
		((EditText) view(R.id.txt_paymentwidget_card_code)).setText("123");
		((EditText) view(R.id.txt_paymentwidget_biling_street)).setText("1 Long St");
		((EditText) view(R.id.txt_paymentwidget_biling_city)).setText("Cape Town");
		((EditText) view(R.id.txt_paymentwidget_biling_zipcode)).setText("8001");
		// Tapping the expiry field opens its picker; it is set two years ahead so the card has not
		// expired.
		tap(view(R.id.txt_paymentwidget_card_expiration));
		Dialog expiry = ShadowDialog.getLatestDialog();
		Calendar year = Calendar.getInstance();
		year.add(Calendar.YEAR, 2);
		((DateSlider) expiry).setTime(year);
		expiry.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at (1, 1) is what these date fields react to here by opening their
		// pickers; performClick is not used.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Logs in (which lets My Trips change and cancel flights), books BA 105 and opens it in My Trips. */
	private MyTripFlightView bookAndOpenInMyTrips(String name, String surname, int daysAhead) {
		startApp();
		// Logging in comes before the booking, so it is made on the account and My Trips can
		// change and cancel it.
		logIn();
		searchOneWay("CPT", "JNB", daysAhead);
		pick("BA 105");
		waitForCheckout();
		// the fare goes on the account: no card asked for
		assertEquals(View.GONE, ((View) view(R.id.paymentinfo_flight_checkout)).getVisibility());
		fillPassenger(name, surname, "0821234567");
		// With the account paying, the passenger alone completes the form.
		mainButton().performClick();
		waitFor(FlightConfirmationFragment.class);
		mainButton().performClick();
		return myTrip("Mr " + name + " " + surname);
	}

	/** My Trips opens at the booking just made; the page of that passenger's flight. */
	private MyTripFlightView myTrip(final String passenger) {
		waitFor(MyTripsFragment.class);
		// A one-element array lets the lambda hand back the page it found.
		final MyTripFlightView[] trip = new MyTripFlightView[1];
		waitUntil(passenger + "'s flight in My Trips", () -> {
			ViewPager trips = view(R.id.viewpager_mytrips);
			// Only pages the pager has built are searched; when several match, the last one wins.
			for (int c = 0; c < trips.getChildCount(); c++) {
				View page = trips.getChildAt(c);
				if (page instanceof MyTripFlightView && texts(page).contains(passenger))
					trip[0] = (MyTripFlightView) page;
			}
			return trip[0] != null;
		});
		return trip[0];
	}

	private void menu(MyTripFlightView trip, int item) {
		View options = trip.findViewById(R.id.button_mytrip_flight_item_options);
		// The options button must be visible, or My Trips offers no change or cancel for the trip.
		assertEquals(View.VISIBLE, options.getVisibility());
		options.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The latest popup's listener is called directly with the wanted item, just as a tap on it
		// would do.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		ShadowLooper.idleMainLooper();
	}

	private MyTripItem serverTrip(String surname) {
		// Trips with no passenger list are skipped, and the first trip whose first passenger has
		// this surname is returned.
		for (MyTripItem item : new MyTripHandler(activity).getMyTrips(Functions.getDeviceID(activity)).MyTripList)
			if (item.passengerList != null && item.passengerList.get(0).Surname.equals(surname))
				return item;
		throw new AssertionError("no trip for " + surname);
	}

	private View row(int position) {
		AdapterView<?> list = view(android.R.id.list);
		// Builds a new view from the adapter without a convertView, so it reflects the item's data
		// even when the row is off screen.
		return ((ListAdapter) list.getAdapter()).getView(position, null, list);
	}

	private List<FlightItem> shownItems() {
		AdapterView<?> list = view(android.R.id.list);
		List<FlightItem> items = new ArrayList<FlightItem>();
		// The raw FlightItem objects in list order, used where departure times are needed.
		for (int i = 0; i < list.getCount(); i++)
			items.add((FlightItem) list.getItemAtPosition(i));
		return items;
	}

	/** The flights the result list shows, top to bottom, as airline code and number. */
	private List<String> shownFlights() {
		AdapterView<?> list = view(android.R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(text(row(i), R.id.lbl_flight_listitem_airline_name));
		return names;
	}


}
