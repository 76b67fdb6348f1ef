/*
 * Paints a downward-pointing triangle across the full view width, with its tip at the bottom
 * centre, in layers: a background fill, a thin outline that is skipped while animating, a bar
 * along the top edge, and an inset inner triangle on top. The constructor sets up the colours, the
 * margin, the paints and the paths once, and onDraw reuses them.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class TriangleTail extends View {
	
	int MAIN_MARGIN = 0;
	Paint bgFillPaint, blueFillPaint, bgStrokePaint, bgStrokeTrimPaint;
	Path bgTriangle, bgStroke, blueTriangle, strokeTrimPath;
	Rect strokeTrimRect;
	private boolean _isAnimating = false;	
	
	public TriangleTail(Context context) {
		super(context);
		
		MAIN_MARGIN = (int)this.getResources().getDimension(R.dimen.main_margin);		
		
		bgTriangle = new Path();
		bgStroke = new Path();
		blueTriangle = new Path();
		strokeTrimPath = new Path();
		
		bgFillPaint = new Paint();
		bgFillPaint.setColor(this.getResources().getColor(R.color.mytrips_tab_bg_tail_stroke_thick)); 
		bgFillPaint.setStyle(Paint.Style.FILL);
		bgFillPaint.setAntiAlias(true);
		bgStrokeTrimPaint = new Paint(bgFillPaint);
		
		blueFillPaint = new Paint(bgFillPaint);
		blueFillPaint.setColor(this.getResources().getColor(R.color.mytrips_tab_bg_tail_fill));
		
		bgStrokePaint = new Paint();
		bgStrokePaint.setColor(this.getResources().getColor(R.color.mytrips_tab_bg_tail_stroke_thin)); 
		bgStrokePaint.setStyle(Paint.Style.STROKE);
		bgStrokePaint.setAntiAlias(true);
		
		// Only the height is known here, and onDraw sets the right edge to the view width. A
		// margin of 16 px gives a bar from y 0 to 7.
		strokeTrimRect = new Rect(0, 0, 0, (MAIN_MARGIN / 2) - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		final int WIDTH = this.getWidth();
		final int HEIGHT = this.getHeight();
		Functions.writeLog("CANVAS", "Width: " + WIDTH + ", Height: " + HEIGHT);

		strokeTrimRect.right = WIDTH;
		int strokeSize = (int)Functions.convertDpToPixel(1, this.getContext());
		// The inner triangle is inset by half of this sum. A margin of 16 and a 2 px stroke give
		// 18, which moves the corners to (9,0), (WIDTH-9,0) and (WIDTH/2, HEIGHT-9).
		int blueStokeSize = MAIN_MARGIN + strokeSize;
		bgFillPaint.setStrokeWidth(strokeSize);
		bgStrokePaint.setStrokeWidth(strokeSize);

		// The paths are built again for the current size on each draw.
		bgTriangle.reset();
		blueTriangle.reset();
		bgStroke.reset();
		bgTriangle.moveTo(0, 0);
		bgTriangle.lineTo(WIDTH, 0);
		bgTriangle.lineTo(WIDTH/2, HEIGHT);
		bgTriangle.lineTo(0, 0);

		blueTriangle.moveTo(0 + (blueStokeSize / 2),0);
		blueTriangle.lineTo(WIDTH - (blueStokeSize / 2),0);
		blueTriangle.lineTo((WIDTH/2), HEIGHT - (blueStokeSize / 2));
		blueTriangle.lineTo(0 + (blueStokeSize / 2),0);

		bgStroke.moveTo(0, 0);
		bgStroke.lineTo(WIDTH, 0);
		bgStroke.lineTo(WIDTH/2, HEIGHT);
		bgStroke.lineTo(0, 0);

		canvas.drawPath(bgTriangle, bgFillPaint);
		if(!_isAnimating) {
			canvas.drawPath(bgStroke, bgStrokePaint);
		}
		// The bar is drawn after the outline, so it lies over the outline's top edge.
		canvas.drawRect(strokeTrimRect, bgStrokeTrimPaint);
		// The inner triangle is drawn last, so the background shows only as a border along the
		// slanted sides.
		canvas.drawPath(blueTriangle, blueFillPaint);
	}
	
	/**
	 * No redraw is requested here, so the change shows at the next onDraw.
	 */
	public void setIsAnimating(boolean isAnimating){
		_isAnimating = isAnimating;
	}

}
