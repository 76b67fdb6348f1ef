/*
 * Describes one bookable room type of a listing: identity, capacity, bed and configuration text,
 * price range and type, booking link, pictures and facility groups. It is parcelled field by field
 * in a fixed order. RoomConfigItem reads unitID to group choices, and priceType with priceMin to
 * price them.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.travelground;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.objects.PictureItem;

public class RoomInfo implements Parcelable{

	public String name = "";
	/**
	 * Numeric fields start at -1 until they are filled in.
	 */
	public int unitID = -1;
	public String description = "";
	public int num_units = -1;
	public int capacity = -1;
	public String mainBedType = "";
	public String configuration = "";
	public int priceMin = -1;
	public int priceMax = -1;
	public String priceType = "";
	public String priceIncludes = "";
	public String bookingUrl = "";
	public ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
	public ArrayList<FacilityInfo> facilites = new ArrayList<FacilityInfo>();
	public int rateID = -1;

	/**
	 * RoomConfigItem compares priceType to PRICE_TYPE_PER_PERSON with equals; any other value,
	 * including the empty default, is priced once per room.
	 */
	public static String PRICE_TYPE_PER_PERSON = "per person";
	public static String PRICE_TYPE_PER_UNIT = "per unit";


	////////////////////////////
	// Parcelable Interface
	///////////////////////////

	public RoomInfo(){}

	public RoomInfo(Parcel in){
		// Reads must follow the order of writeToParcel exactly, since a Parcel has no field names;
		// a new field has to be added at the same place in both.
		this();
		name = in.readString();
		unitID = in.readInt();
		description = in.readString();
		num_units = in.readInt();
		capacity = in.readInt();
		mainBedType = in.readString();
		configuration = in.readString();
		priceMin = in.readInt();
		priceMax = in.readInt();
		priceType = in.readString();
		priceIncludes = in.readString();
		bookingUrl = in.readString();
		// Pictures and facilities are read with this class's loader, and each comes back null if
		// it was written as null.
		pictures = in.readArrayList(getClass().getClassLoader());
		facilites = in.readArrayList(getClass().getClassLoader());
		rateID = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(unitID);
		dest.writeString(description);
		dest.writeInt(num_units);
		dest.writeInt(capacity);
		dest.writeString(mainBedType);
		dest.writeString(configuration);
		dest.writeInt(priceMin);
		dest.writeInt(priceMax);
		dest.writeString(priceType);
		dest.writeString(priceIncludes);
		dest.writeString(bookingUrl);
		// writeList stores each element with its type, so the items must be types a Parcel can
		// write, such as the Parcelable FacilityInfo.
		dest.writeList(pictures);
		dest.writeList(facilites);
		dest.writeInt(rateID);
	}

	public static final Parcelable.Creator<RoomInfo> CREATOR = new Creator<RoomInfo>() {

		public RoomInfo[] newArray(int size) {
			return new RoomInfo[size];
		}

		public RoomInfo createFromParcel(Parcel in) {
			return new RoomInfo(in);
		}
	};
}
