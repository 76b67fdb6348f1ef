/*
 * Turns on WebView's built-in zoom controls in every constructor, so inflated and code-created
 * instances behave the same.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that the user can pinch to zoom.
 */
public class ExtendedWebViewZoomable extends WebView
{
	public ExtendedWebViewZoomable(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public ExtendedWebViewZoomable(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ExtendedWebViewZoomable(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		getSettings().setBuiltInZoomControls(true);
	}
}
