/*
 * Extends the search item with establishment details and with room and facility lists, and adds
 * its own CREATOR so that unparcelling yields this subclass. The parcel holds the base fields
 * first, written and read by the superclass, then this class's fields in one matching order. The
 * lists are mutable ArrayLists that the handler fills after construction.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.travelground;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.objects.PictureItem;

public class AccommodationItemDetail extends AccommodationItem implements Parcelable {

	// This is essential for the creation of objects via unparcelling
	public static final Parcelable.Creator<AccommodationItemDetail> CREATOR = new Parcelable.Creator<AccommodationItemDetail>() {
		public AccommodationItemDetail[] newArray(int size) {
			return new AccommodationItemDetail[size];
		}

		public AccommodationItemDetail createFromParcel(Parcel source) {
			return new AccommodationItemDetail(source);
		}
	};

	/**
	 * isUnitType, areaDescription and totalCapacity are parcelled but not filled by the handler's
	 * detail parser.
	 */
	public boolean isUnitType = false;
	public String areaDescription = "";
	public int totalCapacity = 0;
	public String viewUrl = "";
	public String bookUrl = "";
	public String checkInFrom = "";
	public String checkInUntil = "";
	public String checkOutBy = "";
	public String tripadvisor_url = "";
	public int tripadvisor_location_id = 0;
	public int ageLimit = 0;
	/**
	 * These start as empty lists so the parser can add to them directly; the inherited Pictures
	 * list is separate and stays null on detail objects.
	 */
	public ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
	public ArrayList<RoomInfo> rooms = new ArrayList<RoomInfo>();
	public ArrayList<FacilityInfo> facilities = new ArrayList<FacilityInfo>();

	public AccommodationItemDetail() {}

	public AccommodationItemDetail(Parcel source) {
		// Must run first, because the superclass reads the base fields from the front of the
		// parcel.
		super(source);

		this.isUnitType = source.readByte() == 1;
		this.areaDescription = source.readString();
		this.totalCapacity = source.readInt();
		this.viewUrl = source.readString();
		this.bookUrl = source.readString();
		this.checkInFrom = source.readString();
		this.checkInUntil = source.readString();
		this.checkOutBy = source.readString();
		this.tripadvisor_url = source.readString();
		this.tripadvisor_location_id = source.readInt();
		this.ageLimit = source.readInt();
		// The lists are read last, matching the write order; the class loader lets their elements
		// be rebuilt.
		this.pictures = source.readArrayList(getClass().getClassLoader());
		this.rooms = source.readArrayList(getClass().getClassLoader());
		this.facilities = source.readArrayList(getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first so that the super call in the Parcel constructor finds them at the
		// front.
		super.writeToParcel(dest, flags);

		dest.writeByte((byte) (this.isUnitType ? 1 : 0));
		dest.writeString(this.areaDescription);
		dest.writeInt(this.totalCapacity);
		dest.writeString(this.viewUrl);
		dest.writeString(this.bookUrl);
		dest.writeString(this.checkInFrom);
		dest.writeString(this.checkInUntil);
		dest.writeString(this.checkOutBy);
		dest.writeString(this.tripadvisor_url);
		dest.writeInt(this.tripadvisor_location_id);
		dest.writeInt(this.ageLimit);
		// Written with writeList so the readArrayList calls above can read them back
		dest.writeList(this.pictures);
		dest.writeList(this.rooms);
		dest.writeList(this.facilities);
	}
}
