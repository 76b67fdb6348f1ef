/*
 * Adapts a list of GeoNameItem to a ListView, one recycled row per place showing only its
 * toponymName. setItems replaces the list and redraws the rows.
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
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;

/**
 * Lists places found by name, one GeoNameItem per row.
 */
public class CitySearchAdapter extends BaseAdapter {

	private Context _context;
	
	private ArrayList<GeoNameItem> _items;
	
	public CitySearchAdapter(Context context, ArrayList<GeoNameItem> items){
		
		_context = context;
		_items = items;
	}
	
	@Override
	public int getCount() {
		// The list must be set; a null list from the constructor or setItems makes this throw.
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids follow the current list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null){
			v = LayoutInflater.from(_context).inflate(R.layout.listview_item_city, parent, false);
			// The background is applied only on inflation; recycled rows already have it.
			v.setBackgroundResource(R.drawable.bg_listview_item);
		}
		
		TextView tv = (TextView)v.findViewById(R.id.textview_listitem_city);
		tv.setText(_items.get(position).toponymName);
		
		return v;
	}
	
	public void setItems(ArrayList<GeoNameItem> items){
		// The list is stored by reference and the view is told to redraw.
		_items = items;
		notifyDataSetChanged();
	}

}
