/*
 * Holds the data for one boarding pass. Every field starts with a fixed default, and the airport
 * and airline defaults are looked up in the built-in lists at construction.
 */
package za.co.cyrivel.bookingapp.servicelib.flights;

import java.util.Date;

public class AirBoardingPass {

	public String Gate = "D34";
	public String Seat = "29B";
	public Date GateClosing = new Date();
	public Airport DepartingAirport = Airport.getAirportByCode("CPT");
	public Airport ArrivingAirport = Airport.getAirportByCode("JNB");
	public String PassengerTitle = "MR";
	public String PassengerName = "JOHN DOE";
	public String PNR = "L2ZQWEB";
	public String BarcodeUrl = "";
	public Airline airline = Airline.getAirlineByCode("SA");

}
