/*
 * Plain holder for a contact; the no-argument constructor sets ID to -1 and uses empty strings
 * instead of nulls.
 */
package za.co.cyrivel.bookingapp.servicelib.entities;

public class ContactItem {
	
	public long ID;
	public String Name;
	public String Email;
	public String PhoneNumber;
	
	public ContactItem() {
		ID = -1;
		Name = "";
		Email = "";
		PhoneNumber = "";
	}
	
	public ContactItem(long _id, String _name, String _email, String _cell) {
		ID = _id;
		Name = _name;
		Email = _email;
		PhoneNumber = _cell;
	}

}
