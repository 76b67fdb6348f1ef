/*
 * Builds the form fields of a flight booking or change. Callers fill IteneraryList, Passengers
 * and, for a new booking, PaymentInfo, then toPostParams turns them into name-value pairs. Lists
 * become JSON array strings and dates fixed-format text. The Context is used only to read the
 * device id when the fields are built.
 */
package za.co.cyrivel.bookingapp.servicelib.flights;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.interfaces.IHttpRequest;
import za.co.cyrivel.bookingapp.servicelib.objects.PaymentInfoItem;

/**
 * Form fields for the Book and Change calls: the priced itineraries, the passengers and the
 * payment. The device id goes along so the booking shows in this device's trips.
 */
public class FlightBookingRequest implements IHttpRequest {

	/**
	 * One priced itinerary, identified by the transaction the price call returned.
	 */
	public static class IteneraryItem {
		/**
		 * All three fields start empty, so unset items are sent as 0 and "".
		 */
		public int IteneraryID = 0;
		public String TransactionIdentifier = "";
		public String CorrelationID = "";
	}

	private Context _context;

	public ArrayList<IteneraryItem> IteneraryList;
	/**
	 * Starts empty; IteneraryList has no default and must be set before toPostParams.
	 */
	public ArrayList<PassengerItem> Passengers = new ArrayList<PassengerItem>();
	/**
	 * Null for a change, which is paid the way the booking was.
	 */
	public PaymentInfoItem PaymentInfo;

	public FlightBookingRequest(Context context) {
		_context = context;
	}

	/**
	 * Itineraries and passengers go as JSON arrays; the card fields are sent only when PaymentInfo
	 * is set. Dates of birth are yyyy-MM-dd and the card expiry MM/yyyy.
	 */
	@Override
	public List<NameValuePair> toPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Uses the default locale for the digits; only the pattern is fixed.
		SimpleDateFormat dobFormat = new SimpleDateFormat("yyyy-MM-dd");

		// Always the first field, for bookings and changes alike.
		params.add(new BasicNameValuePair("deviceId", Functions.getDeviceID(_context)));

		try {
			JSONArray itineraries = new JSONArray();
			// Throws NullPointerException if IteneraryList was never set.
			for (IteneraryItem ii : IteneraryList) {
				JSONObject o = new JSONObject();
				o.put("IteneraryID", ii.IteneraryID);
				o.put("TransactionIdentifier", ii.TransactionIdentifier);
				o.put("CorrelationID", ii.CorrelationID);
				itineraries.put(o);
			}
			params.add(new BasicNameValuePair("itineraries", itineraries.toString()));

			JSONArray passengers = new JSONArray();
			for (PassengerItem pi : Passengers) {
				JSONObject o = new JSONObject();
				o.put("Title", pi.Title);
				o.put("Name", pi.Name);
				o.put("Surname", pi.Surname);
				o.put("Email", pi.Email);
				o.put("Telephone", pi.Telephone);
				// A passenger without a date of birth is sent with an empty DOB.
				o.put("DOB", pi.DOB != null ? dobFormat.format(pi.DOB) : "");
				passengers.put(o);
			}
			params.add(new BasicNameValuePair("passengers", passengers.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (PaymentInfo != null) {
			params.add(new BasicNameValuePair("cardNumber", PaymentInfo.CreditCardNumber));
			params.add(new BasicNameValuePair("nameOnCard", PaymentInfo.NameOnCard));
			// ExpiryDate is a Calendar; month 3 of a year gives "03/" and the four-digit year, and
			// a missing expiry sends "".
			params.add(new BasicNameValuePair("expiryDate", PaymentInfo.ExpiryDate != null ? new SimpleDateFormat("MM/yyyy").format(PaymentInfo.ExpiryDate.getTime()) : ""));
			// Sent as the decimal text of the number.
			params.add(new BasicNameValuePair("securityCode", String.valueOf(PaymentInfo.SecurityCode)));
			params.add(new BasicNameValuePair("streetAddress", PaymentInfo.StreetAddress));
			params.add(new BasicNameValuePair("city", PaymentInfo.City));
			params.add(new BasicNameValuePair("zipCode", PaymentInfo.ZipCode));
		}

		Functions.writeParams(params);
		return params;
	}
}
