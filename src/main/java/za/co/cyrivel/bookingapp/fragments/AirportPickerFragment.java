/*
 * Shows every airport from Airport.getAiports in a list and hands the tapped one, together with
 * the tag set through setTag, to the target fragment, which must implement
 * IAirportSelectedListener. It then pops the back stack. The controller from BaseFragment must
 * already be set when the fragment attaches, because onAttach uses it to set the title and clear
 * the tab bar.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.AirportSearchAdapter;
import za.co.cyrivel.bookingapp.interfaces.IAirportSelectedListener;
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;

public class AirportPickerFragment extends BaseFragment {
	
	private String _tag;
	private AirportSearchAdapter _searchAdapter;
	
	  /** On Create */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        _v = inflater.inflate(R.layout.fragment_airportpicker, container, false);
        ListView lvSearchResults = (ListView)_v.findViewById(R.id.listview_airportpicker_results);
        
        _searchAdapter = new AirportSearchAdapter(getActivity(), Airport.getAiports());
        lvSearchResults.setAdapter(_searchAdapter);
        
        lvSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	 
	    	 @Override
	    	 public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	    		 ((IAirportSelectedListener)getTargetFragment()).setSelectedAirport(_tag, (Airport)adapterView.getAdapter().getItem(position));
	    		 // Popping follows the call, so the target already holds the airport when it is
	    		 // shown again.
	    		 _fragController.popBackStack();
	    	 }
	     });
        
        return _v;
    }
    
    @Override
    public void onAttach(Activity activity)
    {
    	  super.onAttach(activity);
    	  
    	  setTitle();
	      _fragController.getTabBar().removeLeftIcon();
	      _fragController.getTabBar().removeRightIcon();
	      _fragController.getTabBar().removeMainButton();
    }
    
    public void setTag( String tag )
    {
    	// The tag is passed back unchanged with the selection, letting the target tell which
    	// request it answers; it stays null if never set.
    	_tag = tag;
    }
}
