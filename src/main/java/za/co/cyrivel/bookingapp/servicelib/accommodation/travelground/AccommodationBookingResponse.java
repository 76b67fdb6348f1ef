/*
 * Holds the result of a booking call: a success code, error texts, price, deposit and conditions
 * details, a booking reference, and transaction and 3-D Secure fields. Four transaction status
 * strings are declared as constants. Numbers default to -1 and text to empty.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.travelground;

public class AccommodationBookingResponse {
	
	public static String PAYGATE_SYSTEMERROR = "SystemError";
	public static String PAYGATE_DECLINED = "Declined";
	public static String PAYGATE_APPROVED = "Approved";
	public static String PAYGATE_3DSECURE = "ThreeDSecureRequired";
	
	public int success = -1;
	public String error = "";
	public String friendlyErrorMessage = "";
	public int total_price = -1;
	public String conditions = "";
	public String deposit_description = "";
	public int deposit_percentage = -1;
	public int deposit_price = -1;
	public int booking_reference = -1;
	public String TransactionResult = "";
	public String ThreeDSecureIFrame = "";
	public String ThreeDSecureUrl = "";
}
