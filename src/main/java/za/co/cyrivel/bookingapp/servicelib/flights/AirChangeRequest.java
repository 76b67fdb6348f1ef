/*
 * Bundles a flight change: the current flight, the new booking request, the passengers, and the
 * booking's ID and number.
 */
package za.co.cyrivel.bookingapp.servicelib.flights;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.mytrips.FlightInfoItem;

public class AirChangeRequest {

	public FlightInfoItem oldFlightInfo;
	public FlightBookingRequest flightBookingRequest;
	public ArrayList<PassengerItem> passengerList;
	public int BookingID = 0;
	public String BookingNumber = "";
	
}
