/*
 * Carries a flight booking result: a result code, a user-facing error text, and one item per
 * booked flight.
 */
package za.co.cyrivel.bookingapp.servicelib.flights;

import java.util.ArrayList;

public class AirBookResponse {

	public int Result;
	public String FriendlyErrorMessage = "";
	public ArrayList<AirBookResponseItem> FlightResponseItems;

	public static class AirBookResponseItem {
		public int BookingFlightID = 0;
		public String PNR = "";
		public int PaymentStatus = 0;
		public int isReturnResponse = 0;
	}

}
