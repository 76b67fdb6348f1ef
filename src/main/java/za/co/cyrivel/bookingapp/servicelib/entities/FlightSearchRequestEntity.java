/*
 * ORMDroid entity for a saved flight search, with airports held as ints and dates as strings.
 */
package za.co.cyrivel.bookingapp.servicelib.entities;

import com.roscopeco.ormdroid.Entity;

public class FlightSearchRequestEntity extends Entity {
	
	public int id;
	public int numPassengers;
	public int isReturn;
	public int DepartingAirport;
	public int ArrivingAirport;
	public String DepartingDate;
	public String ReturnDate;
	

}
