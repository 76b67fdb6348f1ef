/*
 * Talks to the accommodation web service for one provider: it posts form-encoded requests over
 * HTTP, parses the JSON replies with the org.json library and maps them onto search result, detail
 * and booking objects. Each network call builds its own client and POST, reads the whole body as
 * text, logs it and fills a fresh result object. getResultsFromSearch and setSearchRequestItem
 * store the search request in shared state. getAccommodationDeatail later reads the dates and
 * guest count from that state when it builds the detail parameters. Network and JSON failures are
 * caught inside each call, so callers get a partly filled object or null rather than an exception.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.travelground;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.extensions.HttpPost;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoPoint;
import za.co.cyrivel.bookingapp.servicelib.objects.PictureItem;

public class AccommodationHandler {

	/**
	 * Passed to every HttpPost and service URL lookup.
	 */
	private Context _context = null;
	/**
	 * Last search request, set by setSearchRequestItem or getResultsFromSearch and read by
	 * getRequestParams and getDetailParams. It stays null until one of those runs, and while it is
	 * null detail requests carry only id and provider.
	 */
	private AccommodationSearchRequest _searchRequestItem = null;

	public AccommodationHandler(Context context) {
		// A null context is logged and still stored; construction goes ahead either way.
		if (context == null) {
			Functions.writeLog("CONTEXT", "IS NULL");
		}
		_context = context;
	}

	/**
	 * Lets a caller supply dates and guest count for detail lookups without running a search
	 * first.
	 */
	public void setSearchRequestItem(AccommodationSearchRequest searchRequest) {
		_searchRequestItem = searchRequest;
	}

	/**
	 * Builds the review widget address through the shared service URL helper; the id and the given
	 * URL are appended to the query text as they are, with no encoding here.
	 */
	public String getHotelTripAdvisorUrl(int tripAdviserId, String tripAdviserUrl) {
		return Functions.getServiceUrlWithExtraParams(this._context, 0, "/Accommodation.ashx?type=getreviewwidget&provider=travelground&id=" + tripAdviserId + "&url=" + tripAdviserUrl);
	}

	/**
	 * Sends the whole booking request as one JSON string in the form field request and maps the
	 * reply. On encoding, protocol, I/O or JSON errors the error is logged, and the response comes
	 * back with its defaults or whatever fields were read before the failure.
	 */
	public AccommodationBookingResponse getBookingResult(AccommodationBookingRequest request) {
		AccommodationBookingResponse _response = new AccommodationBookingResponse();

		HttpClient httpClient = new DefaultHttpClient();

		HttpPost httpPost = new HttpPost(this._context, Functions.getServiceUrlWithExtraParams(this._context, 0, "/accommodation.ashx?type=book"));

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("request", request.toJSONstring()));
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(httpPost);

			String rep = Functions.getHttpResponseBody(response.getEntity());

			Functions.writeLog("RESULT", rep);
			JSONObject jo = new JSONObject(rep);
			// status is read as an integer, with 0 when absent; the error text and the friendly
			// message default to empty strings.
			_response.success = jo.optInt("status", 0);
			_response.error = jo.optString("error", "");
			_response.friendlyErrorMessage = jo.optString("FriendlyErrorMessage", "");

			JSONObject data = jo.optJSONObject("data");

			// Without a data object the price and reference fields keep their initial values.
			// Inside it, each missing numeric field becomes -1, so -1 marks an absent value.
			if (data != null) {
				_response.total_price = data.optInt("total_price", -1);
				_response.conditions = data.optString("conditions", "");
				_response.deposit_description = data.optString("deposit_description", "");
				_response.deposit_percentage = data.optInt("deposit_percentage", -1);
				_response.deposit_price = data.optInt("deposit_price", -1);
				_response.booking_reference = data.optInt("booking_reference", -1);

				JSONObject PayGateResponse = data.optJSONObject("PayGateResponse");

				// Payment gateway details sit one level deeper and are only read when that object
				// is present.
				if (PayGateResponse != null) {
					_response.TransactionResult = PayGateResponse.optString("TransactionResult", "");
					_response.ThreeDSecureIFrame = PayGateResponse.optString("ThreeDSecureIFrame", "");
					_response.ThreeDSecureUrl = PayGateResponse.optString("ThreeDSecureUrl", "");
				}

			}

		} catch (UnsupportedEncodingException e) {
			Functions.writeLog("ERROR", e.getMessage());
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Functions.writeLog("ERROR", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Functions.writeLog("ERROR", e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			Functions.writeLog("ERROR", e.getMessage());
			e.printStackTrace();
		}

		return _response;
	}

	/**
	 * Stores the request in shared state first, because getRequestParams reads it from there and
	 * later detail calls reuse its dates and guests. results is only assigned when status equals
	 * success; any other status leaves it unset, while status and hasMoreResults still carry the
	 * reply's values.
	 */
	public AccommodationSearchResult getResultsFromSearch(AccommodationSearchRequest searchRequest) {
		_searchRequestItem = searchRequest;
		AccommodationSearchResult result = new AccommodationSearchResult();
		ArrayList<AccommodationItem> items = new ArrayList<AccommodationItem>();

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(this._context, Functions.getServiceUrlWithExtraParams(this._context, 0, "/accommodation.ashx?type=getbyradius&provider=travelground"));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(getRequestParams()));
			HttpResponse response = httpClient.execute(httpPost);
			String rep = Functions.getHttpResponseBody(response.getEntity());

			JSONObject jo = new JSONObject(rep);
			// A reply without status counts as error, which skips parsing of the articles.
			result.status = jo.optString("status", "error");
			result.hasMoreResults = jo.optBoolean("moreAvailable");

			if (result.status.equals("success")) {
				// getJSONArray throws when articles is missing, which jumps to the catch and
				// leaves results unset.
				JSONArray ja = jo.getJSONArray("articles");
				AccommodationItem item;

				if (ja != null) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject o = ja.getJSONObject(i);
						item = new AccommodationItem();

						item.ID = o.optInt("ID", -1);
						item.Title = o.optString("Title", "");
						item.Supplier = o.optString("Supplier", "");
						item.IconName = o.optString("IconName", "");
						item.Picture = o.optString("Picture", "");
						// Description, Latitude and Longitude use the throwing getters. If any one
						// article lacks them the whole loop aborts and no items are returned,
						// since results is assigned only after the loop.
						item.Description = o.getString("Description");
						item.Has_Promo = o.optBoolean("Has_Promo");
						item.PromoDescription = o.optString("PromoDescription", "");
						// Rounds up to a whole unit, so 499.2 becomes 500.0; a missing price stays
						// 0.
						item.Price = Math.ceil(o.optDouble("Price", 0)); //Round up
						item.PriceType = o.optString("price_type", "avg per night");
						item.Telephone = o.optString("Telephone", "");
						item.Address = o.optString("Address", "");
						item.HotelRating = o.optInt("HotelRation", 0);
						item.TripAdvisorRating = o.optInt("TripAdvisorRating", 0);
						item.Rating = o.optInt("Rating", 0);
						item.Distance = o.optDouble("Distance", 0);
						item.geoLocation = new GeoPoint(o.getDouble("Latitude"), o.getDouble("Longitude"));
						item.Provider = o.optString("Provider", "");

						JSONArray pics = o.optJSONArray("Pictures");
						// Pictures stays null unless at least one entry is an object, so callers
						// must allow for a null list.
						if (pics != null) {
							for (int x = 0; x < pics.length(); x++) {
								JSONObject pic = pics.optJSONObject(x);
								if (pic != null) {
									if (item.Pictures == null) {
										item.Pictures = new ArrayList<PictureItem>();
									}
									PictureItem picItem = new PictureItem();
									picItem.ExpandedUrl = pic.optString("expand_rul", "");
									picItem.imageUrl = pic.optString("url", "");
									item.Pictures.add(picItem);
								}
							}
						}

						items.add(item);
					}
				}

				result.results = items;
			}

			// Only reached when the body parsed without an exception.
			Functions.writeLog("RESULT", rep);
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException | JSONException e) {
		}

		// After a caught failure this holds whatever was set before the exception, and those
		// errors are not logged.
		return result;
	}

	/**
	 * Fetches one establishment by id and returns a mapped detail. It returns null when the status
	 * is not success, when id, name, description, latitude or longitude is missing, or on any
	 * network or parse failure, each of which is logged.
	 */
	public AccommodationItemDetail getAccommodationDeatail(int establishmentID) {
		AccommodationItemDetail item = null;

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(this._context, Functions.getServiceUrlWithExtraParams(this._context, 0, "/accommodation.ashx?type=getbyid"));

		try {
			// The parameters include the stored search dates and guest count when a search request
			// has been set.
			httpPost.setEntity(new UrlEncodedFormEntity(getDetailParams(establishmentID)));
			HttpResponse response = httpClient.execute(httpPost);
			String rep = Functions.getHttpResponseBody(response.getEntity());

			Functions.writeLog("DETAIL_RESULT", rep);

			JSONObject jo = new JSONObject(rep);
			String success = jo.optString("status", "error");

			if (success.equals("success")) {
				JSONObject o = jo.getJSONObject("establishment");

				if (o != null) {
					JSONArray pictures = o.optJSONArray("Pictures");
					JSONArray rooms = o.optJSONArray("units");
					JSONArray facilites = o.optJSONArray("facilities");

					// Pictures go into the detail class's own lowercase pictures list; the
					// inherited Pictures list is left null here.
					item = new AccommodationItemDetail();
					item.ID = o.getInt("id");
					item.Title = o.getString("name");
					item.Description = o.getString("description");
					item.geoLocation = new GeoPoint(o.getDouble("latitude"), o.getDouble("longitude"));
					// from_price arrives as text and is read as a number. An absent or non-numeric
					// value becomes 0.
					item.Price = o.optDouble("from_price", 0);
					item.PriceType = o.optString("price_type", "");
					item.Has_Promo = o.optBoolean("has_special", false);
					item.Rating = o.optInt("tgcsa_grading", 0);
					item.viewUrl = o.optString("view_url", "");
					item.bookUrl = o.optString("booking_url", "");
					item.checkInFrom = o.optString("check_in_from", "");
					item.checkInUntil = o.optString("check_in_until", "");
					item.checkOutBy = o.optString("check_out_by", "");
					item.ageLimit = o.optInt("ages_welcome_above", 0);
					item.tripadvisor_url = o.optString("tripadvisor_url", "");
					item.tripadvisor_location_id = o.optInt("tripadvisor_location_id", 0);

					if (pictures != null) {
						for (int i = 0; i < pictures.length(); i++) {
							JSONObject pic = pictures.getJSONObject(i);

							item.pictures.add(getPictureDetailFromJSON(pic));
						}

						// The first picture doubles as the main image, so an empty or absent list
						// leaves Picture at its default.
						if (!item.pictures.isEmpty()) {
							item.Picture = item.pictures.get(0).imageUrl;
						}
					}

					if (rooms != null) {
						for (int i = 0; i < rooms.length(); i++) {
							JSONObject unit = rooms.getJSONObject(i);
							RoomInfo ri = getRoomInfoFromJSON(unit);
							// Each room takes the establishment's price type, replacing whatever
							// RoomInfo held.
							ri.priceType = item.PriceType;

							item.rooms.add(ri);
						}

						// Sort rooms by lowest price
						Collections.sort(item.rooms, new Comparator<RoomInfo>() {
							// Ascending by minimum price: rooms priced 900 and 450 end up as 450
							// then 900, and rooms without price_min read as 0 and sort first.
							public int compare(RoomInfo lhs, RoomInfo rhs) {
								return lhs.priceMin - rhs.priceMin;
							}
						});
					}

					if (facilites != null) {
						for (int i = 0; i < facilites.length(); i++) {
							JSONObject facility = facilites.getJSONObject(i);

							item.facilities.add(getFacilityInfoFromJSON(facility));
						}
					}
				}
			}

			// Still null here when the status was not success.
			return item;
		} catch (UnsupportedEncodingException e) {
			Functions.writeLog("ERROR", e.getMessage());
		} catch (ClientProtocolException e) {
			Functions.writeLog("ERROR", e.getMessage());
		} catch (IOException e) {
			Functions.writeLog("ERROR", e.getMessage());
		} catch (JSONException e) {
			Functions.writeLog("ERROR", e.getMessage());
		}

		return null;
	}

	/**
	 * Maps one unit entry. Missing numbers become 0 except rate_id, which becomes -1, and a
	 * missing booking_url falls back to a fixed site address.
	 */
	private RoomInfo getRoomInfoFromJSON(JSONObject json) {
		RoomInfo ri = new RoomInfo();

		ri.unitID = json.optInt("unit_id", 0);
		ri.name = json.optString("name", "");
		ri.description = json.optString("description", "");
		ri.num_units = json.optInt("number_of_units", 0);
		ri.capacity = json.optInt("capacity", 0);
		ri.mainBedType = json.optString("main_bed_type", "");
		ri.configuration = json.optString("configuration", "");
		ri.priceMin = json.optInt("price_min", 0);
		ri.priceMax = json.optInt("price_max", 0);
		ri.priceIncludes = json.optString("price_includes", "");
		ri.bookingUrl = json.optString("booking_url", "http://www.company.example/");
		ri.rateID = json.optInt("rate_id", -1);
		
		JSONArray pics = json.optJSONArray("pictures");
		JSONArray facilities = json.optJSONArray("facilites");

		// Room pictures and facilities go through the same mappers as the establishment's, so both
		// lists share one shape.
		if (pics != null) {
			for (int i = 0; i < pics.length(); i++) {
				JSONObject pic = pics.optJSONObject(i);

				ri.pictures.add(getPictureDetailFromJSON(pic));
			}
		}

		if (facilities != null) {
			for (int i = 0; i < facilities.length(); i++) {
				JSONObject facility = facilities.optJSONObject(i);

				ri.facilites.add(getFacilityInfoFromJSON(facility));
			}
		}

		return ri;
	}

	/**
	 * Copies the picture fields, with empty strings for anything absent.
	 */
	private PictureItem getPictureDetailFromJSON(JSONObject json) {
		PictureItem pd = new PictureItem();

		pd.imageUrl = json.optString("url", "");
		pd.dimentions = json.optString("dimensions", "");
		pd.title = json.optString("title", "");
		pd.caption = json.optString("caption", "");
		pd.ExpandedUrl = json.optString("expand_url", "");

		return pd;
	}

	/**
	 * Keeps the facility name and each non-empty text entry of data, so a list of Pool, an empty
	 * string and Wi-Fi yields two entries.
	 */
	private FacilityInfo getFacilityInfoFromJSON(JSONObject json) {
		FacilityInfo fi = new FacilityInfo();

		fi.name = json.optString("name", "");
		JSONArray data = json.optJSONArray("data");

		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				String dataItem = data.optString(i, "");

				if (!dataItem.equals("")) {
					fi.data.add(dataItem);
				}
			}
		}

		return fi;
	}

	/**
	 * Builds the search form from the stored request, so _searchRequestItem, its destination,
	 * gradingFilter and typeFilter must be non-null before this runs. Dates use yyyy/MM/dd, so day
	 * 2 of month 3 goes out as yyyy/03/02, and a missing date is sent as an empty string.
	 */
	private List<NameValuePair> getRequestParams() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("start_date", _searchRequestItem.checkinDate != null ? dateFormat.format(_searchRequestItem.checkinDate) : ""));
		params.add(new BasicNameValuePair("end_date", _searchRequestItem.checkoutDate != null ? dateFormat.format(_searchRequestItem.checkoutDate) : ""));
		params.add(new BasicNameValuePair("latitude", String.valueOf(_searchRequestItem.destination.latitude)));
		params.add(new BasicNameValuePair("longitude", String.valueOf(_searchRequestItem.destination.longitude)));
		params.add(new BasicNameValuePair("region", _searchRequestItem.destination.toponymName));
		params.add(new BasicNameValuePair("sort_by", _searchRequestItem.sortBy));
		params.add(new BasicNameValuePair("direction", _searchRequestItem.sortByDirection));
		params.add(new BasicNameValuePair("page_number", String.valueOf(_searchRequestItem.pageNumber)));
		params.add(new BasicNameValuePair("totalGuests", String.valueOf(_searchRequestItem.numGuests)));
		params.add(new BasicNameValuePair("picture_size", String.valueOf(_searchRequestItem.pictureSize)));

		// Writes a readable copy of the query to the log; this string is not sent.
		String debug = "&start_date=%s&end_date=%s&latitude=%s&longitude=%s&region=%s&sort_by=%s&direction=%s&page_number=%d&totalGuests=%d&picture_size=%s";
		Functions.writeLog("DEBUG", String.format(debug, _searchRequestItem.checkinDate != null ? dateFormat.format(_searchRequestItem.checkinDate) : "", _searchRequestItem.checkoutDate != null ? dateFormat.format(_searchRequestItem.checkoutDate) : "", String.valueOf(_searchRequestItem.destination.latitude), String.valueOf(_searchRequestItem.destination.longitude), _searchRequestItem.destination.toponymName, _searchRequestItem.sortBy, _searchRequestItem.sortByDirection, _searchRequestItem.pageNumber, _searchRequestItem.numGuests, String.valueOf(AccommodationSearchRequest.PICTURE_SIZE_160X120)));

		// Grading and type filters are added only when set. Types are joined with commas, so two
		// types a and b become a,b.
		if (!_searchRequestItem.gradingFilter.equals("")) {
			params.add(new BasicNameValuePair("hotelrating", _searchRequestItem.gradingFilter));
			Functions.writeLog("DEBUG", "&hotelrating=" + _searchRequestItem.gradingFilter);
		}

		if (_searchRequestItem.typeFilter.size() > 0) {
			params.add(new BasicNameValuePair("hoteltypes", TextUtils.join(",", _searchRequestItem.typeFilter.toArray())));
			Functions.writeLog("DEBUG", "&hoteltypes=" + TextUtils.join(",", _searchRequestItem.typeFilter.toArray()));
		}

		Functions.writeLog("SORTING", _searchRequestItem.sortBy + ", " + _searchRequestItem.sortByDirection);

		return params;
	}

	/**
	 * Detail calls use a different date format, "dd MMM yyyy", so 2 March becomes "02 Mar yyyy" in
	 * English whatever the device's locale. Without a stored request, only id and provider are
	 * sent.
	 */
	private List<NameValuePair> getDetailParams(int establishmentID) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Functions.getDefaultLocale());
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("id", String.valueOf(establishmentID)));
		params.add(new BasicNameValuePair("provider", "travelground"));

		// Mirrors the parameters for the log line only; the request itself uses the params list.
		String paramString = String.format("id=%d&provider=travelground", establishmentID);

		if (_searchRequestItem != null) {
			params.add(new BasicNameValuePair("start_date", _searchRequestItem.checkinDate != null ? dateFormat.format(_searchRequestItem.checkinDate) : ""));
			params.add(new BasicNameValuePair("end_date", _searchRequestItem.checkoutDate != null ? dateFormat.format(_searchRequestItem.checkoutDate) : ""));
			params.add(new BasicNameValuePair("totalGuests", String.valueOf(_searchRequestItem.numGuests)));
			params.add(new BasicNameValuePair("picture_size", String.valueOf(AccommodationSearchRequest.PICTURE_SIZE_160X120)));

			paramString += String.format("&start_date=%s&end_date=%s&totalGuests=%d&picture_size=%d", _searchRequestItem.checkinDate != null ? dateFormat.format(_searchRequestItem.checkinDate) : "", _searchRequestItem.checkoutDate != null ? dateFormat.format(_searchRequestItem.checkoutDate) : "", _searchRequestItem.numGuests, AccommodationSearchRequest.PICTURE_SIZE_160X120);
		}

		Functions.writeLog("PARAMS", paramString);

		return params;
	}
}
