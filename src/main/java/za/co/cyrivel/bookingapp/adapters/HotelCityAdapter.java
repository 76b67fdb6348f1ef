/*
 * Lists city names from a CityResponse.City list, inflating a fresh row on each getView call. With
 * the single-argument constructor the list starts null and is supplied later through setItems.
 * Until then the adapter reports no rows and returns null items and 0 ids.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.CityResponse;

public class HotelCityAdapter extends BaseAdapter {

	private Context _context;
	
	private ArrayList<CityResponse.City> _items;
	
	public HotelCityAdapter(Context contex){
		
		_context = contex;
		
	}
	
	public HotelCityAdapter(Context context, ArrayList<CityResponse.City> items){
		
		_context = context;
		_items = items;
	}
	
	@Override
	public int getCount() {
		
		if(_items != null)
			return _items.size();
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(_items != null)
			return _items.get(position);
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		// The row id is the city's CityCode.
		if(_items != null)
			return _items.get(position).CityCode;
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(_context);
		View v = inflater.inflate(R.layout.listview_item_city, null);
		v.setBackgroundResource(R.drawable.bg_listview_item);
		
		TextView tv = (TextView)v.findViewById(R.id.textview_listitem_city);
		// The text is set only if the inflated layout contains the expected TextView.
		if(tv != null)
			tv.setText(_items.get(position).CityName);
		
		return v;
	}
	
	public void setItems(ArrayList<CityResponse.City> items){
		_items = items;
		notifyDataSetChanged();
	}

}
