/*
 * Pages through a list of drawable resource ids, showing one stretched image per page.
 * instantiateItem creates an ImageView, adds it to the pager and returns the view itself as the
 * page key. isViewFromObject and destroyItem rely on that key.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

/**
 * Implements the abstract adapter for the help screens
 */
public class HelpAdapter extends PagerAdapter {
	
	private Context _context;
	
	private ArrayList<Integer> _items;
	
	public HelpAdapter(Context context, ArrayList<Integer> collection){
		super();
		
		_items = collection;
		_context = context;
	}
	
	public ArrayList<Integer> getCollection(){
		return _items;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Page keys are the views themselves, so a view matches only its own key.
		return view.equals(object);
	}
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void finishUpdate(View collection) {
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		Functions.writeLog("GET_IMAGE", String.valueOf(_items.get(position)) + " resID @ " + position);
		
		ImageView img = new ImageView(_context);
		img.setImageResource(_items.get(position));
		// FIT_XY stretches the image to fill the page without keeping its aspect ratio.
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setAdjustViewBounds(false);
		
		try{
			((ViewPager) collection).addView(img);
		}catch(Exception e){
			//Failures while adding the view are ignored
		}
        
		return img;
	}
	
	/**
	 * Replaces the list, which is held by reference, and asks the pager to refresh.
	 */
	public void setResourceCollection(ArrayList<Integer> resourceCollection){
		_items = resourceCollection;
		notifyDataSetChanged();
	}
}
