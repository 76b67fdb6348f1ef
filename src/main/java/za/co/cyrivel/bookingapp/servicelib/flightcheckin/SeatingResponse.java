/*
 * Carries a seat-map reply; the grid size defaults to 0 rows by 5 columns until parsed.
 */
package za.co.cyrivel.bookingapp.servicelib.flightcheckin;

import java.util.ArrayList;

public class SeatingResponse {
	public int Result;
	public String ErrorMessage;
	public String FriendlyErrorMessage;
	public String MobileCheckinUrl;
	public int totalRows = 0;
	public int totalColums = 5;
	public ArrayList<SeatItem> seats;

}
