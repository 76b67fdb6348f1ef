/*
 * Drives the check-in flow from end to end against the booking server under Robolectric. Each test
 * first books a flight straight through the service handlers, then taps through My Trips and the
 * seat, summary, terms and ticket screens. It checks both what the screens show and what the
 * server then records for the passenger. book and serverPassenger talk to the server without the
 * UI, while tripButton, openCheckin, seats, side and passText find views in the activity held by
 * the base test class. Every test calls startApp before book because the booking belongs to the
 * device of the started app, and My Trips later lists trips by that device. Each test works on its
 * own booking, found again by its own surname, so tests do not depend on each other's state.
 */
package za.co.cyrivel.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jraf.android.backport.switchwidget.Switch;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.fragments.FlightCheckinSeatsFragment;
import za.co.cyrivel.bookingapp.fragments.FlightCheckinSummaryFragment;
import za.co.cyrivel.bookingapp.fragments.FlightCheckinTermsFragment;
import za.co.cyrivel.bookingapp.fragments.FlightCheckinTicketFragment;
import za.co.cyrivel.bookingapp.fragments.MainFragment;
import za.co.cyrivel.bookingapp.fragments.MyTripsFragment;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.CheckinResponse;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.FlightCheckinHandler;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.SeatItem;
import za.co.cyrivel.bookingapp.servicelib.flights.AirBookResponse;
import za.co.cyrivel.bookingapp.servicelib.flights.AirPrice;
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightBookingRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightHandler;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightItem;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripHandler;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripItem;
import za.co.cyrivel.bookingapp.servicelib.objects.PaymentInfoItem;
import za.co.cyrivel.bookingapp.views.CheckinBoardingPassView;
import za.co.cyrivel.bookingapp.views.CheckinSeatView;
import za.co.cyrivel.bookingapp.views.MyTripFlightView;

/**
 * Check-in from My Trips: seats, summary, terms and the boarding pass. Each test books its own
 * one-passenger Johannesburg - Durban flight through the app's FlightHandler, departing within
 * the next 24 hours, when the server has check-in open and My Trips offers it.
 */
public class CheckinTest extends AppTest {

