// Stands in for mapviewballoons' com.readystatesoftware.maps.TapControlledMapView, which no
// registry serves: a MapView that passes a tap no overlay handled to its OnSingleTapListener.
package com.readystatesoftware.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

public class TapControlledMapView extends MapView {

	private OnSingleTapListener singleTapListener;

	public TapControlledMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTapListener(OnSingleTapListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}

	@Override
	protected boolean onSingleTap(MotionEvent event) {
		if (super.onSingleTap(event)) {
			return true;
		}
		return singleTapListener != null && singleTapListener.onSingleTap(event);
	}
}
