/*
 * Lists user entities as name-and-surname rows and keeps a set of selected row positions beside
 * them. Selections are plain indexes, so removeItemAtIndex has to shift them when a row goes.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.entities.UserInfoEntity;

public class UserInfoAdapter extends BaseAdapter {

	private List<UserInfoEntity> _items;
	private Context _context;
	private ArrayList<Integer> _selectedIndexes = new ArrayList<Integer>();
	
	public UserInfoAdapter(Context context){
		_context = context;
	}

	public UserInfoAdapter(Context context, List<UserInfoEntity> items) {
		_context = context;
		_items = items;
	}

	@Override
	public int getCount() {
		// There is no null check here, so the context-only constructor must be followed by
		// setItems before a list uses the adapter.
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return _items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(_context);
		View v = inflater.inflate(R.layout.listview_item_city, null);
		v.setBackgroundResource(R.drawable.bg_listview_item);

		TextView tv = (TextView)v.findViewById(R.id.textview_listitem_city);
		if(tv != null){
			tv.setText(_items.get(position).Name + " " + _items.get(position).Surname);
		}

		return v;
	}

	// setters
	public void setItems(ArrayList<UserInfoEntity> items) {
		_items = items;

		notifyDataSetChanged();
	}
	
	/**
	 * Toggles the index: one already selected is removed, otherwise it is added, so calling twice
	 * with 4 leaves 4 unselected.
	 */
	public void addSelectedIndex(int index){
		if(_selectedIndexes.contains(index)){
			removeSelectedIndex(index);
		}
		else{
			_selectedIndexes.add(index);
		}
	}
	
	public void removeSelectedIndex(int index){
		if(_selectedIndexes.contains(index)){
			// The Integer cast picks remove(Object), which deletes the value index rather than the
			// element at that position.
			_selectedIndexes.remove((Integer)index);
		}
	}
	
	public void removeItemAtIndex(int index){
		// Example: with selections 1, 3 and 5, removing row 3 drops 3 and shifts 5 to 4, leaving 1
		// and 4. The entity is read before it is removed so that delete can still be called on it.
		UserInfoEntity entity = _items.get(index);
		_items.remove(index);
		removeSelectedIndex(index);
		// The rows below move up one place, and so do their selections.
		for(int i = 0; i < _selectedIndexes.size(); i++){
			if(_selectedIndexes.get(i) > index)
				_selectedIndexes.set(i, _selectedIndexes.get(i) - 1);
		}
		entity.delete();
		notifyDataSetChanged();
	}
}
