/*
 * Lets the user review a chosen car before booking. It shows the car, the dates and a running
 * amount due, and fetches the extras offered at the pickup branch through AsyncAdditionalsFetcher.
 * The extras are listed as tickable rows beside the contract and one-way fee rows. setData must
 * run before the view is created, since onCreateView, onResume and loadData read the search
 * request and charge item directly. A driver can be imported through UserImportPickerFragment,
 * which hands the choice back through setSelectedUserInfo for onResume to show. The tab bar button
 * collects the ticked rows and the email and opens CarCheckoutFragment with them.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.interfaces.IUserSelectedListener;
import za.co.cyrivel.bookingapp.servicelib.carhire.AdditionalProductDetailResponse;
import za.co.cyrivel.bookingapp.servicelib.carhire.AvailabilityResponse;
import za.co.cyrivel.bookingapp.servicelib.carhire.CarHandler;
import za.co.cyrivel.bookingapp.servicelib.carhire.SearchRequest;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.entities.UserInfoEntity;
import za.co.cyrivel.bookingapp.servicelib.objects.UserInfo;
import za.co.cyrivel.bookingapp.views.AdditionalCarItemView;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;

public class CarProductConfirmationFragment extends BaseFragment implements IUserSelectedListener
{

	private SearchRequest _request;
	private AvailabilityResponse.ChargeItem _chargeItem;
	private AdditionalProductDetailResponse _response;
	private LinearLayout productContainer;
	private TextView lblTitle;
	private TextView lblPickupTime;
	private TextView lblDropoffTime;
	private TextView lblPriceBreakdown;
	private TextView lblPriceBreakdownPrice;
	private TextView lblTotalPrice;

	private TextView btnImportUser;
	private EditText txtEmail;
	private EditText txtName;

	/**
	 * Running amount due. loadData resets it to the base price plus contractFee, and adds
	 * onewayFee when the branches differ and extras are loaded. Each tick or untick of an extra
	 * then moves it by that extra's Price.
	 */
	private long _totalPrice = 0L;
	private final int contractFee = 60;
	private final int onewayFee = 750;

	/**
	 * Set by the driver picker through setSelectedUserInfo and read only in onResume.
	 */
	private UserInfo _selectedUser = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle)
	{
		_v = inflater.inflate(R.layout.fragment_car_product_confirmation, parent, false);
		productContainer = (LinearLayout) _v.findViewById(R.id.container_car_quote_additionals);
		lblTitle = (TextView) _v.findViewById(R.id.textview_car_quote_name);
		lblPickupTime = (TextView) _v.findViewById(R.id.textview_car_quote_pickup_date);
		lblDropoffTime = (TextView) _v.findViewById(R.id.textview_car_quote_dropoff_date);
		lblPriceBreakdown = (TextView) _v.findViewById(R.id.textview_car_quote_breakdown);
		lblPriceBreakdownPrice = (TextView) _v.findViewById(R.id.textview_car_quote_breakdown_price);
		lblTotalPrice = (TextView) _v.findViewById(R.id.textview_car_quote_amount_due);
		txtEmail = (EditText) _v.findViewById(R.id.edittext_car_quote_form_email);
		txtName = (EditText) _v.findViewById(R.id.edittext_car_quote_form_name);
		btnImportUser = (TextView) _v.findViewById(R.id.btn_driver_info_import);

		// Extras are fetched only while _response is null, so a view made again reuses the list
		// already fetched and already priced per day.
		if(_response == null)
		{
			new AsyncAdditionalsFetcher().execute(new String[] { _request.pickupBranch.BranchCode });
		}

		loadData();

		btnImportUser.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserImportPickerFragment uipf = new UserImportPickerFragment();
				uipf.setController(_fragController);
				// Making this fragment the target lets the picker hand the chosen user back
				// through the IUserSelectedListener methods.
				uipf.setTargetFragment(CarProductConfirmationFragment.this, 0);
				_fragController.updateContentFragment(uipf, true);
			}
		});

		return _v;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");
		String title = _request.pickupBranch.BranchName;

		if(!_request.pickupBranch.BranchCode.equals(_request.dropoffBranch.BranchCode))
		{
			title += " - " + _request.dropoffBranch.BranchName;
		}
		title += "\n";
		title += dateFormat.format(_request.pickupDate);
		title += " - ";
		title += dateFormat.format(_request.dropoffDate);

		setCustomTitle(title);

		// Now we can set user info:
		if(_selectedUser != null)
		{
			// This runs after loadData, so a picked driver's email replaces the one loaded from
			// preferences.
			txtName.setText(_selectedUser.Name + " " + _selectedUser.Surname);
			txtEmail.setText(_selectedUser.EmailAddress);
		}
	}

	public void setData(SearchRequest request, AvailabilityResponse.ChargeItem rateItem)
	{
		_request = request;
		_chargeItem = rateItem;
	}

	private void loadData()
	{
		SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd - HH:mm");

		lblTitle.setText(_chargeItem.VehicleGroupDescription);
		lblPickupTime.setText(format.format(_request.pickupDate));
		lblDropoffTime.setText(format.format(_request.dropoffDate));

		// Starting total example: 3 days at a StandardCover of 250 gives 750, and with contractFee
		// 60 the total starts at 810.
		int days = Functions.getDaysDiffBudget(_request.pickupDate, _request.dropoffDate);
		lblPriceBreakdown.setText(days + " " + (days == 1 ? getResources().getString(R.string.car_quote_form_day_price_title) : getResources().getString(R.string.car_quote_form_days_price_title)) + " @ R" + _chargeItem.StandardCover + getResources().getString(R.string.car_quote_form_per_day_price_title));
		lblPriceBreakdownPrice.setText(Functions.getCurrencyFormat().format(days * _chargeItem.StandardCover));

		// Calculate total price as well
		_totalPrice = (days * _chargeItem.StandardCover) + contractFee;
		lblTotalPrice.setText(Functions.getCurrencyFormat().format(_totalPrice));

		// Set the email info
		SharedPreferences prefs = Functions.getSharedPreferences(getActivity());
		// The email field starts from the stored USER_AUTH_EMAIL preference, or empty when none is
		// stored.
		txtEmail.setText(prefs.getString("USER_AUTH_EMAIL", ""));

		if(_response != null)
		{
			for(final AdditionalProductDetailResponse.BookingProduct product : _response.BookingProducts)
			{
				final AdditionalCarItemView aciv = new AdditionalCarItemView(getActivity());
				aciv.setBookingProduct(product);
				// Ticking adds the product's rental price to _totalPrice and unticking takes it
				// off; the amount due follows.
				aciv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						Functions.writeLog("CHANGED", aciv.getTypeCode() + " changed to: " + String.valueOf(isChecked));
						if(isChecked)
						{
							// product.Price was already multiplied by the day count in the
							// fetcher, so a Price of 50 over 3 days adds 150 here.
							_totalPrice += product.Price;
						}
						else
						{
							_totalPrice -= product.Price;
						}
						lblTotalPrice.setText(Functions.getCurrencyFormat().format(_totalPrice));
					}
				});
				productContainer.addView(aciv);
			}

			// Contract
			AdditionalCarItemView caciv = new AdditionalCarItemView(getActivity());
			// The contract row shows the fee already counted in _totalPrice above. The one-way fee
			// is added only inside this block, so it reaches the total only once extras have
			// loaded.
			caciv.setAdditionalDetails(getResources().getString(R.string.car_additional_details_contract), "contract_fee", contractFee, false);
			productContainer.addView(caciv);

			if(!_request.pickupBranch.BranchCode.equals(_request.dropoffBranch.BranchCode))
			{
				// One way fee
				AdditionalCarItemView baciv = new AdditionalCarItemView(getActivity());
				baciv.setAdditionalDetails(getResources().getString(R.string.car_additional_details_one_way), "oneway_fee", onewayFee, false);
				productContainer.addView(baciv);

				_totalPrice += onewayFee;
			}

			// Grand total
			lblTotalPrice.setText(Functions.getCurrencyFormat().format(_totalPrice));
		}

		setupTabbar();
	}

	private void setupTabbar()
	{
		ButtonTabbarAction btn = new ButtonTabbarAction(getActivity());
		btn.setText(getResources().getString(R.string.actionbutton_booknow));

		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ArrayList<AdditionalProductDetailResponse.BookingProduct> _selectedBookingProducts = new ArrayList<AdditionalProductDetailResponse.BookingProduct>();
				// The selection is read back from the views, taking every child
				// AdditionalCarItemView that reports checked, not from _totalPrice.
				for(int i = 0; i < productContainer.getChildCount(); ++i)
				{
					View pv = productContainer.getChildAt(i);
					if(pv instanceof AdditionalCarItemView)
					{
						AdditionalCarItemView aciv = (AdditionalCarItemView) pv;
						if(aciv.isChecked())
						{
							_selectedBookingProducts.add(aciv.getBookingProduct());
						}
					}
				}

				boolean isValid = true;
				String errorMessage = getResources().getString(R.string.validation_hotel_search_summary);
				ArrayList<String> errorList = new ArrayList<String>();

				// Only the email is checked. An empty field adds an entry to errorList, and a
				// warning toast lists it instead of moving on.
				if(txtEmail.getText() == null || txtEmail.getText().toString().equals(""))
				{
					isValid = false;
					errorList.add(getResources().getString(R.string.validation_hotel_search_destination));
				}

				if(isValid)
				{
					CarCheckoutFragment ccf = new CarCheckoutFragment();
					ccf.setController(_fragController);
					// The checkout screen builds its quote request from exactly these four values.
					ccf.setData(_request, _chargeItem, _selectedBookingProducts, txtEmail.getText().toString());

					_fragController.updateContentFragment(ccf, true);
				}
				else
				{
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG, Toast.TYPE_WARNING, errorList).show();
				}
			}
		});

		_fragController.getTabBar().removeLeftIcon();
		_fragController.getTabBar().setMainButton(btn);
	}

	@Override
	public void setSelectedUserInfo(int controlIndex, UserInfoEntity userInfo)
	{

	}

	@Override
	public void clearUserInfo(int controlIndex)
	{
	}

	@Override
	public void setSelectedUserInfo(int controlIndex, UserInfo item)
	{
		// Only stores the choice. The name and email fields are filled in onResume when this
		// screen shows again.
		_selectedUser = item;
	}

	class AsyncAdditionalsFetcher extends AsyncTask<String, Integer, AdditionalProductDetailResponse>
	{
		private ProgressDialog progress = null;

		@Override
		protected void onPreExecute()
		{
			if(progress == null)
			{
				progress = new ProgressDialog(getActivity(), getResources().getString(R.string.loading_additional_items));
				progress.show();
			}
		}

		@Override
		protected AdditionalProductDetailResponse doInBackground(String... params)
		{
			CarHandler handler = new CarHandler(getActivity());
			// params[0] is the pickup branch code passed to execute in onCreateView.
			return handler.getAdditionalProducts(params[0]);
		}

		@Override
		protected void onPostExecute(AdditionalProductDetailResponse result)
		{
			// On failure no extras are listed and no message is shown. Only the progress dialog
			// closes, as it does when Back has left this screen while the extras loaded.
			if(isCancelled() == false && result != null && result.Result == 1 && getActivity() != null)
			{
				// Additional products, priced per day. This is done once, as they arrive, because
				// loadData runs again each time the view is made again (after a driver import).
				int days = Functions.getDaysDiffBudget(_request.pickupDate, _request.dropoffDate);
				// With one day or less, prices stay as sent. For example, 4 days turn a Price of
				// 40 into 160. The fetched objects themselves are changed, so later reads see the
				// scaled price.
				if(days > 1)
				{
					for(AdditionalProductDetailResponse.BookingProduct product : result.BookingProducts)
					{
						product.Price = product.Price * days;
					}
				}
				_response = result;
				loadData();
			}

			if(progress != null)
			{
				// The dialog is closed whether or not extras were loaded.
				progress.dismiss();
				progress = null;
			}
		}

	}

}
