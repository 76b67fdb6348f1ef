/*
 * Calls the car hire web service over HTTP POST and turns its JSON replies into this package's
 * response objects. Each method builds its URL from a cars.ashx method name through
 * Functions.getServiceUrlWithExtraParams and returns early when Functions reports no data
 * connection. It then executes the request on a fresh DefaultHttpClient and hands the response to
 * the inherited setHttpResponse, from which getResponseString later reads the body. Network,
 * protocol and JSON errors are printed and swallowed, so callers get null, an empty list or a
 * partly filled object instead of an exception.
 */
package za.co.cyrivel.bookingapp.servicelib.carhire;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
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

public class CarHandler extends BaseHttpHandler {

	/**
	 * Used to build every service URL, to construct each HttpPost and to run the connection check.
	 * It is set only in the constructor.
	 */
	private Context _context;

	public CarHandler(Context context)
	{
		this._context = context;
	}

    /**
     * Sends the booking id in the query string with no body and returns whatever
     * getBaseReponseObject builds from the reply. Returns null when there is no data connection or
     * when any caught error occurs; for example, a non-JSON body throws JSONException and ends
     * here.
     */
    public BaseResponseObject cancelBooking(int bookingId)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        HttpClient httpclient = new DefaultHttpClient();

        // The id is appended as is, so cancelling booking 42 ends the path with bookingId=42.
        String postUrl = Functions.getServiceUrlWithExtraParams(_context, 6,
                "/cars.ashx?method=CancelBooking" +
                        "&bookingId=" + bookingId);

        // This HttpPost is the package's own class, which takes the context, and not the Apache
        // one.
        HttpPost httppost = new HttpPost(_context, postUrl);
        HttpResponse httpResponse = null;

        // The check comes after the client and request are built but before anything is sent, so
        // an offline call makes no network traffic.
        if (Functions.hasActiveDataConnection(_context) == false)
        {
            return null;
        }

