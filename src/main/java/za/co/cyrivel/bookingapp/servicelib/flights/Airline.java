/*
 * Describes an airline and serves a fixed built-in list of six carriers, which lookups search by
 * ID or code. Each lookup builds a fresh list, so callers get new objects on every call and
 * changing one leaves the next lookup untouched. Airlines can be passed through Android Parcels.
 */
package za.co.cyrivel.bookingapp.servicelib.flights;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import za.co.cyrivel.bookoff.servicelib.R;

public class Airline implements Parcelable {

	public int id;
	public String OperatingName;
	public String MarketingName;
	public String Code;
	public int LogoResourceId;

	public Airline() {

	}

	public Airline(int ID, String opName, String marketName, String code,
			int resourceId) {
		this();
		this.id = ID;
		this.OperatingName = opName;
		this.MarketingName = marketName;
		this.Code = code;
		this.LogoResourceId = resourceId;
	}

	/**
	 * Java evaluates arguments left to right, so id, operating name, marketing name, code and logo
	 * ID are read in writeToParcel's order; reordering either side mixes up the fields.
	 */
	public Airline(Parcel source) {
		this(source.readInt(), source.readString(), source.readString(),
				source.readString(), source.readInt());
	}

	public static ArrayList<Airline> getAllAirlines() {
		ArrayList<Airline> list = new ArrayList<Airline>();
		list.add(new Airline(35, "South African Airways",
				"South African Airways", "SA", R.drawable.logo_airline_saa));
		list.add(new Airline(37, "Mango", "South African Airways", "JE",
				R.drawable.logo_airline_mango));
		list.add(new Airline(38, "Kulula", "British Airways", "MN",
				R.drawable.logo_airline_kulula));
		list.add(new Airline(39, "SA Express", "South African Airways", "XZ",
				R.drawable.logo_airline_sa_express));
		list.add(new Airline(40, "British Airways", "British Airways", "BA",
				R.drawable.logo_airline_ba));
		list.add(new Airline(43, "SA Airlink", "South African Airways", "4Z",
				R.drawable.logo_airline_airlink));
		return list;
	}

	/**
	 * Linear search; returns null when no airline has the ID.
	 */
	public static Airline getAirlineById(int Id) {
		ArrayList<Airline> list = getAllAirlines();
		for (Airline a : list) {
			if (a.id == Id) {
				return a;
			}
		}
		return null;
	}

	public static Airline getAirlineByCode(String code) {
		ArrayList<Airline> list = getAllAirlines();
		for (Airline a : list) {
			// Code.equals(code) means a null argument matches nothing, and the lookup returns
			// null.
			if (a.Code.equals(code)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Two airlines are equal when their codes match, whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object o) {
		Airline a = (Airline) o;

		return Code.equals(a.Code);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(OperatingName);
		dest.writeString(MarketingName);
		dest.writeString(Code);
		dest.writeInt(LogoResourceId);

	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<Airline> CREATOR = new Parcelable.Creator<Airline>() {

		@Override
		public Airline createFromParcel(Parcel source) {
			return new Airline(source);
		}

		@Override
		public Airline[] newArray(int size) {
			return new Airline[size];
		}

	};

}
