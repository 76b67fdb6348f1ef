/*
 * Holds the city list of the hotel city lookup beside the fields inherited from
 * BaseResponseObject. Each City can travel in a Parcel, written and read field by field in the
 * same order.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.tbo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.extensions.BaseResponseObject;

/**
 * Reply of GetCities: the envelope fields plus the cities hotels can be searched in.
 */
public class CityResponse extends BaseResponseObject {

	public ArrayList<City> cityList;

	/**
	 * A destination; CityCode is the service's key and CityName its display name.
	 */
	public static class City implements Parcelable {
		/**
		 * The numeric key sent back to the service; CityName is only for display.
		 */
		public int CityCode;
		public String CityName;

		public City() {
		}

		public City(int cityCode, String cityName) {
			this();
			this.CityCode = cityCode;
			this.CityName = cityName;
		}

		public City(Parcel source) {
			// Reads the int before the string, the order writeToParcel writes them; swapping
			// either side breaks unparcelling.
			this(source.readInt(), source.readString());
		}

		@Override
		public int describeContents() {
			// No file descriptors are written, so there are no special contents.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(CityCode);
			dest.writeString(CityName);
		}

		/**
		 * The static CREATOR is the name Android looks up to unparcel City objects.
		 */
		public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {

			@Override
			public City createFromParcel(Parcel source) {
				return new City(source);
			}

			@Override
			public City[] newArray(int size) {
				return new City[size];
			}
		};
	}
}
