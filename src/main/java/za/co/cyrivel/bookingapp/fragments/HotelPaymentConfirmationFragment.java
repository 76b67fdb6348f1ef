/*
 * Shows the outcome of a hotel payment: the hotel name, its first picture, check-in and check-out
 * dates, the booking's conditions, and a title made of the hotel name and the stay dates. The data
 * comes in through the constructor. onCreateView only inflates the layout and keeps back presses
 * off. Each onResume rebuilds the tab bar, fills the views and sets the title. The tab bar's main
 * button returns to the main screen and opens My Trips on this booking's reference.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.text.SimpleDateFormat;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationBookingResponse;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationItemDetail;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;

/**
 * Lint's fragment-constructor check is suppressed because the data objects and status come through
 * a constructor with arguments.
 */
@SuppressLint("ValidFragment")
public class HotelPaymentConfirmationFragment extends BaseFragment
{
	/**
	 * These are the status values a caller can pass in; the 3-D Secure screen passes
	 * STATUS_SUCCESS, and the value is kept in _status.
	 */
	public static String STATUS_SUCCESS = "success";
	public static String STATUS_FAILED = "failed";
	public static String STATUS_ERROR = "error";

	private AccommodationBookingResponse _response;
	private AccommodationSearchRequest _searchRequest;
	private AccommodationItemDetail _hotelInfo;
	private String _status = "";

	/**
	 * Leaves the data fields null; onResume reads _hotelInfo, _searchRequest and _response, so
	 * they have to be set through the other constructor before the fragment is resumed.
	 */
	public HotelPaymentConfirmationFragment()
	{

	}

	public HotelPaymentConfirmationFragment(AccommodationBookingResponse response, AccommodationSearchRequest searchRequest, AccommodationItemDetail hotelInfo, String status)
	{
		_response = response;
		_searchRequest = searchRequest;
		_hotelInfo = hotelInfo;
		_status = status;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle)
	{
		_v = inflater.inflate(R.layout.fragment_hotel_payment_confirmation, parent, false);

		_fragController.setBackPressedEnabled(false);

		return _v;
	}

	private void loadRoomDetails()
	{
		SmartImageView imgRoom = (SmartImageView) _v.findViewById(R.id.imgRoomImage);
		TextView lblHotelTitle = (TextView) _v.findViewById(R.id.lbl_hotels_checkout_name);
		TextView lblCheckinDate = (TextView) _v.findViewById(R.id.lbl_hotels_checkout_checkin_date);
		TextView lblCheckoutDate = (TextView) _v.findViewById(R.id.lbl_hotels_checkout_checkout_date);
		TextView lblConditions = (TextView) _v.findViewById(R.id.lbl_hotels_checkout_conditions);

		// The labels use the device's own date format, while the screen title uses the fixed
		// pattern in setScreenTitle.
		java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());

		lblHotelTitle.setText(_hotelInfo.Title);

		// The image is set only when the hotel has at least one picture; otherwise the view keeps
		// whatever the layout gives it.
		if(_hotelInfo.pictures != null)
		{
			if(_hotelInfo.pictures.size() > 0)
			{
				imgRoom.setImageUrl(_hotelInfo.pictures.get(0).imageUrl);
			}
		}

		lblCheckinDate.setText(df.format(_searchRequest.checkinDate));
		lblCheckoutDate.setText(df.format(_searchRequest.checkoutDate));
		// The conditions text comes from the booking response, not from the hotel details.
		lblConditions.setText(_response.conditions);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The tab bar, labels and title are all rebuilt on every resume, so returning to this
		// screen restores its button and title.
		setTabbar();
		loadRoomDetails();
		setScreenTitle();
	}

	private void setScreenTitle()
	{
		// The pattern gives a short weekday, a short month name and a two-digit day in the default
		// locale. The title is the hotel name, a line break, then check-in and check-out joined by
		// " - ".
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");
		String titleString = _hotelInfo.Title + "\n" + dateFormat.format(_searchRequest.checkinDate) + " - " + dateFormat.format(_searchRequest.checkoutDate);
		setCustomTitle(titleString);
	}

	private void setTabbar()
	{
		// The left icon left over from earlier screens is cleared, and the main button below
		// replaces any previous one.
		_fragController.getTabBar().removeLeftIcon();

		ButtonTabbarAction btnBookNow = new ButtonTabbarAction(getActivity());
		btnBookNow.setText(getResources().getString(R.string.actionbutton_viewbooking));
		btnBookNow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_fragController.popBackStack(MainFragment.class.getSimpleName());

				// The booking reference is turned into a String so My Trips can open on this
				// booking; the payment-failed dialog opens My Trips without one.
				MyTripsFragment frag = new MyTripsFragment(String.valueOf(_response.booking_reference));
				frag.setController(_fragController);
				_fragController.updateContentFragment(frag, true);
			}
		});

		_fragController.getTabBar().setMainButton(btnBookNow);
	}
}