	/**
	 * The application context is enough for the service handlers and string lookups, so the
	 * server-side setup and checks work without any screen being open.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void checksInFromMyTripsAndShowsTheBoardingPass() {
		startApp();
		// The booking id is kept so that, after check-in, the test can read the seat the server
		// holds for this passenger.
		int booking = book("Seatchooser");
		openCheckin("Seatchooser");

		// Takes the first free seat in map order; seats(true) keeps only visible seats whose chair
		// image is fully opaque.
		CheckinSeatView seat = seats(true).get(0);
		seat.performClick();
		assertTrue(seat.isSelected());
		// the chair takes its airline's colour (chair_selected_<code>) in place of the plain chair
		assertTrue(((ImageView) seat.findViewById(R.id.img_checkin_seat_view_chair)).getDrawable() instanceof ColorDrawable);
		String label = label(seat); // column then row, e.g. "A5"
		// The boarding pass and the server put the row first and the column letter last, so the
		// letter is moved to the end: "A5" becomes "5A".
		String seatNumber = label.substring(1) + label.charAt(0);
		mainButton().performClick();

		waitFor(FlightCheckinSummaryFragment.class);
		// Index 0 of the summary table is not a passenger row, so the only passenger's row is at
		// index 1; its first cell holds the full name.
		TableRow row = (TableRow) ((TableLayout) view(R.id.table_checkin_summary_passengers)).getChildAt(1);
		assertEquals("Anna Seatchooser", ((TextView) row.getChildAt(0)).getText().toString());
		mainButton().performClick();

		waitFor(FlightCheckinTermsFragment.class);
		assertEquals("Finish", mainButton().getText().toString());
		Switch agree = view(R.id.switch_flight_checkin_terms_agree);
		// The switch starts unchecked, so a single click is the agreement.
		agree.performClick();
		assertTrue(agree.isChecked());
		mainButton().performClick();

		waitFor(FlightCheckinTicketFragment.class);
		assertEquals(seatNumber, passText(R.id.textview_boardingpass_seat));
		assertEquals("Seatchooser / Anna Ms", passText(R.id.textview_boardingpass_name));
		assertBarcodeShown();
		// the server holds the seat on the booking
		assertEquals(seatNumber, serverPassenger(booking).boardingPass.SeatNumber);

		// After the pass, the main button ends the flow and leads back to the home screen.
		assertEquals("Done", mainButton().getText().toString());
		mainButton().performClick();
		waitFor(MainFragment.class);
	}

	@Test
	public void showsTheBoardingPassAgainFromACheckedInTrip() {
		startApp();
		int booking = book("Passviewer");
		PassengerItem passenger = serverPassenger(booking);
		// Checks in without the seat screen: the first available seat of the passenger's seat map
		// is paired with the passenger in a one-entry map. The map must offer at least one
		// available seat for this to work.
		SeatItem free = null;
		for (SeatItem s : new FlightCheckinHandler(app).getSeatingResponse(passenger.ID).seats)
			if (free == null && s.SeatStatus == SeatItem.SEAT_STATUS_AVAILABLE)
				free = s;
		Map<PassengerItem, SeatItem> chosen = new HashMap<PassengerItem, SeatItem>();
		chosen.put(passenger, free);
		CheckinResponse checkin = new FlightCheckinHandler(app).getCheckinResponse(chosen);
		// A Result of 1 marks success, just as the booking reply is checked in book.
		assertEquals(1, checkin.Result);

		// Once the passenger is checked in, the same My Trips button shows the pass, so no seat
		// screens come in between.
		Button button = tripButton("Passviewer");
		assertEquals("View Boardingpass", button.getText().toString());
		button.performClick();

		waitFor(FlightCheckinTicketFragment.class);
		// The pass shows the row first and then the column, built here straight from the SeatItem
		// sent to the server.
		assertEquals(free.RowNumber + free.Column, passText(R.id.textview_boardingpass_seat));
		assertEquals(passenger.ETicketReference, passText(R.id.textview_boardingpass_bookingreference));
		assertBarcodeShown();
	}

	@Test
	public void seatsMustBeFreeAndTermsAgreedBeforeCheckin() {
		startApp();
		int booking = book("Rulefollower");
		openCheckin("Rulefollower");

		// blocked seats (row 1's middle seats) are not shown at all
		assertEquals(View.INVISIBLE, ((View) view(R.id.tablelayout_checkin_seats)).findViewWithTag("B1").getVisibility());

		// a seat sold to someone else does not take the tap, so Next still asks for a seat
		CheckinSeatView taken = seats(false).get(0);
		// The click is made on a dimmed (sold) seat; it must leave the seat unselected.
		taken.performClick();
		assertFalse(taken.isSelected());
		mainButton().performClick();
		// Runs the pending main-thread work so the toast has been posted before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.toast_select_seat), toastTitle());
		// Still on the seat screen, because Next refused to move on without a seat.
		assertEquals(FlightCheckinSeatsFragment.class, activity.getCurrentFragmentClass());

		// a second free seat takes the selection over from the first
		List<CheckinSeatView> free = seats(true);
		// The list is read once before tapping, so the same two views are checked afterwards;
		// selecting the second one must clear the first.
		free.get(0).performClick();
		free.get(1).performClick();
		assertFalse(free.get(0).isSelected());
		assertTrue(free.get(1).isSelected());
		mainButton().performClick();
		waitFor(FlightCheckinSummaryFragment.class);
		mainButton().performClick();
		waitFor(FlightCheckinTermsFragment.class);

		// Finish without agreeing: a warning, no check-in
		Switch agree = view(R.id.switch_flight_checkin_terms_agree);
		assertFalse(agree.isChecked());
		mainButton().performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.flight_checkin_agree_terms), toastTitle());
		assertEquals(FlightCheckinTermsFragment.class, activity.getCurrentFragmentClass());
		// No boarding pass on the server shows that the refused Finish sent no check-in.
		assertNull(serverPassenger(booking).boardingPass);
	}

	@Test
	public void refusedSeatMapOffersTheMobileCheckinSite() {
		startApp();
		int booking = book("Latecomer");
		// the server refuses the seat map of a cancelled booking
		assertTrue(new FlightHandler(app).doAirCancel(booking));
		tripButton("Latecomer").performClick();
		waitFor(FlightCheckinSeatsFragment.class);

		// The refusal comes back asynchronously, so the test polls until a showing dialog is of
		// the app's own AlertDialog class rather than any earlier dialog.
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.dialog_flight_checkin_error_title),
				((TextView) dialog.getView().findViewById(R.id.textview_dialog_message)).getText().toString());
		// Drains every intent started so far, so the next intent read can only be the one the OK
		// button starts.
		while (shadowOf(activity).getNextStartedActivity() != null)
			;
		// The app's alert dialog confirms through a view with the date slider's OK button id.
		dialog.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();

		// OK opens the mobile check-in page with an ACTION_VIEW intent, and the app then goes back
		// to My Trips.
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertNotNull(site);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://127.0.0.1:8089/web/MobileCheckin.aspx", site.getDataString());
		waitFor(MyTripsFragment.class);
	}

	@Test
	public void leavingBeforeTheSeatMapArrives() {
		startApp();
		book("Earlyleaver");
		Button button = tripButton("Earlyleaver");
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are queued in the list instead of run, so the seat map request starts
		// but cannot finish until the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		button.performClick();
		waitFor(FlightCheckinSeatsFragment.class);
		// the answer is on its way while Back closes the progress dialog and then the screen
		for (Runnable work : held)
			work.run();
		// The progress dialog is cancelled and Back is pressed while the reply is still queued.
		ShadowDialog.getLatestDialog().cancel();
		activity.onBackPressed();
		waitFor(MyTripsFragment.class);
		// Only now does the queued reply arrive, after its screen has been left; the app must stay
		// on My Trips and not reopen the seat screen.
		ShadowLooper.idleMainLooper();
		assertEquals(MyTripsFragment.class, activity.getCurrentFragmentClass());
	}

	// ---- setup through the app's own handlers

	/**
	 * Books one passenger, Ms Anna (surname), for the device of the started app on the first
	 * Johannesburg - Durban flight that leaves within the next 24 hours, paying by card; returns
	 * the booking id. A handler reads one reply, so each call has its own, as in the app.
	 */
	private int book(String surname) {
		// The time is taken once, so every search day and the departure window are measured from
		// the same moment.
		long now = System.currentTimeMillis();
		FlightItem flight = null;
		// Searches today, tomorrow and the day after, and stops at the first day that yields a
		// suitable flight. Searching past today is needed because a flight up to 24 hours ahead
		// can fall on the next calendar day. If no day has one, flight stays null and the price
		// call fails the test.
		for (int day = 0; day < 3 && flight == null; day++) {
			FlightSearchRequest search = new FlightSearchRequest();
			search.DepartingAirport = Airport.getAirportByCode("JNB");
			search.ArrivingAirport = Airport.getAirportByCode("DUR");
			search.DepartingDate = new Date(now + day * 86400000L);
			search.numPassengers = 1;
			search.waitForFreshResults = true;
			for (FlightItem f : new FlightHandler(app).getResultsFromSearch(search, null).FlightLists.get(0).Flights) {
				long ahead = f.DepartureDateTime.getTime() - now;
				// The window is tested on each flight's own departure: more than 10 minutes
				// (600000 ms) and less than 24 hours from now. For example, a flight 23 hours
				// ahead found on day 1 is taken, while one 30 hours ahead is skipped.
				if (flight == null && ahead > 600000L && ahead < 24 * 3600000L)
					flight = f;
			}
		}
		// The priced itinerary supplies the itinerary, transaction and correlation ids that the
		// booking request must send back.
		AirPrice.AirPriceItem price = new FlightHandler(app).getAirPrice(flight.ItinerarieID, -1, 1).FlightList.get(0);

		FlightBookingRequest request = new FlightBookingRequest(app);
		FlightBookingRequest.IteneraryItem leg = new FlightBookingRequest.IteneraryItem();
		leg.IteneraryID = price.IteneraryID;
		leg.TransactionIdentifier = price.TransactionIdentifier;
		leg.CorrelationID = price.CorrelationID;
		request.IteneraryList = new ArrayList<FlightBookingRequest.IteneraryItem>();
		request.IteneraryList.add(leg);
		PassengerItem passenger = new PassengerItem();
		passenger.Title = "Ms";
		passenger.Name = "Anna";
		passenger.Surname = surname;
		passenger.Email = "anna@example.co.za";
		passenger.Telephone = "0821234567";
		request.Passengers.add(passenger);
		request.PaymentInfo = new PaymentInfoItem();
		request.PaymentInfo.CreditCardNumber = "4111111111111111";
		request.PaymentInfo.NameOnCard = "A " + surname;
		request.PaymentInfo.ExpiryDate = Calendar.getInstance();
		// The expiry date is two years from now, so the card is never out of date at booking time.
		request.PaymentInfo.ExpiryDate.add(Calendar.YEAR, 2);
		request.PaymentInfo.SecurityCode = 123;
		AirBookResponse booked = new FlightHandler(app).getAirBook(request);
		// The server's friendly message is used as the assertion message, so a refused booking
		// says why.
		assertEquals(booked.FriendlyErrorMessage, 1, booked.Result);
		// Only one leg was booked, so the first response item carries the booking id.
		return booked.FlightResponseItems.get(0).BookingFlightID;
	}

