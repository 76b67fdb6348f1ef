/*
 * Gathers the traveller, contact and flight details for a booking and turns them into form fields
 * for an HTTP POST, with the chosen quote line embedded as JSON text.
 */
package za.co.cyrivel.bookingapp.servicelib.carhire;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.interfaces.IHttpRequest;

public class BookingRequest implements IHttpRequest {

	public String Title;
	public String Initials;
	public String FirstName;
	public String Surname;
	public String PhoneNumber;

	public String ContactName;
	public String ContactPhoneNumber;

	public String PickupFlightNumber;
	public String DropoffFlightNumber;

	/**
	 * Must be set before toPostParams runs, because its toJson result becomes the postData field.
	 */
	public QuoteOptionItem BookingQuote;

	@Override
	public List<NameValuePair> toPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("title", this.Title));
		params.add(new BasicNameValuePair("initials", this.Initials));
		params.add(new BasicNameValuePair("firstName", this.FirstName));
		params.add(new BasicNameValuePair("surname", this.Surname));
		params.add(new BasicNameValuePair("phoneNumber", this.PhoneNumber));
		params.add(new BasicNameValuePair("contactName", this.ContactName));
		params.add(new BasicNameValuePair("contactPhoneNo", this.ContactPhoneNumber));
		params.add(new BasicNameValuePair("pickupFlightNumber", this.PickupFlightNumber));
		params.add(new BasicNameValuePair("dropoffFlightNumber", this.DropoffFlightNumber));
		params.add(new BasicNameValuePair("postData", this.BookingQuote.toJson()));

		Functions.writeLog("DEBUG", Functions.getParamDebugString(params));

		return params;
	}

}
