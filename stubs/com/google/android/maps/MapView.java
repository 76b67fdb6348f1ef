// Stands in for the Google Maps v1 add-on's com.google.android.maps.MapView, which no registry
// serves. Not a real map: it paints a blank map area, keeps a centre and a visible span, draws its
// overlays on top, offers a tap to the overlays (last added first) and places child views that
// carry MapView.LayoutParams at their map point.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	GeoPoint mCenter = new GeoPoint(0, 0);
	int mLatSpanE6 = 1000000;
	int mLonSpanE6 = 1000000;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Paint mGridPaint = new Paint();
	private float mDownX;
	private float mDownY;

	private final Projection mProjection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			// This stub uses one linear scale on raw microdegrees, unlike the Maps add-on, which
			// uses a Mercator projection, so positions away from the centre differ from a real
			// map.
			double scale = microdegreesPerPixel();
			out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - mCenter.getLongitudeE6()) / scale);
			out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - mCenter.getLatitudeE6()) / scale);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double scale = microdegreesPerPixel();
			return new GeoPoint((int) Math.round(mCenter.getLatitudeE6() - (y - getHeight() / 2.0) * scale),
					(int) Math.round(mCenter.getLongitudeE6() + (x - getWidth() / 2.0) * scale));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mGridPaint.setColor(Color.rgb(0xD0, 0xCC, 0xC4));
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	/**
	 * This map has no zoom controls, so the setting is not used.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * One scale for both axes, large enough that the whole span fits the view.
	 */
	private double microdegreesPerPixel() {
		int width = Math.max(getWidth(), 1);
		int height = Math.max(getHeight(), 1);
		return Math.max((double) mLatSpanE6 / height, (double) mLonSpanE6 / width);
	}

	void mapChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xDC));
		float step = 48 * getResources().getDisplayMetrics().density;
		for (float x = step; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), mGridPaint);
		}
		for (float y = step; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, mGridPaint);
		}
		for (Overlay overlay : mOverlays) {
			// Each overlay is drawn once, with shadow false; the Maps add-on first makes a shadow
			// pass with true, then draws again with false.
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Point point = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				mProjection.toPixels(params.point, point);
				int childLeft = point.x + params.x - child.getMeasuredWidth() / 2;
				int childBottom = point.y + params.y;
				child.layout(childLeft, childBottom - child.getMeasuredHeight(), childLeft + child.getMeasuredWidth(), childBottom);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a tap within touch slop is acted on, so a drag never pans this map; the Maps
		// add-on's MapView pans on a drag when it is clickable.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
				onSingleTap(event);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Offers a tap to the overlays, the last added first; returns true when one handled it.
	 */
	protected boolean onSingleTap(MotionEvent event) {
		GeoPoint point = mProjection.fromPixels((int) event.getX(), (int) event.getY());
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i).onTap(point, this)) {
				invalidate();
				return true;
			}
		}
		return false;
	}

	/**
	 * Places a child so that its bottom centre sits on a map point, moved by x and y pixels.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
		}
	}
}
