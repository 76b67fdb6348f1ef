/*
 * Parcelable holder for one featured-hotel response: its status, the parsed items and whether more
 * results are available.
 */
package za.co.cyrivel.bookingapp.servicelib.featured;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationItem;

public class FeaturedAccommodationResult implements Parcelable {
	
	public int status = 0;
	public boolean hasMoreResults = false;
	public ArrayList<AccommodationItem> results;
	
	public FeaturedAccommodationResult() {
		
	}
	
	public FeaturedAccommodationResult(Parcel in) {
		this();
		// Fields are read in exactly the order writeToParcel writes them: the int status, then the
		// typed list, then one byte.
		status = in.readInt();
		results = in.createTypedArrayList(AccommodationItem.CREATOR);
		// The flag is sent as a byte: 1 means true and 0 means false.
		hasMoreResults = in.readByte() == 1 ? true : false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		// A null results list is written as a null marker, and createTypedArrayList reads it back
		// as null.
		dest.writeTypedList(results);
		dest.writeByte((byte) (hasMoreResults ? 1 : 0));
	}
	
	public static final Parcelable.Creator<FeaturedAccommodationResult> CREATOR = new Parcelable.Creator<FeaturedAccommodationResult>() {
		  public FeaturedAccommodationResult[] newArray(int size) {
		    return new FeaturedAccommodationResult[size];
		  }
		 
		  public FeaturedAccommodationResult createFromParcel(Parcel in) {
		    return new FeaturedAccommodationResult(in);
		  }
	};


}
