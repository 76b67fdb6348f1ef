package za.co.cyrivel.bookingapp.interfaces;

import android.os.Bundle;

/**
 * Defines methods to allow a class to save and restore its state.
 */

public interface IStateHandler
{
	/**
	 * The bundle returned here is what restoreSavedState expects back later.
	 */
	public Bundle getSavedState();

	public void restoreSavedState(Bundle savedState);
}
