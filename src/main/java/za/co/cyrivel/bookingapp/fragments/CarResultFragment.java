/*
 * Shows the car-hire rates for one search and lets the user pick one. setSearchRequest must be
 * called before the fragment is shown. onCreateView then starts AsyncAvailibilityChecker, whose
 * result is stored in _reponse and bound to the list by bindList, or else reported in an error
 * dialog. onResume rebinds an adapter that already exists and sets a two-line title built from the
 * request. onPause saves the scroll offset, which bindList restores after a short delay. Tapping a
 * row opens CarProductConfirmationFragment with the request and the chosen charge item.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.SimpleDateFormat;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.CarhireAvailibilityAdapter;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.servicelib.carhire.AvailabilityResponse;
import za.co.cyrivel.bookingapp.servicelib.carhire.CarHandler;
import za.co.cyrivel.bookingapp.servicelib.carhire.SearchRequest;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class CarResultFragment extends BaseFragment {
	
	/**
	 * Created once, from the first rate's charges; once it is non-null it also marks that results
	 * are already loaded, so coming back to this fragment reuses them instead of searching again.
	 */
	private CarhireAvailibilityAdapter _adapter;
	private AvailabilityResponse _reponse;
	private ListView _listview;
	
	private SearchRequest _searchRequest;
	
	/**
	 * Scroll offset captured in onPause and applied again in bindList when the list is rebound.
	 */
	private int _scollLocation = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_v = inflater.inflate(R.layout.fragment_car_results, container, false);
		
		// The search runs only when a request exists and nothing has been loaded yet; a view
		// recreated after going back shows the kept adapter through onResume instead.
		if(_searchRequest != null && _adapter == null) {
			AsyncTask<Void, Integer, AvailabilityResponse> task = new AsyncAvailibilityChecker();
			task.execute();
		}
		return _v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clean the tabbar
		_fragController.getTabBar().removeLeftIcon();
		_fragController.getTabBar().removeMainButton();
		
		// On the first resume the adapter is still null, so the list is bound later by
		// onPostExecute.
		if(_adapter != null) {
			bindList();
		}
		
		SimpleDateFormat sdfHeader = new SimpleDateFormat("EEE, MMM dd");
		// _searchRequest must already be set, because this reads its branches and dates with no
		// null check.
		String customSearchTitle = _searchRequest.pickupBranch.BranchName;
		// The drop-off branch name is added only when its code differs from the pickup code,
		// giving "Pickup - Dropoff" on the first line, or just the pickup name for a return to the
		// same branch.
		if(!_searchRequest.pickupBranch.BranchCode.equals(_searchRequest.dropoffBranch.BranchCode)) {
			customSearchTitle += " - " + _searchRequest.dropoffBranch.BranchName;
		}
		customSearchTitle += "\n";
		// The second line shows both dates as an abbreviated weekday, an abbreviated month and a
		// two-digit day, joined by " - ".
		customSearchTitle += sdfHeader.format(_searchRequest.pickupDate);
		customSearchTitle += " - ";
		customSearchTitle += sdfHeader.format(_searchRequest.dropoffDate);
		
		setCustomTitle(customSearchTitle);
	}
	
	@Override
	public void onPause() {
		if(_listview != null) {
			// This is read while the list still holds its position, before the base class pauses.
			_scollLocation = _listview.getScrollY();
			Functions.writeLog("SCROLL", "SETTING SCROLL TO: " + _scollLocation);
		}
		super.onPause();
	}
	
	public void setSearchRequest(SearchRequest request) {
		_searchRequest = request;
	}
	
	private void bindList() {
		_listview = (ListView) _v.findViewById(R.id.listview_carhire_search_main);
		// Nothing is bound unless the response has at least one rate; only the first rate's
		// Charges fill the list.
		if(_reponse != null && _reponse.Rates != null && _reponse.Rates.size() > 0) {
			
			if(_adapter == null) {
				_adapter = new CarhireAvailibilityAdapter(getActivity(), _reponse.Rates.get(0).Charges);
			}
			_listview.setAdapter(_adapter);
			_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int index, long id) {
					// Load new view (Confirmation screen)
					CarProductConfirmationFragment cpcf = new CarProductConfirmationFragment();
					cpcf.setController(_fragController);
					// The item comes from the list's own adapter, cast to a ChargeItem, and is
					// handed on together with the same search request.
					cpcf.setData(_searchRequest, (AvailabilityResponse.ChargeItem) _listview.getAdapter().getItem(index));
					_fragController.updateContentFragment(cpcf, true);
				}
				
			});
			// The scroll is applied after 400 ms so that the list has laid out its rows before
			// scrollTo runs.
			_listview.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					_listview.scrollTo(0, _scollLocation);
					Functions.writeLog("SCROLL_TO", "SETTING SCROLL TO: " + _scollLocation);
				}
				
			}, 400);
			
			Functions.writeLog("COUNT", "ITEM COUNT: " + _listview.getAdapter().getCount());
		}
	}
	
	/**
	 * Runs one availability call off the UI thread, with a progress dialog shown from start to
	 * finish.
	 */
	class AsyncAvailibilityChecker extends AsyncTask<Void, Integer, AvailabilityResponse> {
		private ProgressDialog progress;
		
		@Override
		protected void onPreExecute() {
			if(progress == null) {
				progress = new ProgressDialog(getActivity(), getResources().getString(R.string.loading_text));
				progress.show();
			}
		}

		@Override
		protected AvailabilityResponse doInBackground(Void... params) {
			CarHandler carhandler = new CarHandler(getActivity());
			// The network call is made here in the background, using the request held by the outer
			// fragment.
			return carhandler.getAvailability(_searchRequest);
		}
		
		@Override
		protected void onPostExecute(AvailabilityResponse result) {
			if(progress != null) {
				progress.dismiss();
				progress = null;
			}
			// Back may have left this screen while the search ran: a detached fragment has no
			// activity to show the results or the error in.
			if(getActivity() == null) {
				return;
			}
			// Only a non-null response whose Result is 1 counts as success; any other value, or
			// null, leads to the error dialog.
			if(result != null && result.Result == 1) {
				_reponse = result;
				bindList();
			} else {
				// Display an error
				AlertDialog errorDialog = new AlertDialog(getActivity());
				errorDialog.setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
					}
					
				});
				errorDialog.show();
				errorDialog.setTitle("Error");
				// The server's friendly message is used when present and non-empty; otherwise a
				// fixed string resource is shown.
				if(result != null && result.FriendlyErrorMessage != null && !result.FriendlyErrorMessage.equals("")) {
					errorDialog.setMessage(result.FriendlyErrorMessage);
				} else {
					errorDialog.setMessage(getResources().getString(R.string.dialog_flight_booking_error_message));
				}
			}
		}
	}

}
