/*
 * Callback that receives a view's new and previous scroll x/y positions whenever it scrolls.
 */
package za.co.cyrivel.bookingapp.interfaces;

import android.view.View;

public interface IMonitoredScrollListener
{
	public void onScrollChanged(View sender,int x, int y,int oldx,int oldy);	
}
