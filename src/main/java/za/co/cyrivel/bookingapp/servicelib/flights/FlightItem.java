/*
 * Holds one parsed flight. Equality uses only airline code, flight number and departure time, so
 * list and set lookups match a refreshed copy of the same flight even when its id or fare differs.
 */
package za.co.cyrivel.bookingapp.servicelib.flights;

import java.util.Date;

/**
 * One flight from a search reply. ItinerarieID and TotalFare change with every search, so two
 * items are the same flight when airline, flight number and departure time match.
 */
public class FlightItem {

	public int ItinerarieID = 0;
	public String AirlineCode = "";
	public String FlightNumber = "";
	public Date DepartureDateTime;
	public Date ArrivalDateTime;
	public double TotalFare = 0;
	/**
	 * Set on a refresh when the flight is no longer offered.
	 */
	public boolean isInvalid = false;

	public FlightItem() {

	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FlightItem)) {
			return false;
		}
		FlightItem f = (FlightItem) o;

		// The Date comparison requires the exact same instant, down to the millisecond.
		return AirlineCode.equals(f.AirlineCode) && FlightNumber.equals(f.FlightNumber) && DepartureDateTime.equals(f.DepartureDateTime);
	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals, so equal items always give equal hashes.
		return (AirlineCode + FlightNumber).hashCode() * 31 + DepartureDateTime.hashCode();
	}
}
