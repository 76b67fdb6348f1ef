package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages through a fixed list of ready-made views, one view per page.
 */
public class ViewAdapter extends PagerAdapter {

	private Context _context;
	
	private ArrayList<View> _views;
	
	public ViewAdapter(Context context, ArrayList<View> views){
		
		_context = context;
		_views = views;
	}
	
	/**
	 * Replaces the pages, e.g. after a page has been added to the list.
	 */
	public void setViewCollection(ArrayList<View> views){
		_views = views;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return _views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = _views.get(position);
		// The same view may be paged by another adapter (the fullscreen pictures), so it leaves
		// its old pager first.
		if(view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		container.addView(view);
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
