/*
 * Posts each flight request to the service as an encoded form and turns the JSON reply into a
 * result object. Every method follows the same steps. It builds the URL through Functions and
 * returns before any network work when there is no data connection. It then posts the parameters
 * and stores the reply with setHttpResponse, reads it back with getResponseString, and copies the
 * shared envelope through getBaseReponseObject. The payload array under "Object" is read only when
 * Result is 1. The calls block the calling thread until the reply has been read.
 */
package za.co.cyrivel.bookingapp.servicelib.flights;

import android.content.Context;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.extensions.BaseHttpHandler;
import za.co.cyrivel.bookingapp.servicelib.extensions.BaseResponseObject;
import za.co.cyrivel.bookingapp.servicelib.extensions.HttpPost;

/**
 * Wraps each flights.ashx method (Search, Price, Book, Change, Cancel) in one blocking HTTP post.
 * Every call checks for a data connection first and swallows network and JSON errors after
 * printing the stack trace; callers see failure as null or false.
 */
public class FlightHandler extends BaseHttpHandler {

	/**
	 * Used on every call for the service URL, the connection check and the HttpPost wrapper.
	 */
	private Context _context;

	public FlightHandler(Context context) {
		this._context = context;
	}

	/**
	 * Dates go out as yyyy-MM-dd. Flight times come back as GMT+2 wall-clock times, like the trip
	 * dates MyTripHandler reads. The current results are not sent: a refresh is told by the
	 * request's waitForFreshResults. Returns null when offline or on any caught error; FlightLists
	 * stays null unless Result is 1.
	 */
	public FlightSearchResult getResultsFromSearch(FlightSearchRequest request, FlightSearchResult currentResult) {
		FlightSearchResult result = null;

		HttpClient httpclient = new DefaultHttpClient();
		// The client and post are built before the connection check, so an offline call creates
		// them but never executes them.
		HttpPost httppost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 1, "/flights.ashx?method=Search"));

		if (Functions.hasActiveDataConnection(_context) == false) {
			return result;
		}

		// dateFormat keeps the device's time zone, so a Date built for local midnight goes out as
		// that same local day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// A reply time of 08:00 therefore parses to the instant 06:00 UTC, whatever zone the
		// device is in.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+2"));

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Parameter building runs outside the try, so any exception raised here reaches the caller
		// instead of becoming a null result.
		params.add(new BasicNameValuePair("from", request.DepartingAirport.Code));
		params.add(new BasicNameValuePair("to", request.ArrivingAirport.Code));
		params.add(new BasicNameValuePair("departDate", dateFormat.format(request.DepartingDate)));
		params.add(new BasicNameValuePair("isReturn", request.isReturn ? "1" : "0"));
		if (request.isReturn) {
			// ReturnDate is read only for return trips, so it may be null on a one-way request.
			params.add(new BasicNameValuePair("returnDate", dateFormat.format(request.ReturnDate)));
		}
		params.add(new BasicNameValuePair("passengers", String.valueOf(request.numPassengers)));
		params.add(new BasicNameValuePair("waitForFreshResults", request.waitForFreshResults ? "1" : "0"));
		Functions.writeParams(params);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(params));
			// setHttpResponse stores the reply on the base handler and getResponseString reads it
			// back, so these two calls must stay in this order.
			setHttpResponse(httpclient.execute(httppost));

			JSONObject json = new JSONObject(this.getResponseString());
			// Only the shared envelope fields are taken from base; the flight payload is still
			// read from json below.
			BaseResponseObject base = getBaseReponseObject(json);

			FlightSearchResult r = new FlightSearchResult();
			r.Result = base.Result;
			r.ErrorMessage = base.ErrorMessage;

			if (r.Result == 1) {
				// One list for a one-way search; a return search adds the return list second.
				JSONArray lists = json.getJSONArray("Object");
				ArrayList<FlightSearchResult.FlightListItem> flightLists = new ArrayList<FlightSearchResult.FlightListItem>();
				for (int i = 0; i < lists.length(); i++) {
					JSONObject list = lists.getJSONObject(i);
					FlightSearchResult.FlightListItem li = new FlightSearchResult.FlightListItem();
					// A missing flag counts as an outbound, unexpired list.
					li.IsReturnResponse = list.optBoolean("IsReturnResponse", false);
					li.IsExpiredFlights = list.optBoolean("IsExpiredFlights", false);
					li.Flights = new ArrayList<FlightItem>();

					JSONArray flights = list.getJSONArray("Flights");
					for (int x = 0; x < flights.length(); x++) {
						JSONObject flight = flights.getJSONObject(x);
						FlightItem fi = new FlightItem();
						// The JSON key is spelled ItineraryID, while the field is ItinerarieID; a
						// missing key gives 0.
						fi.ItinerarieID = flight.optInt("ItineraryID", 0);
						fi.AirlineCode = flight.optString("AirlineCode", "");
						fi.FlightNumber = flight.optString("FlightNumber", "");
						// The two times use getString, not opt. A flight with no time throws
						// JSONException and a malformed one throws ParseException, and either one
						// makes the whole search return null.
						fi.DepartureDateTime = timeFormat.parse(flight.getString("DepartureDateTime"));
						fi.ArrivalDateTime = timeFormat.parse(flight.getString("ArrivalDateTime"));
						// A missing fare becomes 0 instead of failing the parse.
						fi.TotalFare = flight.optDouble("TotalFare", 0);
						li.Flights.add(fi);
					}
					flightLists.add(li);
				}
				r.FlightLists = flightLists;
			}
			// Assigned only once parsing is through, so a parse failure gives null.
			result = r;
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Prices the chosen itineraries for the passenger count. An id of -1 means no itinerary, as
	 * for the return leg of a one-way trip. FlightList stays null unless Result is 1.
	 */
	public AirPrice getAirPrice(int departItineraryID, int returnItineraryID, int numPassengers) {
		AirPrice price = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 1, "/flights.ashx?method=Price"));

		if (Functions.hasActiveDataConnection(_context) == false) {
			return price;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("departItineraryId", String.valueOf(departItineraryID)));
		// The -1 for "no itinerary" goes out as the literal string "-1".
		params.add(new BasicNameValuePair("returnItineraryId", String.valueOf(returnItineraryID)));
		params.add(new BasicNameValuePair("passengers", String.valueOf(numPassengers)));
		Functions.writeParams(params);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(params));
			setHttpResponse(httpclient.execute(httppost));

			JSONObject json = new JSONObject(this.getResponseString());
			BaseResponseObject base = getBaseReponseObject(json);

			AirPrice p = new AirPrice();
			p.result = base.Result;
			p.ErrorMessage = base.ErrorMessage;
			// Unlike the search, this method also copies FriendlyErrorMessage.
			p.FriendlyErrorMessage = base.FriendlyErrorMessage;

			if (p.result == 1) {
				JSONArray items = json.getJSONArray("Object");
				p.FlightList = new ArrayList<AirPrice.AirPriceItem>();
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					AirPrice.AirPriceItem api = new AirPrice.AirPriceItem();
					api.TransactionIdentifier = item.optString("TransactionIdentifier", "");
					api.CorrelationID = item.optString("CorrelationID", "");
					api.BaseFare = item.optDouble("BaseFare", 0);
					api.TotalTax = item.optDouble("TotalTax", 0);
					api.TotalFare = item.optDouble("TotalFare", 0);
					// The key here is IteneraryID, spelled differently from the search reply's
					// ItineraryID.
					api.IteneraryID = item.optInt("IteneraryID", 0);
					api.isReturnResponse = item.optBoolean("IsReturnResponse", false);
					p.FlightList.add(api);
				}
			}
			// price is set only after the loop finishes, so a JSON error partway through returns
			// null, not a half-filled list.
			price = p;
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return price;
	}

	/**
	 * Books the priced itineraries. A refused booking still returns the response with its Result
	 * and FriendlyErrorMessage; FlightResponseItems is filled only when Result is 1. Null when
	 * offline or on any caught error.
	 */
	public AirBookResponse getAirBook(FlightBookingRequest bookingRequest) {
		AirBookResponse book = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 1, "/flights.ashx?method=Book"));

		if (Functions.hasActiveDataConnection(_context) == false) {
			return book;
		}

		try {
			// The form fields come entirely from the booking request's toPostParams.
			httppost.setEntity(new UrlEncodedFormEntity(bookingRequest.toPostParams()));
			setHttpResponse(httpclient.execute(httppost));

			JSONObject json = new JSONObject(this.getResponseString());
			BaseResponseObject base = getBaseReponseObject(json);

			AirBookResponse b = new AirBookResponse();
			b.Result = base.Result;
			// ErrorMessage is not copied here; only Result and the friendly message are.
			b.FriendlyErrorMessage = base.FriendlyErrorMessage;

			if (b.Result == 1) {
				JSONArray items = json.getJSONArray("Object");
				b.FlightResponseItems = new ArrayList<AirBookResponse.AirBookResponseItem>();
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					AirBookResponse.AirBookResponseItem abri = new AirBookResponse.AirBookResponseItem();
					abri.BookingFlightID = item.optInt("BookingFlightID", 0);
					abri.PNR = item.optString("PNR", "");
					abri.PaymentStatus = item.optInt("PaymentStatus", 0);
					// IsReturnResponse is read as an int, 0 when missing, whereas the price reply
					// reads it as a boolean.
					abri.isReturnResponse = item.optInt("IsReturnResponse", 0);
					b.FlightResponseItems.add(abri);
				}
			}
			book = b;
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return book;
	}

	/**
	 * Moves a booked flight onto the newly priced itinerary. The booking keeps its passengers, so
	 * only the booking's id and number go with the itinerary. True only when Result is 1.
	 */
	public boolean doAirChange(AirChangeRequest changeRequest) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 1, "/flights.ashx?method=Change"));

		if (Functions.hasActiveDataConnection(_context) == false) {
			return false;
		}

		// The booking request's list is extended in place, so toPostParams must return a list that
		// accepts add.
		List<NameValuePair> params = changeRequest.flightBookingRequest.toPostParams();
		params.add(new BasicNameValuePair("bookingId", String.valueOf(changeRequest.BookingID)));
		params.add(new BasicNameValuePair("bookingNumber", changeRequest.BookingNumber));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(params));
			setHttpResponse(httpclient.execute(httppost));

			JSONObject json = new JSONObject(this.getResponseString());
			// Only the envelope Result is checked, so no error text or payload reaches the caller.
			return getBaseReponseObject(json).Result == 1;
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after one of the caught exceptions.
		return false;
	}

	/**
	 * Cancels the flight booking with this id. True only when Result is 1.
	 */
	public boolean doAirCancel(int bookingId) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 1, "/flights.ashx?method=Cancel"));

		if (Functions.hasActiveDataConnection(_context) == false) {
			return false;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// bookingId is the only field sent.
		params.add(new BasicNameValuePair("bookingId", String.valueOf(bookingId)));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(params));
			setHttpResponse(httpclient.execute(httppost));

			JSONObject json = new JSONObject(this.getResponseString());
			// As with a change, only Result == 1 counts as success.
			return getBaseReponseObject(json).Result == 1;
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after one of the caught exceptions.
		return false;
	}
}
