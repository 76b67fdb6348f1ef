/*
 * Serves a fixed list of existing views as pager pages: each page is the view itself, so
 * isViewFromObject compares identity. Views are never created or inflated here. Destroying a page
 * only detaches it, and the same view comes back when paged to again.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.views.CustomViewPager;

/**
 * Pages through a fixed list of ready-made views, one view per page. Given a CustomViewPager, each
 * page is also registered with it, which needs the page views for its transition effect.
 */
public class ViewAdapter extends PagerAdapter {

	private ArrayList<View> _views;
	
	private CustomViewPager _pager;
	
	/**
	 * The context is not kept; without the pager argument no pages are registered.
	 */
	public ViewAdapter(Context context, ArrayList<View> views){
		_views = views;
	}
	
	public ViewAdapter(Context context, ArrayList<View> views, CustomViewPager pager){
		this(context, views);
		_pager = pager;
	}
	
	/**
	 * Replaces the pages, e.g. after a page has been added to the list.
	 */
	public void setViewCollection(ArrayList<View> views){
		_views = views;
		// The new list is stored by reference, and the pager is told to reread the count.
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
		if(_pager != null)
			_pager.setObjectForPosition(view, position);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaches only; the view stays in the list for reuse.
		container.removeView((View) object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the very same view object that instantiateItem returned.
		return view == object;
	}

}
