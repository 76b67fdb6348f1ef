/*
 * Builds the featured cards for the home screen. Flight cards come from the static airport list
 * and use images bundled with the app. Accommodation cards come from resolving the location to a
 * place name, posting that name to the hotel service, parsing the JSON reply into
 * AccommodationItem objects and turning up to four of them into cards. The SessionId field is
 * filled during the request and then copied onto each hotel card, so the request has to finish
 * before the cards are built. The HTTP client and request are replaced on every call.
 */
package za.co.cyrivel.bookingapp.servicelib.featured;

import android.content.Context;
import android.location.Location;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationItem;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.CityResponse;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.extensions.BaseHttpHandler;
import za.co.cyrivel.bookingapp.servicelib.extensions.HttpPost;
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoPoint;
import za.co.cyrivel.bookoff.servicelib.R;

public class FeaturedHandler extends BaseHttpHandler {
		
	private Context _context;
	private HttpClient httpClient;
	private HttpPost httpPost;
	private String SessionId;
	
	public FeaturedHandler(Context context) {
		super();
		_context = context;
	}
	
	/**
	 * Internal-use builds get getInternalUseList, which is empty, so they show no featured hotels;
	 * all other builds query the service.
	 */
	public ArrayList<FeaturedItem> getFeaturedListByLocation(Location _location) {
		ArrayList<FeaturedItem> _list = new ArrayList<FeaturedItem>();
		if (Functions.isInternalUseVersion(_context)) {
			_list = getInternalUseList();
			
		} else {
			_list = getFeaturedAccommodation(_location);
		}
		
		return _list;
	}

	
	public ArrayList<FeaturedItem> getFeaturedFlights(Location _location) {
		ArrayList<FeaturedItem> _list = new ArrayList<FeaturedItem>();
		ArrayList<Airport> _airports = Airport.getAiports();
		for (Airport air : _airports) {
			FeaturedItem fi = new FeaturedItem();
			fi.FeaturedItemType = FeaturedItem.TYPE_FLIGHT;
			// Each airport starts with an empty ImageUrl, and only the codes below fill it in.
			fi.Title = "Fly to " + air.City;
			fi.airportItem = air;

			if (air.Code.equals("CPT")) {
				// ImageUrl holds a drawable resource id as decimal text, not a web address, so the
				// code that displays it must parse it back to an int.
				fi.ImageUrl = String.valueOf(R.drawable.home_promo_flights_cape_town);

			} else if (air.Code.equals("JNB")) {
				fi.ImageUrl = String.valueOf(R.drawable.home_promo_flights_johannesburg);

			} else if (air.Code.equals("HLA")) {
				fi.ImageUrl = String.valueOf(R.drawable.home_promo_flights_johannesburg);

			} else if (air.Code.equals("DUR")) {
				fi.ImageUrl = String.valueOf(R.drawable.home_promo_flights_durban);

			} else if (air.Code.equals("PLZ")) {
				fi.ImageUrl = String.valueOf(R.drawable.home_promo_flights_port_elizabeth);

			} else if (air.Code.equals("ELS")) {
				fi.ImageUrl = String.valueOf(R.drawable.home_promo_flights_east_london);

			} else if (air.Code.equals("KIM")) {
				fi.ImageUrl = String.valueOf(R.drawable.home_promo_flights_kimberly);

			} else if (air.Code.equals("GRJ")) {
				fi.ImageUrl = String.valueOf(R.drawable.home_promo_flights_george);

			} else if (air.Code.equals("UTN")) {
				fi.ImageUrl = String.valueOf(R.drawable.home_promo_flights_upington);

			}
			
			// HLA is always left out, and so is any code that got no image above.
			if (!air.Code.equals("HLA") && !fi.ImageUrl.equals("")) {
				_list.add(fi);
			}
		}

		return _list;
	}

