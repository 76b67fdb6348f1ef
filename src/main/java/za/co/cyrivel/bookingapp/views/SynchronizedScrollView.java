/*
 * Passes every horizontal scroll change on to at most one listener, after the base class has
 * handled it; that listener is what ties several scrollers together.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import za.co.cyrivel.bookingapp.interfaces.IScrollListener;
import za.co.cyrivel.bookingapp.interfaces.IScrollNotifier;

/**
 * A horizontal scroller that reports each change in scroll position to one listener, so a
 * ScrollManager can keep it in step with other scrollers.
 */
public class SynchronizedScrollView extends HorizontalScrollView implements IScrollNotifier
{
	/**
	 * The single listener; setting another replaces it, and null stops the reporting.
	 */
	private IScrollListener _scrollListener;

	public SynchronizedScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public SynchronizedScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SynchronizedScrollView(Context context)
	{
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);

		if (_scrollListener != null)
		{
			// The listener gets this view as the source, so one listener shared by several
			// scrollers can tell which one moved and update the others.
			_scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public void setScrollListener(IScrollListener onChangeListener)
	{
		_scrollListener = onChangeListener;
	}

	@Override
	public IScrollListener getScrollListener()
	{
		return _scrollListener;
	}
}
