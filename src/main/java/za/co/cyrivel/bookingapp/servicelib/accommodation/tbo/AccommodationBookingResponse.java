/*
 * Holds the result fields of an accommodation booking call, using -1 and empty strings as defaults
 * for values that are not set. It also defines constants for the payment gateway's transaction
 * result strings.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.tbo;

import za.co.cyrivel.bookingapp.servicelib.extensions.BaseResponseObject;

public class AccommodationBookingResponse extends BaseResponseObject
{
	public int	success			= -1;
	public String	error			= "";
	public String	friendlyErrorMessage = "";
	public int	total_price		= -1;
	public String	conditions			= "";
	public String	deposit_description	= "";
	public int	deposit_percentage	= -1;
	public int	deposit_price		= -1;
	public int	booking_reference	= -1;
	public String TransactionResult = "";
	public String ThreeDSecureIFrame = "";
	public String ThreeDSecureUrl = "";

	public static String PAYGATE_SYSTEMERROR = "SystemError";
	public static String PAYGATE_DECLINED = "Declined";
	public static String PAYGATE_APPROVED = "Approved";
	public static String PAYGATE_3DSECURE = "ThreeDSecureRequired";

	public AccommodationBookingResponse()
	{
		// FriendlyErrorMessage is the inherited field, separate from the lower-case
		// friendlyErrorMessage declared in this class.
		FriendlyErrorMessage = "";
	}
}
