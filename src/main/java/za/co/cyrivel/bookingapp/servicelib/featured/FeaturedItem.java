/*
 * Parcelable card in the featured list that describes either a hotel or a flight, as set by
 * FeaturedItemType, and carries the hotel search, airport or accommodation it opens.
 */
package za.co.cyrivel.bookingapp.servicelib.featured;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationItem;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;

public class FeaturedItem implements Parcelable {
	/**
	 * Values for FeaturedItemType; the constructors start with -1 until one of these is assigned.
	 */
	public static final int TYPE_HOTEL = 1;
	public static final int TYPE_FLIGHT = 2;
	
	public int ID;
	public int FeaturedItemType;
	public String SessionId;
	public String Title;
	public String DealText;
	public String Price;
	public String ImageUrl;
	/**
	 * Neither constructor sets this before reading, so it is false unless assigned or read from a
	 * parcel.
	 */
	public boolean isTravelGroundSpecial;
	public boolean showDropShadow;
	public AccommodationSearchRequest searchRequest;
	public Airport airportItem;
	public AccommodationItem accommodationItem;
	
	public FeaturedItem() {
		ID = 0;
		FeaturedItemType = -1;
		SessionId = "";
		Title = "";
		DealText = "";
		Price = "";
		ImageUrl = "";
		showDropShadow = true;
	}

	/**
	 * Defaults are set first and then overwritten from the parcel in the exact order writeToParcel
	 * writes: two ints, five strings, two flag bytes, then three nested parcelables.
	 */
	public FeaturedItem(Parcel in) {
		ID = 0;
		FeaturedItemType = -1;
		SessionId = "";
		Title = "";
		DealText = "";
		Price = "";
		ImageUrl = "";
		showDropShadow = true;

		ID = in.readInt();
		FeaturedItemType = in.readInt();
		SessionId = in.readString();
		Title = in.readString();
		DealText = in.readString();
		Price = in.readString();
		ImageUrl = in.readString();
		isTravelGroundSpecial = in.readByte()==1?true:false;
		showDropShadow = in.readByte()==1?true:false;
		// The nested objects are created with this class's class loader, and any that were written
		// as null read back as null.
		searchRequest = in.readParcelable(getClass().getClassLoader());
		airportItem = in.readParcelable(getClass().getClassLoader());
		accommodationItem = in.readParcelable(getClass().getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ID);
		dest.writeInt(FeaturedItemType);
		dest.writeString(SessionId);
		dest.writeString(Title);
		dest.writeString(DealText);
		dest.writeString(Price);
		dest.writeString(ImageUrl);
		dest.writeByte((byte) (isTravelGroundSpecial ? 1 : 0));
		dest.writeByte((byte) (showDropShadow ? 1 : 0));
		// Nested objects are written with flags 0, in the same order the parcel constructor reads
		// them.
		dest.writeParcelable(searchRequest, 0);
		dest.writeParcelable(airportItem, 0);
		dest.writeParcelable(accommodationItem, 0);
	}
	
	public static final Parcelable.Creator<FeaturedItem> CREATOR = new Parcelable.Creator<FeaturedItem>() {
		  public FeaturedItem[] newArray(int size) {
		    return new FeaturedItem[size];
		  }
		 
		  public FeaturedItem createFromParcel(Parcel in) {
		    return new FeaturedItem(in);
		  }
	};


}
