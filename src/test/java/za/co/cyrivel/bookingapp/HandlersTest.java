/*
 * Exercises each service handler's failure path by building real requests, sending them through a
 * new handler per call and checking the value the handler hands back. Refusals (Result 0 with a
 * message) are checked per service: hotels, car hire, flights and check-in. A last test points
 * every handler at paths the server answers with 404. All handlers share the Robolectric
 * application context, except where a wrapped context swaps in rewritten base URLs.
 */
package za.co.cyrivel.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationBookingRequest;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationBookingResponse;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationHandler;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchResult;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.CityResponse;
import za.co.cyrivel.bookingapp.servicelib.carhire.AvailabilityResponse;
import za.co.cyrivel.bookingapp.servicelib.carhire.BranchItem;
import za.co.cyrivel.bookingapp.servicelib.carhire.CarHandler;
import za.co.cyrivel.bookingapp.servicelib.carhire.SearchRequest;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.CheckinResponse;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.FlightCheckinHandler;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.SeatItem;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.SeatingResponse;
import za.co.cyrivel.bookingapp.servicelib.flights.AirBookResponse;
import za.co.cyrivel.bookingapp.servicelib.flights.AirPrice;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightBookingRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightHandler;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripHandler;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripResult;
import za.co.cyrivel.bookingapp.servicelib.objects.UserInfo;
import za.co.cyrivel.bookingapp.servicelib.users.UserHandler;

/**
 * The error paths the service handlers branch on, against the booking-server stand-in: what each
 * handler returns when the server refuses a request (Result 0) or answers other than 200. A handler
 * keeps the first reply it reads (BaseHttpHandler.getResponseString), so each call gets a new one,
 * as the app's screens do.
 */
public class HandlersTest extends AppTest {

	/**
	 * One application context for the whole test; the stored-card test persists through it and a
	 * fresh UserInfo.getInstance reads it back.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Counts whole days from the current moment, then pins the hour and zeroes the minute; seconds
	 * and milliseconds keep the current time's values. For example, daysAhead(5, 10) gives five
	 * days from today at 10:00.
	 */
	private static Date daysAhead(int days, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		return c.getTime();
	}

	/**
	 * Builds a one-room, one-guest booking for hotel index 1, checking in ten days out and out two
	 * nights later. The session id is the only input, so a session the server does not know drives
	 * the refusal.
	 */
	private static AccommodationBookingRequest hotelBooking(String sessionId) {
		AccommodationBookingRequest request = new AccommodationBookingRequest();
		AccommodationBookingRequest.RoomGuestInfo guest = new AccommodationBookingRequest.RoomGuestInfo();
		guest.FirstName = "Anna";
		guest.Surname = "Botha";
		guest.Email = "anna.botha@cyrivel.co.za";
		guest.RoomTypeCode = "STD";
		request.SessionId = sessionId;
		request.HotelIndex = 1;
		request.checkInDate = daysAhead(10, 0);
		request.checkOutDate = daysAhead(12, 0);
		request.roomGuestInfoList = new ArrayList<AccommodationBookingRequest.RoomGuestInfo>();
		request.roomGuestInfoList.add(guest);
		return request;
	}

	@Test
	public void hotelRefusalsGiveResultZeroWithTheServerMessage() {
		AccommodationSearchRequest search = new AccommodationSearchRequest();
		search.city = new CityResponse.City(999, "Atlantis");
		search.checkinDate = daysAhead(10, 0);
		search.checkoutDate = daysAhead(12, 0);
		search.numRooms = 1;
		// City id 999 is what the server refuses here, so the handler must return a result object
		// rather than null, with no results list.
		AccommodationSearchResult found = new AccommodationHandler(app).getResultsFromSearch(search);
		assertEquals(0, found.Result);
		assertEquals("We have no hotels in Atlantis yet", found.FriendlyErrorMessage);
		assertNull(found.results);

		// a search session the server does not know: no details, and the booking is refused with
		// the message the checkout shows
		assertNull(new AccommodationHandler(app).getAccommodationDeatail(1, "S0"));
		AccommodationBookingResponse booked = new AccommodationHandler(app).getBookingResult(hotelBooking("S0"));
		assertEquals(0, booked.Result);
		assertEquals("Your search has expired, please search again", booked.FriendlyErrorMessage);
		// A refused booking must not carry the approved payment status, or checkout could treat it
		// as paid.
		assertNotEquals(AccommodationBookingResponse.PAYGATE_APPROVED, booked.TransactionResult);

		assertFalse(new AccommodationHandler(app).cancelBooking(1));
	}

	@Test
	public void carRefusalsKeepTheResponse() {
		BranchItem nowhere = new BranchItem();
		nowhere.BranchCode = "XXXX";
		SearchRequest search = new SearchRequest();
		search.pickupBranch = nowhere;
		search.dropoffBranch = nowhere;
		search.pickupDate = daysAhead(5, 10);
		search.dropoffDate = daysAhead(7, 10);
		// Both ends use branch code XXXX; the refusal still comes back as a response object with
		// null Rates.
		AvailabilityResponse available = new CarHandler(app).getAvailability(search);
		assertEquals(0, available.Result);
		assertEquals("Please choose a branch from the list", available.FriendlyErrorMessage);
		assertNull(available.Rates);

		// a cancel the server refuses still gives a response, so My Trips can show the failure
		assertEquals(0, new CarHandler(app).cancelBooking(1).Result);
	}

