/*
 * ORMDroid entity for a saved hotel search; new instances sort by distance ascending and start at
 * page 1.
 */
package za.co.cyrivel.bookingapp.servicelib.entities;

import com.roscopeco.ormdroid.Entity;

public class AccommodationSearchRequestEntity extends Entity {
	
    public int id;
	public String checkinDate;
	public String checkoutDate;
	public int numRooms;
	public int numGuests;
	public String sortBy;
	public String sortByDirection;
	public String destination;
	public int pageNumber;
	
	public AccommodationSearchRequestEntity() {
		this.sortBy = "distance";
		this.sortByDirection = "asc";
		this.pageNumber = 1;
	}
	

}
