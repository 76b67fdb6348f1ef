/*
 * Looks up at most ten South African places whose names start with the given letters, using the
 * GeoNames searchJSON web service. Each result becomes a GeoNameItem holding the name,
 * coordinates, country and first-level admin name. The whole response is read into one string and
 * parsed as JSON, and the connection is closed before the results array is walked. A bad URL,
 * encoding, I/O or JSON error ends the search with whatever items were already added, so the
 * caller always gets a list, possibly empty, and never null.
 */
package za.co.cyrivel.bookingapp.servicelib;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;

public class CityNameSearch
{
	public ArrayList<GeoNameItem> getCitiesByText(String searchLetters)
	{
		ArrayList<GeoNameItem> namesList = new ArrayList<GeoNameItem>();
		
		try
		{
			URL url = null;
			
			// The search text is URL-encoded as UTF-8, so "Cape T" is sent as "Cape+T". The
			// repeated featureCode parameters widen the results to several place types.
			url = new URL("http://api.geonames.org/searchJSON?maxRows=10&startRow=0&lang=English&isNameRequired=true&style=FULL"
					+"&username=YOUR_GEONAMES_USERNAME&country=ZA&name_startsWith=" + URLEncoder.encode(searchLetters, "UTF-8")
					+"&featureCode=PPL&featureCode=PPLA&featureCode=PPLA2&featureCode=PPLA3&featureCode=LCTY");

			Functions.writeLog("URL", url.toString());

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			JSONObject json = null;
			
			try
			{
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				
				BufferedReader r = new BufferedReader(new InputStreamReader(in));
				
				StringBuilder total = new StringBuilder();
			    String line;
			    
			    // readLine strips line breaks; the joined text still parses as JSON.
			    while ((line = r.readLine()) != null)
				{
			        total.append(line);
			    }
			    
			    try
			    {
			    	json = new JSONObject(total.toString());
			    	System.out.println("RESULT :"+total.toString());
			    }
			    catch (JSONException e)
			    {
			    	e.printStackTrace();
			    }
			}
			finally
			{
				// Disconnecting in finally releases the connection even when reading throws.
				urlConnection.disconnect();
			}

			// The response could not be parsed as JSON.
			if(json == null)
			{
				return namesList;
			}
			
			// If "geonames" is missing, getJSONArray throws a JSONException and an empty list is
			// returned.
			JSONArray arrayOfGeo = json.getJSONArray("geonames");
			
			for(int i = 0;i < arrayOfGeo.length();i++)
			{
				JSONObject obj = arrayOfGeo.getJSONObject(i);
				
				GeoNameItem geoItem = new GeoNameItem();
				// A missing key on any entry throws and stops the loop, keeping only the items
				// added before it.
				geoItem.toponymName = obj.getString("toponymName");
				geoItem.latitude = obj.getDouble("lat");
				geoItem.longitude = obj.getDouble("lng");
				geoItem.countryName = obj.getString("countryName");
				geoItem.adminName1 = obj.getString("adminName1");

				namesList.add(geoItem);
			}
		}
		catch(MalformedURLException e1)
		{
		}
		catch(UnsupportedEncodingException e)
		{
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return namesList;
	}

}
