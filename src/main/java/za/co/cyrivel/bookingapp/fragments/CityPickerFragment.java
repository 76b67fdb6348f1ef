/*
 * Lets the user choose a city and hands the choice back to the fragment that opened it. The list
 * first shows a fixed set of default places. Once more than one character is typed, the list shows
 * the results of a background name search instead, and each keystroke cancels a search that is
 * still running. Touching the list hides the keyboard. Picking a row passes the item to the target
 * fragment through ICitySelectedListener and pops the back stack. onAttach sets the title and
 * clears the shared tab bar, so the controller must be set before the fragment is attached.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.app.Activity;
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
import za.co.cyrivel.bookingapp.adapters.CitySearchAdapter;
import za.co.cyrivel.bookingapp.interfaces.ICitySelectedListener;
import za.co.cyrivel.bookingapp.servicelib.CityNameSearch;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;

public class CityPickerFragment extends BaseFragment {
	
	// Members
	private AsyncCitySearchTask _searchTask;
	/**
	 * One adapter is used for the whole life of the view; it starts with the default places and is
	 * then refilled with each search's results.
	 */
	private CitySearchAdapter _searchAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_v = inflater.inflate(R.layout.fragment_citypicker, container, false);
		
		// Do some initial view work
		final EditText txtSearchText = (EditText) _v.findViewById(R.id.txt_citypicker_searchtext);
		final ListView lvSearchResults = (ListView) _v.findViewById(R.id.listview_citypicker_results);
		_searchAdapter = new CitySearchAdapter(getActivity(), getDefaultPlaces());
		lvSearchResults.setAdapter(_searchAdapter);
		
		// Set listeners
		lvSearchResults.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus moves to the list so that the text field gives up input before the
				// keyboard is hidden.
				v.requestFocus();
				
				// Hide the keyboard
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtSearchText.getWindowToken(),0);
				
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// registers item clicks.
				return false;
			}
		});
		
		lvSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The target fragment must be set and must implement ICitySelectedListener; the
				// cast and the call are not guarded.
				ICitySelectedListener listener = (ICitySelectedListener)getTargetFragment();
				listener.setSelectedCity((GeoNameItem) parent.getAdapter().getItem(position));
				_fragController.popBackStack();
			}
		});
		
		txtSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// One typed character does not search and two do; for example, typing "a" keeps
				// the current list and "ab" starts a search.
				if(s.length() > 1) {
					// Only a search still running is cancelled, so a late result cannot overwrite
					// the list after a newer query has started.
					if(_searchTask != null && _searchTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
						_searchTask.cancel(true);
						_searchTask = null;
					}
					_searchTask = new AsyncCitySearchTask();
					_searchTask.execute(s.toString());
				}
			}
		});
		
		return _v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// This runs at attach time, before the view exists, so it depends on _fragController
		// already being set.
		setTitle();
		
		// Setup header remove buttons
		_fragController.getTabBar().removeLeftIcon();
		_fragController.getTabBar().removeRightIcon();
		_fragController.getTabBar().removeMainButton();
	}

	/**
	 * Builds the list of places shown before any search is made.
	 */
	public ArrayList<GeoNameItem> getDefaultPlaces() {
		// All six entries use geonameId -1 and are built from string resources and fixed
		// coordinates.
		ArrayList<GeoNameItem> defaultList = new ArrayList<GeoNameItem>();
		GeoNameItem gniCurrent = new GeoNameItem();
		gniCurrent.toponymName = getResources().getString(R.string.my_location);
		// The current-location entry has zero coordinates and empty country and region fields.
		gniCurrent.latitude = 0.0;
		gniCurrent.longitude = 0.0;
		gniCurrent.geonameId = -1;
		gniCurrent.countryName = "";
		gniCurrent.adminName1 = "";

		GeoNameItem gniCpt = new GeoNameItem();
		gniCpt.toponymName = getResources().getString(R.string.city_picker_ct);
		gniCpt.latitude = -33.9248685;
		gniCpt.longitude = 18.4240553;
		gniCpt.geonameId = -1;
		gniCpt.countryName = getResources().getString(R.string.city_picker_sa);
		gniCpt.adminName1 = getResources().getString(R.string.city_picker_wc);

		GeoNameItem gniJhb = new GeoNameItem();
		gniJhb.toponymName = getResources().getString(R.string.city_picker_jhb);
		gniJhb.latitude = -25.73134;
		gniJhb.longitude = 28.21837;
		gniJhb.geonameId = -1;
		gniJhb.countryName = getResources().getString(R.string.city_picker_sa);
		gniJhb.adminName1 = getResources().getString(R.string.city_picker_wc);

		GeoNameItem gniDurban = new GeoNameItem();
		gniDurban.toponymName = getResources().getString(R.string.city_picker_dbn);
		gniDurban.latitude = -29.8586804;
		gniDurban.longitude = 31.0218404;
		gniDurban.geonameId = -1;
		gniDurban.countryName = getResources().getString(R.string.city_picker_sa);
		gniDurban.adminName1 = getResources().getString(R.string.city_picker_wc);

		GeoNameItem gniBloem = new GeoNameItem();
		gniBloem.toponymName = getResources().getString(R.string.city_picker_bft);
		gniBloem.latitude = -29.0852;
		gniBloem.longitude = 26.1596;
		gniBloem.geonameId = -1;
		gniBloem.countryName = getResources().getString(R.string.city_picker_sa);
		gniBloem.adminName1 = getResources().getString(R.string.city_picker_wc);

		GeoNameItem gniPE = new GeoNameItem();
		gniPE.toponymName = getResources().getString(R.string.city_picker_pe);
		gniPE.latitude = -33.9608;
		gniPE.longitude = 25.6022;
		gniPE.geonameId = -1;
		gniPE.countryName = getResources().getString(R.string.city_picker_sa);
		gniPE.adminName1 = getResources().getString(R.string.city_picker_wc);

		// The current-location entry is added first, followed by the fixed cities in a set order.
		defaultList.add(gniCurrent);
		defaultList.add(gniCpt);
		defaultList.add(gniJhb);
		defaultList.add(gniDurban);
		defaultList.add(gniBloem);
		defaultList.add(gniPE);
		
		return defaultList;
	}
	
	/**
	 * Runs a city-name search in the background; the query is the first string passed to execute.
	 */
	class AsyncCitySearchTask extends AsyncTask<String, Integer, ArrayList<GeoNameItem>> {

		@Override
		protected ArrayList<GeoNameItem> doInBackground(String...params) {
			CityNameSearch cns = new CityNameSearch();
			return cns.getCitiesByText(params[0]);
		}
		
		@Override
		protected void onPostExecute(ArrayList<GeoNameItem> result) {
			// The results replace the adapter's items as a whole, including the default places.
			_searchAdapter.setItems(result);
		}
	}
}
