/*
 * Callback for a view's scroll change, given its new and old x/y offsets.
 */
package za.co.cyrivel.bookingapp.interfaces;

import android.view.View;

public interface IScrollListener
{
	public void onScrollChanged(View sender,int x, int y,int oldx,int oldy);	
}
