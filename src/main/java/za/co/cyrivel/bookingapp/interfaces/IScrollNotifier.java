/*
 * Implemented by objects that expose an id and hold a scroll listener that can be set and read
 * back.
 */
package za.co.cyrivel.bookingapp.interfaces;

public interface IScrollNotifier
{
	public int getId();
	public void setScrollListener(IScrollListener onChangeListener);
	public IScrollListener getScrollListener();
}
