/*
 * Carries one page of accommodation search results: a status string, the items, and whether more
 * pages exist. It moves them through an Android Parcel in that order.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.travelground;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AccommodationSearchResult implements Parcelable{

	public String status = "";
	public ArrayList<AccommodationItem> results;
	public boolean hasMoreResults = false;


	////////////////////////////
	// Parcelable Interface
	///////////////////////////

	public AccommodationSearchResult(){}

	public AccommodationSearchResult(Parcel in){
		this();
		status = in.readString();
		// results starts null; writeList records a null list and readArrayList then returns null,
		// so readers of this object must allow for a missing list.
		results = in.readArrayList(getClass().getClassLoader());
		hasMoreResults = in.readByte() == 1 ? true : false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(status);
		dest.writeList(results);
		dest.writeByte((byte) (hasMoreResults ? 1 : 0));
	}

	public static final Parcelable.Creator<AccommodationSearchResult> CREATOR = new Creator<AccommodationSearchResult>() {

		public AccommodationSearchResult[] newArray(int size) {
			return new AccommodationSearchResult[size];
		}

		public AccommodationSearchResult createFromParcel(Parcel in) {
			return new AccommodationSearchResult(in);
		}
	};
}
