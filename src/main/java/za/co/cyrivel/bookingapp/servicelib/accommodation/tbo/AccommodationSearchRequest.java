/*
 * Holds the criteria of one hotel search and moves them three ways. The handler turns them into
 * form fields, Android passes them between components as a Parcelable, and they are stored to and
 * loaded from an AccommodationSearchRequestEntity. Saving flattens the city into one destination
 * string and the dates into slash-separated text. getSearchRequestFromEntity reverses both and
 * marks the request as loaded. The parcel carries city, dates, name, room and guest counts and the
 * nearby flag, but not id or isFromEntity.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.tbo;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import za.co.cyrivel.bookingapp.servicelib.classes.ClassLoaderHelper;
import za.co.cyrivel.bookingapp.servicelib.entities.AccommodationSearchRequestEntity;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;

public class AccommodationSearchRequest implements Parcelable {

    /**
     * Shared by save and getSearchRequestFromEntity; changing it would make earlier saved dates
     * fail to parse.
     */
    public static SimpleDateFormat DateFormatToSave = new SimpleDateFormat("yyyy/MM/dd");

    public static final String SORT_BY_NAME = "name";
    public static final String SORT_BY_GRADING = "rating";
    public static final String SORT_BY_PRICE_ASC = "price_asc";
    public static final String SORT_BY_PRICE_DESC = "price_desc";
    public static final String SORT_BY_HAS_SPECIAL = "special";
    public static final String SORT_BY_DISTANCE = "distance";

    //region Search Request Details
    public CityResponse.City city;
    /**
     * Optional hotel name; the handler sends it only when non-empty.
     */
    public String name;
    public Date checkinDate;
    public Date checkoutDate;
    /**
     * Sent as numberOfRooms. numGuests is saved and parceled but not sent by the handler.
     */
    public int numRooms = 0;
    public int numGuests;

    public boolean isNearbyAndTonight = false;
    //endregion

    //region Save Fields
    public int id;
    /**
     * Set to true only by getSearchRequestFromEntity, which also fills id.
     */
    public boolean isFromEntity = false;
    //endregion

    public AccommodationSearchRequest(){
    }

    public AccommodationSearchRequest(Parcel source){
        this();

        this.city = source.readParcelable(ClassLoaderHelper.getClassLoader());
        // Dates travel as epoch milliseconds, in the same position writeToParcel writes them.
        this.checkinDate = new Date(source.readLong());
        this.checkoutDate = new Date(source.readLong());
        this.name = source.readString();
        this.numRooms = source.readInt();
        this.numGuests = source.readInt();
        this.isNearbyAndTonight = source.readByte() == 1;
    }

    /**
     * The destination is kept in the "name,latitude,longitude" form that GeoNameItem reads (the
     * past-search list shows it that way), followed by the city code. City and both dates must be
     * non-null.
     */
    public int save(){
        AccommodationSearchRequestEntity entity = new AccommodationSearchRequestEntity();
        GeoNameItem destination = new GeoNameItem();
        destination.toponymName = city.CityName;
        // The city code goes after the last comma, so code 1234 ends the string with ",1234".
        // getSearchRequestFromEntity reads it back from there.
        entity.destination = destination.toString() + "," + city.CityCode;
        entity.checkinDate = DateFormatToSave.format(checkinDate);
        entity.checkoutDate = DateFormatToSave.format(checkoutDate);
        entity.numRooms = numRooms;
        entity.numGuests = numGuests;
        return entity.save();
    }

    public static AccommodationSearchRequest getSearchRequestFromEntity(AccommodationSearchRequestEntity entity){
        AccommodationSearchRequest request = new AccommodationSearchRequest();
        try {
            // Takes the text after the last comma as the code, so "…,1234" gives 1234. A
            // non-numeric tail throws NumberFormatException, which is not caught here.
            String cityCode = entity.destination.substring(entity.destination.lastIndexOf(",") + 1);
            request.city = new CityResponse.City(Integer.parseInt(cityCode), new GeoNameItem(entity.destination).toponymName);
            // A ParseException on either date is printed, and the request is returned with the
            // city and any date parsed before it; the counts, id and isFromEntity then stay at
            // their defaults.
            request.checkinDate = DateFormatToSave.parse(entity.checkinDate);
            request.checkoutDate = DateFormatToSave.parse(entity.checkoutDate);
            request.numRooms = entity.numRooms;
            request.numGuests = entity.numGuests;
            request.id = entity.id;
            request.isFromEntity = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The city is written with flags 0 and read back with ClassLoaderHelper's class loader.
        dest.writeParcelable(this.city, 0);
        // getTime() needs both dates to be set; a null date throws here.
        dest.writeLong(this.checkinDate.getTime());
        dest.writeLong(this.checkoutDate.getTime());
        dest.writeString(this.name);
        dest.writeInt(this.numRooms);
        dest.writeInt(this.numGuests);
        dest.writeByte((byte) ((this.isNearbyAndTonight) ? 1 : 0));
    }

    public static final Parcelable.Creator<AccommodationSearchRequest> CREATOR = new Parcelable.Creator<AccommodationSearchRequest>() {
        @Override
        public AccommodationSearchRequest[] newArray(int size) {
            return new AccommodationSearchRequest[size];
        }

        @Override
        public AccommodationSearchRequest createFromParcel(Parcel source) {
            return new AccommodationSearchRequest(source);
        }
    };

}
