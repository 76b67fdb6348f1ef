/*
 * Talks to the booking web service for device login, one-time-password checks and importing a user
 * list. requestAuthToken and checkOTP each post a form with the device ID and read Result,
 * ErrorMessage, FriendlyErrorMessage and an AuthToken into an AuthTokenResponse. getUserImportList
 * sends its request through the response state inherited from BaseHttpHandler. It turns a JSON
 * array into UserInfo records. The Context passed to the constructor supplies the service URLs,
 * the device ID and the e-mail list.
 */
package za.co.cyrivel.bookingapp.servicelib.users;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

import za.co.cyrivel.bookingapp.servicelib.classes.CryptoHelper;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.extensions.BaseHttpHandler;
import za.co.cyrivel.bookingapp.servicelib.extensions.BaseResponseObject;
import za.co.cyrivel.bookingapp.servicelib.extensions.HttpPost;
import za.co.cyrivel.bookingapp.servicelib.objects.UserInfo;

public class UserHandler extends BaseHttpHandler
{
	public UserHandler(Context context)
	{
		this._context = context;
		// The constructor creates one CryptoHelper per handler, and checkUserCanAuth reuses it for
		// every call.
		_crypto = new CryptoHelper();
	}

	private Context		_context;
	CryptoHelper		_crypto;

	/**
	 * Logs the device's e-mail accounts, plain and encrypted
	 */
	public void checkUserCanAuth()
	{
		// Joins the device's e-mail addresses with commas before encrypting them. The list is
		// fetched again for the plain log on the next line.
		String EMAILS_ENCRYPTED = _crypto.encryptString(TextUtils.join(",", Functions.getEmailList(_context)));

		Functions.writeLog("EMAILS", TextUtils.join(",", Functions.getEmailList(_context)));
		Functions.writeLog("EMAILS_ENCRYPTED", EMAILS_ENCRYPTED);

	}

	/**
	 * Checks a one-time password and returns the auth token response
	 */
	public AuthTokenResponse checkOTP(String OTP)
	{
		// Stays null when any caught exception occurs before the response object is built, so
		// callers must check for null before reading Result.
		AuthTokenResponse retVal = null;

		HttpClient httpClient = new DefaultHttpClient();
		// The URL comes from the same helper and argument 5 that the other requests in this class
		// use, with only the handler path changed.
		HttpPost httpPost = new HttpPost(_context,
			Functions.getServiceUrlWithExtraParams(_context, 5, "/DeviceAuthorization.ashx"));

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceId", Functions.getDeviceID(_context)));
		params.add(new BasicNameValuePair("authCode", OTP));

		Functions.writeParams(params);

		try
		{
			// Building the form entity is what can throw UnsupportedEncodingException; a failure
			// here skips the request entirely.
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse httpResponse;

			httpResponse = httpClient.execute(httpPost);

			String RESPONSE = Functions.getHttpResponseBody(httpResponse.getEntity());

			JSONObject jsonReponse = new JSONObject(RESPONSE);

			if (jsonReponse != null)
			{
				retVal = new AuthTokenResponse();

				// A missing Result reads as 0, which counts as failure. AuthToken stays null
				// unless Result is exactly 1 and an Object is present. If Object is present but
				// has no AuthToken, it becomes "".
				retVal.Result = jsonReponse.optInt("Result", 0);
				retVal.ErrorMessage = jsonReponse.optString("ErrorMessage", "");
				retVal.FriendlyErrorMessage = jsonReponse.optString("FriendlyErrorMessage", "");

				if (retVal.Result == 1)
				{
					// read object
					JSONObject objectData = jsonReponse.optJSONObject("Object");

					if (objectData != null)
					{
						retVal.AuthToken = objectData.optString("AuthToken", "");
					}
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Get a list of their users
	 *
	 * @return List of users
	 */
	public ArrayList<UserInfo> getUserImportList()
	{
		ArrayList<UserInfo> retVal = new ArrayList<UserInfo>();

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(_context,
				Functions.getServiceUrlWithExtraParams(_context, 5, "/Search.ashx?method=SearchUsers"));

		try
		{
			// Stores the response in the base handler first, because getResponseString and
			// getBaseReponseObject read from that stored response.
			setHttpResponse(httpClient.execute(httpPost));

			JSONObject jsonReponse = new JSONObject(getResponseString());

			BaseResponseObject baseResponse = getBaseReponseObject(jsonReponse);

			// Any Result other than 1 returns the empty list that was created up front.
			if (baseResponse.Result == 1)
			{
				// read success
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				JSONArray userResults = jsonReponse.optJSONArray("Object");

				if (userResults != null)
				{
					for (int i = 0; i < userResults.length(); i++)
					{
						// A non-object element throws JSONException, which ends the loop. The
						// users added so far are still returned, because retVal is returned after
						// the catch blocks.
						JSONObject objectData = userResults.getJSONObject(i);

						if (objectData != null)
						{
							UserInfo users = new UserInfo();

							users.Name = objectData.optString("Name", "");
							users.Surname = objectData.optString("Surname", "");
							users.EmailAddress = objectData.optString("Email", "");
							// Strips every dot from the title, so "Mr." becomes "Mr".
							users.Title = objectData.optString("Title", "").replace(".", "");
							// A JSON null comes back from optString as the text "null" and gives a
							// null DOB. A missing key gives "", which makes parse throw
							// ParseException; that ends the loop with only the users read so far.
							users.DOB = !objectData.optString("DateOfBirth", "").equals("null") ? dateFormat.parse(objectData.optString(
								"DateOfBirth", "")) : null;
							// Removes the text "null" anywhere in the number, so a JSON null phone
							// number becomes "".
							users.ContactNumber = objectData.optString("PhoneNumber", "").replace("null", "");

							retVal.add(users);
						}
					}
				}
			}
		}
		catch (HttpResponseException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Logs in a user
	 */
	public AuthTokenResponse requestAuthToken(String email)
	{
		AuthTokenResponse retVal = null;

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(_context, Functions.getServiceUrlWithExtraParams(_context, 5,
				"/login.ashx"));

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceId", Functions.getDeviceID(_context)));
		params.add(new BasicNameValuePair("email", email));
		// The platform is always sent as "0"; together with the device ID and email, it forms the
		// login form.
		params.add(new BasicNameValuePair("platformId", "0"));

		Functions.writeParams(params);

		try
		{
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse httpResponse;

			httpResponse = httpClient.execute(httpPost);

			String RESPONSE = Functions.getHttpResponseBody(httpResponse.getEntity());

			JSONObject jsonReponse = new JSONObject(RESPONSE);

			if (jsonReponse != null)
			{
				retVal = new AuthTokenResponse();

				// Uses the same parsing rules as checkOTP. The token is set only when Result is 1
				// and Object exists; otherwise AuthToken stays null.
				retVal.Result = jsonReponse.optInt("Result", 0);
				retVal.ErrorMessage = jsonReponse.optString("ErrorMessage", "");
				retVal.FriendlyErrorMessage = jsonReponse.optString("FriendlyErrorMessage", "");

				if (retVal.Result == 1)
				{
					// read object
					JSONObject objectData = jsonReponse.optJSONObject("Object");

					if (objectData != null)
					{
						retVal.AuthToken = objectData.optString("AuthToken", "");
					}
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Checks whether the token is valid; always false
	 */
	public boolean checkTokenValid()
	{
		return false;
	}
}
