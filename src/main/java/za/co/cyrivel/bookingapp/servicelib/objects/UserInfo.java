/*
 * Keeps a user's profile, card and billing details, persisted as keyed values in the shared
 * preferences that Functions supplies and also carried between components as a Parcel. Card number
 * and card name are held only in the form CryptoHelper.encryptString returns: the setters encrypt,
 * the getters decrypt, and save and the Parcel carry the stored form. getInstance loads a copy and
 * attaches its context, which save needs; an object built by a constructor or from a Parcel has no
 * context until setContext is called.
 */
package za.co.cyrivel.bookingapp.servicelib.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import za.co.cyrivel.bookingapp.servicelib.classes.CryptoHelper;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class UserInfo implements Parcelable {
	public String Title = "";
	public String Name = ""; 
	public String Surname = "";
	public String EmailAddress = "";
	public String ContactNumber = "";
	public Date DOB = null;
	/**
	 * Holds the encrypted text from setCreditCardNumber, or an empty string when unset.
	 */
	private String CreditCardNumber = "";
	private String CreditCardName= "";
	private Date CreditCardExpiry = null;
	private Context _context;
	/**
	 * Each constructor creates a fresh helper through this(), so unparceled copies get their own
	 * helper.
	 */
	private CryptoHelper cryptoHelper = null;
	
	public String BillingStreet = "";
	public String BillingCity = "";
	/**
	 * -1 marks that no zip code is stored, matching the default getInstance uses.
	 */
	public int BillingZipCode = -1;
	
	public UserInfo (){
		cryptoHelper = new CryptoHelper();
	}
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}
	};
	public UserInfo(Parcel source){
		this();
		this.Title = source.readString();
		this.Name = source.readString();
		this.Surname = source.readString();
		this.EmailAddress = source.readString();
		this.ContactNumber = source.readString();
		// Field order must match writeToParcel exactly; the context is not in the Parcel and stays
		// null.
		this.DOB = (Date) source.readSerializable();
		this.CreditCardNumber = source.readString();
		this.CreditCardName = source.readString();
		this.CreditCardExpiry = (Date) source.readSerializable();
		this.BillingStreet = source.readString();
		this.BillingCity = source.readString();
		this.BillingZipCode = source.readInt();
		
	}
	public void save(){
		SharedPreferences sp = Functions.getSharedPreferences(_context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString("USER_INFO_TITLE", this.Title);
		spe.putString("USER_INFO_NAME", this.Name);
		spe.putString("USER_INFO_SURNAME", this.Surname);
		spe.putString("USER_INFO_EMAIL", this.EmailAddress);
		spe.putString("USER_INFO_CONTACTNUMBER", this.ContactNumber);
		// A null date writes nothing, so any value saved earlier under that key stays and comes
		// back on the next load.
		if (this.DOB != null) spe.putLong("USER_INFO_DOB", this.DOB.getTime());
		spe.putString("USER_BILLING_CC_NUMBER", this.CreditCardNumber);
		spe.putString("USER_BILLING_CC_NAME", this.CreditCardName);
		if(this.CreditCardExpiry != null) spe.putLong("USER_BILLING_CC_EXPIRY", this.CreditCardExpiry.getTime());
		spe.putString("USER_BILLING_STREET", this.BillingStreet);
		spe.putString("USER_BILLING_CITY", this.BillingCity);
		spe.putInt("USER_BILLING_ZIP", this.BillingZipCode);
		Functions.writeLog("SAVING_USERINFO", "Saved");
		// commit writes synchronously; until it runs, none of the puts above reach storage.
		spe.commit();
	}
	
	public void setContext(Context context){
		this._context = context;
	}
	
	public static UserInfo getInstance(Context context){
		UserInfo info = new UserInfo();
		SharedPreferences sp = Functions.getSharedPreferences(context);
		info.setContext(context);
		info.Title = sp.getString("USER_INFO_TITLE", "");
		info.Name = sp.getString("USER_INFO_NAME", "");
		info.Surname = sp.getString("USER_INFO_SURNAME", "");
		info.EmailAddress = sp.getString("USER_INFO_EMAIL", "");
		info.ContactNumber = sp.getString("USER_INFO_CONTACTNUMBER", "");
		// A missing date of birth loads as the epoch instant rather than null, unlike the card
		// expiry below, which maps a stored 0 to null.
		info.DOB = new Date(sp.getLong("USER_INFO_DOB", 0L));
		info.CreditCardNumber = sp.getString("USER_BILLING_CC_NUMBER", "");
		info.CreditCardName = sp.getString("USER_BILLING_CC_NAME", "");
		info.CreditCardExpiry = (sp.getLong("USER_BILLING_CC_EXPIRY", 0L) != 0L) ? new Date(sp.getLong("USER_BILLING_CC_EXPIRY", 0L)) : null;
		info.BillingStreet = sp.getString("USER_BILLING_STREET", "");
		info.BillingCity = sp.getString("USER_BILLING_CITY", "");
		info.BillingZipCode = sp.getInt("USER_BILLING_ZIP", -1);		
		if (info.CreditCardExpiry != null){
			// Date.getYear counts from 1900 and getMonth from zero, so these raw logs differ from
			// the adjusted ones in setCreditCardExpiry.
			Functions.writeLog("GET_TIME", "Year="+info.CreditCardExpiry.getYear());
			Functions.writeLog("GET_TIME", "Month="+info.CreditCardExpiry.getMonth());
		}
		return info;
	}

	public int describeContents() {
		return 0;
	}
	/**
	 * Dates travel as Serializable values, so a date that is unset stays null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.Title);
		dest.writeString(this.Name);
		dest.writeString(this.Surname);
		dest.writeString(this.EmailAddress);
		dest.writeString(this.ContactNumber);
		dest.writeSerializable(this.DOB);
		dest.writeString(this.CreditCardNumber);
		dest.writeString(this.CreditCardName);
		dest.writeSerializable(this.CreditCardExpiry);
		dest.writeString(this.BillingStreet);
		dest.writeString(this.BillingCity);
		dest.writeInt(this.BillingZipCode);
	}
	
	public String getCreditCardNumber(){
		String s = "";
		// An empty stored value returns empty without calling the helper; anything else goes
		// through decryptString.
		if (!this.CreditCardNumber.equals("")){
			Functions.writeLog("GET_ENCRYPTED_CARD", this.CreditCardNumber);
			s = cryptoHelper.decryptString(this.CreditCardNumber);
		}
		else {
			s = "";
		}
		return s;
	}
	
	public String getCreditCardName(){
		String s = "";
		if (!this.CreditCardName.equals("")){
			Functions.writeLog("GET_ENCRYPTED_NAME", this.CreditCardName);
			s = cryptoHelper.decryptString(this.CreditCardName);
		}
		else {
			s = "";
		}
		return s;
	}
	public Date getCreditCardExpiry(){
		return this.CreditCardExpiry;
	}
	public void setCreditCardNumber(String CreditCardNumber){
		Functions.writeLog("SET_ENCRYPTED_CARD", cryptoHelper.encryptString(CreditCardNumber));
		// The stored value is the encryptString result, which getCreditCardNumber later reverses.
		this.CreditCardNumber = cryptoHelper.encryptString(CreditCardNumber);
	}
	public void setCreditCardName(String CreditCardName){
		Functions.writeLog("SET_ENCRYPTED_NAME", cryptoHelper.encryptString(CreditCardName));
		this.CreditCardName = cryptoHelper.encryptString(CreditCardName);
	}
	public void setCreditCardExpiry(Date CreditCardExpiry){
		// A null argument throws NullPointerException here before assignment, so this setter
		// cannot clear the expiry; the logs add 1900 and 1 to show the calendar year and month.
		Functions.writeLog("SET_TIME", "Year="+(CreditCardExpiry.getYear()+1900));
		Functions.writeLog("SET_TIME", "Month="+(CreditCardExpiry.getMonth()+1));
		this.CreditCardExpiry = CreditCardExpiry;
	}
}
