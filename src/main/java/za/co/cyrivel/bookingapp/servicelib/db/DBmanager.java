/*
 * Static queries over the ORMDroid tables for saved hotel searches, saved flight searches and
 * stored user profiles. The user lookups build on one another: getUserLatest takes the head of the
 * list that getUserInfoList sorts.
 */
package za.co.cyrivel.bookingapp.servicelib.db;

import com.roscopeco.ormdroid.Entity;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import za.co.cyrivel.bookingapp.servicelib.accommodation.travelground.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.entities.AccommodationSearchRequestEntity;
import za.co.cyrivel.bookingapp.servicelib.entities.FlightSearchRequestEntity;
import za.co.cyrivel.bookingapp.servicelib.entities.UserInfoEntity;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;

public class DBmanager {

	public static List<AccommodationSearchRequestEntity> getPastHotelSearches() {
		// Today is formatted with the same formatter used when saving a request, so the where
		// clause compares strings in the same format and keeps rows whose checkoutDate is greater
		// than today's.
		String today = AccommodationSearchRequest.DateFormatToSave.format(new Date());
		return Entity.query(AccommodationSearchRequestEntity.class).where("checkoutDate").gt(today).executeMulti();
	}
	
	public static List<FlightSearchRequestEntity> getPastFlightSearches() {
		String today = FlightSearchRequest.DateFormatToSave.format(new Date());
		// Same pattern as hotels: keeps rows whose DepartingDate is greater than today, formatted
		// with the flight formatter.
		return Entity.query(FlightSearchRequestEntity.class).where("DepartingDate").gt(today).executeMulti();
	}
	
	public static List<UserInfoEntity> getUserInfoList() {
		List<UserInfoEntity> _userList = Entity.query(UserInfoEntity.class).executeMulti();
		if (_userList != null) {
			// Sorts by id, highest first, so ids 3, 7, 5 become 7, 5, 3.
			Collections.sort(_userList, new Comparator<UserInfoEntity>(){
			     public int compare(UserInfoEntity o1, UserInfoEntity o2){
			    	 return (o1.id>o2.id ? -1 : (o1.id==o2.id ? 0 : 1));
			     }
			});
		}
		return _userList;
	}
	
	public static UserInfoEntity getUserLatest() {
		UserInfoEntity _userInfo = null;
		List<UserInfoEntity> _list = getUserInfoList();
        // Returns the user with the highest id, or null when no rows exist.
        if (_list != null && _list.size() > 0)
        	_userInfo = _list.get(0);
		return _userInfo;
	}

	
	public static UserInfoEntity getUserInfoByNameAndSurname(String _name, String _surname) {
        return Entity.query(UserInfoEntity.class).where("Name").eq(_name).and("Surname").eq(_surname).execute();
	}
}
