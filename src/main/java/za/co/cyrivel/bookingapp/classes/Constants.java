/*
 * Holds the string keys under which screens store and read values such as city, airports, dates,
 * room and guest counts, and car branches. The writer and the reader must use the same constant,
 * and changing a value makes data saved under the old key unreadable.
 */
package za.co.cyrivel.bookingapp.classes;

public class Constants {

	public static final String KEY_BUNDLE_CITY_GEONAMEITEM = "keyCityGeonameItem";
	public static final String KEY_BUNDLE_CITY = "keyCity";
	
	public static final String KEY_BUNDLE_AIRPORT_DEPARTING = "keyAirportDeparting";
	public static final String KEY_BUNDLE_AIRPORT_ARRIVING = "keyAirportArriving";
	
	public static final String KEY_BUNDLE_CHECKIN_DATE = "keyCheckinDate";
	public static final String KEY_BUNDLE_CHECKOUT_DATE = "keyCheckoutDate";
	
	public static final String KEY_BUNDLE_NUM_ROOMS = "keyHotelNumRooms";
	public static final String KEY_BUNDLE_NUM_GUESTS = "keyHotelNumGuests";
	
	public static final String KEY_BUNDLE_CAR_PICKUP_BRANCH = "keyCarBranchPickupItem";
	public static final String KEY_BUNDLE_CAR_DROPOFF_BRANCH = "keyCarBranchDropoffItem";
	public static final String KEY_BUNDLE_CAR_PICKUP_DATE = "keyPickupDate";
	public static final String KEY_BUNDLE_CAR_DROPOFF_DATE = "keyDropoffDate";
	
}
