/*
 * Carries a flight search's trip type, two airports, dates and passenger count between screens as
 * a Parcelable, and to and from a stored FlightSearchRequestEntity. save() turns the request into
 * an entity holding airport ids and formatted date strings. getSearchRequestFromEntity rebuilds a
 * request by looking the airports up by id and parsing those strings. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package za.co.cyrivel.bookingapp.servicelib.flights;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import za.co.cyrivel.bookingapp.servicelib.accommodation.travelground.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.entities.FlightSearchRequestEntity;

public class FlightSearchRequest implements Parcelable{

	public boolean isReturn;
	public Airport DepartingAirport;
	public Airport ArrivingAirport;
	public Date DepartingDate;
	public Date ReturnDate;
	public int numPassengers;
	public static final String KEY_BUNDLE = "key_flightSearchRequest";
	/**
	 * Shared static pattern used to parse the stored date strings back in
	 * getSearchRequestFromEntity.
	 */
	public static SimpleDateFormat DateFormatToSave = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * Neither flag is written to the parcel, so both come back false after a parcel round trip.
	 */
	public boolean isFromEntity = false;
	public boolean waitForFreshResults = false;

	public FlightSearchRequest(){

	}

	public static final Creator<FlightSearchRequest> CREATOR = new Creator<FlightSearchRequest>() {

		@Override
		public FlightSearchRequest[] newArray(int size) {
			return new FlightSearchRequest[size];
		}

		@Override
		public FlightSearchRequest createFromParcel(Parcel source) {
			return new FlightSearchRequest(source);
		}
	};

	public FlightSearchRequest(Parcel source){
		isReturn = source.readByte() == 1;
		DepartingAirport = source.readParcelable(getClass().getClassLoader());
		ArrivingAirport = source.readParcelable(getClass().getClassLoader());
		DepartingDate = new Date(source.readLong());
		// ReturnDate travels as a Serializable, so a null value on one-way trips survives the
		// round trip.
		ReturnDate = (Date) source.readSerializable();
		numPassengers = source.readInt();
	}

	/**
	 * Both airports must be set. The return date is only formatted when isReturn is true, leaving
	 * the entity's ReturnDate unset otherwise. Returns whatever the entity's save() returns.
	 */
	public int save(){
		FlightSearchRequestEntity searchEntity = new FlightSearchRequestEntity();
		searchEntity.isReturn = isReturn ? 1 : 0;
		searchEntity.DepartingAirport = DepartingAirport.id;
		searchEntity.ArrivingAirport = ArrivingAirport.id;
		searchEntity.DepartingDate = AccommodationSearchRequest.DateFormatToSave.format(DepartingDate);
		if(isReturn)
			searchEntity.ReturnDate = AccommodationSearchRequest.DateFormatToSave.format(ReturnDate);
		searchEntity.numPassengers = numPassengers;
		return searchEntity.save();
	}

	public static FlightSearchRequest getSearchRequestFromEntity(FlightSearchRequestEntity entity){
		FlightSearchRequest searchRequest = new FlightSearchRequest();
		try {
			searchRequest.isReturn = entity.isReturn == 1 ? true : false;
			searchRequest.DepartingAirport = Airport.getAirportByID(entity.DepartingAirport);
			searchRequest.ArrivingAirport = Airport.getAirportByID(entity.ArrivingAirport);
			// A ParseException stops filling the request, so the caller gets a partial object with
			// isFromEntity still false.
			searchRequest.DepartingDate = DateFormatToSave.parse(entity.DepartingDate);
			if(searchRequest.isReturn)
				searchRequest.ReturnDate = DateFormatToSave.parse(entity.ReturnDate);
			searchRequest.numPassengers = entity.numPassengers;
			searchRequest.isFromEntity = true;
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return searchRequest;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor exactly.
		dest.writeByte((byte) (isReturn ? 1 : 0));
		dest.writeParcelable(DepartingAirport, 0);
		dest.writeParcelable(ArrivingAirport, 0);
		// DepartingDate must be non-null here; ReturnDate, unset on one-way requests, may be null.
		dest.writeLong(DepartingDate.getTime());
		dest.writeSerializable(ReturnDate);
		dest.writeInt(numPassengers);
	}
}
