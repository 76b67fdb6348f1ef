/*
 * Holds one passenger's boarding details as parsed from the check-in service reply.
 */
package za.co.cyrivel.bookingapp.servicelib.flightcheckin;

public class BoardingPassInfo {
	public int PassengerId;
	public String SeatNumber;
    public String BarcodeUrl;
    public String Gate;
    public String BoardingTime;
    public String BagDropoffClosingTime;
}