        // The catch order below matters. HttpResponseException extends ClientProtocolException,
        // which extends IOException, so each narrower type must come first or the code does not
        // compile.
        try {
            httpResponse = httpclient.execute(httppost);

            // Must run before getResponseString, which reads the body from the response stored
            // here.
            setHttpResponse(httpResponse);

            JSONObject json = new JSONObject(this.getResponseString());
            return this.getBaseReponseObject(json);
        }
        catch (HttpResponseException e) {
            e.printStackTrace();
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike the other calls, this never returns null. An offline device, a caught error or a
     * Result other than 1 all yield an empty list.
     */
    public ArrayList<BranchItem> getBranches()
	{
        ArrayList<BranchItem> list = new ArrayList<BranchItem>();

        HttpClient httpclient = new DefaultHttpClient();

        String postUrl = Functions.getServiceUrlWithExtraParams(_context, 6,
                "/cars.ashx?method=GetBranches");

        HttpPost httppost = new HttpPost(_context, postUrl);
        HttpResponse httpResponse = null;

        if (Functions.hasActiveDataConnection(_context) == false)
        {
            return list;
        }

        try {
            httpResponse = httpclient.execute(httppost);

            setHttpResponse(httpResponse);

            JSONObject json = new JSONObject(this.getResponseString());

            // new JSONObject throws JSONException on a malformed body instead of returning null,
            // so that case goes to the catch below.
            if (json != null)
            {
                int result = json.optInt("Result", 0);

                if (result == 1)
                {

                    JSONArray jsonitem = json.optJSONArray("Object");

                    if (jsonitem != null)
                    {
                        for (int i = 0; i < jsonitem.length(); i++)
                        {

                            // getJSONObject throws when an element is not an object, which ends
                            // the whole loop. For an array [branchA, 5, branchB], the list
                            // returned holds only branchA.
                            JSONObject item = jsonitem.getJSONObject(i);

                            if (item != null)
                            {
                                BranchItem temp = new BranchItem();

                                temp.BranchCode = item.optString("BranchCode", "");
                                temp.BranchName = item.optString("BranchName", "");
                                temp.MetroCode = item.optString("MetroCode", "");
                                temp.MetroDesc = item.optString("MetroDesc", "");
                                temp.ProvinceCode = item.optInt("ProvinceCode", 0);
                                temp.ProvinceDesc = item.optString("ProvinceDesc", "");
                                // The display number comes from PhoneNumberFormatted, and
                                // PhoneNumberRaw is left unset.
                                temp.PhoneNumber = item.optString("PhoneNumberFormatted", "");
                                temp.Provider = item.optString("Provider", "");
                                temp.Country = item.optString("Country", "");

                                list.add(temp);
                            }
                        }
                    }
                }
            }
        }
        catch (HttpResponseException e) {
            e.printStackTrace();
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

	/**
	 * Posts the search fields as a URL-encoded form. Returns null when offline or when sending the
	 * request or parsing the body fails; otherwise the result and error fields are always set.
	 */
	public AvailabilityResponse getAvailability(SearchRequest searchRequest)
	{

		AvailabilityResponse availbility = null;
		
		HttpClient httpclient = new DefaultHttpClient();

		String postUrl = Functions.getServiceUrlWithExtraParams(_context, 6, "/cars.ashx?method=CheckAvailability");

		HttpPost httppost = new HttpPost(_context, postUrl);
		HttpResponse httpResponse = null;
		
		if (Functions.hasActiveDataConnection(_context) == false)
		{
			return availbility;
		}
		
		try {
			// Building the form entity can throw UnsupportedEncodingException, which is an
			// IOException and is caught below.
			httppost.setEntity(new UrlEncodedFormEntity(searchRequest.toPostParams()));

			httpResponse = httpclient.execute(httppost);
			
			setHttpResponse(httpResponse);
			
			JSONObject json = new JSONObject(this.getResponseString());
			
			if (json != null)
			{
				availbility = new AvailabilityResponse();
				
				// Result and both error texts are copied whatever the outcome, so a caller can
				// show FriendlyErrorMessage when Result is not 1.
				availbility.Result = json.optInt("Result", 0);
				availbility.ErrorMessage = json.optString("ErrorMessage", "");
				availbility.FriendlyErrorMessage = json.optString("FriendlyErrorMessage", "");
			
				JSONObject jsonitem = json.optJSONObject("Object");
			
				// Rates are read only on success; otherwise Rates stays null.
				if (availbility.Result == 1)
				{
					if (jsonitem != null)
					{
						JSONArray rates = jsonitem.optJSONArray("Rates");
						
						if (rates != null)
						{
							// An empty Rates array gives an empty list rather than null.
							availbility.Rates = new ArrayList<AvailabilityResponse.RateItem>();
							
							for(int i=0; i< rates.length(); i++)
							{
								// optJSONObject yields null for a non-object entry, which is
								// skipped. One bad entry therefore does not stop the rest, unlike
								// in getBranches.
								JSONObject rate = rates.optJSONObject(i);
								if (rate != null)
								{
									AvailabilityResponse.RateItem r = new AvailabilityResponse.RateItem();
									r.RateCode = rate.optString("RateCode", "");
									r.RateDescription = rate.optString("RateDescription", "");
									
									JSONArray charges = rate.optJSONArray("Charges");
									
									// A rate with no Charges array is still added, with Charges
									// left null.
									if (charges != null)
									{
										r.Charges = new ArrayList<AvailabilityResponse.ChargeItem>();
										
										for(int x = 0; x < charges.length(); x++)
										{
											JSONObject charge = charges.optJSONObject(x);
											if (charge != null)
											{
												AvailabilityResponse.ChargeItem c = new AvailabilityResponse.ChargeItem();
												// Each charge copies its parent rate's code, so a
												// charge taken out of its rate still knows which
												// rate it belongs to.
												c.RateCode = r.RateCode;
												
												c.VehicleGroup = charge.optString("VehicleGrp", "");
												c.VehicleGroupDescription = charge.optString("VehicleGrpDesc", "");
												c.VehicleGroupStatus = charge.optString("VehicleGrpStatus", "");
												c.StandardCover = charge.optInt("StandardCover", 0);
												c.SuperCover = charge.optInt("SuperCover", 0);
												c.FreeKMS = charge.optInt("FreeKMS", 0);
												c.CarImageUrl = charge.optString("CarImageUrl", "");
												c.NumberOfPeople = charge.optInt("NumberOfPeople", 0);
												c.NumberOfDoors = charge.optInt("NumberOfDoors", 0);
												c.LuggageDescription = charge.optString("LuggageDescription", "");
												c.Aircon = charge.optString("Aircon", "");
												c.GearboxDescription = charge.optString("GearboxDescription", "");
												
												r.Charges.add(c);
											}
										}
									}
									
									availbility.Rates.add(r);
								}
							}
						}
					}
				}
			}
		}
		catch (HttpResponseException e) {
			e.printStackTrace();
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return availbility;
	}

	/**
	 * Posts a single pickupBranchCode form field. Returns null when offline or when the request or
	 * the parsing fails.
	 */
	public AdditionalProductDetailResponse getAdditionalProducts(String pickupBranchCode)
	{

		AdditionalProductDetailResponse products = null;
		
		HttpClient httpclient = new DefaultHttpClient();

		String postUrl = Functions.getServiceUrlWithExtraParams(_context, 6,
                "/cars.ashx?method=GetAdditionalProductDetails");

		HttpPost httppost = new HttpPost(_context, postUrl);
		HttpResponse httpResponse = null;
		
		if (Functions.hasActiveDataConnection(_context) == false)
		{
			return products;
		}
		
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pickupBranchCode", pickupBranchCode));

			httppost.setEntity(new UrlEncodedFormEntity(params));

			Functions.writeParams(params);

			httpResponse = httpclient.execute(httppost);
			
			setHttpResponse(httpResponse);
			
			JSONObject json = new JSONObject(this.getResponseString());
			
			if (json != null)
			{
				products = new AdditionalProductDetailResponse();
				
				products.Result = json.optInt("Result", 0);
				products.ErrorMessage = json.optString("ErrorMessage", "");
				products.FriendlyErrorMessage = json.optString("FriendlyErrorMessage", "");

				// Products are parsed only when Result is 1; otherwise BookingProducts stays null,
				// while Result and the error texts are still set.
				if (products.Result == 1)
				{
					JSONObject jsonitem = json.optJSONObject("Object");
			
					if (jsonitem != null)
					{
						JSONArray bookingProducts = jsonitem.optJSONArray("BookingProducts");

						if (bookingProducts != null) {

                            products.BookingProducts = new ArrayList<AdditionalProductDetailResponse.BookingProduct>();

                            for(int i=0; i < bookingProducts.length(); i++) {
                                JSONObject item = bookingProducts.optJSONObject(i);

                                if (item != null) {
                                    AdditionalProductDetailResponse.BookingProduct p = new AdditionalProductDetailResponse.BookingProduct();
                                    p.Type = item.optString("ProductType", "");
                                    p.Code = item.optString("ProductCode", "");
                                    p.Description = item.optString("ProductDescription", "");
                                    // Price is read as an int and defaults to 0 when it is missing
                                    // or not numeric.
                                    p.Price = item.optInt("Price", 0);

                                    products.BookingProducts.add(p);
                                }
                            }
						}
					}
				}
			}
		}
		catch (HttpResponseException e) {
			e.printStackTrace();
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return products;
	}

	/**
	 * Posts the quote request form to GetQuote. Returns null when offline or when the request or
	 * the parsing fails.
	 */
	public QuoteResponse getQuote(QuoteRequest quoteRequest)
	{

		QuoteResponse quote = null;
		
		HttpClient httpclient = new DefaultHttpClient();

		String postUrl = Functions.getServiceUrlWithExtraParams(_context, 6, "/cars.ashx?method=GetQuote");

		HttpPost httppost = new HttpPost(_context, postUrl);
		HttpResponse httpResponse = null;
		
		if (Functions.hasActiveDataConnection(_context) == false)
		{
			return quote;
		}
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(quoteRequest.toPostParams()));

			httpResponse = httpclient.execute(httppost);
			
			setHttpResponse(httpResponse);
			
			JSONObject json = new JSONObject(this.getResponseString());
			
			if (json != null)
			{
				
				quote = new QuoteResponse();
				// q is only an alias for quote, so fields set through q fill the object that is
				// returned.
				QuoteResponse q = quote;
				
				q.Result = json.optInt("Result", 0);
				q.ErrorMessage = json.optString("ErrorMessage", "");
				q.FriendlyErrorMessage = json.optString("FriendlyErrorMessage", "");

				// Unlike getAvailability, the Object block is parsed without checking Result, so a
				// failed reply that still carries Object fills the quote fields.
				JSONObject jsonitem = json.optJSONObject("Object");
			
				if (jsonitem != null)
				{
					// QuoteNumber is read as a long, and the other numeric fields are ints that
					// default to 0.
					q.QuoteNumber = jsonitem.optLong("QuoteNumber", 0);
					q.QuoteDuration = jsonitem.optInt("QuoteDuration", 0);
					q.GrandTotal = jsonitem.optInt("GrandTotal", 0);
					q.PickupBranch = jsonitem.optString("PickupBranch", "");
					q.PickupDateTime = jsonitem.optString("PickupDateTime", "");
					q.DropoffBranch = jsonitem.optString("DropoffBranch", "");
					q.DropoffDateTime = jsonitem.optString("DropoffDateTime", "");

					q.VehicleGroup = jsonitem.optString("VehicleGroup", "");
					q.RateCode = jsonitem.optString("RateCode", "");

					q.Email = jsonitem.optString("Email", "");

					JSONArray quoteLines = jsonitem.optJSONArray("QuoteLines");
					
					if (quoteLines != null)
					{
						// QuoteLines stays null when the reply has no QuoteLines array, and an
						// empty array gives an empty list.
						q.QuoteLines = new ArrayList<QuoteOptionItem>();
						
						for(int i = 0; i < quoteLines.length(); i++)
						{
							JSONObject quoteItem = quoteLines.optJSONObject(i);
							if (quoteItem != null)
							{
								// IncludeInGrandTotal is not read here, so every line from a quote
								// keeps the default false.
								QuoteOptionItem qoi = new QuoteOptionItem();
								qoi.ChargeType = quoteItem.optString("ChargeType", "");
								qoi.ProductDescription = quoteItem.optString("ProductDescription", "");
								qoi.UnitCharge = quoteItem.optInt("UnitCharge", 0);
								qoi.UnitChargeDescription = quoteItem.optString("UnitChargeDescription", "");
								qoi.RateDescription = quoteItem.optString("RateDescription", "");
								qoi.Total = quoteItem.optInt("Total", 0);
								qoi.QuoteNil = quoteItem.optString("QuoteNil", "");
								
								q.QuoteLines.add(qoi);
							}
						}
					}
				}
			}
		}
		catch (HttpResponseException e) {
			e.printStackTrace();
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return quote;
	}
	
	/**
	 * Sends the same QuoteRequest form to the Book method and parses the reply exactly as getQuote
	 * does, except that each line also reads IncludeInGrandTotal. Returns null when offline or
	 * when the request or the parsing fails.
	 */
	public QuoteResponse getBookingResponse(QuoteRequest quoteRequest)
	{

		QuoteResponse quote = null;
		
		HttpClient httpclient = new DefaultHttpClient();

		String postUrl = Functions.getServiceUrlWithExtraParams(_context, 6, "/cars.ashx?method=Book");

		HttpPost httppost = new HttpPost(_context, postUrl);
		HttpResponse httpResponse = null;
		
		if (Functions.hasActiveDataConnection(_context) == false)
		{
			return quote;
		}
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(quoteRequest.toPostParams()));

			httpResponse = httpclient.execute(httppost);
			
			setHttpResponse(httpResponse);
			
			JSONObject json = new JSONObject(this.getResponseString());
			
			if (json != null)
			{
				
				quote = new QuoteResponse();
				QuoteResponse q = quote;
				
				q.Result = json.optInt("Result", 0);
				q.ErrorMessage = json.optString("ErrorMessage", "");
				q.FriendlyErrorMessage = json.optString("FriendlyErrorMessage", "");

				JSONObject jsonitem = json.optJSONObject("Object");
			
				if (jsonitem != null)
				{
					q.QuoteNumber = jsonitem.optLong("QuoteNumber", 0);
					q.QuoteDuration = jsonitem.optInt("QuoteDuration", 0);
					q.GrandTotal = jsonitem.optInt("GrandTotal", 0);
					q.PickupBranch = jsonitem.optString("PickupBranch", "");
					q.PickupDateTime = jsonitem.optString("PickupDateTime", "");
					q.DropoffBranch = jsonitem.optString("DropoffBranch", "");
					q.DropoffDateTime = jsonitem.optString("DropoffDateTime", "");

					q.VehicleGroup = jsonitem.optString("VehicleGroup", "");
					q.RateCode = jsonitem.optString("RateCode", "");

					q.Email = jsonitem.optString("Email", "");

					JSONArray quoteLines = jsonitem.optJSONArray("QuoteLines");
					
					if (quoteLines != null)
					{
						q.QuoteLines = new ArrayList<QuoteOptionItem>();
						
						for(int i = 0; i < quoteLines.length(); i++)
						{
							JSONObject quoteItem = quoteLines.optJSONObject(i);
							if (quoteItem != null)
							{
								QuoteOptionItem qoi = new QuoteOptionItem();
								qoi.ChargeType = quoteItem.optString("ChargeType", "");
								qoi.ProductDescription = quoteItem.optString("ProductDescription", "");
								qoi.UnitCharge = quoteItem.optInt("UnitCharge", 0);
								qoi.UnitChargeDescription = quoteItem.optString("UnitChargeDescription", "");
								qoi.RateDescription = quoteItem.optString("RateDescription", "");
								qoi.Total = quoteItem.optInt("Total", 0);
								qoi.QuoteNil = quoteItem.optString("QuoteNil", "");
								// A missing value gives false.
								qoi.IncludeInGrandTotal = quoteItem.optBoolean("IncludeInGrandTotal", false);
								
								q.QuoteLines.add(qoi);
							}
						}
					}
				}
			}
		}
		catch (HttpResponseException e) {
			e.printStackTrace();
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return quote;
	}
	
}
