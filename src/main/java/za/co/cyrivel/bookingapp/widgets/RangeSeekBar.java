/*
 * Draws a horizontal track with a thumb at each end of a chosen range and lets a touch drag the
 * nearer thumb. Values map linearly to x positions between leftEdge and rightEdge, one thumb
 * radius in from the padding, so a thumb at either extreme is drawn whole. A drag turns x back
 * into a value, rounds it for whole-number types, keeps min at or below max, and tells the
 * listener only on a real change.
 */
package za.co.cyrivel.bookingapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

/**
 * A line with two thumbs that pick a range between an absolute minimum and maximum. Dragging a
 * thumb snaps it to a value of the same number type as the bounds, e.g. whole hours for Integer.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Called during a drag with both selected values each time either one changes.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Which thumb the current touch drags; THUMB_NONE between gestures, which also draws both
     * thumbs unpressed.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    /**
     * The absolute bounds are fixed at construction; the min bound also decides the number type of
     * every value made from a touch.
     */
    private T _absoluteMinValue;
    private T _absoluteMaxValue;
    private T _selectedMinValue;
    private T _selectedMaxValue;
    private int _pressedThumb = THUMB_NONE;
    private OnRangeSeekBarChangeListener<T> _listener = null;

    private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float _thumbRadius;
    private float _lineHeight;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        _absoluteMinValue = absoluteMinValue;
        _absoluteMaxValue = absoluteMaxValue;
        _selectedMinValue = absoluteMinValue;
        _selectedMaxValue = absoluteMaxValue;
        // Thumb radius and line thickness are converted from dp once here; the radius also sets
        // the track's inset and the view's height.
        _thumbRadius = Functions.convertDpToPixel(12, context);
        _lineHeight = Functions.convertDpToPixel(4, context);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        _listener = listener;
    }

    public void setSelectedMinValue(T value) {
        _selectedMinValue = value;
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        _selectedMaxValue = value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width limit the bar asks for 200 dp; under EXACTLY or AT_MOST it takes the
        // whole width offered.
        int width = (int) Functions.convertDpToPixel(200, getContext());
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // One thumb diameter (24 dp from the 12 dp radius) plus vertical padding, then adjusted by
        // resolveSize to the parent's spec.
        int height = (int) (_thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerY = getHeight() / 2f;
        float minX = valueToScreen(_selectedMinValue);
        float maxX = valueToScreen(_selectedMaxValue);

        // The whole line in grey, the selected part between the thumbs in blue.
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(Color.LTGRAY);
        canvas.drawRect(leftEdge(), centerY - _lineHeight / 2, rightEdge(), centerY + _lineHeight / 2, _paint);
        _paint.setColor(Color.rgb(0x1A, 0x5E, 0xA8));
        canvas.drawRect(minX, centerY - _lineHeight / 2, maxX, centerY + _lineHeight / 2, _paint);

        // Thumbs are drawn after the track so they cover its ends; the max thumb is drawn last and
        // lies on top when both meet.
        drawThumb(canvas, minX, centerY, _pressedThumb == THUMB_MIN);
        drawThumb(canvas, maxX, centerY, _pressedThumb == THUMB_MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(pressed ? Color.rgb(0x1A, 0x5E, 0xA8) : Color.WHITE);
        // Fill, then outline on the same circle; with radius one pixel under _thumbRadius, the
        // 2-pixel stroke centred on it reaches exactly _thumbRadius.
        canvas.drawCircle(x, y, _thumbRadius - 1, _paint);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(2);
        _paint.setColor(Color.rgb(0x1A, 0x5E, 0xA8));
        canvas.drawCircle(x, y, _thumbRadius - 1, _paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer the touch is dragged. When both sit on the same spot, a touch
                // to the right takes the max thumb and one to the left the min thumb.
                float minDistance = Math.abs(event.getX() - valueToScreen(_selectedMinValue));
                float maxDistance = Math.abs(event.getX() - valueToScreen(_selectedMaxValue));
                // E.g. both thumbs at x 100: a touch at 90 gives equal distances with x below 100,
                // so the min thumb; a touch at 110 gives the max thumb.
                if (minDistance < maxDistance || (minDistance == maxDistance && event.getX() < valueToScreen(_selectedMinValue)))
                    _pressedThumb = THUMB_MIN;
                else
                    _pressedThumb = THUMB_MAX;

                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // The press itself moves the thumb to the touch, without waiting for a move.
                trackTouchEvent(event);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
                trackTouchEvent(event);
                _pressedThumb = THUMB_NONE;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                _pressedThumb = THUMB_NONE;
                invalidate();
                return true;
        }
        return false;
    }

    /**
     * Moves the pressed thumb to the touch, never past the other thumb, and reports the range to
     * the listener whenever a value changes.
     */
    private void trackTouchEvent(MotionEvent event) {
        T value = screenToValue(event.getX());
        boolean changed = false;

        // With no thumb pressed neither branch runs, so nothing changes and nothing is reported.
        if (_pressedThumb == THUMB_MIN) {
            // E.g. with max at 18, dragging the min thumb to 20 stops it at 18, the other thumb's
            // value.
            if (value.doubleValue() > _selectedMaxValue.doubleValue())
                value = _selectedMaxValue;
            // Compared as doubles, so a touch that rounds back to the same whole value sends no
            // update.
            changed = value.doubleValue() != _selectedMinValue.doubleValue();
            _selectedMinValue = value;
        } else if (_pressedThumb == THUMB_MAX) {
            if (value.doubleValue() < _selectedMinValue.doubleValue())
                value = _selectedMinValue;
            changed = value.doubleValue() != _selectedMaxValue.doubleValue();
            _selectedMaxValue = value;
        }

        if (changed) {
            invalidate();
            if (_listener != null)
                _listener.onRangeSeekBarValuesChanged(this, _selectedMinValue, _selectedMaxValue);
        }
    }

    private float leftEdge() {
        return getPaddingLeft() + _thumbRadius;
    }

    private float rightEdge() {
        return getWidth() - getPaddingRight() - _thumbRadius;
    }

    private float valueToScreen(T value) {
        // Linear map: bounds 0 and 24 with value 6 give normalized 0.25, a quarter of the way from
        // leftEdge to rightEdge.
        double range = _absoluteMaxValue.doubleValue() - _absoluteMinValue.doubleValue();
        // With equal bounds both thumbs sit at the left end.
        double normalized = range == 0 ? 0 : (value.doubleValue() - _absoluteMinValue.doubleValue()) / range;
        return (float) (leftEdge() + normalized * (rightEdge() - leftEdge()));
    }

    private T screenToValue(float x) {
        double normalized = (x - leftEdge()) / (rightEdge() - leftEdge());
        // Touches outside the track are clamped to its ends, so a value never leaves the absolute
        // bounds.
        normalized = Math.min(1, Math.max(0, normalized));
        // E.g. bounds 0 to 24 and normalized 0.52 give 12.48, which toNumberType rounds to 12 for
        // Integer bounds.
        double value = _absoluteMinValue.doubleValue() + normalized * (_absoluteMaxValue.doubleValue() - _absoluteMinValue.doubleValue());
        return toNumberType(value);
    }

    /**
     * Turns a double back into the type of the bounds, rounding for the whole-number types.
     */
    @SuppressWarnings("unchecked")
    private T toNumberType(double value) {
        if (_absoluteMinValue instanceof Integer)
            return (T) Integer.valueOf((int) Math.round(value));
        if (_absoluteMinValue instanceof Long)
            return (T) Long.valueOf(Math.round(value));
        if (_absoluteMinValue instanceof Float)
            return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }
}
