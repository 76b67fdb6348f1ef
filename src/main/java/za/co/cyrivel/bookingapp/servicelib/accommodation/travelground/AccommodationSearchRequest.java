/*
 * Holds the parameters of an accommodation search and moves them between three forms: the live
 * object, a stored AccommodationSearchRequestEntity, and an Android Parcel. save copies some of
 * the fields into an entity. getSearchRequestFromEntity rebuilds a request from one and resets its
 * sort and page. The Parcel form carries only destination, dates, room and guest counts, picture
 * size and the nearby flag, so every other field comes back at its constructor default. Every new
 * instance starts with all eight type filters selected.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.travelground;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import za.co.cyrivel.bookingapp.servicelib.classes.ClassLoaderHelper;
import za.co.cyrivel.bookingapp.servicelib.entities.AccommodationSearchRequestEntity;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;

public class AccommodationSearchRequest implements Parcelable{

	// Picture sizes
	//===========================
	public static final int PICTURE_SIZE_EXPANDED = 1;
	public static final int PICTURE_SIZE_226x173 = 4;
	public static final int PICTURE_SIZE_160X120 = 5;
	public static final int PICTURE_SIZE_95X75 = 6;

	// Type Filter
	//====================
	public static final int TYPE_FILTER_BNB = 2;
	public static final int TYPE_FILTER_GAMELODGE = 3;
	public static final int TYPE_FILTER_HOTEL = 4;
	public static final int TYPE_FILTER_GUESTHOUSE = 5;
	public static final int TYPE_FILTER_BACKPACKERS = 6;
	public static final int TYPE_FILTER_SELFCATERING = 9;
	public static final int TYPE_FILTER_CAMPING = 10;
	public static final int TYPE_FILTER_LODGE = 11;

	/**
	 * Shared by save and getSearchRequestFromEntity. The pattern keeps only the day, so a check-in
	 * at 14:30 is stored without its time and parses back as midnight of the same day in the
	 * default time zone.
	 */
	public static SimpleDateFormat DateFormatToSave = new SimpleDateFormat("yyyy/MM/dd");
	public int id;
	public GeoNameItem destination;
	public Date checkinDate;
	public Date checkoutDate;
	public int numRooms = 0;
	public int numGuests;
	/**
	 * Sorting defaults to ascending distance, the same pair that getSearchRequestFromEntity forces
	 * on rebuilt requests.
	 */
	public String sortBy = SORT_BY_DISTANCE;
	public String sortByDirection = SORT_BY_DIRECTION_ASC;
	public String gradingFilter = "";
	public ArrayList<Integer> typeFilter = new ArrayList<Integer>();
	/**
	 * Pages count from 1, and rebuilt requests are reset to page 1.
	 */
	public int pageNumber = 1;
	public int pictureSize = PICTURE_SIZE_160X120;

	public boolean isNearbyAndTonight = false;

	// Set when the request was rebuilt from a saved entity
	public boolean isFromEntity = false;

	/**
	 * Fills typeFilter with all eight types, so a new request filters nothing out by type; the
	 * Parcel constructor gets this through this().
	 */
	public AccommodationSearchRequest() {
		setAllTypeFilters();
	}

	public static int getDefaultTypeFilterSize(){
		return 8;// number of filters added by setAllTypeFilters()
	}

	/**
	 * Appends without clearing, so calling it on a request that already holds the filters adds
	 * each type a second time. Keep getDefaultTypeFilterSize in step with the number of adds here.
	 */
	public void setAllTypeFilters(){
		typeFilter.add(TYPE_FILTER_BNB);
		typeFilter.add(TYPE_FILTER_GAMELODGE);
		typeFilter.add(TYPE_FILTER_HOTEL);
		typeFilter.add(TYPE_FILTER_GUESTHOUSE);
		typeFilter.add(TYPE_FILTER_BACKPACKERS);
		typeFilter.add(TYPE_FILTER_SELFCATERING);
		typeFilter.add(TYPE_FILTER_CAMPING);
		typeFilter.add(TYPE_FILTER_LODGE);
	}

	// Paging
	//=============
	public static final int PAGING_RESULT_COUNT = 20;

	// Sort by options
	//===================
	public static final String SORT_BY_DISTANCE = "distance";
	public static final String SORT_BY_PRICE_ASC = "price_asc";
	public static final String SORT_BY_PRICE_DESC = "price_desc";
	public static final String SORT_BY_GRADING = "rating";
	public static final String SORT_BY_HAS_SPECIAL = "special";

	// Sort by Direction
	//====================
	public static final String SORT_BY_DIRECTION_ASC = "asc";
	public static final String SORT_BY_DIRECTION_DESC = "desc";

	/**
	 * destination must be non-null, since its toString is called directly. Sort direction,
	 * filters, picture size and both flags are not stored, and the returned int is whatever the
	 * entity's own save returns.
	 */
	public int save() {

		AccommodationSearchRequestEntity req = new AccommodationSearchRequestEntity();

		req.destination = this.destination.toString();
		req.checkinDate = DateFormatToSave.format(checkinDate);
		req.checkoutDate = DateFormatToSave.format(checkoutDate);
		req.numRooms = numRooms;
		req.numGuests = numGuests;
		req.sortBy = sortBy;
		req.pageNumber = pageNumber;

		return req.save();
	}

	/**
	 * The stored sort and page are ignored: the result always starts at page 1, sorted by
	 * ascending distance. If a date fails to parse, the partly filled request is still returned,
	 * with isFromEntity false.
	 */
	public static AccommodationSearchRequest getSearchRequestFromEntity(AccommodationSearchRequestEntity entity){

		AccommodationSearchRequest req = new AccommodationSearchRequest();
		try {
			req.isNearbyAndTonight = false;
			// Reads back the string that save wrote with destination.toString().
			req.destination = new GeoNameItem(entity.destination);
			req.checkinDate = DateFormatToSave.parse(entity.checkinDate);
			req.checkoutDate = DateFormatToSave.parse(entity.checkoutDate);
			req.numRooms = entity.numRooms;
			req.numGuests = entity.numGuests;
			req.pageNumber = 1;
			req.sortBy = AccommodationSearchRequest.SORT_BY_DISTANCE;
			req.sortByDirection = AccommodationSearchRequest.SORT_BY_DIRECTION_ASC;
			req.isFromEntity = true;

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return req;
	}


	////////////////////////////
	// Parcelable Interface
	///////////////////////////

	public AccommodationSearchRequest(Parcel in){
		// this() runs first so that fields the Parcel does not carry, such as typeFilter and
		// sortBy, get their defaults. The reads below must keep the exact order of writeToParcel.
		this();
		destination = in.readParcelable(ClassLoaderHelper.getClassLoader());
		checkinDate = new Date(in.readLong());
		checkoutDate = new Date(in.readLong());
		numRooms = in.readInt();
		numGuests = in.readInt();
		pictureSize = in.readInt();
		isNearbyAndTonight = in.readByte() == 1 ? true : false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(destination, 0);
		// Dates travel as epoch milliseconds, so unlike save the time of day survives; both dates
		// must be non-null here.
		dest.writeLong(checkinDate.getTime());
		dest.writeLong(checkoutDate.getTime());
		dest.writeInt(numRooms);
		dest.writeInt(numGuests);
		dest.writeInt(pictureSize);
		dest.writeByte((byte) (isNearbyAndTonight ? 1 : 0));
	}

	public static final Parcelable.Creator<AccommodationSearchRequest> CREATOR = new Creator<AccommodationSearchRequest>() {

		public AccommodationSearchRequest[] newArray(int size) {
			return new AccommodationSearchRequest[size];
		}

		public AccommodationSearchRequest createFromParcel(Parcel in) {
			return new AccommodationSearchRequest(in);
		}
	};
}
