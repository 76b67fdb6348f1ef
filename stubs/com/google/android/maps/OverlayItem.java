// Stands in for the Google Maps v1 add-on's com.google.android.maps.OverlayItem, which no registry
// serves: a point with a title, a snippet and an optional marker of its own.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/**
	 * The item's own marker, or null when the overlay's default marker is used.
	 */
	public Drawable getMarker(int stateBitset) {
		// The state is ignored here; the Maps add-on first applies it to the marker's drawable
		// state before returning it.
		return mMarker;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
