/*
 * Lets the user pick a city. Each time the view is created, the full city list is fetched in the
 * background. The list is then filtered by prefix as the user types: each text change starts a new
 * background filter and cancels one still running. Both the fetch and the filters deliver through
 * bindList, which builds the adapter and list listeners the first time and later only swaps the
 * items. Tapping a city passes it to the target fragment as an ICitySelectedListener and pops this
 * fragment. _cities holds the full fetched list that every filter reads.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.HotelCityAdapter;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.interfaces.ICitySelectedListener;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.CityResponse;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.HotelsHandler;

public class HotelTBOCityPickerFragment extends BaseFragment {

	/**
	 * The most recent filter task. Only one that is still RUNNING gets cancelled.
	 */
	private AsyncCityFilter _searchTask; 
	private EditText txtSearchText;
	private HotelCityAdapter _searchAdapter;
	private ListView lvSearchResults;
	private ArrayList<CityResponse.City> _cities;
	private CityResponse _response;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_v = inflater.inflate(R.layout.fragment_car_branch_picker, container, false);
		
		txtSearchText = (EditText) _v.findViewById(R.id.txt_car_branch_picker_searchtext);
		lvSearchResults = (ListView) _v.findViewById(R.id.listview_car_branch_picker_results);
		
		// Refetches the full city list each time the view is created, showing a progress dialog
		// meanwhile.
		new AsyncCityFetcher().execute();
		
		// An adapter left from an earlier view of this fragment is reattached to the new ListView
		// at once.
		if(_searchAdapter != null){
			lvSearchResults.setAdapter(_searchAdapter);
		}
		
		txtSearchText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(count >= 0){
					// Cancel a filter still running for the previous text
					if(_searchTask != null){
						if(_searchTask != null){
							if(_searchTask.getStatus().equals(AsyncTask.Status.RUNNING)){
								// Under AsyncTask rules, a cancelled task skips onPostExecute, so
								// results for stale text are never bound.
								_searchTask.cancel(true);
								_searchTask = null;
							}
						}
					}

					// Each filter runs on the whole current text, not on the single change.
					_searchTask = new AsyncCityFilter();
					_searchTask.execute(s.toString());
					
				}
			}});
		
		return _v;
	}
	
	private void bindList(ArrayList<CityResponse.City> result) {
		// The first result for each list view creates the adapter and listeners. Later results
		// only replace the items.
		if(_searchAdapter == null || lvSearchResults.getOnItemClickListener() == null){
			// Wraps this result list in a new adapter. Later calls pass their lists to setItems
			// instead.
			_searchAdapter = new HotelCityAdapter(getActivity(), result);
			lvSearchResults.setAdapter(_searchAdapter);
			
			lvSearchResults.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.requestFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(  
			                Context.INPUT_METHOD_SERVICE);
					// Touching the list hides the soft keyboard. Returning false lets the touch
					// still scroll the list and trigger item clicks.
					imm.hideSoftInputFromWindow(txtSearchText.getWindowToken(), 0);
					return false;
				}});
			
			lvSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// setTargetFragment must have been given a fragment that implements
					// ICitySelectedListener, or this cast fails.
					ICitySelectedListener listener = (ICitySelectedListener) getTargetFragment();
					listener.setSelectedCity((CityResponse.City) parent.getAdapter().getItem(position));
					_fragController.popBackStack();
				}});
		} else {
			_searchAdapter.setItems(result);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTitle();
		_fragController.getTabBar().removeLeftIcon();
		_fragController.getTabBar().removeRightIcon();
		_fragController.getTabBar().removeMainButton();
	}
	
	/**
	 * Runs a case-sensitive startsWith match, so "Cape" matches "Cape Town" but not "cape town".
	 * Empty text matches every city.
	 */
	class AsyncCityFilter extends AsyncTask<String, Integer, ArrayList<CityResponse.City>> {
		
		@Override
		protected ArrayList<CityResponse.City> doInBackground(String... params) {
			
			ArrayList<CityResponse.City> _filtered = new ArrayList<CityResponse.City>();
						
			// If the fetch has not finished, an empty list is returned, and binding it clears
			// whatever the list showed.
			if(_cities != null){
				for (CityResponse.City city : _cities) {
					if(city.CityName.startsWith(params[0]))
						_filtered.add(city);
				}
			} else {
				return _filtered;
			}
			
			return _filtered;
			
		}
		
		@Override
		protected void onPostExecute(ArrayList<CityResponse.City> result) {
			bindList(result);
		}
		
	}
	
	class AsyncCityFetcher extends AsyncTask<Void, Integer, CityResponse> {

		private ProgressDialog progress;
		
		@Override
		protected void onPreExecute() {
			// The dialog is created and shown once per fetch task.
			if(progress == null){
				progress = new ProgressDialog(getActivity(), getResources().getString(R.string.loading_getting_cities));
				progress.show();
			}
		}
		
		@Override
		protected CityResponse doInBackground(Void... params) {
			// The cities are fetched through HotelsHandler on the background thread.
			HotelsHandler handler = new HotelsHandler(getActivity());
			return handler.getCities();
		}
		
		@Override
		protected void onPostExecute(CityResponse result) {
			_response = result;
			// A null response leaves _cities and the list untouched, but the dialog is still
			// dismissed below.
			if(_response != null){
				_cities = result.cityList;
				bindList(_cities);
			}
			if(progress != null){
				progress.dismiss();
				progress = null;
			}
		}
		
	}
	
}
