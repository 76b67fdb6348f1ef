package za.co.cyrivel.bookingapp.interfaces;

import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.CityResponse;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;

/**
 * Defines methods to allow a class to receive a selected city.
 */

public interface ICitySelectedListener
{
	/**
	 * Two overloads, one per city source; implementers must handle both kinds.
	 */
	public void setSelectedCity(GeoNameItem selectedCity);
	public void setSelectedCity(CityResponse.City city);
}
