// Stands in for the Google Maps v1 add-on's com.google.android.maps.Projection, which no registry
// serves: converts between map points and the MapView's pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	public Point toPixels(GeoPoint in, Point out);

	public GeoPoint fromPixels(int x, int y);
}
