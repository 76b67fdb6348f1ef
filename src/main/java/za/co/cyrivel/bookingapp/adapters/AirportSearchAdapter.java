/*
 * Adapts an in-memory airport list to a ListView. Rows are recycled, and each row's text is
 * rebuilt from the airport at its position. The list is kept by reference, so later changes show
 * only after the view is notified.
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
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;

/**
 * Lists airports, one per row, as the airport name followed by its code.
 */
public class AirportSearchAdapter extends BaseAdapter {

	private Context _context;
	
	private ArrayList<Airport> _items;
	
	public AirportSearchAdapter(Context context, ArrayList<Airport> items){
		
		_context = context;
		_items = items;
	}
	
	@Override
	public int getCount() {
		// The list passed to the constructor must not be null, or this throws.
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the airport's id.
		return _items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// The background is set only on a freshly inflated row; recycled rows keep it.
		if(v == null){
			v = LayoutInflater.from(_context).inflate(R.layout.listview_item_city, parent, false);
			v.setBackgroundResource(R.drawable.bg_listview_item);
		}
		
		Airport airport = _items.get(position);
		TextView tv = (TextView)v.findViewById(R.id.textview_listitem_city);
		// An airport named X with code Y shows as "X (Y)".
		tv.setText(airport.Name + " (" + airport.Code + ")");
		
		return v;
	}

}
