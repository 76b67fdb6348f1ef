/*
 * Shows saved flight searches as two-line list rows and tracks which rows the user has selected.
 * The rows come from a list of FlightSearchRequestEntity objects that the adapter holds by
 * reference. The selection is a list of row positions: addSelectedIndex toggles a position, and
 * removeItemAtIndex keeps the positions in step with the data and also deletes the removed entity.
 * getView builds a fresh row on each call and fills it with the airports, dates and seat count,
 * giving selected positions a different background.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.entities.FlightSearchRequestEntity;
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;

public class FlightPastSearchAdapter extends BaseAdapter {
	
	/***** OBJECT DECLARATIONS *****/
	private Context _context;
	private List<FlightSearchRequestEntity> _itemList;
	private SimpleDateFormat dateFormat;
	
	/**
	 * Holds row positions, not ids. Each position appears at most once, because addSelectedIndex
	 * toggles instead of adding duplicates and removals shift the other positions without merging
	 * them.
	 */
	private ArrayList<Integer> _selectedIndexes = new ArrayList<Integer>();
	
	public FlightPastSearchAdapter(Context context, List<FlightSearchRequestEntity> searchList){
		super();
		dateFormat = new SimpleDateFormat("EEE, MMM dd");
		
		_context = context;
		_itemList = searchList;
	}
	


	@Override
	public int getCount() {
		return _itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return _itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return _itemList.get(position).id;
	}
	
	/**
	 * Toggles the selection: calling it on a position that is already selected deselects it.
	 */
	public void addSelectedIndex(int index){
		
		if(_selectedIndexes.contains(index)){
			removeSelectedIndex(index);
		}else{
			_selectedIndexes.add(index);
		}
		
	}
	
	public void removeSelectedIndex(int index){
		
		if(_selectedIndexes.contains(index)){
			// The index is boxed so that remove(Object) deletes the matching value. remove(int)
			// would instead delete whatever sits at that list position.
			_selectedIndexes.remove(new Integer(index));
		}
	}
	
	/**
	 * The entity is read before it leaves the list so it can still be deleted afterwards.
	 * Selections after the removed row shift down, e.g. selected {1, 4} with row 2 removed becomes
	 * {1, 3}.
	 */
	public void removeItemAtIndex(int index){
		FlightSearchRequestEntity entity = _itemList.get(index);
		
		_itemList.remove(index);
		
		removeSelectedIndex(index);
		// Selected rows after the removed one move up by one, as their positions do.
		for(int i = 0; i < _selectedIndexes.size(); i++){
			if(_selectedIndexes.get(i) > index)
				_selectedIndexes.set(i, _selectedIndexes.get(i) - 1);
		}
		
		entity.delete();
		
		notifyDataSetChanged();
	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FlightSearchRequestEntity item = _itemList.get(position);
		
		RelativeLayout mainRelativeLayout = new RelativeLayout(_context);
		
		TextView lblSearch = new TextView(_context);
		lblSearch.setBackgroundResource(R.drawable.bg_listview_item);
		
		Date departureDate = null;
		Date returnDate = null;
		try {
			// Dates are stored as strings in the save format and reformatted for display. The
			// return date is parsed only when isReturn is 1.
			departureDate = FlightSearchRequest.DateFormatToSave.parse(item.DepartingDate);
			
			if(item.isReturn == 1)
				returnDate = FlightSearchRequest.DateFormatToSave.parse(item.ReturnDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Airport departureAirport = Airport.getAirportByID(item.DepartingAirport);
		Airport arrivalAirport = Airport.getAirportByID(item.ArrivingAirport);
		
		//Append the airports here
		String displayString = departureAirport.Code + " (" + departureAirport.City + ") - " + arrivalAirport.Code + " (" + arrivalAirport.City + ")" + "\n";
		displayString = displayString + dateFormat.format(departureDate);
		
		if(item.isReturn == 1){
			displayString = displayString + " - " + dateFormat.format(returnDate);
		}
		
		// Pluralises the seat label: 1 gives "1 seat", 3 gives "3 seats".
		displayString = displayString + " - " + item.numPassengers + " seat" + (item.numPassengers == 1 ? "" : "s");
		
		SpannableString passengerTextBlock = new SpannableString(displayString);
		// The first newline splits the text. The airport line before it gets bold plus the heading
		// style, and everything from the newline onward gets the subtext style.
		passengerTextBlock.setSpan(new StyleSpan(Typeface.BOLD), 0, displayString.indexOf("\n"), 0);
		passengerTextBlock.setSpan(new TextAppearanceSpan(_context, R.style.TextView_Table_DefaultWithSubtext), 0, displayString.indexOf("\n"), 0);
		passengerTextBlock.setSpan(new TextAppearanceSpan(_context, R.style.TextView_Table_Default_SubText), displayString.indexOf("\n"), displayString.length(), 0);
		
		lblSearch.setText(passengerTextBlock);
		lblSearch.setPadding(10, 5, 0, 5);
		
		if(_selectedIndexes.contains(position)){
			lblSearch.setBackgroundResource(R.drawable.bg_listview_item_selected);
		}else{
			lblSearch.setBackgroundResource(R.drawable.bg_listview_item);
		}

		mainRelativeLayout.addView(lblSearch, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Functions.convertDpToPixel(46, _context)));
		
		return mainRelativeLayout;
	}
	

}
