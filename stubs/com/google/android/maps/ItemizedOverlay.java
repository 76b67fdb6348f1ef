// Stands in for the Google Maps v1 add-on's com.google.android.maps.ItemizedOverlay, which no
// registry serves: draws a marker for each item and reports a tap on a marker through onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items from createItem; call it whenever the items change.
	 */
	protected final void populate() {
		ArrayList<Item> items = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
		mItems = items;
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Centres the drawable's bounds horizontally on the point, with its bottom on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : mDefaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point point = new Point();
		// Items are drawn in list order in this stub, so the last one ends up on top; the Maps
		// add-on by default draws them sorted by latitude, so southern markers cover northern
		// ones.
		for (Item item : mItems) {
			mapView.getProjection().toPixels(item.getPoint(), point);
			drawAt(canvas, markerOf(item), point.x, point.y, shadow);
		}
	}

	/**
	 * Finds the topmost marker under the tap, i.e. the last one drawn.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point point = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Item item = mItems.get(i);
			mapView.getProjection().toPixels(item.getPoint(), point);
			if (markerOf(item).getBounds().contains(tap.x - point.x, tap.y - point.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
