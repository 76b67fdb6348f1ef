/*
 * Plain holder for card and billing details entered for a payment, with ErrorList gathering
 * messages; City starts null while the other strings start empty.
 */
package za.co.cyrivel.bookingapp.servicelib.objects;

import java.util.ArrayList;
import java.util.Calendar;

public class PaymentInfoItem {
	public String CreditCardNumber = "";
	public String NameOnCard = "";
	public Calendar ExpiryDate = null;
	public int SecurityCode = 0;

	public String StreetAddress = "";
	public String City = null;
	public String ZipCode = "";
	
	public ArrayList<String> ErrorList = new ArrayList<String>();
}
