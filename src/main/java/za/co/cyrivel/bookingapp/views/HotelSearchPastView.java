/*
 * Shows the hotel searches stored in the database as a list and lets the user act on them. init
 * loads the stored entities once through DBmanager, hands them to an
 * AccommodationPastSearchAdapter and wires two list listeners. A tap turns the chosen entity back
 * into an AccommodationSearchRequest and opens a HotelResultFragment through the parent fragment's
 * controller. A long press marks the row selected and opens a dialog whose Delete entry removes
 * that row. Selection state lives in the adapter, and every change to it is followed by
 * notifyDataSetInvalidated so the rows redraw.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.AccommodationPastSearchAdapter;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.fragments.HotelResultFragment;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.db.DBmanager;
import za.co.cyrivel.bookingapp.servicelib.entities.AccommodationSearchRequestEntity;

public class HotelSearchPastView extends LinearLayout
{

	private Context _context;
	private BaseFragment _parentFragment;
	private View _v;
	private List<AccommodationSearchRequestEntity> _pastList;
	private AccommodationPastSearchAdapter _adapter;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");
	private boolean _isInMultiSelectMode = false;


	/**
	 * The parent fragment must already be attached to an activity, because that activity is used
	 * both as this view's context and for inflating the layout.
	 */
	public HotelSearchPastView(BaseFragment parentFragment)
	{
		super(parentFragment.getActivity());
		
		_context = parentFragment.getActivity();
		_parentFragment = parentFragment;
		init();
	}

	
	private void init()
	{
		LayoutInflater inflater = LayoutInflater.from(_context);
		// Inflating with this as the root attaches the layout directly to this LinearLayout, so _v
		// is this view and later lookups search its children.
		_v = inflater.inflate(R.layout.view_hotel_search_past, this);
		
		//Get the past searches from the database
		_pastList = DBmanager.getPastHotelSearches();
		
		
		//Create an adapter for the past searches ListView
		final ListView mainContainer = (ListView) _v.findViewById(R.id.listview_past_searches);
		_adapter = new AccommodationPastSearchAdapter(_context, _pastList);
		mainContainer.setAdapter(_adapter);
		Functions.writeLog("PAST_RESULTS", String.valueOf(_pastList.size()));
		// The ListView shows this empty view instead of rows whenever the adapter reports no
		// items.
		mainContainer.setEmptyView(_v.findViewById(R.id.empty_view));
			
		//Get all the selected values from that list
		mainContainer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> listView, View view, final int position, long id)
			{
				// position is final so the cancel and delete listeners below act on the row that
				// was long-pressed.
				_adapter.addSelectedIndex(position);
				_adapter.notifyDataSetInvalidated();
				
				final AlertDialog dialog = new AlertDialog(_context);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling the dialog undoes the selection that was made when the dialog
						// opened.
						_adapter.removeSelectedIndex(position);
						_adapter.notifyDataSetInvalidated();						
					}
				});
				dialog.show();
				dialog.setMessage("Test");
				dialog.setTitle("Select Action");
				
				//Create view for delete button
				TextView tvDelete = (TextView) LayoutInflater.from(_context).inflate(R.layout.textview_table_style, null);
				tvDelete.setText("Delete");
				tvDelete.setBackgroundResource(R.drawable.bg_listview_item);
				tvDelete.setClickable(true);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) Functions.convertDpToPixel(46, _context));
				tvDelete.setLayoutParams(params);
				tvDelete.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						_adapter.removeItemAtIndex(position);
						dialog.dismiss();
					}
				});
				
				dialog.setView(tvDelete);
				
				// Returning true consumes the long press, so the item click listener does not also
				// fire for the same touch.
				return true;
			}
		});
		
		mainContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postition, long id) {
				// Outside multi-select mode a tap opens results for that past search; in
				// multi-select mode it only adds the row to the adapter's selection.
				if(!_isInMultiSelectMode){
					HotelResultFragment hrf = new HotelResultFragment(AccommodationSearchRequest.getSearchRequestFromEntity((AccommodationSearchRequestEntity) mainContainer.getAdapter().getItem(postition)));
					hrf.setController(_parentFragment.getFragmentController());
					_parentFragment.getFragmentController().updateContentFragment(hrf, true);
				}else{
					_adapter.addSelectedIndex(postition);
					_adapter.notifyDataSetInvalidated();
				}
			}
		});
	}
}
