// Stands in for mapviewballoons' com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay,
// which no registry serves: tapping an item's marker shows a balloon above it, and tapping the
// balloon calls onBalloonTap.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mapView;
	private BalloonOverlayView<Item> balloonView;
	private Item currentFocusedItem;
	private int currentFocusedIndex;
	private boolean showClose = true;
	private boolean showDisclosure = false;
	private boolean snapToCenter = true;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
	}

	public void setShowDisclosure(boolean showDisclosure) {
		this.showDisclosure = showDisclosure;
	}

	public void setSnapToCenter(boolean snapToCenter) {
		this.snapToCenter = snapToCenter;
	}

	/**
	 * Called when the balloon of the item at index is tapped.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected final boolean onTap(int index) {
		currentFocusedIndex = index;
		currentFocusedItem = getItem(index);

		hideAllBalloons();

		// The real mapviewballoons overlay builds its balloon through an overridable
		// createBalloonOverlayView(), so a subclass can supply its own balloon view; this stub has
		// no such hook and always builds a plain BalloonOverlayView here.
		if (balloonView == null) {
			balloonView = new BalloonOverlayView<Item>(mapView.getContext());
			balloonView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(currentFocusedIndex, currentFocusedItem);
				}
			});
			balloonView.close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideBalloon();
				}
			});
		}
		balloonView.setData(currentFocusedItem);
		balloonView.disclosure.setVisibility(showDisclosure ? View.VISIBLE : View.GONE);
		balloonView.close.setVisibility(showClose ? View.VISIBLE : View.GONE);

		// The balloon sits just above the top of the item's marker.
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, currentFocusedItem.getPoint(), 0,
				markerOf(currentFocusedItem).getBounds().top);
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}
		balloonView.setVisibility(View.VISIBLE);

		if (snapToCenter) {
			mapView.getController().animateTo(currentFocusedItem.getPoint());
		}
		return true;
	}

	private void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the balloon of every balloon overlay on the map.
	 */
	public void hideAllBalloons() {
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}
		hideBalloon();
	}
}
