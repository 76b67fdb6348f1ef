package za.co.cyrivel.bookingapp.interfaces;

/**
 * Interface defining how services that implement this interface must define a method
 * to accept selected sortorder item.
 */
public interface ISortListener
{
	/**
	 * order is the selected sort order, passed as its string key.
	 */
	public void onSortOrderSelection(String order);
}
