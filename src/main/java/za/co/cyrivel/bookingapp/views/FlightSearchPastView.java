/*
 * A list of past flight searches, read from DBmanager once when the view is built and shown
 * through a FlightPastSearchAdapter. Tapping a row turns its stored entity back into a
 * FlightSearchRequest and opens the results in a FlightSearchResultFragment. A long press
 * highlights the row and opens a dialog whose only action is Delete. Cancelling the dialog removes
 * the highlight. The parent fragment supplies both the context and the fragment controller used
 * for navigation.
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
import za.co.cyrivel.bookingapp.adapters.FlightPastSearchAdapter;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.fragments.FlightSearchResultFragment;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.db.DBmanager;
import za.co.cyrivel.bookingapp.servicelib.entities.FlightSearchRequestEntity;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;

public class FlightSearchPastView extends LinearLayout {
	
	private Context _context;
	private View _v;
	private List<FlightSearchRequestEntity> _pastList;
	private FlightPastSearchAdapter _adapter;
	private BaseFragment _parentFragment;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");
	
	private boolean _isInMultiSelectMode = false;
	
	/**
	 * The fragment must be attached, because getActivity() supplies both the view's context and
	 * the adapter's context.
	 */
	public FlightSearchPastView(BaseFragment parentFragment)
	{
		super(parentFragment.getActivity());
		_context = parentFragment.getActivity();
		_parentFragment = parentFragment;
		init();
	}
	
	private void init()
	{

		LayoutInflater inflater = LayoutInflater.from(_context);
		
		// Inflates the view_hotel_search_past layout, which provides the listview_past_searches
		// and empty_view ids used below.
		_v = inflater.inflate(R.layout.view_hotel_search_past, this);
	
		// The list is loaded only here, so searches saved later do not appear until a new view is
		// created.
		_pastList = DBmanager.getPastFlightSearches();
		
		final ListView mainContainer = (ListView)_v.findViewById(R.id.listview_past_searches);
		
		_adapter = new FlightPastSearchAdapter(_context, _pastList);
		
		mainContainer.setAdapter(_adapter);
		
		Functions.writeLog("PAST_RESULTS", String.valueOf(_pastList.size()));
		
		// The empty view is shown by the ListView whenever the adapter reports no rows.
		mainContainer.setEmptyView(_v.findViewById(R.id.empty_view));
		
		mainContainer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> listView, View view,final int position, long id) {
				
				// The row is marked selected first and the list redrawn, so the highlight is
				// visible while the dialog is open.
				_adapter.addSelectedIndex(position);
				_adapter.notifyDataSetInvalidated();
				
				final AlertDialog dialog = new AlertDialog(_context);
				
				// Fires when the user cancels the dialog, for example with Back. The dismiss() in
				// the Delete path does not trigger this listener.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						_adapter.removeSelectedIndex(position);
						_adapter.notifyDataSetInvalidated();
					}
				});
				
				dialog.show();
				
				dialog.setTitle("Select Action");
				
				TextView tvDelete = (TextView)LayoutInflater.from(_context).inflate(R.layout.textview_table_style, null);
				tvDelete.setText("Delete");
				tvDelete.setBackgroundResource(R.drawable.bg_listview_item);
				tvDelete.setClickable(true);
				
				// The height is 46dp in pixels, e.g. 92px at density 2.0.
				LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)Functions.convertDpToPixel(46, _context));
				
				tvDelete.setLayoutParams(tvParams);
				
				tvDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						
						// position is the index captured at the long press, and the adapter
						// removes that row.
						_adapter.removeItemAtIndex(position);
						dialog.dismiss();
					}
				});
				
				dialog.setView(tvDelete);
				
				// Returning true consumes the long press, so the item click listener below does
				// not also fire for it.
				return true;
			}
		});
		
		mainContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postition,
					long id) {
				
				// While _isInMultiSelectMode is false, its initial value, a tap opens the search
				// results. Otherwise the tap only adds the row to the adapter's selection.
				if (!_isInMultiSelectMode) {
					// The item is read from the list's adapter at the tapped position and
					// converted back into a request before the results fragment is created.
					FlightSearchResultFragment frf = new FlightSearchResultFragment( FlightSearchRequest.getSearchRequestFromEntity((FlightSearchRequestEntity)mainContainer.getAdapter().getItem(postition)));
					frf.setController(_parentFragment.getFragmentController());
					_parentFragment.getFragmentController().updateContentFragment(frf, true);
				} else {
					_adapter.addSelectedIndex(postition);
					_adapter.notifyDataSetInvalidated();
				}
			}
		});
	}
}
