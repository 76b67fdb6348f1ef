/*
 * Holds the car hire part of a booked trip: provider, pickup and drop-off times and branches,
 * vehicle group, rate, and contact and driver details.
 */
package za.co.cyrivel.bookingapp.servicelib.mytrips;

import java.util.Date;
import java.util.List;

import za.co.cyrivel.bookingapp.servicelib.carhire.BranchItem;

public class CarhireInfoItem
{
	public CarhireInfoItem()
	{
	}
	
	public int Id;
	public String Provider;
	public Date PickupDate;
	public Date DropoffDate;
	public String VehicleGroup;
	public String VehicleGroupDescription;
	public String RateCode;
	public String ContactName;
	public String ContactNumber;
	public BranchItem PickupBranch;
	public BranchItem DropoffBranch;
	public String Title;
	public String Email;
	public String Initials;
	public String Firstname;
	public String Surname;
	public int VoucherNumber;
	/**
	 * getMyTrips never reads a quote number, so this stays 0 for the trips it builds.
	 */
	public int QuoteNumber;
	public List<String> ProductCodesList; 
}
