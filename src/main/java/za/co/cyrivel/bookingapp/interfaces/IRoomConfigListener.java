package za.co.cyrivel.bookingapp.interfaces;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.RoomConfigItem;

/**
 * Defines a method to allow a class to be notified of room configuration changes.
 */

public interface IRoomConfigListener
{
	/**
	 * Called with a room type's unit id and the new per-room configuration list for that type.
	 */
	public void setOnRoomConfigChangedListener(int unitID, ArrayList<RoomConfigItem> roomItemList);
}
