/*
 * Describes an airport with a location and serves a built-in list of thirteen airports, searched
 * by ID or code. Lookups rebuild the list on every call, so each result is a new object. Airports
 * can cross Android Parcels, with the location flattened to a string and rebuilt by GeoPoint on
 * read.
 */
package za.co.cyrivel.bookingapp.servicelib.flights;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.objects.GeoPoint;

public class Airport implements Parcelable {
	public int id;
	public String Name;
	public String Code;
	public String City;
	public GeoPoint GeoLocation;

	public Airport() {

	}

	public Airport(int ID, String name, String code, String city,
			GeoPoint geoLocation) {
		this();
		this.id = ID;
		this.Name = name;
		this.Code = code;
		this.City = city;
		this.GeoLocation = geoLocation;
	}

	/**
	 * Arguments are evaluated left to right, so fields are read in writeToParcel's order: id,
	 * name, code, city, and then the location string turned back into a GeoPoint.
	 */
	public Airport(Parcel source) {
		this(source.readInt(), source.readString(), source.readString(),
				source.readString(),
				GeoPoint.getFromString(source.readString()));
	}

	/**
	 * Two airports are equal when their codes match; ID, name and location are ignored.
	 */
	@Override
	public boolean equals(Object o) {

		Airport a = (Airport) o;

		return a.Code.equals(Code);
	}

	/**
	 * Builds a new list on each call, so lookups and callers never share instances; list order
	 * decides which entry a lookup finds first.
	 */
	public static ArrayList<Airport> getAiports() {
		ArrayList<Airport> airports = new ArrayList<Airport>();

		airports.add(new Airport(9, "Cape Town International Airport", "CPT",
				"Cape Town", new GeoPoint(-33.972282, 18.601956)));
		airports.add(new Airport(27, "O.R.Tambo International Airport", "JNB",
				"Johannesburg", new GeoPoint(-26.141030, 28.240829)));
		airports.add(new Airport(22, "Lanseria", "HLA", "Johannesburg",
				new GeoPoint(-25.937129, 27.926645)));
		airports.add(new Airport(11, "Durban International Airport", "DUR",
				"Durban", new GeoPoint(-29.967464, 30.947800)));
		airports.add(new Airport(55, "Port Elizabeth", "PLZ", "Port Elizabeth",
				new GeoPoint(-33.987602, 25.611180)));
		airports.add(new Airport(13, "East London", "ELS", "East London",
				new GeoPoint(-33.036406, 27.828841)));
		airports.add(new Airport(30, "Kimberley", "KIM", "Kimberley",
				new GeoPoint(-28.801379, 24.763312)));
		airports.add(new Airport(18, "George", "GRJ", "George", new GeoPoint(
				-34.005570, 22.378829)));
		airports.add(new Airport(77, "Upington", "UTN", "Upington",
				new GeoPoint(-28.399479, 21.259747)));
		airports.add(new Airport(50, "Kruger Mpumalanga International Airport",
				"MQP", "Nelspruit", new GeoPoint(-25.391586, 31.099180)));
		airports.add(new Airport(59, "Pietermaritzburg", "PZB",
				"Pietermaritzburg", new GeoPoint(-29.649216, 30.398973)));
		airports.add(new Airport(9305, "Polokwane International Airport", "PTG",
				"Polokwane", new GeoPoint(-23.844119, 29.455630)));
		airports.add(new Airport(6306, "Bloemfontein", "BFN", "Bloemfontein",
				new GeoPoint(-29.095683, 26.297854)));

		return airports;
	}

	/**
	 * Linear scan by ID; an ID not in the list, such as 0, returns null.
	 */
	public static Airport getAirportByID(int id) {
		ArrayList<Airport> airports = getAiports();

		for (Airport a : airports) {
			if (a.id == id) {
				return a;
			}
		}

		return null;
	}

	/**
	 * The match on Code is exact and case-sensitive, so "cpt" finds nothing and returns null, as
	 * does a null code.
	 */
	public static Airport getAirportByCode(String code) {
		ArrayList<Airport> airports = getAiports();

		for (Airport a : airports) {
			if (a.Code.equals(code)) {
				return a;
			}
		}

		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(Name);
		dest.writeString(Code);
		dest.writeString(City);
		// GeoLocation must be set before parcelling, since toString is called on it, and its
		// string form must be one GeoPoint.getFromString can read back.
		dest.writeString(GeoLocation.toString());

	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<Airport> CREATOR = new Parcelable.Creator<Airport>() {

		@Override
		public Airport createFromParcel(Parcel source) {
			return new Airport(source);
		}

		@Override
		public Airport[] newArray(int size) {
			return new Airport[size];
		}

	};

}
