/*
 * Draws a tab background as three filled shapes stacked in this order: dark, light, then the main
 * fill. Each spans the full width from the top, and each later layer's bottom edge sits 2 px
 * higher, so the earlier layers show as two bands along the bottom. When selected, every bottom
 * edge rises to a point at the horizontal centre, forming a notch. setSelected stores the flag and
 * redraws. init builds the paints once, and draw rebuilds the paths from the current bounds on
 * every call.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class HotelDetailTabBgDrawable extends Drawable {

	private Paint fillPaint, lightStrokePaint, darkStrokePaint, clipPaint;
	private Path fillPath, lightTrianglePath, darkTrianglePath, clipPath;

	private Context _context;

	private boolean _isSelected = false;

	/**
	 * Half-width and height of the notch, and the vertical step between layers, all in pixels.
	 */
	private int _triangleWidth = 6, _triangleHeight = 10;
	private int _strokeOffset = 2;

	public HotelDetailTabBgDrawable(Context context)
	{
		super();
		this._context = context;
		init();
	}

	private void init()
	{
		fillPaint = new Paint();
		fillPaint.setColor(_context.getResources().getColor(R.color.hotel_details_tab_main_bg));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		lightStrokePaint = new Paint();
		lightStrokePaint.setColor(_context.getResources().getColor(R.color.hotel_details_tab_main_stroke_light));
		lightStrokePaint.setStyle(Paint.Style.FILL);
		lightStrokePaint.setAntiAlias(true);
		darkStrokePaint = new Paint();
		darkStrokePaint.setColor(_context.getResources().getColor(R.color.hotel_details_tab_main_stroke_dark));
		darkStrokePaint.setStyle(Paint.Style.FILL);
		darkStrokePaint.setAntiAlias(true);
		lightTrianglePath = new Path();
		darkTrianglePath = new Path();
		clipPath = new Path();
		fillPath = new Path();
	}

	public void setSelected(boolean selected)
	{
		_isSelected = selected;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas)
	{
		int WIDTH = getBounds().width();
		int HEIGHT = getBounds().height();
		// For example, a width of 200 puts the notch apex at x = 100.
		int CENTER = WIDTH/2;

		Functions.writeLog("CANVAS_INF", "Width: " + WIDTH + ", Height: " + HEIGHT); 

		darkTrianglePath.reset();
		darkTrianglePath.moveTo(0, 0);
		darkTrianglePath.lineTo(0, HEIGHT);
		lightTrianglePath.reset();
		lightTrianglePath.moveTo(0, 0);
		lightTrianglePath.lineTo(0, HEIGHT-_strokeOffset);
		fillPath.reset();
		fillPath.moveTo(0, 0);
		// Each later layer's bottom edge is 2 px higher: dark at HEIGHT, light at HEIGHT-2, fill
		// at HEIGHT-4.
		fillPath.lineTo(0, HEIGHT-(_strokeOffset*2));

		// Selected tabs get a notch pointing up at the bottom centre
		if (_isSelected) {
			// With WIDTH 200 and HEIGHT 40, the dark notch runs through (94,40), (100,30) and
			// (106,40). The light notch runs through (92,38), (100,28) and (108,38). The fill
			// notch runs through (90,36), (100,25) and (110,36), which leaves a 2 px band of each
			// colour along the notch too.
			darkTrianglePath.lineTo(CENTER-_triangleWidth, HEIGHT);
			darkTrianglePath.lineTo(CENTER, HEIGHT-_triangleHeight);
			darkTrianglePath.lineTo(CENTER+_triangleWidth, HEIGHT);
			lightTrianglePath.lineTo(CENTER-(_triangleWidth+_strokeOffset), HEIGHT-_strokeOffset);
			lightTrianglePath.lineTo(CENTER, HEIGHT-_triangleHeight-_strokeOffset);
			lightTrianglePath.lineTo(CENTER+_triangleWidth+_strokeOffset, HEIGHT-_strokeOffset);
			fillPath.lineTo(CENTER-(_triangleWidth+(_strokeOffset*2)), HEIGHT-(_strokeOffset*2));
			fillPath.lineTo(CENTER, HEIGHT-_triangleHeight-(_strokeOffset*2)-1);
			fillPath.lineTo(CENTER+_triangleWidth+(_strokeOffset*2), HEIGHT-(_strokeOffset*2));
		}

		darkTrianglePath.lineTo(WIDTH, HEIGHT);
		darkTrianglePath.lineTo(WIDTH, 0);
		darkTrianglePath.close();

		lightTrianglePath.lineTo(WIDTH, HEIGHT-_strokeOffset);
		lightTrianglePath.lineTo(WIDTH, 0);
		lightTrianglePath.close();

		fillPath.lineTo(WIDTH, HEIGHT-(_strokeOffset*2));
		fillPath.lineTo(WIDTH, 0);
		fillPath.close();

		// Order matters. Each later path covers the earlier one except for the strip below its own
		// bottom edge.
		canvas.drawPath(darkTrianglePath, darkStrokePaint);
		canvas.drawPath(lightTrianglePath, lightStrokePaint);
		canvas.drawPath(fillPath, fillPaint);
	}

	@Override
	public int getOpacity()
	{
		return 0;
	}

	/**
	 * Alpha and colour-filter requests are ignored, so the paints keep their resource colours.
	 */
	@Override
	public void setAlpha(int alpha)
	{

	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{

	}


}
