/*
 * Shows each passenger as a checkbox row labelled with name and surname, and keeps a list of the
 * passengers whose boxes are ticked. The check listeners set in getView grow and shrink that list,
 * and getSelectedPassengers hands out the same list, so callers also see later ticks.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.views.CustomCheckbox;

public class PassengerSelectAdapter extends BaseAdapter {

	private Context _context;
	private ArrayList<PassengerItem> _passengers;

	/**
	 * Holds the ticked passengers in tick order; it mirrors the boxes only through the listeners,
	 * which add on check and remove on uncheck.
	 */
	private ArrayList<PassengerItem> selected = new ArrayList<PassengerItem>();

	public PassengerSelectAdapter(Context context, ArrayList<PassengerItem> passengers) {
		_context = context;
		_passengers = passengers;
	}

	public ArrayList<PassengerItem> getSelectedPassengers(){
		return selected;
	}
	@Override
	public int getCount() {
		return _passengers.size();
	}

	@Override
	public Object getItem(int position) {
		return _passengers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the passenger's ID field, so list click callbacks receive it as their id
		// argument.
		return _passengers.get(position).ID;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every row shown gets a new checkbox.
		CustomCheckbox chkBox = new CustomCheckbox(_context);
		chkBox.setText(_passengers.get(position).Name + " " + _passengers.get(position).Surname);
		// A row built again shows whether its passenger is already selected; the box is set before
		// the listener, so this adds nothing to the selection.
		chkBox.setChecked(selected.contains(_passengers.get(position)));
		chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					selected.add((PassengerItem)getItem(position));
				}
				else{
					selected.remove((PassengerItem)getItem(position));
				}
			}
		});

		return chkBox;
	}

}
