/*
 * Fills a SwipeView with one centred text page per passenger and hands page changes to the
 * caller's listener.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.jasonfry.android.tools.ui.SwipeView;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;

/**
 * One page per passenger, in list order, showing the passenger's position and name. Swiping picks
 * the passenger; the page number is the index in the list.
 */
public class PassengerSelectSwipeview extends SwipeView
{
	public PassengerSelectSwipeview(Context context)
	{
		super(context);
	}

	public PassengerSelectSwipeview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setListAndListener(ArrayList<PassengerItem> passengers, OnPageChangedListener listener)
	{
		// Pages are appended, so a second call adds another set after the first and shifts the
		// indexes.
		for (int i = 0; i < passengers.size(); i++)
		{
			PassengerItem passenger = passengers.get(i);
			TextView page = new TextView(getContext());
			page.setGravity(Gravity.CENTER);
			// Padding is in pixels and the text size is in sp.
			page.setPadding(0, 16, 0, 16);
			page.setTextSize(18);
			// For example, the second of three passengers reads "2/3", then two spaces, then
			// title, name and surname.
			page.setText((i + 1) + "/" + passengers.size() + "  " + passenger.Title + " " + passenger.Name + " " + passenger.Surname);
			addView(page);
		}

		// Registered only after all the pages exist.
		setOnPageChangedListener(listener);
	}
}
