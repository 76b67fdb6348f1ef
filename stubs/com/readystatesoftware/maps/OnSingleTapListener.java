// Stands in for mapviewballoons' com.readystatesoftware.maps.OnSingleTapListener, which no
// registry serves: told of a tap on the map that no overlay item took.
package com.readystatesoftware.maps;

import android.view.MotionEvent;

public interface OnSingleTapListener {
	public boolean onSingleTap(MotionEvent e);
}
