/*
 * Holds one booking in a device's trip list: identity, type and status codes, the date used for
 * sorting and filtering, the detail object for its kind and any passengers.
 */
package za.co.cyrivel.bookingapp.servicelib.mytrips;

import java.util.ArrayList;
import java.util.Date;

import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;

public class MyTripItem
{
	/**
	 * BookingStatus and BookingType hold these ids as plain ints; getMyTrips assigns Flight's id 1
	 * to flight entries.
	 */
	public static enum BookingStatuses
	{
		Pending(0),
		Booked(1),
		PaymentConfirmed(2),
		Cancelled(3),
		PendingChange(4);
		
		private final int id;
		private BookingStatuses(int id) { this.id = id; }
		public int getID() { return id; }
	}
	
	public static enum BookingTypes
	{
		Accommodation(0),
		Flight(1),
		Hotel(2),
		Carhire(3);
		
		private final int id;
		private BookingTypes(int id) { this.id = id; }
		public int getID() { return id; }
	}
	
	public MyTripItem()
	{
	}
	
	public int ID = -1;
	public int BookingType;
	public Date CreationDate;
	public int BookingStatus;
	public String BookingNumber;
	public AccommodationInfoItem AccommodationInfo;
	public CarhireInfoItem CarInfo;
	public FlightInfoItem FlightInfo;
	public ArrayList<PassengerItem> passengerList = null;
	
	/**
	 * Shallow copy: detail objects are shared, and passengerList becomes a new list holding the
	 * same PassengerItem objects.
	 */
	public MyTripItem clone()
	{
		MyTripItem mti = new MyTripItem();
		mti.ID = ID;
		mti.BookingType = BookingType;
		mti.CreationDate = CreationDate;
		mti.BookingStatus = BookingStatus;
		mti.BookingNumber = BookingNumber;
		mti.AccommodationInfo = AccommodationInfo;
		mti.CarInfo = CarInfo;
		mti.FlightInfo = FlightInfo;
		if(passengerList != null)
			mti.passengerList = (ArrayList<PassengerItem>) passengerList.clone();
		
		return mti;
	}
}
