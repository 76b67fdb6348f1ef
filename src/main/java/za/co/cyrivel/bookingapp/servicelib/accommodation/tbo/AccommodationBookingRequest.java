/*
 * Holds the data for a hotel booking (session id, hotel index and name, stay dates and per-room
 * guest details) and turns it into form parameters. getRequestParams builds six name/value pairs,
 * formats the dates as yyyy-MM-dd and embeds the guest list as a JSON array string built by
 * getGuestJSON, then logs the pairs. The dates and roomGuestInfoList start null and must be set
 * before getRequestParams is called.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.tbo;

import android.content.Context;
import android.os.Parcel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class AccommodationBookingRequest
{

	/**
	 * Produces a zero-padded four-digit year, two-digit month and two-digit day joined by hyphens.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private Context _context;

	/**
	 * Reads nothing from the parcel and only applies the defaults of the no-argument constructor.
	 */
	public AccommodationBookingRequest(Parcel in)
	{
		this();
	}

	/**
	 * Sets empty strings, a hotel index of -1 and null dates; roomGuestInfoList is left null.
	 */
	public AccommodationBookingRequest()
	{
		SessionId = "";
		HotelIndex = -1;
		HotelName = "";
		checkInDate = null;
		checkOutDate = null;
	}

	/**
	 * One guest's details. getGuestJSON sends only the title, names, lead flag, phone, email, room
	 * index and room type code.
	 */
	public static class RoomGuestInfo
	{
		public String				Title			= "";
		public String				FirstName		= "";
		public String				Surname			= "";
		public boolean				isLeadGuest		= true;
		public Date					DateOfBirth		= null;
		public String				Addressline1	= "";
		public String				Addressline2	= "";
		public String				CountryCode		= "27";
		public String				AreaCode		= "";
		public String				PhoneNo			= "";
		public String				Email			= "";
		public String				City			= "";
		public String				State			= "";
		public String				ZipCode			= "";
		public int					GuestType		= -1;
		public int					RoomIndex		= -1;
		public String				RoomTypeCode	= "";
	}

	public String					SessionId;
	public int						HotelIndex;
	public Date						checkInDate;
	public Date						checkOutDate;
	public String					HotelName;
	public List<RoomGuestInfo>		roomGuestInfoList;

	public void setContext(Context context)
	{
		this._context = context;
	}

	public List<NameValuePair> getRequestParams()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("sessionId", SessionId));
		params.add(new BasicNameValuePair("hotelIndex", String.valueOf(HotelIndex)));
		// checkInDate and checkOutDate must be non-null here for df.format.
		params.add(new BasicNameValuePair("checkInDate", df.format(checkInDate)));
		params.add(new BasicNameValuePair("checkOutDate", df.format(checkOutDate)));
		// The whole guest array travels as one string value, and it is empty if building the JSON
		// failed.
		params.add(new BasicNameValuePair("roomGuests", getGuestJSON()));
		params.add(new BasicNameValuePair("hotelName", HotelName));

		Functions.writeParams(params);

		return params;
	}

	public String getGuestJSON()
	{
		String ret = "";

		try
		{
			JSONArray guests = new JSONArray();

			for(RoomGuestInfo info : this.roomGuestInfoList)
			{
				JSONObject o = new JSONObject();

				// putOpt skips null values, but these fields default to "" and are therefore still
				// written.
				o.putOpt("Title", info.Title);
				o.putOpt("FirstName", info.FirstName);
				// With a null value putOpt stores nothing, so MiddleName never appears in the
				// output.
				o.putOpt("MiddleName", null);
				o.putOpt("LastName", info.Surname);
				// put stores booleans and ints as typed JSON values rather than strings.
				o.put("IsLeadGuest",info.isLeadGuest);
				o.put("PhoneNo",info.PhoneNo);
				o.put("Email",info.Email);
				o.put("RoomIndex",info.RoomIndex);
				o.put("RoomTypeCode",info.RoomTypeCode);

				guests.put(o);
			}

			// Two guests, for example, produce a two-element array string.
			ret = guests.toString();
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return ret;
	}
}
