/*
 * Holds one accommodation search result and can be passed between Android components as a
 * Parcelable. The constructor that takes a Parcel reads the fields in exactly the order
 * writeToParcel writes them, so any field added or moved must change in both places together. The
 * location travels as text, written with the GeoPoint's toString and rebuilt with
 * GeoPoint.getFromString.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.travelground;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.objects.GeoPoint;
import za.co.cyrivel.bookingapp.servicelib.objects.PictureItem;

/**
 * Accommodation search result item, for related details see AccommodationItemDetail
 * 
 * @see AccommodationItemDetail
 */
public class AccommodationItem implements Parcelable {

	// This is essential for the creation of objects via unparcelling
	public static final Parcelable.Creator<AccommodationItem> CREATOR = new Parcelable.Creator<AccommodationItem>() {
		public AccommodationItem[] newArray(int size) {
			return new AccommodationItem[size];
		}

		public AccommodationItem createFromParcel(Parcel source) {
			return new AccommodationItem(source);
		}
	};

	public int ID = 0;
	public String Title = "";
	public String Supplier = "";
	public String IconName = "";
	public String Picture = "";
	/**
	 * Stays null unless the search reply lists picture objects.
	 */
	public ArrayList<PictureItem> Pictures = null;
	public String Description = "";
	public boolean Has_Promo = false;
	public String PromoDescription = "";
	public double Price = 0;
	/**
	 * Default for items built elsewhere; the search parser stores avg per night when price_type is
	 * missing.
	 */
	public String PriceType = "avg/night";
	public String Telephone = "";
	public String Address = "";
	/**
	 * Ratings default to -1 here, though the search parser writes 0 when a rating is missing.
	 */
	public int HotelRating = -1;
	public int TripAdvisorRating = -1;
	public int Rating = -1;
	public double Distance = 0;
	public GeoPoint geoLocation = null;
	public String Provider = "";

	public AccommodationItem() {}

	public AccommodationItem(Parcel source) {
		this();

		this.ID = source.readInt();
		this.Title = source.readString();
		this.Supplier = source.readString();
		this.IconName = source.readString();
		this.Picture = source.readString();
		// The class loader lets the elements be rebuilt as PictureItem objects, and a null list
		// written by writeList reads back as null.
		this.Pictures = source.readArrayList(getClass().getClassLoader());
		this.Description = source.readString();
		// Booleans travel as one byte, 1 for true and 0 for false.
		this.Has_Promo = source.readByte() == 1;
		this.PromoDescription = source.readString();
		this.Price = source.readDouble();
		this.PriceType = source.readString();
		this.Telephone = source.readString();
		this.Address = source.readString();
		this.HotelRating = source.readInt();
		this.TripAdvisorRating = source.readInt();
		this.Rating = source.readInt();
		this.Distance = source.readDouble();
		this.geoLocation = GeoPoint.getFromString(source.readString());
		this.Provider = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ID);
		dest.writeString(this.Title);
		dest.writeString(this.Supplier);
		dest.writeString(this.IconName);
		dest.writeString(this.Picture);
		dest.writeList(Pictures);
		dest.writeString(this.Description);
		dest.writeByte((byte) (this.Has_Promo ? 1 : 0));
		dest.writeString(this.PromoDescription);
		dest.writeDouble(this.Price);
		dest.writeString(this.PriceType);
		dest.writeString(this.Telephone);
		dest.writeString(this.Address);
		dest.writeInt(this.HotelRating);
		dest.writeInt(this.TripAdvisorRating);
		dest.writeInt(this.Rating);
		dest.writeDouble(this.Distance);
		// geoLocation must be set before parcelling, because its toString result is what gets
		// written.
		dest.writeString(this.geoLocation.toString());
		dest.writeString(this.Provider);
	}
}
