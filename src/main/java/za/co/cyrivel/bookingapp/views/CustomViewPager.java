/*
 * Extends the pager in two ways: by reflection it swaps ViewPager's scroller for one that scales
 * every scroll duration, and it declines touches that land inside one chosen descendant. Both
 * constructors install the scroller, so setScrollDurationFactor works from construction onward.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.lang.reflect.Field;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

/**
 * A JazzyViewPager whose page-change animation can be slowed down, and which leaves touches on a
 * nested pager (the child id) to that pager.
 */
public class CustomViewPager extends JazzyViewPager
{
	/**
	 * 0 means no child, and onInterceptTouchEvent only checks ids above 0.
	 */
	private int _childId = 0;
	/**
	 * Kept even if the reflection below fails. In that case setting the factor still works but
	 * changes nothing.
	 */
	private DurationScroller _scroller;

	public CustomViewPager(Context context)
	{
		super(context);
		installScroller();
	}

	public CustomViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		installScroller();
	}

	/**
	 * ViewPager keeps its Scroller private, so it is swapped for one whose durations can be scaled.
	 */
	private void installScroller()
	{
		_scroller = new DurationScroller(getContext());
		try
		{
			// The field is looked up on ViewPager.class because getDeclaredField does not search
			// superclasses. Any failure is logged and the default scroller stays in place.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			scrollerField.set(this, _scroller);
		}
		catch (Exception e)
		{
			Functions.writeLog("VIEWPAGER", "Scroller not replaced: " + e);
		}
	}

	/**
	 * Page changes that follow take factor times their normal duration; 1 restores it.
	 */
	public void setScrollDurationFactor(double factor)
	{
		// Read at each startScroll, so it affects only scrolls that start after this call.
		_scroller._factor = factor;
	}

	/**
	 * The id of a nested pager inside this one's pages; touches that start on it are not taken
	 * by this pager.
	 */
	public void setChildId(int id)
	{
		_childId = id;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (_childId > 0)
		{
			// findViewById searches this pager and its descendants and returns the first view with
			// the id.
			View child = findViewById(_childId);
			if (child != null && child.isShown())
			{
				Rect rect = new Rect();
				child.getDrawingRect(rect);
				// This converts the child's rect into this pager's content coordinates, which
				// include the scroll offset. That is why the scroll is added to the touch point:
				// at scrollX 1080, a touch at x 100 tests 1180.
				offsetDescendantRectToMyCoords(child, rect);
				if (rect.contains((int) event.getX() + getScrollX(), (int) event.getY() + getScrollY()))
				{
					// The check runs on every intercept call, so the whole gesture stays with the
					// child while it remains inside the rect.
					return false;
				}
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	private static class DurationScroller extends Scroller
	{
		// The same easing ViewPager uses.
		private static final Interpolator INTERPOLATOR = new Interpolator()
		{
			public float getInterpolation(float t)
			{
				t -= 1.0f;
				// This maps 0 to 0 and 1 to 1, while t = 0.5 gives 1 - 0.03125 = 0.96875, so most
				// of the movement happens early.
				return t * t * t * t * t + 1.0f;
			}
		};

		private double _factor = 1;

		public DurationScroller(Context context)
		{
			super(context, INTERPOLATOR);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration)
		{
			// The cast truncates: a duration of 250 with factor 1.5 gives 375, with 0.3 gives 75,
			// and a factor of 0 makes the change instant.
			super.startScroll(startX, startY, dx, dy, (int) (duration * _factor));
		}
	}
}
