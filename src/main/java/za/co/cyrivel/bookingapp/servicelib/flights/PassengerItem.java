/*
 * Holds one passenger's identity, contact and ticket details, an optional boarding pass and error
 * messages, and parcels them between components. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package za.co.cyrivel.bookingapp.servicelib.flights;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;

import za.co.cyrivel.bookingapp.servicelib.flightcheckin.BoardingPassInfo;

public class PassengerItem implements Parcelable
{
	public PassengerItem()
	{
	}

	public int ID = 0;
	public String Title = "";
	public String Name = "";
	public String Surname = "";
	public String Email = "";
	public String Telephone = "";
	public String ETicketReference = "";
	public Date DOB;
	/**
	 * boardingPass is not written to the parcel, so it is null after a parcel round trip.
	 */
	public BoardingPassInfo boardingPass = null;
	public ArrayList<String> ErrorList = new ArrayList<String>();
	public ArrayList<NameValuePair> Extras;
	
	public PassengerItem(Parcel source)
	{
		this();
		ID = source.readInt();
		Title = source.readString();
		Name = source.readString();
		Surname = source.readString();
		Email = source.readString();
		Telephone = source.readString();
		DOB = new Date(source.readLong());
		// ErrorList is read before ETicketReference and Extras, matching the order writeToParcel
		// uses.
		ErrorList = source.readArrayList(null);
		ETicketReference = source.readString();
		Extras = source.readArrayList(null);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(ID);
		dest.writeString(Title);
		dest.writeString(Name);
		dest.writeString(Surname);
		dest.writeString(Email);
		dest.writeString(Telephone);
		// DOB must be non-null here because its millisecond value is written directly.
		dest.writeLong(DOB.getTime());
		dest.writeList(ErrorList);
		dest.writeString(ETicketReference);
		dest.writeList(Extras);
	}

	public static final Creator<PassengerItem> CREATOR = new Creator<PassengerItem>()
	{
		@Override
		public PassengerItem[] newArray(int size)
		{
			return new PassengerItem[size];
		}

		@Override
		public PassengerItem createFromParcel(Parcel source)
		{
			return new PassengerItem(source);
		}
	};
}
