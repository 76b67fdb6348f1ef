/*
 * Passes its trip views and pager to ViewAdapter, which does all the paging.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.views.CustomViewPager;

/**
 * Pages through the trip views of My Trips, one trip per page.
 */
public class MyTripAdapter extends ViewAdapter {

	public MyTripAdapter(Context context, ArrayList<View> views, CustomViewPager pager){
		// Giving the pager makes each page register with it as it is shown.
		super(context, views, pager);
	}

}
