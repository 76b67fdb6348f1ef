/*
 * Shows the card issuer's 3-D Secure page for a hotel booking in a web view and moves on according
 * to the URL the web view finally lands on. onCreateView turns off back presses and the tab bar's
 * main button, sets up the web view, links its loading progress to the progress bar and loads the
 * booking response's ThreeDSecureUrl. SecureWebviewClient shows the bar when a page starts and
 * hides it when the page finishes. It then compares the finished URL with a success URL and a fail
 * URL built from string resources. A match on success opens HotelPaymentConfirmationFragment; a
 * match on fail shows a dialog that leads to MyTripsFragment.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationBookingResponse;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationItemDetail;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.views.ExtendedWebViewZoomable;

/**
 * Lint's fragment-constructor check is suppressed because the booking response, search request and
 * hotel arrive through the constructor rather than through an arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class HotelPayment3DSecureFragment extends BaseFragment
{
	private AccommodationBookingResponse _response;
	private AccommodationSearchRequest _searchRequest;
	private AccommodationItemDetail _hotelInfo;
	/**
	 * The progress bar is shared by the chrome client, which feeds it progress, and
	 * SecureWebviewClient, which shows and hides it.
	 */
	private ProgressBar _progress;

	public HotelPayment3DSecureFragment(AccommodationBookingResponse response, AccommodationSearchRequest searchRequest, AccommodationItemDetail hotelInfo)
	{
		_response = response;
		_searchRequest = searchRequest;
		_hotelInfo = hotelInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle)
	{
		_v = inflater.inflate(R.layout.fragment_hotel_payment_3dsecure, parent, false);

		// Back presses stay off here and on the confirmation screen, so leaving goes through the
		// routes in onPageFinished.
		_fragController.setBackPressedEnabled(false);
		_fragController.getTabBar().removeMainButton();

		ExtendedWebViewZoomable wv = (ExtendedWebViewZoomable) _v.findViewById(R.id.wv_3dsecure);
		_progress = (ProgressBar) _v.findViewById(R.id.progressbar);
		// Zoom is set up in three steps: zoom support is turned on, the default zoom is FAR, and
		// zoomIn is called once the load has been requested.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSupportZoom(true);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setWebViewClient(new SecureWebviewClient());
		wv.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
			{
				Functions.writeLog("LOADING", "Progress: " + progress);
				// WebChromeClient reports progress from 0 to 100, which matches the bar's default
				// range.
				_progress.setProgress(progress);
			}
		});
		wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wv.loadUrl(_response.ThreeDSecureUrl);
		wv.zoomIn();

		return _v;
	}

	class SecureWebviewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// Each redirect in the flow starts a new page, so the bar is reset to zero and shown
			// again every time.
			_progress.setProgress(0);
			_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link and redirect is loaded in this same web view, so onPageFinished gets to
			// see the success or fail URL.
			view.loadUrl(url);

			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			_progress.setVisibility(View.GONE);
			super.onPageFinished(view, url);

			// Both expected URLs are rebuilt on each page finish from string resources through the
			// same helper, with argument 0. Each is then matched against the whole finished URL,
			// ignoring case, so extra query text on the landing URL means neither route fires.
			String success = Functions.getServiceUrlWithExtraParams(getActivity(), 0, getResources().getString(R.string.url_3dsecure_success));
			String fail = Functions.getServiceUrlWithExtraParams(getActivity(), 0, getResources().getString(R.string.url_3dsecure_fail));

			// The success URL opens the booking confirmation and the fail URL raises the dialog;
			// every other page is ignored.
			if(!url.equalsIgnoreCase(success))
			{
				if(url.equalsIgnoreCase(fail))
				{
					// payment failed
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
					dialogBuilder.setTitle(getActivity().getResources().getString(R.string.alert_hotel_payment_failed_title));
					dialogBuilder.setMessage(getActivity().getResources().getString(R.string.alert_hotel_payment_failed));
					dialogBuilder.setPositiveButton(getActivity().getResources().getString(R.string.alert_hotel_payment_failed_postivebutton), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Pops back to the MainFragment entry first, so My Trips is pushed on
							// top of the main screen rather than on top of the payment screens.
							// Here it opens with no booking reference.
							_fragController.popBackStack(MainFragment.class.getSimpleName());

							MyTripsFragment frag = new MyTripsFragment();
							frag.setController(_fragController);
							_fragController.updateContentFragment(frag, true);

						}
					});
					// The dialog can't be dismissed by back or an outside tap, so its positive
					// button is the only way on.
					dialogBuilder.setCancelable(false);
					dialogBuilder.create().show();
				}
			}
			else
			{
				// payment authorised
				HotelPaymentConfirmationFragment hpcf = new HotelPaymentConfirmationFragment(_response, _searchRequest, _hotelInfo, HotelPaymentConfirmationFragment.STATUS_SUCCESS);
				hpcf.setController(_fragController);
				_fragController.updateContentFragment(hpcf, true);
			}
		}

	}
}
