/*
 * Collects a guest's details, stay dates, room allocation, and card and billing data, and
 * serialises them as the JSON body of a booking request. setContext must be called before
 * toJSONstring, which reads the device ID from the stored context. setAllocationInfoString should
 * run first as well, or Allocation_Info is sent empty.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.travelground;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class AccommodationBookingRequest implements Parcelable {
	
	public String Title = "";
	public String FirstName = "";
	public String Surname = "";
	public String Email = "";
	public String Phone_Total = "";
	public int Establishment_ID = -1;
	public Date Start_Date = null;
	public Date End_Date = null;
	private String _allocation_info = "";
	public String CreditCardNumber = "";
	public String CreditCardExpiry = "";
	public String CVV = "";
	public String StreetAddress = "";
	public String City = "";
	public String ZipCode = "";
	private Context _context;
	
	public AccommodationBookingRequest(){
		
	}
	
	public AccommodationBookingRequest(Parcel in){
		this();
		
	}
	
	public void setContext(Context context){
		_context = context;
	}
	
	public void setAllocationInfoString(ArrayList<RoomConfigItem> roomConfigList){
		_allocation_info = "";
		for(RoomConfigItem rci:roomConfigList){
			// Builds comma-separated "rateID:guests" pairs; for example, rate 12 with 2 guests
			// then rate 15 with 1 guest gives "12:2,15:1". An empty list leaves "", and the reset
			// above keeps repeated calls from appending to an earlier result.
			_allocation_info += (_allocation_info.equals("")?"":",")+rci.Room.rateID+":"+rci.NumberOfGuests;
		}
	}
	
	public String getAllocationInfo(){
		return (!_allocation_info.equals("")?_allocation_info:"");
	}
	
	public String toJSONstring(){
		// Dates are written as a two-digit day, the abbreviated English month name and a four-digit
		// year.
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Functions.getDefaultLocale());
		// The JSON is built by hand: text fields go through JSONObject.quote for quoting and
		// escaping, while Establishment_ID is written as a bare number.
		String ret = "{";
		ret += "\"DeviceKey\":\""+Functions.getDeviceID(_context)+"\",";
		ret += "\"Title\":"+JSONObject.quote(Title)+",";
		ret += "\"FirstName\":"+JSONObject.quote(FirstName)+",";
		ret += "\"Surname\":"+JSONObject.quote(Surname)+",";
		ret += "\"Email\":"+JSONObject.quote(Email)+",";
		ret += "\"Phone_Total\":"+JSONObject.quote(Phone_Total)+",";
		ret += "\"Establishment_ID\":"+Establishment_ID+",";
		// Start_Date and End_Date must be set, because SimpleDateFormat.format throws on null.
		ret += "\"Start_Date\":\""+df.format(Start_Date)+"\",";
		ret += "\"End_Date\":\""+df.format(End_Date)+"\",";
		// Allocation_Info goes between plain quotes without escaping; setAllocationInfoString
		// builds it only from integers, colons and commas.
		ret += "\"Allocation_Info\":\""+_allocation_info+"\",";
		ret += "\"CreditCardNumber\":"+JSONObject.quote(CreditCardNumber)+",";
		ret += "\"CreditCardExpiry\":"+JSONObject.quote(CreditCardExpiry)+",";
		ret += "\"CVV\":"+JSONObject.quote(CVV)+",";
		ret += "\"BillingStreet\":"+JSONObject.quote(StreetAddress)+",";
		ret += "\"BillingCity\":"+JSONObject.quote(City)+",";
		ret += "\"BillingPostalCode\":"+JSONObject.quote(ZipCode);
		ret += "}";
		return ret;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
	public static final Parcelable.Creator<AccommodationBookingRequest> CREATOR = new Parcelable.Creator<AccommodationBookingRequest>() {
		public AccommodationBookingRequest[] newArray(int size) {
			return new AccommodationBookingRequest[size];
		}
		
		public AccommodationBookingRequest createFromParcel(Parcel in) {
		    return new AccommodationBookingRequest(in); 
		}
	};
}
