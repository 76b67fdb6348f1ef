/*
 * Links scrollable views so that scrolling one moves the others horizontally. Clients and their
 * factors are kept as parallel lists matched by index. A scroll report converts the sender's x
 * into a shared position and scrolls every other client to that position times its own factor. A
 * flag stops the resulting scroll reports from starting the process again.
 */
package za.co.cyrivel.bookingapp.classes;

import android.view.View;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.interfaces.IScrollListener;
import za.co.cyrivel.bookingapp.interfaces.IScrollNotifier;

/**
 * Keeps several scrollers in step. Each client scrolls at its own factor of a shared position, so
 * a client with factor 1.44 moves 1.44 / 0.66 times as far as one with factor 0.66.
 */
public class ScrollManager implements IScrollListener
{
	private ArrayList<IScrollNotifier> _clients = new ArrayList<IScrollNotifier>();
	/**
	 * Kept in step with _clients: index i is the factor of client i.
	 */
	private ArrayList<Float> _factors = new ArrayList<Float>();

	/**
	 * True while the other clients are being moved, so their own scroll reports are ignored.
	 */
	private boolean _isSyncing = false;

	public void addScrollClient(IScrollNotifier client, float factor)
	{
		_clients.add(client);
		_factors.add(factor);
		// From here on, this client's scroll changes arrive in onScrollChanged.
		client.setScrollListener(this);
	}

	@Override
	public void onScrollChanged(View sender, int x, int y, int oldx, int oldy)
	{
		if (_isSyncing)
			return;

		// Set before moving the others, because each scrollTo reports back into this method.
		_isSyncing = true;

		// A sender with factor 0.66 at x = 66 gives position 100, and a client with factor 1.44 is
		// then scrolled to 144. A sender not added through addScrollClient has index -1 and makes
		// get throw.
		float position = x / _factors.get(_clients.indexOf(sender));

		for (int i = 0; i < _clients.size(); i++)
		{
			// Every client must also be a View, or this cast throws.
			View client = (View) _clients.get(i);
			if (client != sender)
				client.scrollTo((int) (position * _factors.get(i)), client.getScrollY());
		}

		_isSyncing = false;
	}
}
