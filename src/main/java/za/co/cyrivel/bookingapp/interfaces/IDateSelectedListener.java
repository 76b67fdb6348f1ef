package za.co.cyrivel.bookingapp.interfaces;

import java.util.Date;

/**
 * Defines a method to allow a class to receive a selected date for a tag.
 */

public interface IDateSelectedListener
{
	/**
	 * The tag lets one listener route each date to its field.
	 */
	public void setSelectedDateByTag(String tag, Date selectedDate);
}
