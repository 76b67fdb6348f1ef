/*
 * Hands its pages and pager straight to ViewAdapter and adds no behaviour of its own.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.views.CustomViewPager;

/**
 * Pages through the sides of a boarding pass, one view per page.
 */
public class FlightTicketAdapter extends ViewAdapter {

	public FlightTicketAdapter(Context context, ArrayList<View> views, CustomViewPager pager){
		// Giving the pager makes each page register with it as it is shown.
		super(context, views, pager);
	}

}
