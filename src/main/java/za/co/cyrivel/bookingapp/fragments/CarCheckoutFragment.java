/*
 * Sends the chosen booking to the car hire service and shows the result. onCreateView builds a
 * QuoteRequest from the search, the chosen charge item, the ticked product codes and the email,
 * and AsyncQuoteFetcher sends it through CarHandler off the main thread. loadData fills in the car
 * name and dates at once. It runs again after a quote with Result 1 is kept in _response, and then
 * adds the grand total and one row per included quote line. setData must be called before the view
 * is created, because both methods read its values without checks. Any other outcome shows an
 * error dialog that returns to the search screen.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.servicelib.carhire.AdditionalProductDetailResponse;
import za.co.cyrivel.bookingapp.servicelib.carhire.AvailabilityResponse;
import za.co.cyrivel.bookingapp.servicelib.carhire.CarHandler;
import za.co.cyrivel.bookingapp.servicelib.carhire.QuoteOptionItem;
import za.co.cyrivel.bookingapp.servicelib.carhire.QuoteRequest;
import za.co.cyrivel.bookingapp.servicelib.carhire.QuoteResponse;
import za.co.cyrivel.bookingapp.servicelib.carhire.SearchRequest;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.views.AdditionalCarItemView;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;

public class CarCheckoutFragment extends BaseFragment
{

	/**
	 * The request, charge item, product list and email all come from setData. onCreateView and
	 * loadData read them without null checks, so setData must run first.
	 */
	private SearchRequest _request;
	/**
	 * Stays null until a quote with Result 1 arrives. Once it is set, a view made again reuses it
	 * and no second quote is requested.
	 */
	private QuoteResponse _response;
	private AvailabilityResponse.ChargeItem _chargeItem;
	private LinearLayout productContainer;
	private TextView lblTitle;
	private TextView lblPickupTime;
	private TextView lblDropoffTime;
	private TextView lblPriceBreakdown;
	private TextView lblPriceBreakdownPrice;
	private TextView lblTotalPrice;
	private TextView lblSuccess;

	private String _emailAddress;
	private ArrayList<AdditionalProductDetailResponse.BookingProduct> _selectedProducts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle)
	{
		_v = inflater.inflate(R.layout.fragment_car_checkout, parent, false);
		// Back is turned off here, so this screen is left only through the tab bar button or the
		// error dialog's button.
		_fragController.setBackPressedEnabled(false);
		productContainer = (LinearLayout) _v.findViewById(R.id.container_car_checkout_additionals);
		lblTitle = (TextView) _v.findViewById(R.id.textview_car_checkout_name);
		lblPickupTime = (TextView) _v.findViewById(R.id.textview_car_checkout_pickup_date);
		lblDropoffTime = (TextView) _v.findViewById(R.id.textview_car_checkout_dropoff_date);
		lblPriceBreakdown = (TextView) _v.findViewById(R.id.textview_car_checkout_breakdown);
		lblPriceBreakdownPrice = (TextView) _v.findViewById(R.id.textview_car_checkout_breakdown_price);
		lblTotalPrice = (TextView) _v.findViewById(R.id.textview_car_checkout_amount_due);
		lblSuccess = (TextView) _v.findViewById(R.id.textview_car_checkout_success);

		if(_response == null)
		{
			// Fetch quote
			QuoteRequest request = new QuoteRequest();
			request.PickupBranchCode = _request.pickupBranch.BranchCode;
			request.PickupDateTime = _request.pickupDate;
			request.DropoffDateTime = _request.dropoffDate;
			request.DropoffBranchCode = _request.dropoffBranch.BranchCode;
			request.VehicleGroup = _chargeItem.VehicleGroup;
			request.RateCode = _chargeItem.RateCode;
			request.Email = _emailAddress;
			// The whole charge item is also sent as a JSON string, beside its vehicle group and
			// rate code.
			request.bookingCharge = _chargeItem.toJsonString();

			// When nothing was ticked, ProductCodes is left unset rather than sent as an empty
			// list.
			if(_selectedProducts != null && _selectedProducts.size() > 0)
			{
				request.ProductCodes = new ArrayList<String>();
				for(AdditionalProductDetailResponse.BookingProduct bp: _selectedProducts)
				{
					request.ProductCodes.add(bp.Code);
				}
			}

			// The quote is fetched in the background. loadData below fills what it can now and is
			// called again from onPostExecute when the quote comes back.
			new AsyncQuoteFetcher().execute(new QuoteRequest[] { request });
		}

		loadData();

		return _v;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");
		String title = _request.pickupBranch.BranchName;

		// The drop-off branch name is added only when its code differs from the pickup branch, so
		// a return to the same branch shows one name above the two dates.
		if(!_request.pickupBranch.BranchCode.equals(_request.dropoffBranch.BranchCode))
		{
			title += " - " + _request.dropoffBranch.BranchName;
		}
		title += "\n";
		title += dateFormat.format(_request.pickupDate);
		title += " - ";
		title += dateFormat.format(_request.dropoffDate);

		setCustomTitle(title);
	}

	public void setData(SearchRequest request, AvailabilityResponse.ChargeItem rateItem, ArrayList<AdditionalProductDetailResponse.BookingProduct> selectedProducts, String email)
	{
		_request = request;
		_chargeItem = rateItem;
		_emailAddress = email;
		_selectedProducts = selectedProducts;
	}

	private void loadData()
	{
		SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd - HH:mm");

		lblTitle.setText(_chargeItem.VehicleGroupDescription);
		lblPickupTime.setText(format.format(_request.pickupDate));
		lblDropoffTime.setText(format.format(_request.dropoffDate));

		// The base price is days times StandardCover, e.g. 3 days at 250 gives 750. The breakdown
		// labels are filled but hidden just below.
		long days = Functions.getDaysDiff(_request.pickupDate, _request.dropoffDate);
		lblPriceBreakdown.setText(days + " " + (days == 1 ? getResources().getString(R.string.car_quote_form_day_price_title) : getResources().getString(R.string.car_quote_form_days_price_title)) + " @ R" + _chargeItem.StandardCover + getResources().getString(R.string.car_quote_form_per_day_price_title));
		lblPriceBreakdownPrice.setText(Functions.getCurrencyFormat().format(days * _chargeItem.StandardCover));

		lblPriceBreakdown.setVisibility(View.GONE);
		lblPriceBreakdownPrice.setVisibility(View.GONE);

		if(_response != null)
		{
			// Grand total
			lblTotalPrice.setText(Functions.getCurrencyFormat().format(_response.GrandTotal));

			// Quote lines
			for(QuoteOptionItem product : _response.QuoteLines)
			{
				// Only lines flagged IncludeInGrandTotal get a row. A positive UnitCharge is added
				// to the description with its unit text, while a zero one leaves the bare
				// description.
				if(product.IncludeInGrandTotal)
				{
					AdditionalCarItemView aciv = new AdditionalCarItemView(getActivity());
					String desc = product.ProductDescription;

					if(product.UnitCharge > 0)
					{
						desc = desc + " @ " + Functions.getCurrencyFormat().format(product.UnitCharge) + " " + product.UnitChargeDescription;
					}

					aciv.setAdditionalDetails(desc, product.ChargeType, product.Total, false);
					productContainer.addView(aciv);
				}
			}
		}

		setupTabbar();
	}

	private void setupTabbar()
	{
		ButtonTabbarAction btn = new ButtonTabbarAction(getActivity());
		btn.setText(getResources().getString(R.string.actionbutton_viewbooking));

		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The back stack is popped to MainFragment first, so the booking screens are
				// dropped before My Trips is pushed.
				_fragController.popBackStack(MainFragment.class.getSimpleName());
				MyTripsFragment frag = new MyTripsFragment();
				frag.setController(_fragController);
				_fragController.updateContentFragment(frag, true);
			}
		});

		_fragController.getTabBar().removeLeftIcon();
		_fragController.getTabBar().setMainButton(btn);
	}

	class AsyncQuoteFetcher extends AsyncTask<QuoteRequest, Integer, QuoteResponse>
	{
		private ProgressDialog progress = null;

		@Override
		protected void onPreExecute()
		{
			// progress is null for each new task, so one dialog is shown per fetch and closed at
			// the end of onPostExecute.
			if(progress == null)
			{
				progress = new ProgressDialog(getActivity(), getResources().getString(R.string.loading_additional_items));
				progress.show();
			}
		}

		@Override
		protected QuoteResponse doInBackground(QuoteRequest... params)
		{
			CarHandler handler = new CarHandler(getActivity());
			// params[0] is the single request passed to execute in onCreateView.
			return handler.getBookingResponse(params[0]);
		}

		@Override
		protected void onPostExecute(QuoteResponse result)
		{
			// Result 1 is success: the response is kept, the success label shown and the screen
			// refilled with the quote lines. Any other outcome, a null response too, shows the error
			// dialog, whose button leaves this screen.
			if(isCancelled() == false && result != null && result.Result == 1)
			{
				_response = result;
				lblSuccess.setVisibility(View.VISIBLE);

				loadData();
			}
			else
			{
				AlertDialog dialog = new AlertDialog(getActivity());
				dialog.setPositiveButton("Ok", new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						_fragController.popBackStack(CarSearchFragment.class.getSimpleName());
					}
				});
				dialog.show();
				dialog.setTitle("Error");
				if(result != null && result.FriendlyErrorMessage != null && !result.FriendlyErrorMessage.equals(""))
				{
					dialog.setMessage(result.FriendlyErrorMessage);
				}
				else
				{
					dialog.setMessage(getResources().getString(R.string.dialog_flight_booking_error_message));
				}
			}

			// The dialog is closed on both the success and the error path.
			if(progress != null)
			{
				progress.dismiss();
				progress = null;
			}
		}

	}

}
