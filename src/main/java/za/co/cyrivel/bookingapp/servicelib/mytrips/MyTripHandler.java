/*
 * Fetches all of a device's bookings from the mytrips service and turns the JSON reply into a
 * date-sorted MyTripResult. getMyTrips posts the request through the base handler, then maps each
 * entry in the reply's Object array to a MyTripItem with its accommodation, car hire or flight
 * details and passenger list. A return flight becomes two items, one per leg, sharing one
 * passenger list. Entries dated before the start of the current day are dropped. Any failure is
 * logged and ends parsing, returning whatever was built so far.
 */
package za.co.cyrivel.bookingapp.servicelib.mytrips;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.cyrivel.bookingapp.servicelib.carhire.BranchItem;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.extensions.BaseHttpHandler;
import za.co.cyrivel.bookingapp.servicelib.extensions.HttpPost;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.BoardingPassInfo;
import za.co.cyrivel.bookingapp.servicelib.flights.Airline;
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoPoint;

public class MyTripHandler extends BaseHttpHandler
{

	/**
	 * Context used to build the service URL and the HttpPost on each getMyTrips call.
	 */
	private Context _context;

	public MyTripHandler(Context context)
	{
		_context = context;
	}

	/**
	 * The HTTP call blocks until the reply arrives. Never returns null; after a failure MyTripList
	 * may be null and Result keeps its default.
	 */
	public MyTripResult getMyTrips(String deviceID)
	{
		MyTripResult _response = new MyTripResult();

		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 2, "/mytrips.ashx?method=GetAll&deviceID=" + deviceID));
		try
		{
			// The base handler keeps the response so getResponseString can read its body below.
			setHttpResponse(client.execute(httpPost));
			
			// Server timestamps carry no zone, so they are read as GMT+2; every date below is
			// parsed with this one formatter.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+2"));
			
			JSONObject jo = new JSONObject(getResponseString());
			// A missing Result falls back to ERROR, whose ordinal is 0.
			_response.Result = jo.optInt("Result", MyTripResult.STATUS.ERROR.ordinal());
			_response.ErrorMessage = jo.optString("ErrorMessage", "");
			
			// MyTripList is only created when Object is an array; otherwise it stays null and no
			// sorting happens.
			JSONArray myTripItemList = jo.optJSONArray("Object");
			if(myTripItemList != null)
			{
				_response.MyTripList = new ArrayList<MyTripItem>();
				for(int i = 0; i < myTripItemList.length(); i++)
				{
					JSONObject myTripItemJSON = myTripItemList.getJSONObject(i);
					MyTripItem myTrip = new MyTripItem();
					// Holds the second leg of a return flight, if any; it stays null for other
					// bookings.
					MyTripItem mt2 = null;
					myTrip.ID = myTripItemJSON.optInt("ID", -1);
					myTrip.BookingType = myTripItemJSON.optInt("BookingType", -1);
					myTrip.BookingStatus = myTripItemJSON.optInt("BookingStatus", -1);
					myTrip.BookingNumber = myTripItemJSON.optString("BookingNumber", "");
					// An absent CreationDate gives an empty string, which parse rejects with a
					// ParseException that ends the whole loop.
					myTrip.CreationDate = sdf.parse(myTripItemJSON.optString("CreationDate", ""));

					JSONObject accmodationInfoObj = myTripItemJSON.optJSONObject("AccommodationInfo");
					JSONObject carhireInfoObj = myTripItemJSON.optJSONObject("CarBookingInfo");
					JSONArray flightInfoArray = myTripItemJSON.optJSONArray("FlightInfoList");
					JSONArray passengerInfoArray = myTripItemJSON.optJSONArray("PassengerInfoList");
					
					// Only one detail type is read per entry, in this order: accommodation, then
					// car hire, then flights. A later type is ignored when an earlier one is
					// present.
					if(accmodationInfoObj != null)
					{
						AccommodationInfoItem ai = new AccommodationInfoItem();
						ai.ID = accmodationInfoObj.optInt("ID", -1);
						ai.Title = accmodationInfoObj.optString("Title", "");
						ai.FirstName = accmodationInfoObj.optString("FirstName", "");
						ai.Surname = accmodationInfoObj.optString("Surname", "");
						ai.Email = accmodationInfoObj.optString("Email", "");
						ai.StartDate = sdf.parse(accmodationInfoObj.optString("StartDate", ""));
						ai.EndDate = sdf.parse(accmodationInfoObj.optString("EndDate", ""));
						ai.TotalGuests = accmodationInfoObj.optInt("TotalGuests", 0);
						ai.EstablishmentID = accmodationInfoObj.optInt("EstablishmentID", 0);
						ai.RateID = accmodationInfoObj.optInt("RateID", 0);
						ai.TravelGroundRefKey = accmodationInfoObj.optString("TravelGroundRefKey", "");
						ai.TotalPrice = accmodationInfoObj.optInt("TotalPrice", 0);
						
						// The trip's sort and filter date becomes check-in plus 23 hours, so a
						// stay starting at 00:00 is sorted and filtered as 23:00 that day.
						Calendar cal = Calendar.getInstance();
						cal.setTime(ai.StartDate);
						cal.add(Calendar.HOUR, 23);
						myTrip.CreationDate = cal.getTime();

						JSONObject establishmentInfoObj = accmodationInfoObj.optJSONObject("EstablishmentInfo");
						if(establishmentInfoObj != null)
						{
							ai.EstablishmentName = establishmentInfoObj.optString("Name", "");
							ai.EstablishmentAddress = establishmentInfoObj.optString("PhysicalAddress", "");
							// Missing coordinates become 0, so an establishment without them is
							// placed at 0,0.
							ai.geoPoint = new GeoPoint(establishmentInfoObj.optDouble("Latitude", 0), establishmentInfoObj.optDouble("Longitude", 0));
						}

						myTrip.AccommodationInfo = ai;
					}
					else if(carhireInfoObj != null)
					{
						CarhireInfoItem chii = new CarhireInfoItem();
						chii.Id = carhireInfoObj.optInt("ID", 0);
						chii.Provider = carhireInfoObj.optString("Provider","");
						chii.PickupDate = sdf.parse(carhireInfoObj.optString("PickupDateTime", ""));
						chii.DropoffDate = sdf.parse(carhireInfoObj.optString("DropoffDateTime", ""));
						chii.VehicleGroup = carhireInfoObj.optString("VehicleGroup", "");
						chii.VehicleGroupDescription = carhireInfoObj.optString("VehicleGroupDescription","");
						chii.RateCode = carhireInfoObj.optString("RateCode", "");
						chii.Email = carhireInfoObj.optString("Email", "");
						chii.Title = carhireInfoObj.optString("Title", "");
						chii.Initials = carhireInfoObj.optString("Initials", "");
						chii.Firstname = carhireInfoObj.optString("FirstName", "");
						chii.Surname = carhireInfoObj.optString("Surname", "");
						chii.ContactName = carhireInfoObj.optString("ContactName", "");
						chii.ContactNumber = carhireInfoObj.optString("ContactPhoneNumber", "");
						chii.VoucherNumber = carhireInfoObj.optInt("VoucherNumber", 0);
						// Arrays.asList gives a fixed-size list, and an empty ProductCodes string
						// yields one empty entry rather than an empty list.
						chii.ProductCodesList = Arrays.asList(carhireInfoObj.optString("ProductCodes", "").split(","));
						
						BranchItem pickupBranch = new BranchItem();
						pickupBranch.BranchCode = carhireInfoObj.optString("PickupBranchCode", "");
						pickupBranch.BranchName = carhireInfoObj.optString("PickupBranchName", "");
						BranchItem dropoffBranch = new BranchItem();
						dropoffBranch.BranchCode = carhireInfoObj.optString("DropoffBranchCode", "");
						dropoffBranch.BranchName = carhireInfoObj.optString("DropoffBranchName", "");
						
						chii.PickupBranch = pickupBranch;
						chii.DropoffBranch = dropoffBranch;

						myTrip.CarInfo = chii;
					}
					else if(flightInfoArray != null && flightInfoArray.length() > 0)
					{
						// Flight entries are typed as Flight here, regardless of the BookingType
						// the server sent.
						myTrip.BookingType = MyTripItem.BookingTypes.Flight.getID();
						
						JSONObject firstLegObj = flightInfoArray.optJSONObject(0);
						// optJSONObject returns null past the end, so a one-leg booking leaves
						// secondLegObj null and produces a single item.
						JSONObject secondLegObj = flightInfoArray.optJSONObject(1);
						
						if(firstLegObj != null)
						{
							FlightInfoItem fi1 = new FlightInfoItem();
							fi1.departureDate = sdf.parse(firstLegObj.optString("DepartureDate", ""));
							fi1.arrivalDate = sdf.parse(firstLegObj.optString("ArrivalDate", ""));
							fi1.departingAirport = Airport.getAirportByCode(firstLegObj.optString("DepartingAirportName", ""));
							fi1.arrivalAirport = Airport.getAirportByCode(firstLegObj.optString("ArrivalAirportName", ""));
							fi1.flightNumber = firstLegObj.optString("FlightNumber", "");
							fi1.airline = Airline.getAirlineByCode(firstLegObj.optString("AirlineName", ""));

							// The first leg's departure becomes the item's date for filtering and
							// sorting; if the first entry is not an object, the server's
							// CreationDate is kept.
							myTrip.CreationDate = fi1.departureDate;
							myTrip.FlightInfo = fi1;
						}
						
						if(secondLegObj != null)
						{
							// The copy is taken before passengers are parsed, so its passengerList
							// is null here and is set to the same list later. Its other detail
							// objects are shared references.
							mt2 = myTrip.clone();

							FlightInfoItem fi2 = new FlightInfoItem();
							fi2.departureDate = sdf.parse(secondLegObj.optString("DepartureDate", ""));
							fi2.arrivalDate = sdf.parse(secondLegObj.optString("ArrivalDate", ""));
							fi2.departingAirport = Airport.getAirportByCode(secondLegObj.optString("DepartingAirportName", ""));
							fi2.arrivalAirport = Airport.getAirportByCode(secondLegObj.optString("ArrivalAirportName", ""));
							fi2.flightNumber = secondLegObj.optString("FlightNumber", "");
							fi2.airline = Airline.getAirlineByCode(secondLegObj.optString("AirlineName", ""));

							mt2.CreationDate = fi2.departureDate;
							mt2.FlightInfo = fi2;
						}
					}
					

					ArrayList<PassengerItem> passengerList = null;
					if(passengerInfoArray != null && passengerInfoArray.length() > 0)
					{
                        Functions.writeLog("PASSENGER_LIST", "NOT NULL");
						passengerList = new ArrayList<PassengerItem>();
						for(int j = 0; j < passengerInfoArray.length(); j++)
						{
							JSONObject passengerJSON = passengerInfoArray.getJSONObject(j);
							if(passengerJSON != null)
							{
								PassengerItem p = new PassengerItem();
								p.ID = passengerJSON.optInt("PassengerID", 0);
								p.Title = passengerJSON.optString("PassengerTitle", "");
								p.Name = passengerJSON.optString("PassengerName", "");
								p.Surname = passengerJSON.optString("PassengerSurname", "");
								p.Email = passengerJSON.optString("PassengerEmail", "");
								p.Telephone = passengerJSON.optString("PassengerTelephone", "");
								p.ETicketReference = passengerJSON.optString("PassengerETicketReference", "");
								// optString can return the text null when the field holds JSON
								// null, so that value is turned back into an empty reference.
								if(p.ETicketReference.equals("null"))
									p.ETicketReference = "";
								
								JSONObject bpiObj = passengerJSON.optJSONObject("BoardingPassInfo");
								if(bpiObj != null)
								{
									BoardingPassInfo bpi = new BoardingPassInfo();
									bpi.PassengerId = p.ID;
									bpi.BagDropoffClosingTime = bpiObj.optString("BagDropOffClosingTime", "");
									bpi.BoardingTime = bpiObj.optString("BoardingTime", "");
									bpi.Gate = bpiObj.optString("Gate", "");
									bpi.BarcodeUrl = bpiObj.optString("BoardingPassBarcodeUrl", "");
									bpi.SeatNumber = bpiObj.optString("SeatNumber", "");
									
									p.boardingPass = bpi;
								}
								
								passengerList.add(p);
							}
						}
					}
					
					// The same list object is given to the second leg below, so a change to one
					// trip's passengers shows in the other.
					myTrip.passengerList = passengerList;
					
					/**
					 * Only keep trips that are not earlier than the start of the current day
					 */
					Date currDate = new Date();
					// Hours elapsed since local midnight, used as the cut-off below.
					int hoursIntoDay = currDate.getHours(); 
					long secs = (myTrip.CreationDate.getTime() - currDate.getTime()) / 1000;
					long hours = secs / 60 / 60;
					
					// The second leg has its own test: it is kept only if it departs at or after
					// now, not from the start of the day.
					if(mt2 != null && (mt2.CreationDate.after(new Date()) || mt2.CreationDate.equals(new Date())))
					{
						mt2.passengerList = passengerList;
						_response.MyTripList.add(mt2);
					}
					
					// At 14:30, hoursIntoDay is 14. A trip 10 hours ago gives -10 and is kept, and
					// one 15 hours ago gives -15 and is dropped. One 14 hours 50 minutes ago
					// truncates to -14 and is kept.
					if(hours >= 0 - hoursIntoDay)
					{
						_response.MyTripList.add(myTrip);
					}
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// Each catch only logs. Parsing stops at the failing entry, and items already added
			// are still sorted and returned.
			Functions.writeLog("ERROR", e.getMessage());
		}
		catch (ClientProtocolException e)
		{
			Functions.writeLog("ERROR", e.getMessage());
		}
		catch (IOException e)
		{
			Functions.writeLog("ERROR", e.getMessage());
		}
		catch (JSONException e)
		{
			Functions.writeLog("ERROR", e.getMessage());
		}
		catch (ParseException e)
		{
			Functions.writeLog("ERROR", e.getMessage());
		}
		
		// Sorts ascending by CreationDate, so both legs of a return flight fall into date order
		// with the other trips, even though the second leg was added first.
		if(_response.MyTripList != null && _response.MyTripList.size() > 1)
		{
			Collections.sort(_response.MyTripList, new Comparator<MyTripItem>()
			{
				@Override
				public int compare(MyTripItem lhs, MyTripItem rhs)
				{
					return lhs.CreationDate.compareTo(rhs.CreationDate);
				}
			});
		}
		return _response;
	}
}
