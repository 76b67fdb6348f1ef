/*
 * Groups a facility heading with its list of entries and parcels them as the name followed by a
 * string list; RoomInfo keeps a list of these for each room.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.travelground;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FacilityInfo implements Parcelable{

	public String name = "";//facility group name
	public ArrayList<String> data = new ArrayList<String>();


	////////////////////////
	// Parcelable Interface
	/////////////////////////

	public FacilityInfo(){}

	public FacilityInfo(Parcel in){
		this();
		name = in.readString();
		// Replaces the empty list set at construction, and comes back null if a null list was
		// written.
		data = in.createStringArrayList();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeStringList(data);
	}

	public static final Parcelable.Creator<FacilityInfo> CREATOR = new Creator<FacilityInfo>() {

		public FacilityInfo[] newArray(int size) {
			return new FacilityInfo[size];
		}

		public FacilityInfo createFromParcel(Parcel in) {
			return new FacilityInfo(in);
		}
	};
}
