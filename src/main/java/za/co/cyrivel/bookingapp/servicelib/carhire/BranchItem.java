/*
 * Describes one car hire branch and is Parcelable, so it can be passed between Android components.
 * The parcel constructor reads fields back in the same order that writeToParcel writes them.
 */
package za.co.cyrivel.bookingapp.servicelib.carhire;

import android.os.Parcel;
import android.os.Parcelable;

public class BranchItem implements Parcelable {

	public static final int PROVIDER_BUDGET = 1;

	public String BranchCode;
	public String BranchName;
	public String MetroCode;
	public String MetroDesc;
	public int ProvinceCode;
	public String ProvinceDesc;
	/**
	 * getBranches never sets this field, so branches from that call carry null here, including
	 * through a parcel.
	 */
	public String PhoneNumberRaw;
	public String PhoneNumber;
	public String Provider;
	public String Country;

	/**
	 * Android looks up this static CREATOR to rebuild single instances and arrays from a parcel.
	 */
	public static final Parcelable.Creator<BranchItem> CREATOR = new Parcelable.Creator<BranchItem>() {
		@Override
		public BranchItem[] newArray(int size) {
			return new BranchItem[size];
		}

		@Override
		public BranchItem createFromParcel(Parcel source) {
			return new BranchItem(source); // using parcelable
											// constructor
		}
	};

	public BranchItem() {

	}

	/** recreate object from parcel */
	public BranchItem(Parcel in) {
		this();

		// The read order must match writeToParcel field by field. ProvinceCode is the only int,
		// fifth in the sequence, and any mismatch would shift every later value.
		this.BranchCode = in.readString();
		this.BranchName = in.readString();
		this.MetroCode = in.readString();
		this.MetroDesc = in.readString();
		this.ProvinceCode = in.readInt();
		this.ProvinceDesc = in.readString();
		this.PhoneNumberRaw = in.readString();
		this.PhoneNumber = in.readString();
		this.Provider = in.readString();
		this.Country = in.readString();

	}

	/** Parcelable Interface Methods */

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/** Save objects into a package for marshalling */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.BranchCode);
		dest.writeString(this.BranchName);
		dest.writeString(this.MetroCode);
		dest.writeString(this.MetroDesc);
		dest.writeInt(this.ProvinceCode);
		dest.writeString(this.ProvinceDesc);
		dest.writeString(this.PhoneNumberRaw);
		dest.writeString(this.PhoneNumber);
		dest.writeString(this.Provider);
		dest.writeString(this.Country);

	}
}
