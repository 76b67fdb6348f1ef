/*
 * Holds one place result (a name, coordinates, a numeric id, country and first-level admin name)
 * and carries it between components either as an Android Parcel with all six fields or as
 * comma-joined text with only the name and coordinates.
 */
package za.co.cyrivel.bookingapp.servicelib.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoNameItem implements Parcelable {
	public String toponymName;
	public double latitude;
	public double longitude;
	public int geonameId;
	public String countryName;
	public String adminName1;
	public GeoNameItem (){
	}
	public GeoNameItem (String StringedItem){
		this();
		// Text must be name,latitude,longitude with no comma in the name: "Durban,-29.85,31.02"
		// gives latitude -29.85 and longitude 31.02, and the other fields keep their defaults.
		String[] vals = StringedItem.split(",");
		toponymName = vals[0];
		latitude = Double.parseDouble(vals[1]);
		longitude = Double.parseDouble(vals[2]);
	}
	public String toString(){
		return new StringBuilder(String.valueOf(this.toponymName)).append(",").append(this.latitude).append(",").append(this.longitude).toString();
	}
	public static final Parcelable.Creator<GeoNameItem> CREATOR = new Parcelable.Creator<GeoNameItem>() {

		public GeoNameItem[] newArray(int size) {
			return new GeoNameItem[size];
		}

		public GeoNameItem createFromParcel(Parcel source) {
			return new GeoNameItem(source);
		}
	};
	public GeoNameItem(Parcel source){
		this();
		// Reads in the exact order writeToParcel writes, so reordering either side shifts every
		// later field.
		this.toponymName = source.readString();
		this.latitude = source.readDouble();
		this.longitude = source.readDouble();
		this.geonameId = source.readInt();
		this.countryName = source.readString();
		this.adminName1 = source.readString();
	}
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.toponymName);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeInt(this.geonameId);
		dest.writeString(this.countryName);
		dest.writeString(this.adminName1);
	}
}
