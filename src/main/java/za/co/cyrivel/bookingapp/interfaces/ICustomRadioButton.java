/*
 * Callback that receives the value of a selected custom radio button item.
 */
package za.co.cyrivel.bookingapp.interfaces;

public interface ICustomRadioButton
{
	public void onItemSelected(String value);
}
