/*
 * Describes one seat in a seat map: its row, column text, and status and type codes taken from the
 * constants below.
 */
package za.co.cyrivel.bookingapp.servicelib.flightcheckin;

public class SeatItem {
	
	public static final int SEAT_STATUS_UNAVAILABLE = 0;
	public static final int SEAT_STATUS_AVAILABLE = 1;
	public static final int SEAT_STATUS_GONE = 2;
	
	public static final int SEAT_TYPE_MIDDLE = 0;
	public static final int SEAT_TYPE_AISLE = 1;
	public static final int SEAT_TYPE_WINDOW = 2;
	public static final int SEAT_TYPE_WING = 3;
	public static final int SEAT_TYPE_EXIT = 4;
	public static final int SEAT_TYPE_HEADING_ROW = 20;
	public static final int SEAT_TYPE_HEADING_COLUMN = 10;
	
	/**
	 * -1 marks row, status and type as not yet set, since 0 is a real status and type; Column
	 * stays null.
	 */
	public SeatItem()
	{
		RowNumber = -1;
		SeatStatus = -1;
		SeatType = -1;
		
	}
	
	public int RowNumber;
	public String Column;
	public int SeatStatus;
	public int SeatType;
	
	
}
