/*
 * Holds a flight search reply: a Result code, an error message, and flight lists, each with normal
 * and refreshed flights and return and expiry flags.
 */
package za.co.cyrivel.bookingapp.servicelib.flights;

import java.util.ArrayList;

public class FlightSearchResult {

	public static class FlightListItem {
		public ArrayList<FlightItem> Flights; //Normal results
		public boolean IsReturnResponse;
		public boolean IsExpiredFlights;
		public ArrayList<FlightItem> FlightsRefreshed; //Refresh of above
	}

	public ArrayList<FlightListItem> FlightLists;
	public int Result;
	public String ErrorMessage;
}
