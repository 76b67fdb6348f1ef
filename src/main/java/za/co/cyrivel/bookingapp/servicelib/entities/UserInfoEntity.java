/*
 * ORMDroid entity for a stored user profile, whose string fields start empty rather than null.
 */
package za.co.cyrivel.bookingapp.servicelib.entities;

import com.roscopeco.ormdroid.Entity;

import java.text.SimpleDateFormat;

public class UserInfoEntity extends Entity {
	
    public int id;
	public String Name;
	public String Surname;
	public String Title;
	public String Email;
	public String Country;
	public String PhoneNumber;
	public String DOB;
	
	public UserInfoEntity() {
		Name = "";
		Surname = "";
		Title = "";
		Email = "";
		Country = "";
		PhoneNumber = "";
		DOB = "";
	}

	public static SimpleDateFormat getDOBformat() {
		// Returns a new formatter on each call, since SimpleDateFormat is not thread-safe and
		// should not be shared.
		return new SimpleDateFormat("yyyy-MM-dd");
	}

}
