/*
 * Feeds a ViewPager with one image page per URL string. Each page is a SmartImageView that
 * instantiateItem creates, adds to the container and returns as its own key. That is why
 * isViewFromObject compares by identity and destroyItem can cast the key back to a View to remove
 * it.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class SmartImageAdapter extends PagerAdapter{

	private ArrayList<String> _items;
	private Context _context;
	
	public SmartImageAdapter(Context context, ArrayList<String> collection){
		_items = collection;
		_context = context;
	}
	
	public ArrayList<String> getCollection() {
		return _items;
	}

	public int getCount() {
		return _items.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public void finishUpdate(View container) {}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		SmartImageView img = new SmartImageView(_context);
		img.setImageUrl(_items.get(position));
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setAdjustViewBounds(false);

		container.addView(img);
		
		return img;
	}

	// setters & getters
	public void setViewCollection(ArrayList<String> viewCollection){
		// The new list replaces the old one outright; notifyDataSetChanged makes the pager call
		// getCount again.
		_items = viewCollection;
		
		notifyDataSetChanged();
	}
}
