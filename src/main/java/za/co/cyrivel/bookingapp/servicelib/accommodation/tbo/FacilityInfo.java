/*
 * Holds one facility name with a list of text details. It is parcelled as the name and then the
 * string list, and the Parcel constructor reads them back in that order.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.tbo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class FacilityInfo implements Parcelable {
	public String name = "";
	public ArrayList<String> data = new ArrayList<String>();
	
	public FacilityInfo(){

	}
	
	public FacilityInfo(Parcel in){
		this();
		this.name = in.readString();
		// createStringArrayList pairs with writeStringList in writeToParcel and replaces the
		// default empty list.
		this.data = in.createStringArrayList();
	}
	
	public FacilityInfo(String facilityName) {
		this();
		this.name = facilityName;
		// Each name passed to this constructor is logged, and data stays empty.
		Functions.writeLog("FACILITY", "Name: "+facilityName);
	}

	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeStringList(this.data);
	}
	
	public static final Parcelable.Creator<FacilityInfo> CREATOR = new Parcelable.Creator<FacilityInfo>() {
		public FacilityInfo[] newArray(int size) {
			return new FacilityInfo[size];
		}
		
		public FacilityInfo createFromParcel(Parcel in) {
		    return new FacilityInfo(in); 
		}
	};
}
