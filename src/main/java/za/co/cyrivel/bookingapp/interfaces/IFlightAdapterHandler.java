/*
 * Callback telling a handler that an adapter has finished loading, along with its flight list.
 */
package za.co.cyrivel.bookingapp.interfaces;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.flights.FlightItem;

public interface IFlightAdapterHandler
{
	public void setAdapterIsDoneLoading(ArrayList<FlightItem> flightList);
}
