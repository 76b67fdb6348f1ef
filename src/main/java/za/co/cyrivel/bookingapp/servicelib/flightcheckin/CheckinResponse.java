/*
 * Carries a check-in reply: result code, error texts, mobile link and per-passenger boarding
 * passes.
 */
package za.co.cyrivel.bookingapp.servicelib.flightcheckin;

import java.util.ArrayList;

public class CheckinResponse {
	public int Result;
	public String ErrorMessage;
	public String FriendlyErrorMessage;
	public String MobileCheckinUrl;
	public ArrayList<BoardingPassInfo> BoardingInfo;

}
