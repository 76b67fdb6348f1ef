/*
 * Lists strings as fixed-height text rows and gives two action labels their own ids, so a click
 * handler can tell them apart. A null list counts as empty.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;

public class StringLabelAdapter extends BaseAdapter{

	private Context _context;
	private ArrayList<String> _items;
	
	public StringLabelAdapter(Context context, ArrayList<String> stringList){
		_context = context;
		_items = stringList;
	}

	@Override
	public int getCount() {
		return _items != null ? _items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return _items != null ? _items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Maps a row to a string resource id by comparing its text with the localized cancel and
		// change labels. For example, a row that reads the cancel text gets id
		// R.string.action_mytrip_flight_cancel; any other text, or a null list, gets 0.
		if(_items != null){
			if(_items.get(position).equals(_context.getResources().getString(R.string.action_mytrip_flight_cancel)))
				return R.string.action_mytrip_flight_cancel;
			else if(_items.get(position).equals(_context.getResources().getString(R.string.action_mytrip_flight_change)))
				return R.string.action_mytrip_flight_change;
		}
	
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		LayoutInflater inflater = LayoutInflater.from(_context);
		TextView tv = (TextView)inflater.inflate(R.layout.textview_table_style, null);
		// AbsListView.LayoutParams are used because the row's parent is a list; the height is the
		// list_item_height dimension in pixels, cut to an int.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) _context.getResources().getDimension(R.dimen.list_item_height));
		tv.setLayoutParams(params);
		tv.setText(_items.get(position));
		
		return tv;
	}
}
