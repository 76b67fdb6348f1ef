/*
 * Talks to the hotel service over HTTP for four operations: confirming a booking, searching,
 * cancelling and fetching one hotel's details. Each public method builds a form-encoded POST to
 * its own method name on the service URL and runs it with a fresh client. It parses the reply as
 * JSON and copies the shared status fields through getBaseReponseObject. Only when Result is 1
 * does it map the payload into the app's item types. The search request is held in a field that
 * getRequestParams reads, so it must be set before a search builds its form. The detail call takes
 * a session id, and the search reply supplies one.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.tbo;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.extensions.BaseHttpHandler;
import za.co.cyrivel.bookingapp.servicelib.extensions.BaseResponseObject;
import za.co.cyrivel.bookingapp.servicelib.extensions.HttpPost;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoPoint;
import za.co.cyrivel.bookingapp.servicelib.objects.PictureItem;

public class AccommodationHandler extends BaseHttpHandler {
    /**
     * Passed to every HttpPost and to Functions.getServiceUrlWithExtraParams; it may be null,
     * which the constructor only logs.
     */
    private Context _context;

    /**
     * The search whose values getRequestParams turns into form fields; it is set through
     * setSearchRequestItem or by getResultsFromSearch.
     */
    private AccommodationSearchRequest _searchRequestItem;

    public AccommodationHandler(Context context) {

        // A null context is logged, not rejected; it is still stored and later handed to each
        // request.
        if(context == null){
            Functions.writeLog("CONTEXT", "IS NULL");
        }
        _context = context;
    }

    public void setSearchRequestItem(AccommodationSearchRequest _searchRequestItem) {
        this._searchRequestItem = _searchRequestItem;
    }

    //region Booking
        public AccommodationBookingResponse getBookingResult(AccommodationBookingRequest request){
            // Posts the booking request's own parameters to ConfirmBook. Each caught failure
            // (encoding, protocol, I/O, JSON) is logged and printed, and the response is returned
            // with whatever was filled in before it. Callers therefore read Result rather than
            // catch an exception.
            AccommodationBookingResponse _response = new AccommodationBookingResponse();

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 0, "/hotels.ashx?method=ConfirmBook"));
            try{
                httpPost.setEntity(new UrlEncodedFormEntity(request.getRequestParams()));
                // setHttpResponse must run before getResponseString, which supplies the JSON text
                // parsed on the next line.
                setHttpResponse(httpClient.execute(httpPost));
                JSONObject json = new JSONObject(getResponseString());

                BaseResponseObject base = getBaseReponseObject(json);
                _response.Result = base.Result;
                _response.FriendlyErrorMessage = base.FriendlyErrorMessage;
                _response.ErrorMessage = base.ErrorMessage;

                // On success the transaction is marked approved before the booking number is read.
                // If Object is absent, getJSONObject throws and the catch logs it, so the response
                // keeps Result 1 and the approved status with booking_reference unchanged. An
                // Object without BookingNumber gives -1.
                if(_response.Result == 1){
                    _response.TransactionResult = AccommodationBookingResponse.PAYGATE_APPROVED;
                    _response.booking_reference = json.getJSONObject("Object").optInt("BookingNumber", -1);
                }
            }
            catch(UnsupportedEncodingException ex){
                Functions.writeLog("ERROR", ex.getMessage());
                ex.printStackTrace();
            }
            catch(ClientProtocolException ex){
                Functions.writeLog("ERROR", ex.getMessage());
                ex.printStackTrace();
            }
            catch(IOException ex){
                Functions.writeLog("ERROR", ex.getMessage());
                ex.printStackTrace();
            }
            catch(JSONException ex){
                Functions.writeLog("ERROR", ex.getMessage());
                ex.printStackTrace();
            }
            return _response;
        }
    //endregion

    //region Search
        public AccommodationSearchResult getResultsFromSearch(AccommodationSearchRequest searchRequest) {
            // Must run before getRequestParams is called, because it reads this field, not the
            // argument.
            _searchRequestItem = searchRequest;
            // Every exception below is swallowed without a log, so a failed call returns this
            // result with only what was copied into it before the failure.
            AccommodationSearchResult result = new AccommodationSearchResult();
            ArrayList<AccommodationItem> items = new ArrayList<AccommodationItem>();

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 0, "/hotels.ashx?method=Search"));
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(getRequestParams()));

                setHttpResponse(httpClient.execute(httpPost));
                JSONObject jo = new JSONObject(getResponseString());

                BaseResponseObject obj = getBaseReponseObject(jo);

                result.Result = obj.Result;
                result.ErrorMessage = obj.ErrorMessage;
                result.FriendlyErrorMessage = obj.FriendlyErrorMessage;
                // SessionId is read from the top level of the reply, not from Object;
                // getAccommodationDeatail takes a session id as its second argument.
                result.SessionId = jo.optString("SessionId", "");

                if (result.Result == 1) {
                    // getJSONArray throws when Object is missing or not an array, which ends in
                    // the silent JSONException catch.
                    JSONArray ja = jo.getJSONArray("Object");
                    if (ja != null) {
                        for (int i = 0; i < ja.length(); i++) {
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
                            item.Price = o.optDouble("Price", 0);
                            // An absent price_type falls back to "avg per night", not the
                            // constructor's "avg/night".
                            item.PriceType = o.optString("price_type", "avg per night");
                            item.Telephone = o.optString("Telephone", "");
                            item.Address = o.optString("Address", "");
                            // Missing ratings and distance become 0 here, replacing the -1 the
                            // constructor sets for the three ratings.
                            item.HotelRating = o.optInt("HotelRation", 0);
                            item.TripAdvisorRating = o.optInt("TripAdvisorRating", 0);
                            item.Rating = o.optInt("Rating", 0);
                            item.Distance = o.optDouble("Distance", 0);
                            // Latitude and Longitude are required. If any entry lacks one,
                            // getDouble throws and the loop stops. The assignment to
                            // result.results is then skipped, so the items parsed before it are
                            // not returned either.
                            item.geoLocation = new GeoPoint(o.getDouble("Latitude"), o.getDouble("Longitude"));
                            item.Provider = o.optString("Provider", "");

                            items.add(item);
                        }
                    }
                    // results is assigned only after a successful parse with Result 1; otherwise
                    // it keeps its initial value.
                    result.results = items;
                }
            }
            catch (UnsupportedEncodingException ex) {
            }
            catch (ClientProtocolException ex) {
            }
            catch (IOException ex) {
            }
            catch (JSONException ex) {
            }
            return result;
        }
    //endregion

    //region Cancel
        public boolean cancelBooking(int bookingId){

            // Sends only bookingId and returns true only when the reply's Result is 1. Any
            // exception, including an unparsable reply, yields false.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 0, "/hotels.ashx?method=CancelBooking"));
            try{
                List<NameValuePair> param = new ArrayList<>();
                param.add(new BasicNameValuePair("bookingId", String.valueOf(bookingId)));

                httpPost.setEntity(new UrlEncodedFormEntity(param));

                setHttpResponse(httpClient.execute(httpPost));
                JSONObject jo = new JSONObject(getResponseString());

                BaseResponseObject bo = getBaseReponseObject(jo);
                return (bo.Result == 1) ? true : false;
            }
            catch(Exception e){
            }

            return false;
        }
    //endregion

    //region Detail
        public AccommodationItemDetail getAccommodationDeatail(int establishmentIndex, String sessionId) {
            // Stays null unless the reply has Result 1 and a parsable Object, so a null return
            // covers both a failed call and a rejected one.
            AccommodationItemDetail item = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 0, "/hotels.ashx?method=GetHotelDetails"));
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(getDetailParams(establishmentIndex, sessionId)));
                setHttpResponse(httpClient.execute(httpPost));
                JSONObject jo = new JSONObject(getResponseString());

                BaseResponseObject bo = getBaseReponseObject(jo);

                if (bo.Result == 1) {
                    // A missing Object makes getJSONObject throw, which returns null through the
                    // JSONException catch.
                    JSONObject o = jo.getJSONObject("Object");
                    if (o != null) {
                        // All three lists are optional: each is null when absent, and its section
                        // below is skipped.
                        JSONArray pictures = o.optJSONArray("Pictures");
                        JSONArray rooms = o.optJSONArray("RoomDetails");
                        JSONArray facilites = o.optJSONArray("facilities");

                        item = new AccommodationItemDetail();
                        // SessionId is not in the reply; it is copied from the argument and so
                        // travels with the item, including through a parcel.
                        item.SessionId = sessionId;

                        item.ID = o.optString("id", "");
                        // name and description are required. If either is missing, getString
                        // throws and the whole call returns null.
                        item.Title = o.getString("name");
                        item.Description = o.getString("description");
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
                            if (!item.pictures.isEmpty()) {
                                // The first picture's imageUrl becomes Picture; with no pictures,
                                // Picture keeps its empty default.
                                item.Picture = item.pictures.get(0).imageUrl;
                            }
                        }

                        if (rooms != null) {
                            for (int i = 0; i < rooms.length(); i++) {
                                JSONObject unit = rooms.getJSONObject(i);

                                RoomInfo ri = getRoomInfoFromJSON(unit);
                                // Rooms carry no price type of their own, so each copies the
                                // hotel's.
                                ri.priceType = item.PriceType;

                                item.rooms.add(ri);
                            }

                            // Sorts rooms cheapest first by priceMin. For example, rooms at 1200
                            // and 800 end up ordered 800, 1200. Collections.sort is stable, so
                            // equal prices keep their reply order.
                            Collections.sort(item.rooms, new Comparator<RoomInfo>() {
                                @Override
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
                return item;
            }
            catch (UnsupportedEncodingException ex) {
                // Each failure is logged and falls through to the final return of null.
                Functions.writeLog("ERROR", ex.getMessage());
            }
            catch (ClientProtocolException ex) {
                Functions.writeLog("ERROR", ex.getMessage());
            }
            catch (IOException ex) {
                Functions.writeLog("ERROR", ex.getMessage());
            }
            catch (JSONException ex) {
                Functions.writeLog("ERROR", ex.getMessage());
            }
            return null;
        }

        /**
         * Builds a RoomInfo from one RoomDetails entry. RoomIndex fills Index, unitID and rateID,
         * giving 0, 0 and -1 when absent. RoomTypeName fills both name and description, and
         * num_units and capacity are fixed at 1.
         */
        private RoomInfo getRoomInfoFromJSON(JSONObject json) {
            RoomInfo ri = new RoomInfo();
            ri.Index = json.optInt("RoomIndex", 0);
            ri.unitID = json.optInt("RoomIndex", 0);
            ri.name = json.optString("RoomTypeName", "");
            ri.description = json.optString("RoomTypeName", "");
            ri.num_units = 1;
            ri.capacity = 1;
            ri.mainBedType = json.optString("main_bed_type", "");
            ri.configuration = json.optString("configuration", "");
            ri.priceIncludes = json.optString("price_includes", "");
            // booking_url falls back to a fixed address when absent.
            ri.bookingUrl = json.optString("booking_url", "http://www.hotelsite.example/");
            ri.rateID = json.optInt("RoomIndex", -1);
            ri.typeCode = json.optString("RoomTypeCode", "");

            // Without a Rate object, both prices keep RoomInfo's defaults. With one, TotalRate
            // fills both through optInt, so a total of 1250.75 becomes 1250.
            JSONObject rate = json.optJSONObject("Rate");
            if(rate != null){
                ri.priceMin = rate.optInt("TotalRate", 0);
                ri.priceMax = rate.optInt("TotalRate", 0);
            }
            JSONArray facilities = json.optJSONArray("Amenities");

            if(facilities != null) {
                for (int i = 0; i < facilities.length(); i++) {
                    // Each amenity is read on its own, so a failing element is printed and skipped
                    // without stopping the rest. Its toString is the only input given to
                    // FacilityInfo.
                    try {
                        Object facility = facilities.get(i);
                        if (facility != null) {
                            FacilityInfo fi = new FacilityInfo(facility.toString());
                            ri.facilites.add(fi);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            return ri;
        }

        /**
         * url fills both imageUrl and ExpandedUrl; absent keys become empty strings.
         */
        private PictureItem getPictureDetailFromJSON(JSONObject json) {
            PictureItem pd = new PictureItem();
            pd.imageUrl = json.optString("url", "");
            pd.dimentions = json.optString("dimensions", "");
            pd.title = json.optString("title", "");
            pd.caption = json.optString("caption", "");
            pd.ExpandedUrl = json.optString("url", "");

            return pd;
        }

        /**
         * Reads one facilities entry: its name and the non-empty entries of its data array. For
         * example, ["Pool", "", 3] keeps "Pool" and "3" and drops the empty string.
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
    //endregion
    private List<NameValuePair> getRequestParams(){
        // Needs _searchRequestItem and its city to be non-null. Dates go out with dashes, unlike
        // the slash format AccommodationSearchRequest uses when saving; a null date is sent as an
        // empty string.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("checkinDate", (_searchRequestItem.checkinDate != null) ? sf.format(_searchRequestItem.checkinDate) : ""));
        params.add(new BasicNameValuePair("checkoutDate", (_searchRequestItem.checkoutDate != null) ? sf.format(_searchRequestItem.checkoutDate) : ""));
        params.add(new BasicNameValuePair("city", _searchRequestItem.city.CityName));
        params.add(new BasicNameValuePair("cityCode", String.valueOf(_searchRequestItem.city.CityCode)));
        params.add(new BasicNameValuePair("numberOfRooms", String.valueOf(_searchRequestItem.numRooms)));
        // The result count is fixed at 1000, and numGuests is not sent.
        params.add(new BasicNameValuePair("numberOfResults", "1000"));

        // hotelName is added only for a non-empty name; a null or empty name leaves the field out.
        if(_searchRequestItem.name != null && _searchRequestItem.name.length() > 0){
            params.add(new BasicNameValuePair("hotelName", _searchRequestItem.name));
        }

        // Repeats the same values as a query-string line for the debug log only; this text is not
        // sent.
        String debug = "&checkinDate=%s&checkoutDate=%s&city=%s&cityCode=%d&numberOfResults=%d&numberOfRooms=%d";

        Functions.writeParams(params);
        Functions.writeLog("DEBUG", String.format(debug, (_searchRequestItem.checkinDate != null) ? sf.format(_searchRequestItem.checkinDate) : "", (_searchRequestItem.checkoutDate != null) ? sf.format(_searchRequestItem.checkoutDate) : "", _searchRequestItem.city.CityName, _searchRequestItem.city.CityCode, 1000, _searchRequestItem.numRooms));
        return params;
    }

    /**
     * Form fields for GetHotelDetails: the hotel index as text and the session id as given.
     */
    private List<NameValuePair> getDetailParams(int establishmentIndex, String sessionId) {
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("index", String.valueOf(establishmentIndex)));
        params.add(new BasicNameValuePair("sessionId", sessionId));

        Functions.writeParams(params);
        return params;
    }

}
