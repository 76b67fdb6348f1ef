/*
 * Static helpers that total prices, rooms and guests over a list of room selections. Each item
 * pairs one RoomInfo with a guest count, and every helper needs each item's Room to be set.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.tbo;

import java.util.ArrayList;

public class RoomConfigItem {

	public RoomInfo Room;
	public int NumberOfGuests;

	
	
	public static Integer getTotalPriceFromList(ArrayList<RoomConfigItem> configList){
		int total = 0;
		for(RoomConfigItem rc:configList){
			// A per-person rate multiplies priceMin by the guest count, and any other priceType
			// adds priceMin once. For example, 500 per person for 2 guests plus 800 per unit gives
			// 1800.
			if(rc.Room.priceType.equals(RoomInfo.PRICE_TYPE_PER_PERSON)){
				total += (rc.NumberOfGuests*rc.Room.priceMin);
			}
			else{
				total+=(rc.Room.priceMin);
			}
		}
		return total;
	}
	
	public static Integer getTotalRoomsFromList(ArrayList<RoomConfigItem> configList){
		// Each item counts as one room, so the list size is the room total.
		return configList.size();
	}
	
	public static Integer getTotalRoomCountOfTypeFromList(ArrayList<RoomConfigItem> configList, int unitID){
		int total = 0;
		for(RoomConfigItem ci:configList){
			if(ci.Room.unitID == unitID){
				total++;
			}
		}
		return total;
	}
	
	public static Integer getTotalGuestCount(ArrayList<RoomConfigItem> configList){
		int totalGuests = 0;
		for(RoomConfigItem rc:configList){
			totalGuests += rc.NumberOfGuests;
		}
		return totalGuests;
	}
	
	public static Integer getTotalGuestCountOfTypeForUnitType(ArrayList<RoomConfigItem> configList, int unitID){
		int guestCount = 0;
		for(RoomConfigItem rc:configList){
			if(rc.Room.unitID == unitID){
				guestCount += rc.NumberOfGuests;
			}
		}
		return guestCount;
	}
	
	public static ArrayList<RoomConfigItem> getRoomItemsOfType(ArrayList<RoomConfigItem> configList, int unitID){
		ArrayList<RoomConfigItem> _roomTypes = new ArrayList<RoomConfigItem>();
		for(RoomConfigItem rci:configList){
			if(rci.Room.unitID == unitID){
				_roomTypes.add(rci);
			}
		}
		return _roomTypes;
	}
	
}
