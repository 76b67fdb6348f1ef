/*
 * A ScrollView that forwards each scroll position change to one optional listener.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import za.co.cyrivel.bookingapp.interfaces.IMonitoredScrollListener;

public class MonitoredScrollView extends ScrollView 
{
	private IMonitoredScrollListener _listener;

	public MonitoredScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}
	

	public MonitoredScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public MonitoredScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base handling runs first, so the listener sees the scroll after ScrollView has
		// processed it.
		super.onScrollChanged(l, t, oldl, oldt);
		
		if(_listener != null)
		{
			_listener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
	
	public void setOnScrollChangedListener(IMonitoredScrollListener listener)
	{
		// Only one listener is kept: a new call replaces the previous one, and passing null stops
		// forwarding.
		_listener = listener;
	}

}
