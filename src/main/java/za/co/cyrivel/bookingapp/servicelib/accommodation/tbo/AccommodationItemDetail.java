/*
 * Extends a search-result hotel with the full detail reply: session, check-in and check-out times,
 * links, age limit, and lists of pictures, rooms and facilities. writeToParcel writes the base
 * fields first and then these. The Parcel constructor reads them in the same order once
 * super(source) has consumed the base part, so the two methods must change together.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.tbo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.objects.PictureItem;

public class AccommodationItemDetail extends AccommodationItem implements Parcelable {
    /**
     * Copied from the caller's argument by AccommodationHandler rather than read from the reply,
     * and parceled with the rest.
     */
    public String SessionId;
    public boolean isUnitType;
    public String areaDescription;
    public int totalCapacity;
    public String viewUrl;
    public String bookUrl;
    public String checkInFrom;
    public String checkInUntil;
    public String checkOutBy;
    public String tripadvisor_url;
    public int tripadvisor_location_id;
    public int ageLimit;

    /**
     * Separate from the inherited Pictures. This is the list the handler fills, and its first
     * entry sets Picture.
     */
    public ArrayList<PictureItem> pictures;
    /**
     * The handler sorts this list by priceMin after filling it.
     */
    public ArrayList<RoomInfo> rooms;
    public ArrayList<FacilityInfo> facilities;


    /**
     * The implicit super() sets the base defaults first. The lists start empty and non-null, so
     * the handler can add to them directly.
     */
    public AccommodationItemDetail(){
        SessionId = "";
        isUnitType = false;
        areaDescription = "";
        totalCapacity = 0;
        viewUrl = "";
        bookUrl = "";
        checkInFrom = "";
        checkInUntil ="";
        checkOutBy = "";
        tripadvisor_url = "";
        tripadvisor_location_id = 0;
        ageLimit = 0;

        pictures = new ArrayList<PictureItem>();
        rooms = new ArrayList<RoomInfo>();
        facilities = new ArrayList<FacilityInfo>();
    }

    public AccommodationItemDetail(Parcel source){
        // super(source) must come first because the base fields sit at the front of the parcel.
        super(source);
        // Each default here is replaced by a read below; only the reads decide the final values.
        this.SessionId = "";
        this.isUnitType = false;
        this.areaDescription = "";
        this.totalCapacity = 0;
        this.viewUrl = "";
        this.bookUrl = "";
        this.checkInFrom = "";
        this.checkInUntil ="";
        this.checkOutBy = "";
        this.tripadvisor_url = "";
        this.tripadvisor_location_id = 0;
        this.ageLimit = 0;

        this.pictures = new ArrayList<PictureItem>();
        this.rooms = new ArrayList<RoomInfo>();
        this.facilities  = new ArrayList<FacilityInfo>();


        SessionId = source.readString();
        isUnitType = source.readByte() == 1;
        areaDescription = source.readString();
        totalCapacity = source.readInt();
        viewUrl = source.readString();
        bookUrl = source.readString();
        checkInFrom  = source.readString();
        checkInUntil = source.readString();
        checkOutBy = source.readString();
        tripadvisor_url = source.readString();
        tripadvisor_location_id = source.readInt();
        ageLimit = source.readInt();

        // The lists come back through their CREATORs in the order written. A list written as null
        // reads back as null, not empty.
        pictures = source.createTypedArrayList(PictureItem.CREATOR);
        rooms = source.createTypedArrayList(RoomInfo.CREATOR);
        facilities = source.createTypedArrayList(FacilityInfo.CREATOR);
    }

    /**
     * Shadows the base CREATOR, so a parceled detail is rebuilt as AccommodationItemDetail with
     * all its fields.
     */
    public static final Parcelable.Creator<AccommodationItemDetail> CREATOR = new Parcelable.Creator<AccommodationItemDetail>() {
        @Override
        public AccommodationItemDetail[] newArray(int size) {
            return new AccommodationItemDetail[size];
        }

        @Override
        public AccommodationItemDetail createFromParcel(Parcel source) {
            return new AccommodationItemDetail(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first; see the Parcel constructor.
        super.writeToParcel(dest, flags);

        dest.writeString(SessionId);
        dest.writeByte((byte)((isUnitType) ? 1 : 0));
        dest.writeString(areaDescription);
        dest.writeInt(totalCapacity);
        dest.writeString(viewUrl);
        dest.writeString(bookUrl);
        dest.writeString(checkInFrom);
        dest.writeString(checkInUntil);
        dest.writeString(checkOutBy);
        dest.writeString(tripadvisor_url);
        dest.writeInt(tripadvisor_location_id);
        dest.writeInt(ageLimit);

        dest.writeTypedList(pictures);
        dest.writeTypedList(rooms);
        dest.writeTypedList(facilities);
    }
}
