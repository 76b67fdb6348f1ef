package za.co.cyrivel.bookingapp.servicelib.flightcheckin;

import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;

/***
 * 
 * Holds the information needed for passenger seating.
 *
 */
public class PassengerSeatmapItem {
	
	/**
	 * Pairs one passenger with one seat.
	 */
	public PassengerItem Passenger;
	public SeatItem SeatItem;

}
