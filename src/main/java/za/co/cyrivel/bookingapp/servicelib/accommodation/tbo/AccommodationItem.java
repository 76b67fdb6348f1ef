/*
 * Holds one hotel from a search reply and carries it between Android components as a Parcelable.
 * The no-argument constructor gives every field a default. The Parcel constructor reads the fields
 * back in exactly the order writeToParcel writes them, after which the subclass appends its own
 * fields. Any field added, removed or reordered must therefore change both methods together.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.tbo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.objects.GeoPoint;
import za.co.cyrivel.bookingapp.servicelib.objects.PictureItem;

public class AccommodationItem implements Parcelable {

    //region Fields
    public String ID;
    /**
     * -1 means unset, matching the handler's fallback for a missing HotelIndex.
     */
    public int Index;
    public String Title;
    public String Supplier;
    public String IconName;
    public String Picture;
    /**
     * Starts null and is not set by AccommodationHandler, which puts detail pictures in the
     * subclass's own pictures list.
     */
    public ArrayList<PictureItem> Pictures;
    public String Description;
    public boolean Has_Promo;
    public String PromoDescription;
    public double Price;
    public String PriceType;
    public String Telephone;
    public String Address;
    public int HotelRating;
    public int TripAdvisorRating;
    public int Rating;
    public double Distance;
    public GeoPoint geoLocation;
    public String Provider;
    //endregion

    public AccommodationItem() {
        ID = "";
        Index = -1;
        Title = "";
        Supplier = "";
        IconName = "";
        Picture = "";
        Pictures = null;
        Description = "";
        Has_Promo = false;
        PromoDescription = "";
        Price = 0d;
        PriceType = "avg/night";
        Telephone = "";
        Address = "";
        // -1 marks the three ratings as unknown until a reply sets them.
        HotelRating = -1;
        TripAdvisorRating = -1;
        Rating = -1;
        Distance = 0d;
        geoLocation = null;
        Provider = "";
    }

    public AccommodationItem(Parcel source) {
        // Defaults run first, then every field is overwritten from the parcel in write order.
        this();

        this.ID = source.readString();
        this.Index = source.readInt();
        this.Title = source.readString();
        this.Supplier = source.readString();
        this.IconName = source.readString();
        this.Picture = source.readString();
        // A null Pictures list survives the round trip as null; its elements are rebuilt with this
        // class's loader.
        this.Pictures = source.readArrayList(getClass().getClassLoader());
        this.Description = source.readString();
        // Has_Promo travels as a byte: 1 for true and 0 for false.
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
        // geoLocation travels as its string form and is rebuilt by GeoPoint.getFromString; an
        // unset one travels as null.
        String geoString = source.readString();
        this.geoLocation = (geoString != null) ? GeoPoint.getFromString(geoString) : null;
        this.Provider = source.readString();
    }

    /**
     * Android's required factory for rebuilding items from a parcel and allocating typed arrays of
     * them.
     */
    public static final Parcelable.Creator<AccommodationItem> CREATOR = new Parcelable.Creator<AccommodationItem>() {

        @Override
        public AccommodationItem[] newArray(int size) {
            return new AccommodationItem[size];
        }

        @Override
        public AccommodationItem createFromParcel(Parcel source) {
            return new AccommodationItem(source);
        }
    };

    @Override
    public int describeContents() {
        // 0, since no field here carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeInt(Index);
        dest.writeString(Title);
        dest.writeString(Supplier);
        dest.writeString(IconName);
        dest.writeString(Picture);
        dest.writeList(Pictures);
        dest.writeString(Description);
        dest.writeByte((byte)((Has_Promo) ? 1 : 0));
        dest.writeString(PromoDescription);
        dest.writeDouble(Price);
        dest.writeString(PriceType);
        dest.writeString(Telephone);
        dest.writeString(Address);
        dest.writeInt(HotelRating);
        dest.writeInt(TripAdvisorRating);
        dest.writeInt(Rating);
        dest.writeDouble(Distance);
        dest.writeString((geoLocation != null) ? geoLocation.toString() : null);
        dest.writeString(Provider);
    }

}
