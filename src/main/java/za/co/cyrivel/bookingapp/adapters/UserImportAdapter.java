/*
 * Lists users as rows showing name and surname, using the city list-item layout. Items come from
 * the constructor or from setItems, which also refreshes the list; until then the list is null and
 * counts as empty.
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
import za.co.cyrivel.bookingapp.servicelib.objects.UserInfo;

public class UserImportAdapter extends BaseAdapter {

	private Context _context;
	private ArrayList<UserInfo> _items;
	
	public UserImportAdapter(Context context){
		_context = context;
	}
	
	public UserImportAdapter(Context context, ArrayList<UserInfo> items){
		_context = context;
		_items = items;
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
		// Every row reports id 0, so click handlers must use the position to find the user.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(_context);
		View v = inflater.inflate(R.layout.listview_item_city, null);
		v.setBackgroundResource(R.drawable.bg_listview_item);

		// If the layout lacks this id the lookup returns null, and the row is shown without text.
		TextView tv = (TextView)v.findViewById(R.id.textview_listitem_city);
		if(tv != null)
			tv.setText(_items.get(position).Name + " " + _items.get(position).Surname);
		
		return v;
	}
	
	// setters
	public void setItems(ArrayList<UserInfo> items){
		_items = items;
		
		notifyDataSetChanged();
	}
}
