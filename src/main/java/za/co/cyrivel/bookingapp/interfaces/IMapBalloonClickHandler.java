package za.co.cyrivel.bookingapp.interfaces;

import com.google.android.maps.OverlayItem;

/**
 * Defines a method to allow a class implement a way to handle click events on an item
 */

public interface IMapBalloonClickHandler
{
	/**
	 * position is the item's index; the OverlayItem is the tapped map item.
	 */
	public void balloonClicked(int position, OverlayItem item);
}
