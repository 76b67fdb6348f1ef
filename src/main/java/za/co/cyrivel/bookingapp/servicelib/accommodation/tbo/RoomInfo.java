/*
 * Describes one bookable room type: identifiers, capacity, bed and layout text, a price range with
 * its price type, a booking link, pictures, facilities, a rate ID and a type code. writeToParcel
 * writes all seventeen fields and the Parcel constructor reads them back in exactly the same
 * order. A field added on one side must therefore be added at the same position on the other.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.tbo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.objects.PictureItem;

public class RoomInfo implements Parcelable {
	/**
	 * RoomConfigItem compares priceType against this string with equals to decide whether priceMin
	 * is charged per guest.
	 */
	public static String PRICE_TYPE_PER_PERSON = "per person";
	public static String PRICE_TYPE_PER_UNIT = "per unit";
	/**
	 * The -1 and empty-string defaults stay until a value is assigned; num_units and capacity
	 * start at 1.
	 */
	public int Index = -1;
	public String name = "";
	public int unitID = -1;
	public String description = "";
	public int num_units = 1;
	public int capacity = 1;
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
	public String typeCode = "";
	
	public RoomInfo(){
		
	}
	
	public RoomInfo(Parcel in){
		this();
		this.Index = in.readInt();
		this.name = in.readString();
		this.unitID = in.readInt();
		this.description = in.readString();
		this.num_units = in.readInt();
		this.capacity = in.readInt();
		this.mainBedType = in.readString();
		this.configuration = in.readString();
		this.priceMin = in.readInt();
		this.priceMax = in.readInt();
		this.priceType = in.readString();
		this.priceIncludes = in.readString();
		this.bookingUrl = in.readString();
		this.pictures = in.readArrayList(getClass().getClassLoader());
		// FacilityInfo is Parcelable, so readArrayList rebuilds each facility through its CREATOR,
		// using this class's class loader.
		this.facilites = in.readArrayList(getClass().getClassLoader());
		this.rateID = in.readInt();
		this.typeCode = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Index);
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
		dest.writeList(pictures);
		dest.writeList(facilites);
		dest.writeInt(rateID);
		dest.writeString(typeCode);
	}
	
	public static final Parcelable.Creator<RoomInfo> CREATOR = new Parcelable.Creator<RoomInfo>() {
		public RoomInfo[] newArray(int size) {
			return new RoomInfo[size];
		}
		
		public RoomInfo createFromParcel(Parcel in) {
		    return new RoomInfo(in); 
		}
	};
}