	@Test
	public void flightRefusalsGiveFalseOrResultZero() {
		assertFalse(new FlightHandler(app).doAirCancel(1));

		// an itinerary the server never listed: no price lines, which checkout reports as a
		// pricing error
		AirPrice price = new FlightHandler(app).getAirPrice(1, -1, 1);
		assertEquals(0, price.result);
		assertNull(price.FlightList);
		assertEquals(0, price.getTotalFare());

		// The constructor creates the Passengers list, which is why passenger is added below
		// without assigning one; IteneraryList has to be set here.
		FlightBookingRequest request = new FlightBookingRequest(app);
		FlightBookingRequest.IteneraryItem leg = new FlightBookingRequest.IteneraryItem();
		leg.IteneraryID = 1;
		leg.TransactionIdentifier = "TX0";
		request.IteneraryList = new ArrayList<FlightBookingRequest.IteneraryItem>();
		request.IteneraryList.add(leg);
		PassengerItem passenger = new PassengerItem();
		passenger.Name = "Anna";
		passenger.Surname = "Botha";
		request.Passengers.add(passenger);
		AirBookResponse book = new FlightHandler(app).getAirBook(request);
		assertEquals(0, book.Result);
		assertEquals("Your fare has expired, please search again", book.FriendlyErrorMessage);
		assertNull(book.FlightResponseItems);
	}

	@Test
	public void checkinRefusalsCarryTheMobileCheckinSite() {
		SeatingResponse seats = new FlightCheckinHandler(app).getSeatingResponse(1);
		assertEquals(0, seats.Result);
		assertEquals("We could not find this passenger", seats.FriendlyErrorMessage);
		assertTrue(seats.MobileCheckinUrl, seats.MobileCheckinUrl.startsWith("http://127.0.0.1:8089/web/"));
		assertNull(seats.seats);

		// An empty passenger-to-seat map is still sent; the refusal leaves BoardingInfo null.
		CheckinResponse checkin = new FlightCheckinHandler(app).getCheckinResponse(new HashMap<PassengerItem, SeatItem>());
		assertEquals(0, checkin.Result);
		assertNull(checkin.BoardingInfo);
	}

	/**
	 * The card name a checkout's payment form keeps, encrypted in the preferences, reads back as
	 * typed.
	 */
	@Test
	public void storedCardNameKeepsAccentedLetters() {
		UserInfo info = UserInfo.getInstance(app);
		info.setCreditCardName("Zoë Müller");
		// save must run before the second getInstance, which is what makes the check a round trip
		// through the preferences.
		info.save();
		assertEquals("Zoë Müller", UserInfo.getInstance(app).getCreditCardName());
	}

	@Test
	public void userImportIsRefusedWithoutALogin() {
		// not logged in: nobody to import
		assertTrue(new UserHandler(app).getUserImportList().isEmpty());
	}

	/**
	 * The services as if moved on the server (base URLs under a path it does not serve): it
	 * answers 404, which setHttpResponse throws on and each handler turns into its failure value.
	 */
	@Test
	public void notFoundGivesEachHandlersFailureValue() {
		final Resources res = app.getResources();
		// Only getStringArray is overridden; every other resource lookup goes to the app's own
		// assets, metrics and configuration.
		@SuppressWarnings("deprecation")
		final Resources moved = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				String[] urls = super.getStringArray(id);
				// The id test is part of the loop condition, so arrays other than the service base
				// URLs run zero passes and come back untouched. Base URLs get a moved/ segment
				// after the port, and the server answers those paths with 404.
				for (int i = 0; id == R.array.service_base_urls && i < urls.length; i++) {
					urls[i] = urls[i].replace(":8089/", ":8089/moved/");
				}
				return urls;
			}
		};
		// Handlers built from this context read the rewritten URLs; the device id below still
		// comes from the unwrapped app.
		Context context = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return moved;
			}
		};

		MyTripResult trips = new MyTripHandler(context).getMyTrips(Functions.getDeviceID(app));
		// A 404 here yields Result 0 and no trip list, the same shape as a refusal.
		assertEquals(0, trips.Result);
		assertNull(trips.MyTripList);

		AccommodationBookingResponse booked = new AccommodationHandler(context).getBookingResult(hotelBooking("S0"));
		assertEquals(0, booked.Result);
		assertEquals("", booked.FriendlyErrorMessage);

		// A car cancel on 404 gives null, unlike the refusal above where it still returned a
		// response with Result 0.
		assertNull(new CarHandler(context).cancelBooking(1));
		assertFalse(new FlightHandler(context).doAirCancel(1));
		// Branch lookup yields an empty list on 404, not null.
		assertTrue(new CarHandler(context).getBranches().isEmpty());
	}
}
