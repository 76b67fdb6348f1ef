package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.views.CustomViewPager;

/**
 * Pages through the trip views of My Trips, one trip per page. Each page is also registered with
 * the pager, which needs the page views for its transition effect.
 */
public class MyTripAdapter extends PagerAdapter {

	private Context _context;
	
	private ArrayList<View> _views;
	
	private CustomViewPager _pager;
	
	public MyTripAdapter(Context context, ArrayList<View> views, CustomViewPager pager){
		
		_context = context;
		_views = views;
		_pager = pager;
	}
	
	@Override
	public int getCount() {
		return _views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = _views.get(position);
		container.addView(view);
		_pager.setObjectForPosition(view, position);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
