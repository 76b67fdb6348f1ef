/*
 * Carries an accommodation search reply and flattens it into an Android Parcel. The reply holds
 * the inherited Result, ErrorMessage and FriendlyErrorMessage, plus a list of AccommodationItem
 * results and a SessionId. writeToParcel and the Parcel constructor must handle these five values
 * in the same order. CREATOR sends all unparcelling through that constructor.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.tbo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.extensions.BaseResponseObject;

public class AccommodationSearchResult extends BaseResponseObject implements Parcelable {
	
	public ArrayList<AccommodationItem> results;
	public String SessionId;
	
	public AccommodationSearchResult(){
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Result);
		dest.writeString(ErrorMessage);
		dest.writeString(FriendlyErrorMessage);
		dest.writeList(results);
		dest.writeString(SessionId);
	}
	
	public AccommodationSearchResult(Parcel in){
		this();
		this.Result = in.readInt();
		this.ErrorMessage = in.readString();
		this.FriendlyErrorMessage = in.readString();
		// The list comes back as a plain ArrayList, with element classes resolved through this
		// class's own class loader.
		this.results = in.readArrayList(getClass().getClassLoader());
		this.SessionId = in.readString();
	}
	
	public static final Parcelable.Creator<AccommodationSearchResult> CREATOR = new Parcelable.Creator<AccommodationSearchResult>() {
		public AccommodationSearchResult[] newArray(int size) {
			return new AccommodationSearchResult[size];
		}
		
		public AccommodationSearchResult createFromParcel(Parcel in) {
		    return new AccommodationSearchResult(in); 
		}
	};

}
