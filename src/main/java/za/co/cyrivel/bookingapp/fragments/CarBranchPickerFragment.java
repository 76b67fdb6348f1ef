/*
 * Lets the user pick a car hire branch from a searchable list. Each time the view is made,
 * AsyncBranchFetcher loads all branches in the background behind a progress dialog, keeps them in
 * _branches and binds them. Every text change starts AsyncBranchFilter, which filters _branches by
 * name prefix off the main thread and rebinds the result. Both tasks end in bindList. Tapping a
 * branch passes it and the target request code to the target fragment, which must implement
 * ICarBranchSelectedListener, and then pops the back stack.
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
import za.co.cyrivel.bookingapp.adapters.CarBranchAdapter;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.interfaces.ICarBranchSelectedListener;
import za.co.cyrivel.bookingapp.servicelib.carhire.BranchItem;
import za.co.cyrivel.bookingapp.servicelib.carhire.CarHandler;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class CarBranchPickerFragment extends BaseFragment {
	private ListView lvSearchResults;
	private EditText txtSearchText;
	private ArrayList<BranchItem> _branches; 
	
	private CarBranchAdapter _searchAdapter;
	private AsyncBranchFilter _searchTask;
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     _v = inflater.inflate(R.layout.fragment_car_branch_picker, container, false);
	     
	     txtSearchText = (EditText)_v.findViewById(R.id.txt_car_branch_picker_searchtext);
	     lvSearchResults = (ListView)_v.findViewById(R.id.listview_car_branch_picker_results);
	     
	     // The full list is fetched again each time the view is made, including on return from the
	     // back stack.
	     new AsyncBranchFetcher().execute();
	     
	     // An adapter kept from an earlier view is attached at once, so the last results show
	     // while the new fetch runs.
	     if ( _searchAdapter != null )
	     {
	    	 lvSearchResults.setAdapter(_searchAdapter);
	     }
	     
	     txtSearchText.addTextChangedListener(new TextWatcher() {
	    	 
	    	 @Override
	    	 public void onTextChanged(CharSequence s, int start, int before, int count) {
	    		 if ( count >= 0 )
	    		 {
	    			 if ( _searchTask != null )
		    		 {
		    			 // Only a running filter is cancelled. cancel(true) stops its
		    			 // onPostExecute from running, so an older, slower search cannot overwrite
		    			 // the results of a newer one. A task still waiting to start is just
		    			 // replaced in the field and still runs.
		    			 if ( _searchTask != null && _searchTask.getStatus().equals(AsyncTask.Status.RUNNING) )
		    			 {
		    				 _searchTask.cancel(true);
		    				 _searchTask = null;
		    			 }
		    		 }
	    			 
	    			 _searchTask = new AsyncBranchFilter();
	    			 // Empty text matches every branch, since every string starts with "".
	    			 _searchTask.execute(s.toString());
	    		 }
	    	 }
	    	 
	    	 @Override
	    	 public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    		 
	    	 }
	    	 
	    	 @Override
	    	 public void afterTextChanged(Editable s) {
	    		 
	    	 }
	     });
	     
	     return _v;
	 }
	 
	 @Override
	 public void onResume()
	 {
		 super.onResume();
		 // setTitle also runs in onAttach; calling it here restores the title whenever the
		 // fragment resumes.
		 setTitle();
	 }
	 
	 private void bindList( ArrayList<BranchItem> branches )
	 {
		 // The first result for a list view creates the adapter and attaches the listeners. Later
		 // results only swap the items, so the listeners are attached once per list view; a view
		 // made again on return from the back stack gets its own.
		 if ( _searchAdapter == null || lvSearchResults.getOnItemClickListener() == null )
	     {
			 _searchAdapter = new CarBranchAdapter(getActivity(), branches);
	    	 lvSearchResults.setAdapter(_searchAdapter);
	    	 
	    	 lvSearchResults.setOnTouchListener(new View.OnTouchListener() {
	    		    @Override
	    		    public boolean onTouch(View v, MotionEvent event) {
	    		        // Hide the keyboard when the list is touched
	    		        v.requestFocus();
	    		        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
	    			        Context.INPUT_METHOD_SERVICE);
	    			    imm.hideSoftInputFromWindow(txtSearchText.getWindowToken(), 0);
	    		        // Returning false leaves the touch to the list, so scrolling and item
	    		        // clicks still work.
	    		        return false;
	    		    }
	    		});
	    	 
	    	 lvSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	 
		    	 @Override
		    	 public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		    		 ((ICarBranchSelectedListener)getTargetFragment()).setSelectedBranch((BranchItem)adapterView.getAdapter().getItem(position), getTargetRequestCode());
		    		 // Popping follows the call, so the target already has the branch when it is
		    		 // shown again.
		    		 _fragController.popBackStack();
		    	 }
		     });
	     }
	     else
	     {
	    	 _searchAdapter.setItems(branches);
	     }
	 }
	 
	 class AsyncBranchFetcher extends AsyncTask<Void, Integer, ArrayList<BranchItem>> {
			
			private ProgressDialog progress;
			
			@Override
			protected void onPreExecute()
			{
				 if ( progress == null )
				 {
					 progress = new ProgressDialog(getActivity(), getResources().getString(R.string.loading_getting_branches));
					 progress.show();
				 }
			}
			
			@Override
			protected ArrayList<BranchItem> doInBackground(Void... params) 
			{
				CarHandler handler = new CarHandler(getActivity());
	    		return handler.getBranches();
			}
		    	   
	    	@Override
	    	protected void onPostExecute(ArrayList<BranchItem> result) {
	    		// Stored for the filter task, which reads it on its background thread; a filter
	    		// that runs before this point yields an empty list.
	    		_branches = result; 
	    		
	    		bindList(result);
	    		
	    		if ( progress != null )
	    		{
	    			// The dialog is dismissed only after the list has been bound.
	    			progress.dismiss();
		    		progress = null;
	    		}
	    	}
	    }
	 
	 class AsyncBranchFilter extends AsyncTask<String, Integer, ArrayList<BranchItem>> {
			
			
			@Override
			protected ArrayList<BranchItem> doInBackground(String... params) 
			{
				ArrayList<BranchItem> _filtered = new  ArrayList<BranchItem>(); 
				
				Functions.writeLog("FILTERING", "On: " + params[0]);
				
				if ( _branches != null )
				{
					for(BranchItem bi : _branches) {
					    // The match is case-sensitive: the text "Cape" keeps a branch named "Cape
					    // Town", but "cape" does not.
					    if(bi.BranchName.startsWith(params[0])) {
					        _filtered.add(bi);
					    }
					}
					
					return _filtered;
				}
				else 
				{
					return _filtered;
				}
			}
		    	   
	    	@Override
	    	protected void onPostExecute(ArrayList<BranchItem> result) {
	    		 bindList(result);
	    	}
	    }
	 
	 @Override
	 public void onAttach(Activity activity)
	 {
	   super.onAttach(activity);
	     
	   setTitle();
	   // The controller must be set through setController before attachment, since it is used here
	   // without a null check.
	   _fragController.getTabBar().removeLeftIcon();
	   _fragController.getTabBar().removeRightIcon();
	   _fragController.getTabBar().removeMainButton();
	 }
}
