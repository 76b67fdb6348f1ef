package za.co.cyrivel.bookingapp.interfaces;

import za.co.cyrivel.bookingapp.servicelib.flights.Airport;

/**
 * Defines a method to allow a class to receive a selected airport.
 */

public interface IAirportSelectedListener
{
	/**
	 * Implementations receive the picked airport along with the tag given for that selection.
	 */
	public void setSelectedAirport(String tag,Airport airport);
}