	public ArrayList<FeaturedItem> getFeaturedAccommodation(Location _location) {
		ArrayList<FeaturedItem> _list = new ArrayList<FeaturedItem>();
		GeoNameItem geoLocation = Functions.getGeoNameItem(_context, _location);
		Date fromDate, todDate;
		Date today = new Date();
		Calendar calendar = Calendar.getInstance();
		// getYear counts from 1900; set changes only the date fields, so the calendar keeps the
		// current time of day.
		calendar.set((today.getYear() + 1900), today.getMonth(), today.getDate());
		calendar.add(Calendar.DATE, 1);
		fromDate = today;
		todDate = calendar.getTime();
		// Check-in is today and check-out tomorrow, unless it is 16:00 or later. On the 5th at
		// 10:00 this gives the 5th to the 6th; at 17:00 it gives the 6th to the 7th.
		if (today.getHours() >= 16) {
			fromDate = todDate;
			calendar.add(Calendar.DATE, 1);
			todDate = calendar.getTime();
		}
		
		AccommodationSearchRequest searchRequest = new AccommodationSearchRequest();
		searchRequest.checkinDate = fromDate;
		searchRequest.checkoutDate = todDate;
		searchRequest.city = new CityResponse.City(1, geoLocation.toponymName);
		searchRequest.numGuests = 1;
		searchRequest.numRooms = 1;
		// The caller's Location is overwritten with the coordinates of the resolved place.
		if (_location != null) {
			_location.setLatitude(geoLocation.latitude);
			_location.setLongitude(geoLocation.longitude);
		}
		
		FeaturedAccommodationResult result = getFeaturedAccommodationResult(geoLocation);
		// results stays null when status is not 1 or when parsing failed, even if status already
		// reads 1, so both checks are needed.
		if (result != null && result.results != null) {
			if (result.status == 1) {
				FeaturedItem fi = null;
				// Matches the numberOfResults value of 4 sent in the request.
				int maxItems = 4;
				int counter = 0;
				for (AccommodationItem item : result.results) {
					fi = new FeaturedItem();
					fi.FeaturedItemType = FeaturedItem.TYPE_HOTEL;
					fi.SessionId = SessionId;
					fi.Title = item.Title;
					fi.ID = item.Index;
					if (item.Distance > 0.0) {
						// For example, Title Sea View with Distance 2.5 becomes Sea View - 2.5km;
						// a distance of 0 or less is left off.
						fi.Title = fi.Title + " - " + item.Distance + "km";
					}
					fi.ImageUrl = item.Picture;
					// Rounded to a whole number, so 1234.6 shows as 1235.
					fi.Price = String.valueOf(Math.round(item.Price));
					// Every card shares the same search request object.
					fi.searchRequest = searchRequest;
					fi.accommodationItem = item;
					_list.add(fi);
					counter++;
					if (counter == maxItems) {
						break;
					}
				}
			}
		}

		return _list;
	}

	/**
	 * Posts the place name and a result count as a form to the hotel service and parses the reply.
	 * Every exception is swallowed, so on any failure the caller gets a result with status 0, or
	 * whatever was parsed before the failure, and null results.
	 */
	private FeaturedAccommodationResult getFeaturedAccommodationResult(GeoNameItem geoLocation) {
		FeaturedAccommodationResult result = new FeaturedAccommodationResult();
		ArrayList<AccommodationItem> _list = new ArrayList<AccommodationItem>();
		httpClient = new DefaultHttpClient();
		httpPost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 0, "/hotels.ashx?method=GetFeaturedHotels"));      
        try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("city", geoLocation.toponymName));
			nameValuePairs.add(new BasicNameValuePair("numberOfResults", "4"));
			Functions.writeParams(nameValuePairs);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // A status other than 200 makes setHttpResponse throw HttpResponseException, which is
            // a ClientProtocolException, and the catch below swallows it.
            setHttpResponse(httpClient.execute(httpPost));
            JSONObject jo = new JSONObject(getResponseString());
            result.status = jo.optInt("Result", 0);
            result.hasMoreResults = jo.optBoolean("moreAvailable");
            // Kept on the handler so that getFeaturedAccommodation can copy it onto each card.
            SessionId = jo.optString("SessionId", "");
            if (result.status == 1) {
        		// getJSONArray throws when Object is missing or is not an array; that goes to the
        		// JSONException catch and leaves results null.
        		JSONArray ja = jo.getJSONArray("Object");
                if (ja != null) {
                	for (int i=0;i<ja.length();i++) {
                    	JSONObject o = ja.getJSONObject(i);
                		AccommodationItem item = new AccommodationItem();
                		item.ID = o.optString("ID", "");
                		item.Index = o.optInt("HotelIndex", -1);
                		item.Title = o.optString("Title", "");
                		item.Supplier = o.optString("Supplier", "");
                		item.IconName = o.optString("IconName", "");
                		item.Picture = o.optString("Picture", "");
                		item.Description = o.optString("Description", "");
                		item.Has_Promo = o.optBoolean("Has_Promo");
                		item.PromoDescription = o.optString("PromoDescription", "");
                		item.Price = o.optDouble("Price", 0.0);
                		item.PriceType = o.optString("price_type", "avg per night");
                		item.Telephone = o.optString("Telephone", "");
                		item.Address = o.optString("Address", "");
                		item.HotelRating = o.optInt("HotelRation", 0);
                		item.TripAdvisorRating = o.optInt("TripAdvisorRating", 0);
                		item.Rating = o.optInt("Rating", 0);
                		item.Distance = o.optDouble("Distance", 0.0);;
                		// Unlike the opt calls, getDouble throws if a coordinate is missing or not
                		// numeric, and that abandons the whole list.
                		item.geoLocation = new GeoPoint(o.getDouble("Latitude"), o.getDouble("Longitude"));
                		item.Provider = o.optString("Provider", "");
                        _list.add(item);
                	}
                }
        		// Assigned only after every item has parsed, so a partial list is never returned.
        		result.results = _list;
            }
		} catch (UnsupportedEncodingException e) {
			
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (JSONException e) {
			
		}

		return result;
	}

	public ArrayList<FeaturedItem> getInternalUseList() {
		ArrayList<FeaturedItem> _features = new ArrayList<FeaturedItem>();
		return _features;
	}
	
	private ArrayList<FeaturedItem> getDummyList() {
		ArrayList<FeaturedItem> _features = new ArrayList<FeaturedItem>();
		return _features;
	}
	
	
}