	/** The booking's passenger as the server now lists it for this device. */
	private PassengerItem serverPassenger(int booking) {
		// Fetches the trip list for this device afresh on every call, so it reflects any check-in
		// done since the last call. It returns the first passenger of the booking whose id
		// matches.
		for (MyTripItem trip : new MyTripHandler(app).getMyTrips(Functions.getDeviceID(app)).MyTripList)
			if (trip.ID == booking)
				return trip.passengerList.get(0);
		throw new AssertionError("booking " + booking + " not listed");
	}

	// ---- the screens

	/** Opens My Trips from home and returns the check-in button of the trip of that passenger. */
	private Button tripButton(String surname) {
		// Starts from the home block tagged btnBlockTrips inside the content container, so that
		// block must be on screen when this is called.
		activity.findViewById(R.id.container_content).findViewWithTag("btnBlockTrips").performClick();
		waitFor(MyTripsFragment.class);
		ViewPager trips = view(R.id.viewpager_mytrips);
		// The pager has no adapter until the trips have loaded.
		waitUntil("my trips", () -> trips.getAdapter() != null);
		for (int i = 0; i < trips.getAdapter().getCount(); i++) {
			// Each page is made current without animation and the looper is idled, so the pager
			// has built that page and its neighbours as children before they are searched.
			trips.setCurrentItem(i, false);
			ShadowLooper.idleMainLooper();
			for (int c = 0; c < trips.getChildCount(); c++) {
				View page = trips.getChildAt(c);
				// The trip is matched by the passenger line, title then first name then surname,
				// for example "Ms Anna Latecomer".
				if (page instanceof MyTripFlightView && texts(page).contains("Ms Anna " + surname)) {
					Button button = (Button) page.findViewById(R.id.btn_mytrip_flight_item_boardingpass);
					// The button must be visible; otherwise My Trips offers neither check-in nor a
					// pass for this trip.
					assertEquals(View.VISIBLE, button.getVisibility());
					return button;
				}
			}
		}
		throw new AssertionError("trip of " + surname + " not in My Trips");
	}

