/*
 * Holds the accommodation part of a booked trip as parsed by getMyTrips: guest details, stay
 * dates, rate and price, and the establishment's name, address and location.
 */
package za.co.cyrivel.bookingapp.servicelib.mytrips;

import java.util.Date;

import za.co.cyrivel.bookingapp.servicelib.objects.GeoPoint;

public class AccommodationInfoItem
{
	
	public AccommodationInfoItem()
	{
	}
	
	/**
	 * -1 marks an unset number; getMyTrips writes 0 instead when a key is missing.
	 */
	public int ID = -1;
	public String Title = "";
	public String FirstName = "";
	public String Surname = "";
	public String Email = "";
	public Date StartDate;
	public Date EndDate;
	public int TotalGuests = -1;
	public int RateID = -1;
	public String TravelGroundRefKey = "";
	public int TotalPrice = -1;
	public int EstablishmentID = -1;
	public String EstablishmentName = "";
	public String EstablishmentAddress = "";
	public GeoPoint geoPoint = null;
}
