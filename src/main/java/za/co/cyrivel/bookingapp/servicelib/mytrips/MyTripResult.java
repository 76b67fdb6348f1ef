/*
 * Holds the parsed trip list, error text and a Result code compared against STATUS ordinals.
 */
package za.co.cyrivel.bookingapp.servicelib.mytrips;

import java.util.ArrayList;

public class MyTripResult {

	public ArrayList<MyTripItem> MyTripList;
	public String ErrorMessage = "";
	public int Result;

	public static enum STATUS
	{
	ERROR, PENDING, SUCCESS
	}
}
