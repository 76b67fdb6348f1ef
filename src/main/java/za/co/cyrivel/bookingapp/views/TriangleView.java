/*
 * Fills a triangle spanning the whole view, pointing up or down according to the direction given
 * at construction. The colour resource is resolved into the paint once in the constructor, and the
 * path is rebuilt from the current size on each draw.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class TriangleView extends View {

	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;
	Paint fillPaint;
	Path trianglePath;
	private int _arrowDirection = DIRECTION_UP;

	public TriangleView(Context context, int colourResource, int arrowDirection) {
		super(context);
		_arrowDirection = arrowDirection;
		trianglePath = new Path();

		fillPaint = new Paint();
		fillPaint.setColor(this.getResources().getColor(colourResource));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int WIDTH = this.getWidth();
		final int HEIGHT = this.getHeight();
		Functions.writeLog("CANVAS", "Width: " + WIDTH + ", Height: " + HEIGHT);

		// The path is built again for the current size on each draw.
		trianglePath.reset();
		// Any direction value other than DIRECTION_UP takes the else branch and points the
		// triangle down, with its base along the top edge and its tip at the bottom centre.
		if (_arrowDirection == DIRECTION_UP) {
			trianglePath.moveTo(0, HEIGHT);
			trianglePath.lineTo(WIDTH, HEIGHT);
			trianglePath.lineTo(WIDTH / 2, 0);
			trianglePath.close();
		} else {
			trianglePath.moveTo(0, 0);
			trianglePath.lineTo(WIDTH / 2, HEIGHT);
			trianglePath.lineTo(WIDTH, 0);
			trianglePath.close();
		}
		canvas.drawPath(trianglePath, fillPaint);
	}

}