	private void openCheckin(String surname) {
		Button button = tripButton(surname);
		assertEquals(app.getString(R.string.mytrip_label_boardingpass), button.getText().toString());
		button.performClick();
		waitFor(FlightCheckinSeatsFragment.class);
		// Waits until the seat table holds more than one child, which the test takes to mean that
		// the seat map reply has filled it.
		waitUntil("the seat map", () -> ((ViewGroup) view(R.id.tablelayout_checkin_seats)).getChildCount() > 1);
	}

	/** The shown seats that are free (full chair) or sold (dimmed chair), in map order. */
	private List<CheckinSeatView> seats(boolean free) {
		List<CheckinSeatView> out = new ArrayList<CheckinSeatView>();
		// Walks the whole seat table depth first. A visible seat counts as free when its chair
		// alpha is 255 and as sold when it is lower. Invisible (blocked) seats fall into neither
		// list.
		for (View v : all(view(R.id.tablelayout_checkin_seats)))
			if (v instanceof CheckinSeatView && v.getVisibility() == View.VISIBLE
					&& (((ImageView) v.findViewById(R.id.img_checkin_seat_view_chair)).getImageAlpha() == 255) == free)
				out.add((CheckinSeatView) v);
		return out;
	}

	private static String label(CheckinSeatView seat) {
		return ((TextView) seat.findViewById(R.id.lbl_checkin_seat_view_chair)).getText().toString();
	}

	/** The boarding pass side of the ticket pager (the other side is the barcode). */
	private CheckinBoardingPassView side(boolean barcode) {
		View pager = view(R.id.viewpager_flight_checkin_ticket);
		// Both pages of the ticket pager are CheckinBoardingPassView; only the barcode page has
		// its barcode container visible, which tells the two pages apart.
		for (View v : all(pager))
			if (v instanceof CheckinBoardingPassView
					&& (v.findViewById(R.id.container_boardingpass_barcode).getVisibility() == View.VISIBLE) == barcode)
				return (CheckinBoardingPassView) v;
		throw new AssertionError("no " + (barcode ? "barcode" : "boarding pass") + " page");
	}

	private String passText(int id) {
		// Reads from the details page, never from the barcode page.
		return ((TextView) side(false).findViewById(id)).getText().toString();
	}

	/** The barcode side loads the server's barcode image (120 x 40) from the pass's URL. */
	private void assertBarcodeShown() {
		ImageView barcode = (ImageView) side(true).findViewById(R.id.smartimageview_boardingpass_barcode);
		// Waits until the image is a decoded bitmap 120 pixels wide, which tells the server's
		// image apart from any other drawable shown before it loads.
		waitUntil("the barcode", () -> barcode.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) barcode.getDrawable()).getBitmap().getWidth() == 120);
	}

	/**
	 * Lists the view and then all its descendants in pre-order, recursing into every ViewGroup; a
	 * plain view gives a list with only itself.
	 */
	private static List<View> all(View v) {
		List<View> out = new ArrayList<View>();
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(all(((ViewGroup) v).getChildAt(i)));
		return out;
	}

}
