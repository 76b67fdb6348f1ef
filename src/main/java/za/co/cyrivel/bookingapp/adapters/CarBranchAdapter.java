/*
 * Adapts a branch list to a ListView, one recycled row per branch with name and area. A null list
 * is shown as empty. setItems swaps the whole list and redraws, which is how a filtered result
 * reaches the screen.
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
import za.co.cyrivel.bookingapp.servicelib.carhire.BranchItem;

/**
 * Lists car hire branches by name, with the branch's area underneath, for CarBranchPickerFragment.
 */
public class CarBranchAdapter extends BaseAdapter {

	private Context _context;
	
	private ArrayList<BranchItem> _items;
	
	public CarBranchAdapter(Context context, ArrayList<BranchItem> items){
		
		_context = context;
		_items = items;
	}
	
	@Override
	public int getCount() {
		
		// A null list counts as zero rows, so the list view draws nothing.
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
		// The id is the row position, so it changes whenever setItems reorders or filters the
		// branches.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null)
			v = LayoutInflater.from(_context).inflate(R.layout.listview_item_car_branch, parent, false);
		
		// Only called for positions below getCount, so the list here is never null.
		BranchItem branch = _items.get(position);
		
		TextView tvName = (TextView)v.findViewById(R.id.textview_listitem_car_branch_name);
		TextView tvArea = (TextView)v.findViewById(R.id.textview_listitem_car_branch_area);
		
		tvName.setText(branch.BranchName);
		tvArea.setText(branch.MetroDesc);
		
		return v;
	}
	
	/**
	 * Replaces the listed branches, e.g. with the result of a new name filter.
	 */
	public void setItems(ArrayList<BranchItem> items){
		// The list is kept by reference, not copied.
		_items = items;
		notifyDataSetChanged();
	}

}
