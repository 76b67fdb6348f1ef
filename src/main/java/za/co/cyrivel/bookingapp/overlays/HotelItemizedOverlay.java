/*
 * Keeps hotel pins as a list of OverlayItem that the balloon overlay reads by index. Each
 * addOverlay appends a pin and calls populate, so the base class reloads items through size and
 * createItem. A balloon tap is handed to the click handler with the pin's index and item.
 */
package za.co.cyrivel.bookingapp.overlays;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.interfaces.IMapBalloonClickHandler;

/**
 * Hotel pins on the map. Tapping a pin shows its balloon; tapping the balloon passes the pin's index
 * and item to the click handler.
 */
public class HotelItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> _overlays = new ArrayList<OverlayItem>();
	private IMapBalloonClickHandler _clickHandler;

	public HotelItemizedOverlay(Context context, Drawable defaultMarker, MapView mapView, IMapBalloonClickHandler clickHandler) {
		// The default marker is anchored before the base class gets it.
		super(boundCenterBottom(defaultMarker), mapView);
		_clickHandler = clickHandler;
		// Run with the list still empty, so the overlay starts with zero items and is ready to
		// draw.
		populate();
	}

	/**
	 * A pin with its own marker gets that marker anchored like the default one, bottom centre on
	 * the point.
	 */
	public void addOverlay(OverlayItem overlay) {
		if (overlay.getMarker(0) != null) {
			// Index 0 is the marker state passed to getMarker; a null result means the pin uses
			// the default marker.
			boundCenterBottom(overlay.getMarker(0));
		}
		_overlays.add(overlay);
		// Needed after every add; without it the new pin is neither drawn nor tappable.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		// The index comes from the base class and matches the order pins were added.
		return _overlays.get(i);
	}

	@Override
	public int size() {
		return _overlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		_clickHandler.balloonClicked(index, item);
		// Returning true marks the tap as handled.
		return true;
	}
}
