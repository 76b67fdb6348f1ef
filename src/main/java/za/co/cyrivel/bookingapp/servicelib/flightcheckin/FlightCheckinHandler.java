/*
 * Talks to the check-in web service in two ways: it fetches the seat map for one passenger, and it
 * submits chosen seats to check passengers in. Each method makes its own HTTP client and POSTs to
 * a service URL built from the held Context. It logs the JSON reply, reads it with lenient opt
 * getters into a plain response object, and returns null if the request or the parse throws. The
 * methods read only the Context kept from construction and need no call order. Each one blocks the
 * calling thread until the server answers.
 */
package za.co.cyrivel.bookingapp.servicelib.flightcheckin;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;

public class FlightCheckinHandler {
	
	private int _row = 0;
	/**
	 * Used to build the service URL and the HttpPost in both calls.
	 */
	private Context _context;

	public FlightCheckinHandler(Context context){
		this._context = context;
	}
	
	/**
	 * Checks in every passenger whose map value is a non-null seat. A passenger mapped to null is
	 * left out of both lists rather than sent with a blank. A null map throws before any request
	 * is made.
	 */
	public CheckinResponse getCheckinResponse(Map<PassengerItem,SeatItem> selectedSeats){

		CheckinResponse resp = null;
		
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(_context,Functions.getServiceUrlWithExtraParams(_context, 4, "/checkin.ashx?method=Checkin"));		
		
		String passengerIds = "";
		String seats = "";

		// Both strings grow in the same pass, so the n-th passenger ID lines up with the n-th
		// seat; the pairing rests only on this shared iteration order.
		Iterator<?> it = selectedSeats.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Map.Entry pair = (Map.Entry)it.next();
			
			SeatItem seat = (SeatItem)pair.getValue();
			PassengerItem pi = (PassengerItem)pair.getKey();
			
			if(seat!=null){
				// A comma goes before every item except the first, so IDs 7 then 9 give "7,9"; an
				// empty map sends both fields as empty strings.
				if(!passengerIds.equals(""))
					passengerIds += ",";
				passengerIds += pi.ID;
				
				if(!seats.equals(""))
					seats += ",";
				// int plus String concatenates, so row 12 and column "C" give "12C".
				seats += seat.RowNumber + seat.Column;
			}
			
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("passengerid",passengerIds));
		params.add(new BasicNameValuePair("seatNumber",seats));
		
		Functions.writeLog("passengerid", passengerIds);
		Functions.writeLog("seatNumber", seats);
						
		try {
			post.setEntity(new UrlEncodedFormEntity(params));
			
			// Any network failure lands in the IOException catch and the method returns null.
			HttpResponse respo = client.execute(post);
			String responseString = Functions.getHttpResponseBody(respo.getEntity());
			Functions.writeLog("RESPONSE",responseString);
			// A body that is not a JSON object throws here, before resp is created, so the caller
			// gets null rather than a partial response.
			JSONObject json = new JSONObject(responseString);
			if(json!=null){
				resp = new CheckinResponse();
				// Missing keys fall back instead of throwing: Result becomes 0 and each text
				// becomes empty.
				resp.Result = json.optInt("Result",0);
				resp.ErrorMessage = json.optString("ErrorMessage","");
				resp.FriendlyErrorMessage = json.optString("FriendlyErrorMessage","");
				resp.MobileCheckinUrl = json.optString("MobileCheckinUrl","");
				
				// If Object or BoardingInfoList is missing, the response is still returned with
				// BoardingInfo left null.
				JSONObject obj = json.optJSONObject("Object");
				if(obj!=null){
					JSONArray bpl = obj.optJSONArray("BoardingInfoList");
					if(bpl!=null){
						// An empty list also leaves BoardingInfo null, so callers test for null
						// rather than for size zero.
						if(bpl.length()>0){
							resp.BoardingInfo = new ArrayList<BoardingPassInfo>();
							for(int i = 0; i < bpl.length(); i++){
								JSONObject bpiObj = bpl.optJSONObject(i);
								if(bpiObj!=null){
									BoardingPassInfo bpi = new BoardingPassInfo();
									bpi.PassengerId =  bpiObj.optInt("PassengerId",0);
									// The JSON key spells Off with a capital O, and the barcode
									// comes from BoardingPassBarcodeUrl; the keys differ from the
									// field names.
									bpi.BagDropoffClosingTime = bpiObj.optString("BagDropOffClosingTime","");
									bpi.BoardingTime = bpiObj.optString("BoardingTime","");
									bpi.Gate = bpiObj.optString("Gate","");
									bpi.BarcodeUrl = bpiObj.optString("BoardingPassBarcodeUrl","");
									bpi.SeatNumber = bpiObj.optString("SeatNumber","");
									resp.BoardingInfo.add(bpi);
								}
							}
						}
						
						
					}
					
				}
				
			}
		} catch (UnsupportedEncodingException e) {
			// Each caught exception arises before resp is assigned, so after printing, the method
			// returns null.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		return resp;
	}
	
	/**
	 * Fetches the seat map for one passenger, whose ID travels in the query string; the POST
	 * carries no body.
	 */
	public SeatingResponse getSeatingResponse(int PassengerID){

		SeatingResponse resp = null;
		
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(_context,Functions.getServiceUrlWithExtraParams(_context, 4, "/checkin.ashx?method=GetSeats&passengerId=" + PassengerID));
						
		try {
			HttpResponse respo = client.execute(post);
			String responseString = Functions.getHttpResponseBody(respo.getEntity());
			Functions.writeLog("RESPONSE",responseString);
			JSONObject o = new JSONObject(responseString);
			if(o!=null){
				resp = new SeatingResponse();
				resp.Result = o.optInt("Result",0);
				resp.ErrorMessage = o.optString("ErrorMessage","");
				resp.FriendlyErrorMessage = o.optString("FriendlyErrorMessage","");
				resp.MobileCheckinUrl = o.optString("MobileCheckinUrl","");
				JSONObject obj = o.optJSONObject("Object");
				if(obj != null){
					// If Object or Object.Seats is missing, totalRows and totalColums keep
					// SeatingResponse's defaults of 0 and 5, and seats stays null.
					JSONObject seatsO = obj.optJSONObject("Seats");
					if(seatsO!=null){
						// When Seats exists but a size key is absent, optInt writes 0, so a
						// missing TotalColumns gives 0 columns, not 5.
						resp.totalRows = seatsO.optInt("TotalRows",0);
						resp.totalColums = seatsO.optInt("TotalColumns",0);
						
						JSONArray seats = seatsO.optJSONArray("Seats");
						if(seats!=null){
							// Unlike check-in, an empty JSON array yields an empty, non-null list
							// here.
							resp.seats = new ArrayList<SeatItem>();
							for(int i = 0; i < seats.length(); i++){
								JSONObject seat = seats.optJSONObject(i);
								if(seat != null){
									
									SeatItem si = new SeatItem();
									// Short keys map to row, column, status and type. A missing
									// key yields 0 or an empty string and overrides the
									// constructor's -1, so an absent SS reads as
									// SEAT_STATUS_UNAVAILABLE and an absent ST as
									// SEAT_TYPE_MIDDLE.
									si.RowNumber =  seat.optInt("RN",0);
									si.Column = seat.optString("C","");
									si.SeatStatus = seat.optInt("SS",0);
									si.SeatType = seat.optInt("ST",0);
									
									resp.seats.add(si);
								}
							}
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resp;
	}

	

}
