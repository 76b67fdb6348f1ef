package za.co.cyrivel.bookingapp.interfaces;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Interface defining how services that implement this interface must define a method
 * to accept selected filter items.
 */
public interface IFilterListener
{
	/**
	 * Receives the selected filter ids together with the tag of that filter.
	 */
	public void setRequestFilter(ArrayList<Integer> mRequests, String filterTag);
	public void setFilterBundle(Bundle mBundle);
}
