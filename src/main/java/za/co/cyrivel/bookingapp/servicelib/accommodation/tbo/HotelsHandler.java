/*
 * Fetches the city list from the hotels service and turns the JSON reply into a CityResponse. Each
 * getCities call builds a new client and POST request and stores them in the instance fields,
 * replacing those of the previous call. It returns null when no data connection is active or when
 * the request or JSON parsing throws. Otherwise the status fields come from the base response
 * object and the cities from the "Object" array.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.tbo;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.extensions.BaseHttpHandler;
import za.co.cyrivel.bookingapp.servicelib.extensions.BaseResponseObject;
import za.co.cyrivel.bookingapp.servicelib.extensions.HttpPost;

public class HotelsHandler extends BaseHttpHandler{

	private Context _context;
	
	private HttpClient httpClient;
	private HttpPost httpPost;
	
	public HotelsHandler(Context context) {
		super();
		this._context = context;
	}
	
	public CityResponse getCities(){
		CityResponse cResp = null;
		httpClient = new DefaultHttpClient();
		httpPost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 0, "/hotels.ashx?method=GetCities"));
		if(Functions.hasActiveDataConnection(_context)){
			try {
				// The response is handed to the base handler before getResponseString is read.
				setHttpResponse(httpClient.execute(httpPost));
				JSONObject jsonObj = new JSONObject(getResponseString());
				if(jsonObj != null){
					BaseResponseObject bRespObj = getBaseReponseObject(jsonObj);
					cResp = new CityResponse();
					cResp.ErrorMessage = bRespObj.ErrorMessage;
					cResp.FriendlyErrorMessage = bRespObj.FriendlyErrorMessage;
					cResp.Result = bRespObj.Result;
					// If "Object" is absent or is not an array, cityList is never assigned here;
					// array entries that are not objects are skipped.
					JSONArray objArray = jsonObj.optJSONArray("Object");
					if(objArray != null){
						cResp.cityList = new ArrayList<CityResponse.City>();
						for(int i = 0; i < objArray.length(); i++){
							JSONObject tmpCityObj = objArray.optJSONObject(i);
							if(tmpCityObj != null){
								CityResponse.City tmpCity = new CityResponse.City();
								// A missing CityCode becomes 0 and a missing CityName becomes an
								// empty string.
								tmpCity.CityCode = tmpCityObj.optInt("CityCode", 0);
								tmpCity.CityName = tmpCityObj.optString("CityName", "");
								cResp.cityList.add(tmpCity);
								
							}
							
						}
					}
				}
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return cResp;
	}

}
