/*
 * Pairs one room chosen in a booking with its guest count, and adds static helpers that total
 * price, rooms and guests over a list of such choices, some of them only for one unitID. Each
 * helper reads rc.Room, so every item must hold a non-null RoomInfo.
 */
package za.co.cyrivel.bookingapp.servicelib.accommodation.travelground;

import java.util.ArrayList;

/**
 * This class represents the room configurator's core item structure.
 */
public class RoomConfigItem {

	public int NumberOfGuests;
	public RoomInfo Room;

	/**
	 * Per-person rooms cost NumberOfGuests times priceMin, and any other priceType costs priceMin
	 * once. For example, a per-person room at 300 with 2 guests plus a per-unit room at 900 gives
	 * 1500.
	 */
	public static Integer getTotalPriceFromList(ArrayList<RoomConfigItem> configList){

		int price = 0;

		for(RoomConfigItem rc : configList){
			if(rc.Room.priceType.equals(RoomInfo.PRICE_TYPE_PER_PERSON)) {
				price += rc.NumberOfGuests * rc.Room.priceMin;
			} else {
				price += rc.Room.priceMin;
			}
		}

		return price;
	}

	/**
	 * Each item stands for one room, so the list size is the room count.
	 */
	public static Integer getTotalRoomsFromList(ArrayList<RoomConfigItem> configList){
		return configList.size();
	}


	public static Integer getTotalRoomCountOfTypeFromList(ArrayList<RoomConfigItem> configList, int unitID){

		int rooms = 0;

		for(RoomConfigItem rc : configList){
			if(rc.Room.unitID == unitID){
				rooms++;
			}
		}

		return rooms;
	}

	public static Integer getTotalGuestCount(ArrayList<RoomConfigItem> configList){
		int guests = 0;

		for(RoomConfigItem rc : configList){
			guests += rc.NumberOfGuests;
		}

		return guests;
	}

	public static Integer getTotalGuestCountOfTypeForUnitType(ArrayList<RoomConfigItem> configList, int unitID){
		int guests = 0;

		for(RoomConfigItem rc : configList){
			if(rc.Room.unitID == unitID){
				guests += rc.NumberOfGuests;
			}
		}

		return guests;
	}

	public static ArrayList<RoomConfigItem> getRoomItemsOfType(ArrayList<RoomConfigItem> configList, int unitID){
		ArrayList<RoomConfigItem> _roomTypes = new ArrayList<RoomConfigItem>();

		for(RoomConfigItem rci: configList){
			if(rci.Room.unitID == unitID){
				_roomTypes.add(rci);
			}
		}

		return _roomTypes;
	}
}
