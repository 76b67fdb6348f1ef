/*
 * Describes one picture (its image and expanded URLs, title, caption and a size text) and passes
 * it between Android components as a Parcel of five strings.
 */
package za.co.cyrivel.bookingapp.servicelib.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureItem implements Parcelable {
	public String imageUrl = "";
	public String ExpandedUrl = "";
	public String title = "";
	public String caption = "";
	public String dimentions = "";
	public PictureItem (){
		
	}
	public static final Parcelable.Creator<PictureItem> CREATOR = new Parcelable.Creator<PictureItem>() {

		public PictureItem[] newArray(int size) {
			return new PictureItem[size];
		}

		public PictureItem createFromParcel(Parcel source) {
			return new PictureItem(source);
		}
	};
	public PictureItem(Parcel source){
		this();
		// Reads the strings in the same order writeToParcel writes them; a null written on one
		// side comes back null here, replacing the empty default.
		this.imageUrl = source.readString();
		this.ExpandedUrl = source.readString();
		this.title = source.readString();
		this.caption = source.readString();
		this.dimentions = source.readString();
	}
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.imageUrl);
		dest.writeString(this.ExpandedUrl);
		dest.writeString(this.title);
		dest.writeString(this.caption);
		dest.writeString(this.dimentions);
	}
}
