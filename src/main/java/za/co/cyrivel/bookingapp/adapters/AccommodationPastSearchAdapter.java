/*
 * Lists saved accommodation searches, one row per entity: the destination name in bold on the
 * first line, then the stay dates and the guest count on the second. The caller toggles a set of
 * selected positions to highlight rows. removeItemAtIndex deletes an entity from the list and from
 * storage, then shifts the remaining selections so each stays on the same row. The list passed in
 * is kept as the same object, so a removal also changes the caller's list.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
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
import za.co.cyrivel.bookingapp.servicelib.accommodation.travelground.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.entities.AccommodationSearchRequestEntity;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;

public class AccommodationPastSearchAdapter extends BaseAdapter
{
	private Context _context;
	private List<AccommodationSearchRequestEntity> _itemList;
	/**
	 * Display pattern for the stay dates: short weekday name, short month name, two-digit day.
	 */
	private SimpleDateFormat dateFormat =  new SimpleDateFormat("EEE, MMM dd");
	/**
	 * Positions of the highlighted rows. They index into _itemList, so they must be shifted
	 * whenever a row is removed.
	 */
	private ArrayList<Integer> _selectedIndexes =  new ArrayList<Integer>();
	
	public AccommodationPastSearchAdapter(Context context, List<AccommodationSearchRequestEntity> tripList)
    {
        _context = context;
        _itemList = tripList;
    }
	
	@Override
	public int getCount()
	{
		return _itemList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _itemList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return _itemList.get(position).id;
	}
	
	/**
	 * Works as a toggle: an index that is already selected is deselected instead of being added a
	 * second time.
	 */
	public void addSelectedIndex(int index)
	{
		if(_selectedIndexes.contains(index)){
			removeSelectedIndex(index);
		}
		else{
			_selectedIndexes.add(index);
		}
	}
	
	public void removeSelectedIndex(int index)
	{
		if(_selectedIndexes.contains(index)){
			// The Object cast makes List remove the value index instead of the element at position
			// index.
			_selectedIndexes.remove((Object)index);
		}
	}
	
	public void removeItemAtIndex(int index)
	{	
		// The entity is held before removal so it can still be deleted from storage after the list
		// and the selections are updated.
		AccommodationSearchRequestEntity entity = _itemList.get(index);
		_itemList.remove(index);
		removeSelectedIndex(index);
		// The rows below move up one place, and so do their selections.
		for(int i = 0; i < _selectedIndexes.size(); i++){
			// For example, with selections {1, 4}, removing row 2 leaves {1, 3}; row 1 stays as it
			// was.
			if(_selectedIndexes.get(i) > index)
				_selectedIndexes.set(i, _selectedIndexes.get(i) - 1);
		}
		entity.delete();
		notifyDataSetChanged();		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Builds a new view for every row and ignores convertView, so one row's selection
		// background never carries over to another row.
		AccommodationSearchRequestEntity trip = _itemList.get(position);
		
		RelativeLayout container = new RelativeLayout(_context);
		
		GeoNameItem geo = new GeoNameItem(trip.destination);
		
		Date chkIn = null;
		Date chkOut = null;
		
		try
		{
			// The saved dates are strings in the request's save format and are parsed back into
			// Date objects here.
			chkIn =  AccommodationSearchRequest.DateFormatToSave.parse(trip.checkinDate);
			chkOut =  AccommodationSearchRequest.DateFormatToSave.parse(trip.checkoutDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		

		// A count of 1 reads "guest"; any other count, 0 included, reads "guests".
		String displayString = geo.toponymName + "\n"+ dateFormat.format(chkIn) + " - " +  dateFormat.format(chkOut) + " - " + trip.numGuests + " guest"+(trip.numGuests != 1 ? "s" : "");
		SpannableString text = new SpannableString(displayString);
		// The spans split at the first newline: bold and heading style before it, and subtext
		// style from the newline to the end.
		text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, displayString.indexOf("\n"), 0);
		text.setSpan(new TextAppearanceSpan(_context, R.style.TextView_Table_DefaultWithSubtext), 0, displayString.indexOf("\n"), 0);
		text.setSpan(new TextAppearanceSpan(_context, R.style.TextView_Table_Default_SubText), displayString.indexOf("\n"), displayString.length(), 0);	
		
		TextView tv = new TextView(_context);
		tv.setBackgroundResource(R.drawable.bg_listview_item);
		tv.setText(text);
		tv.setPadding(10, 5 , 0 , 5);
		
		if(_selectedIndexes.contains(position)){
			tv.setBackgroundResource(R.drawable.bg_listview_item_selected);
		}
		else{
			tv.setBackgroundResource(R.drawable.bg_listview_item);
		}
		// Each row is 46 dp tall, converted to pixels for the layout params.
		container.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Functions.convertDpToPixel(46, _context)));

		return container;
	}

}
