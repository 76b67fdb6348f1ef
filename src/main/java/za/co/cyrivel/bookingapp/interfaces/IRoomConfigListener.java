package za.co.cyrivel.bookingapp.interfaces;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.RoomConfigItem;

/**
 * Defines a method to allow a class to be notified of room configuration changes.
 */

public interface IRoomConfigListener
{
	/**
	 * Called with the new room count and the matching per-room configuration list.
	 */
	public void setOnRoomConfigChangedListener(int totalRooms, ArrayList<RoomConfigItem> roomItemList);
}
