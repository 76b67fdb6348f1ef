/*
 * Builds one tab by inflating its body, filling the trip label and date, and adding a TriangleTail
 * underneath. setSelected snaps the colours and the tail into place at once, while showTail and
 * hideTail animate the tail and use _isTailShown to ignore repeated calls. setIsAnimating tells
 * the tail when a scale is running, and the end listener turns it back off.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripItem;

/**
 * One tab of the My Trips tab row: the trip's kind and date, with a tail under it that points at
 * the trip's page while the tab is selected.
 */
public class MytripTab extends LinearLayout
{
	/**
	 * Length of one fold or unfold, in milliseconds.
	 */
	private static final int TAIL_ANIMATION_DURATION = 200;

	private Context _context;
	private View _v;
	private MyTripItem _tripItem;
	private View _body;
	private TextView lblType;
	private TextView lblDate;
	private TriangleTail _tail;
	/**
	 * Holds the state the tail should end in. It is set before an animation starts, so the guards
	 * and the end listener see the target, not the current frame.
	 */
	private boolean _isTailShown = false;

	public MytripTab(Context context, MyTripItem tripItem)
	{
		super(context);
		_context = context;
		_tripItem = tripItem;
		init();
	}

	private void init()
	{
		// Vertical orientation, so the tail added in init stacks below the inflated body.
		setOrientation(VERTICAL);
		_v = LayoutInflater.from(_context).inflate(R.layout.view_mytrip_tab, this);

		_body = _v.findViewById(R.id.container_mytrip_tab_body);
		lblType = (TextView) _v.findViewById(R.id.lbl_mytrip_tab_type);
		lblDate = (TextView) _v.findViewById(R.id.lbl_mytrip_tab_date);

		// Any type other than car hire or flight is labelled as a hotel.
		if (_tripItem.BookingType == MyTripItem.BookingTypes.Carhire.getID())
		{
			lblType.setText(R.string.mytrip_tab_car);
		}
		else if (_tripItem.BookingType == MyTripItem.BookingTypes.Flight.getID())
		{
			// Flight items must carry FlightInfo with both airports; the label shows their codes
			// joined by " - ".
			lblType.setText(_tripItem.FlightInfo.departingAirport.Code + " - " + _tripItem.FlightInfo.arrivalAirport.Code);
		}
		else
		{
			lblType.setText(R.string.mytrip_tab_hotel);
		}

		// CreationDate is the trip's own date: the stay, pickup or departure day.
		lblDate.setText(new SimpleDateFormat("EEE, MMM dd").format(_tripItem.CreationDate));

		// The tail is drawn in code, so it is added here rather than in the layout.
		_tail = new TriangleTail(_context);
		// Width and height come from dimension resources, and the tail is centred horizontally
		// under the body.
		LayoutParams tailParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.mytrip_tab_tail_width), getResources().getDimensionPixelSize(R.dimen.mytrip_tab_tail_height));
		tailParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Starts hidden; setSelected or showTail reveals it.
		_tail.setVisibility(View.INVISIBLE);
		addView(_tail, tailParams);
	}

	/**
	 * A selected tab takes the tail's colour, with white text, and shows its tail at once; an
	 * unselected one hides it.
	 */
	@Override
	public void setSelected(boolean selected)
	{
		super.setSelected(selected);

		_body.setBackgroundColor(selected ? getResources().getColor(R.color.mytrips_tab_bg_tail_fill) : Color.TRANSPARENT);
		lblType.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
		lblDate.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
		// Stops any running fold so the tail takes its new state at once.
		_tail.clearAnimation();
		_isTailShown = selected;
		_tail.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Folds the tail up into the tab, animated or at once.
	 */
	public void hideTail(boolean animate)
	{
		if (!_isTailShown)
			return;

		_isTailShown = false;

		if (animate)
		{
			// The tail stays VISIBLE while it shrinks from full height to zero, and the end
			// listener hides it.
			startTailAnimation(1f, 0f);
		}
		else
		{
			_tail.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Unfolds the tail out of the tab, animated or at once.
	 */
	public void showTail(boolean animate)
	{
		if (_isTailShown)
			return;

		_isTailShown = true;
		// Made visible before the animation starts so the growth can be seen; without animation
		// this alone shows it.
		_tail.setVisibility(View.VISIBLE);

		if (animate)
		{
			startTailAnimation(0f, 1f);
		}
	}

	private void startTailAnimation(float fromHeight, float toHeight)
	{
		// Width stays at 1 and the height scales around the top edge at the horizontal centre, so
		// the tail folds toward the tab.
		ScaleAnimation animation = new ScaleAnimation(1f, 1f, fromHeight, toHeight, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(TAIL_ANIMATION_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The outline is left out while the tail is scaled; the redraw brings it back.
				_tail.setIsAnimating(false);
				// Visibility follows _isTailShown at the end, not the direction of this animation,
				// so the latest show or hide call wins.
				_tail.setVisibility(_isTailShown ? View.VISIBLE : View.INVISIBLE);
				_tail.invalidate();
			}
		});

		// Set before starting, so the tail draws every scaled frame in its animating mode.
		_tail.setIsAnimating(true);
		_tail.startAnimation(animation);
	}
}
