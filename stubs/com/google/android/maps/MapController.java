// Stands in for the Google Maps v1 add-on's com.google.android.maps.MapController, which no
// registry serves: moves the centre and sets the visible span of its MapView.
package com.google.android.maps;

public class MapController {

	/** The smallest span shown, about 200 m, so a single point still gives a usable scale. */
	private static final int MIN_SPAN_E6 = 2000;

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		// The centre jumps at once in this stub, with no animation, unlike the Maps add-on.
		mMapView.mCenter = point;
		mMapView.mapChanged();
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mMapView.mLatSpanE6 = Math.max(latSpanE6, MIN_SPAN_E6);
		mMapView.mLonSpanE6 = Math.max(lonSpanE6, MIN_SPAN_E6);
		mMapView.mapChanged();
	}
}
