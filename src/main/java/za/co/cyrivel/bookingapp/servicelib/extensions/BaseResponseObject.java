/*
 * Holds the Result code and error messages that service responses share.
 */
package za.co.cyrivel.bookingapp.servicelib.extensions;

public class BaseResponseObject {
	public int Result;
	public String ErrorMessage;
	public String FriendlyErrorMessage;
}
