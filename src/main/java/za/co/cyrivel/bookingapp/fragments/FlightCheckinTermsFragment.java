/*
 * Shows the airline's check-in terms in a web view and submits the check-in once the user agrees.
 * onCreateView loads the page and clears the tab bar's main button. onResume then adds a Finish
 * button, which checks the agree switch before starting AsyncCheckin in the background. A
 * successful response opens the ticket step with the trip and that response.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Map;

import org.jraf.android.backport.switchwidget.Switch;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.CheckinResponse;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.FlightCheckinHandler;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.SeatItem;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripItem;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.ExtendedWebViewZoomable;

@SuppressLint("ValidFragment")
public class FlightCheckinTermsFragment extends BaseFragment
{
	
	private String _url = "";
	private MyTripItem _tripItem = null;
	private ProgressBar _progress = null;
	private Map<PassengerItem, SeatItem> _seatMap = null;
	private ProgressDialog _progressDialog;
	
	public FlightCheckinTermsFragment()
	{
		// Do nothing
	}
	
	public FlightCheckinTermsFragment(String urlToLoad, Map<PassengerItem, SeatItem> seatMap, MyTripItem tripItem)
	{
		_url = urlToLoad;
		_tripItem = tripItem;
		_seatMap = seatMap;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle)
	{
		_v = inflater.inflate(R.layout.fragment_checkin_terms, parent, false);
		ExtendedWebViewZoomable wv = (ExtendedWebViewZoomable) _v.findViewById(R.id.webview_wv);
		_progress = (ProgressBar) _v.findViewById(R.id.progressbar);
		// Scripts stay off and zoom is allowed. The progress bar tracks loading and is hidden once
		// progress reaches 100.
		wv.getSettings().setJavaScriptEnabled(false);
		wv.getSettings().setSupportZoom(true);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int newProgress)
			{
				Functions.writeLog("LOADING", "Progress: " + newProgress);
				_progress.setProgress(newProgress);
				
				if (newProgress == 100)
				{
					_progress.setVisibility(View.GONE);
				}
			}
		});
		
		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Links open inside this web view rather than leaving the app.
				view.loadUrl(url);
				return false;
			}
		});
		
		wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		wv.loadUrl(_url);
		
		// The main button is removed here and put back by onResume, which runs after onCreateView.
		_fragController.getTabBar().removeMainButton();
		_fragController.getTabBar().removeRightIcon();
		
		return _v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		_fragController.getTabBar().removeLeftIcon();
		
		// Set buttons
		final Switch agreeSwitch = (Switch) _v.findViewById(R.id.switch_flight_checkin_terms_agree);
		
		// This seems a bit weird, but I need to re-enable the main button in
		// case we come back to it.
		ButtonTabbarAction action = new ButtonTabbarAction(getActivity());
		action.setText(R.string.flight_checkin_finish);
		
		action.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Finish needs the agree switch on; without it only a warning toast shows.
				if (agreeSwitch.isChecked())
				{
					new AsyncCheckin().execute();
				}
								
				else
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.flight_checkin_agree_terms), Toast.LENGTH_SHORT, Toast.TYPE_WARNING,
							null).show();
				}
			}
		});
		
		_fragController.getTabBar().setMainButton(action);
	}

	class AsyncCheckin extends AsyncTask<Void, Integer, CheckinResponse>
	{
		@Override
		protected void onPreExecute()
		{
			// Each tap on Finish starts a new task, which stores its own dialog in this field.
			_progressDialog = new ProgressDialog(getActivity(), getResources().getString(R.string.flight_checkin_checking_in));
			_progressDialog.show();					
		}
		
		@Override
		protected CheckinResponse doInBackground(Void... params)
		{
			FlightCheckinHandler handler = new FlightCheckinHandler(getActivity());
			// The seat map from the seats step is sent as the check-in request.
			return handler.getCheckinResponse(_seatMap);
		}
		
		@Override
		protected void onPostExecute(CheckinResponse result)
		{
			if (_progressDialog != null)
			{
				_progressDialog.dismiss();
				_progressDialog = null;
			}
			
			// A Result of 1 moves on to the ticket step. Any other or null result only closes the
			// progress dialog and leaves the user on this page.
			if (result != null && result.Result == 1)
			{
				FlightCheckinTicketFragment tf = new FlightCheckinTicketFragment(_tripItem, result);
				tf.setController(_fragController);
				_fragController.updateContentFragment(tf, true);
			}
		}
	}
}
