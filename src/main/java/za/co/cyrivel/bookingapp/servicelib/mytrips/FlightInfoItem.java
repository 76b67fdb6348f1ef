/*
 * Describes one flight leg of a booked trip: times, airline, flight number and both airports. It
 * can be passed between components as a Parcelable, and getMyTrips fills one per leg.
 */
package za.co.cyrivel.bookingapp.servicelib.mytrips;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import za.co.cyrivel.bookingapp.servicelib.flights.Airline;
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;

public class FlightInfoItem implements Parcelable
{

	public FlightInfoItem()
	{
	}
	
	/**
	 * Reads in the same order writeToParcel writes: the two times first, then airline, flight
	 * number and the two airports.
	 */
	public FlightInfoItem(Parcel source)
	{
		departureDate = new Date(source.readLong());
		arrivalDate = new Date(source.readLong());
		airline = source.readParcelable(getClass().getClassLoader());
		flightNumber = source.readString();
		departingAirport = source.readParcelable(getClass().getClassLoader());
		arrivalAirport = source.readParcelable(getClass().getClassLoader());
	}

	public Date departureDate = null;
	public Date arrivalDate = null;
	public Airline airline = null;
	public String flightNumber = "";
	public Airport departingAirport = null;
	public Airport arrivalAirport = null;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Both dates default to null but are dereferenced here, so they must be set before
		// parcelling.
		dest.writeLong(departureDate.getTime());
		dest.writeLong(arrivalDate.getTime());
		dest.writeParcelable(airline, 0);
		dest.writeString(flightNumber);
		dest.writeParcelable(departingAirport, 0);
		dest.writeParcelable(arrivalAirport, 0);
	}
	
	public static final Creator<FlightInfoItem> CREATOR = new Creator<FlightInfoItem>() 
	{       
		@Override
		public FlightInfoItem[] newArray(int size) 
		{
			return new FlightInfoItem[size];
		}
		
		@Override
		public FlightInfoItem createFromParcel(Parcel source) 
		{
			return new FlightInfoItem(source);
		}
	};
}
