/*
 * Shows the checkout screen for a chosen hotel: room image, dates, stay summary and total price, a
 * lead-guest form and a payment widget, then sends the booking. Details arrive through the
 * constructor, and each resume rebuilds the views from those fields, refills the form from the
 * last imported user and restores the scroll position saved on pause. The Book Now tab-bar button
 * turns the form into a booking request with one guest entry per room config. An AsyncTask sends
 * the request off the main thread, then opens a confirmation screen or shows an error dialog.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.interfaces.ICitySelectedListener;
import za.co.cyrivel.bookingapp.interfaces.IUserSelectedListener;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationBookingRequest;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationBookingRequest.RoomGuestInfo;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationBookingResponse;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationHandler;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationItemDetail;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.CityResponse;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.RoomConfigItem;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.db.DBmanager;
import za.co.cyrivel.bookingapp.servicelib.entities.UserInfoEntity;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;
import za.co.cyrivel.bookingapp.servicelib.objects.UserInfo;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.widgets.PaymentInfoWidget;

/**
 * The lint suppression is needed because the booking data is passed through a non-default
 * constructor rather than arguments.
 */
@SuppressLint("ValidFragment")
public class HotelCheckoutFragment extends BaseFragment implements ICitySelectedListener, IUserSelectedListener {
	private Context _context = getActivity();
	/**
	 * Stays -1 unless the four-argument constructor sets it; it is sent as the booking request's
	 * hotel index.
	 */
	private int _hotelIndex = -1; 
	private AccommodationItemDetail _hotelDetail;
	private AccommodationSearchRequest _hotelSearchRequest;
	private ArrayList<RoomConfigItem> _roomConfigList;
	private SmartImageView imgRoom;
	private TextView lblHotelTitle, lblCheckinDate, lblCheckoutDate, lblRoomDescription, lblStayGuestBreakdown, lblAmountDue;
	private PaymentInfoWidget _paymentInfoWidget;
	
	private Spinner spnTitle;
	private EditText txtName, txtSurname, txtEmail, txtPhoneNumber;
	
	/**
	 * Set from the first stored user row and by the entity picker callback, but nothing in this
	 * class reads it back.
	 */
	private UserInfoEntity _userInfoEntity;
	/**
	 * Last user picked through the import picker; loadUserInfo copies it into the form and the
	 * reset button sets it back to null.
	 */
	private UserInfo _userInfo;
	
	private ProgressDialog _dialog;
	private ScrollView _scrollView;
	/**
	 * Saved in onPause and re-applied 200 ms after onResume so the form reopens where the user
	 * left it.
	 */
	private int _scrollPosition = 0;
	/**
	 * Copied from the hotel detail at construction, so the booking goes out under the session that
	 * produced the search result.
	 */
	private String _sessionId;
	
	TextWatcher phoneNumberFormatWatcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	
		@Override
		public void afterTextChanged(Editable s) {
			// Strips one leading zero once the field holds at least two characters, so a lone "0"
			// stays until the next digit: typing "08" leaves "8", and "082" pasted in becomes
			// "82".
			if (s.length() > 1) {
				if (s.toString().startsWith("0")) {
					// The watcher is detached while it rewrites the text; otherwise setText would
					// fire afterTextChanged again from inside itself.
					txtPhoneNumber.removeTextChangedListener(this);
					
					String number = s.toString();
					number = number.substring(1, number.length());
					txtPhoneNumber.setText(number);
					// Moves the cursor to the end, since setText would otherwise reset it.
					txtPhoneNumber.setSelection(number.length());
					
					txtPhoneNumber.addTextChangedListener(phoneNumberFormatWatcher);
				}
 			} 
		}
	
	};
	
	public HotelCheckoutFragment() {}		
	
	/**
	 * Takes the hotel detail, the chosen room configs and the search request that supplied the
	 * dates; everything later in the class reads these fields.
	 */
	public HotelCheckoutFragment(int hotelIndex, AccommodationItemDetail itemDetail, ArrayList<RoomConfigItem> roomConfigList, AccommodationSearchRequest originalSearchRequest) {
		this();
		
		_hotelIndex = hotelIndex; 
		_hotelDetail = itemDetail;
		_hotelSearchRequest = originalSearchRequest;
		_roomConfigList = roomConfigList;
		_sessionId = itemDetail.SessionId;
		
		Functions.writeLog("HOTEL_INDEX_CHECKOUT", "Index: " + _hotelDetail.Index);
	}
	
	/**
	 * Uses the scroll view's window token, so it only works after loadRoomDetails has found
	 * _scrollView.
	 */
	public void hideKeyboard() {   
	    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputManager.hideSoftInputFromWindow(_scrollView.getWindowToken(), 0);
	}
	
	/**
	 * Finds the summary views and fills them from the hotel detail and search request; it must run
	 * before loadUserInfo, which uses the payment widget found here.
	 */
	private void loadRoomDetails() {
		_scrollView = (ScrollView) _v.findViewById(R.id.scrollview_hotels_checkout);
		
		imgRoom = (SmartImageView) _v.findViewById(R.id.imgRoomImage);
		lblHotelTitle = (TextView) _v.findViewById(R.id.lbl_hotels_checkout_name);
		lblCheckinDate = (TextView) _v.findViewById(R.id.lbl_hotels_checkout_checkin_date);
		lblCheckoutDate = (TextView) _v.findViewById(R.id.lbl_hotels_checkout_checkout_date);
		lblRoomDescription = (TextView)_v.findViewById(R.id.lbl_hotels_checkout_room_description);
		lblStayGuestBreakdown =  (TextView)_v.findViewById(R.id.lbl_hotels_checkout_room_guest_breakdown);
		lblAmountDue = (TextView) _v.findViewById(R.id.lbl_hotels_checkout_amount_due);
		_paymentInfoWidget = (PaymentInfoWidget) _v.findViewById(R.id.paymentinfo_hotel_checkout);
		
		// Only the first picture is shown, and the image is left unset when the list is null or
		// empty.
		if (_hotelDetail.pictures != null && _hotelDetail.pictures.size() > 0)
			imgRoom.setImageUrl(_hotelDetail.pictures.get(0).imageUrl);
		
		DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
		lblHotelTitle.setText(_hotelDetail.Title);
		lblCheckinDate.setText(df.format(_hotelSearchRequest.checkinDate));
		lblCheckoutDate.setText(df.format(_hotelSearchRequest.checkoutDate));
		
		lblStayGuestBreakdown.setText(getRoomBreakDownFormattedString());
		
		// Amount due is the total of all chosen room configs, formatted in the app's currency
		// format.
		String price = Functions.getCurrencyFormat().format(RoomConfigItem.getTotalPriceFromList(_roomConfigList)); 
		lblAmountDue.setText(price);
		
		_scrollView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	hideKeyboard();
		        // Returning false lets the scroll view still handle the touch, so scrolling works
		        // while the keyboard is hidden.
		        return false;
		    }
		});
	}

	private void loadUserInfo() {
		spnTitle = (Spinner) _v.findViewById(R.id.ddl_hotel_checkout_form_title);
		txtName = (EditText) _v.findViewById(R.id.txt_hotel_checkout_form_firstname);
		txtSurname = (EditText) _v.findViewById(R.id.txt_hotel_checkout_form_lastname);
		txtEmail = (EditText)_v.findViewById(R.id.txt_hotel_checkout_form_email);
		txtPhoneNumber = (EditText)_v.findViewById(R.id.txt_hotel_checkout_form_number);
		
		TextView btnImportUser = (TextView) _v.findViewById(R.id.btn_info_import);
		TextView btnResetUser = (TextView) _v.findViewById(R.id.btn_info_reset);
		
		_paymentInfoWidget.setBaseFragment(this);
		// Internal builds hide the payment widget entirely and skip loading its stored details.
		if (Functions.isInternalUseVersion(getActivity())) {
			_paymentInfoWidget.setVisibility(View.GONE);
		} else {
			_paymentInfoWidget.setVisibility(View.VISIBLE);
			_paymentInfoWidget.loadUserInfo();
		}
		
		List<UserInfoEntity> entityList = DBmanager.getUserInfoList();
		
		// Only the first stored user row is kept.
		if (entityList != null && entityList.size() > 0) {
			_userInfoEntity = entityList.get(0);
		}
		
		btnImportUser.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) { 
				UserImportPickerFragment uipf = new UserImportPickerFragment();
				uipf.setController(_fragController);
				// Registers this fragment as the picker's target before the picker replaces it as
				// content.
				uipf.setTargetFragment(HotelCheckoutFragment.this, 0);
				
				_fragController.updateContentFragment(uipf, true);
			}
			
		});
		
		btnResetUser.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				spnTitle.setSelection(0);
				txtName.setText("");
				txtSurname.setText("");
				txtEmail.setText("");
				txtPhoneNumber.setText("");
				
				// Clearing _userInfo stops the next onResume from refilling the fields that were
				// just emptied.
				clearUserInfo(0);
			}
			
		});
		
		if (_userInfo != null) {
			Functions.writeLog("TITLE", _userInfo.Title);
			Functions.writeLog("NAME", _userInfo.Name);
			
			int titleIndex = 0;
			
			// Looks for the saved title in the spinner's items by exact string match; with no
			// match, titleIndex stays 0 and the first title is selected.
			for (int i = 0; i < spnTitle.getAdapter().getCount(); i++) {
				Functions.writeLog("TITLE_IN_LIST", i + " - " + (String)spnTitle.getItemAtPosition(i));
				if ( ((String)spnTitle.getItemAtPosition(i)).equals(_userInfo.Title) ) { 
					titleIndex = i;
					Functions.writeLog("TITLE_INDEX_SET", String.valueOf(i)); 
					break;
				}
			}
			
			Functions.writeLog("SETTING_SELECTION_TO", String.valueOf(titleIndex));
			spnTitle.setSelection(titleIndex);
			spnTitle.invalidate();
			txtName.setText(_userInfo.Name); 
			txtSurname.setText(_userInfo.Surname);
			txtEmail.setText(_userInfo.EmailAddress);
			txtPhoneNumber.setText(_userInfo.ContactNumber);
		}
		
		// Added last, after the imported number has been written into the field.
		txtPhoneNumber.addTextChangedListener( phoneNumberFormatWatcher );
	}
	
	private String getRoomBreakDownFormattedString() {	    
		// Whole days between the two dates by integer division of milliseconds, so a gap of 72
		// hours gives 3 and any leftover part of a day is dropped.
		int timeDifference = (int)((_hotelSearchRequest.checkoutDate.getTime() - _hotelSearchRequest.checkinDate.getTime()) / (1000 * 60 * 60 * 24));
		String ret = "";
		ret += timeDifference + " night";
		// Only counts above 1 get a plural, giving for example "3 nights, 2 guests, 1 room"; a
		// count of 0 reads as singular.
		ret += timeDifference > 1 ? "s, " : ", ";
		
		int guests = RoomConfigItem.getTotalGuestCount(_roomConfigList);
		ret += guests + " guest";
		ret += guests > 1 ? "s, " : ", ";
		
		int roomCount = RoomConfigItem.getTotalRoomsFromList(_roomConfigList);
		ret += roomCount + " room";
		ret += roomCount > 1 ? "s" : "";
	    
	    return ret;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState);
		
		// Clears the tab bar's left icon and installs Book Now as its main button for this screen.
		_fragController.getTabBar().removeLeftIcon();
		
		ButtonTabbarAction btnBookNow = new ButtonTabbarAction(getActivity());
		btnBookNow.setText( getResources().getString(R.string.actionbutton_booknow) );
		btnBookNow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AccommodationBookingRequest bookingRequest = new AccommodationBookingRequest();
				bookingRequest.HotelName = _hotelDetail.Title;
				bookingRequest.SessionId = _sessionId;
				bookingRequest.HotelIndex = _hotelIndex;
				
				bookingRequest.checkInDate = _hotelSearchRequest.checkinDate;
				bookingRequest.checkOutDate = _hotelSearchRequest.checkoutDate;
				
				bookingRequest.roomGuestInfoList = new ArrayList<RoomGuestInfo>();
				
				// One guest entry per room config, each with the form's guest and that room's
				// index and type code.
				for (RoomConfigItem roomConfig : _roomConfigList) {
					RoomGuestInfo rgi = new RoomGuestInfo();
					rgi.Title = spnTitle.getSelectedItem().toString(); 
					rgi.FirstName = txtName.getText().toString();
					rgi.Surname = txtSurname.getText().toString();
					rgi.Email = txtEmail.getText().toString();
					rgi.PhoneNo = txtPhoneNumber.getText().toString();
					rgi.DateOfBirth = new Date();
					rgi.RoomIndex = roomConfig.Room.Index;
					rgi.RoomTypeCode = roomConfig.Room.typeCode;
					rgi.GuestType = 0;
				
					bookingRequest.roomGuestInfoList.add(rgi);
				}
				
				// The task runs the network call in the background; the view fields above are read
				// here on the UI thread before it starts.
				new AsyncPaymentProcessor().execute(bookingRequest);				
			}
		});
		_fragController.getTabBar().setMainButton(btnBookNow);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		_v = inflater.inflate(R.layout.fragment_hotels_checkout, container, false);

		TextView tvTerms = (TextView) _v.findViewById(R.id.textview_hotel_checkout_conditions_terms);
		tvTerms.setClickable(true);
		tvTerms.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the hotel terms page in a web view, with the terms URL passed through the
				// service helper along with extra parameters.
				WebViewFragment wvf = new WebViewFragment(Functions.getServiceUrlWithExtraParams(getActivity(), 3, getResources().getString(R.string.url_hotel_terms)));
				
				wvf.setController(_fragController);
				_fragController.updateContentFragment(wvf, true);
			}
			
		});
		
		return _v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setScreenTitle();
		
		// These fields are looked up again in loadUserInfo below; the order that matters is
		// loadRoomDetails before loadUserInfo.
		spnTitle = (Spinner) _v.findViewById(R.id.ddl_hotel_checkout_form_title);
		txtName = (EditText) _v.findViewById(R.id.txt_hotel_checkout_form_firstname);
		txtSurname = (EditText) _v.findViewById(R.id.txt_hotel_checkout_form_lastname);
		txtEmail = (EditText)_v.findViewById(R.id.txt_hotel_checkout_form_email);
		txtPhoneNumber = (EditText)_v.findViewById(R.id.txt_hotel_checkout_form_number);
		
		loadRoomDetails();
		loadUserInfo();
		
		Handler h = new Handler();
		// The scroll is delayed so it runs after layout has measured the content; scrolling
		// straight away could clamp to a shorter height.
		h.postDelayed(new Runnable() {			
			@Override
			public void run() {
				_scrollView.scrollTo(0, _scrollPosition);	
			}
		}, 200);
	}
	
	 /**
	 * Changes screen title to hotel name and dates selected. 
	 */
	private void setScreenTitle() { 
	    // Formats with the default locale, giving a two-line title such as the hotel name followed
	    // by "Mon, Mar 04 - Thu, Mar 07".
	    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");    
	    String titleString = _hotelDetail.Title + "\n";
	    titleString += dateFormat.format( _hotelSearchRequest.checkinDate ) + " - " + dateFormat.format( _hotelSearchRequest.checkoutDate );
	    
	    setCustomTitle(titleString);
	}
	
	/**
	 * Sends the booking request in the background and shows the confirmation or an error
	 *
	 */
	private class AsyncPaymentProcessor extends AsyncTask<AccommodationBookingRequest, Integer, AccommodationBookingResponse> {
		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user can't leave the screen or tap Book Now again while the
			// request is in flight.
			_dialog = new ProgressDialog(getActivity());
			_dialog.setCancelable(false);
			_dialog.show();
		}
		
		@Override
		protected AccommodationBookingResponse doInBackground(AccommodationBookingRequest... params) {
			// Uses _context, which is only what setContext last supplied, not the current
			// activity.
			AccommodationHandler handler = new AccommodationHandler(_context);
			return handler.getBookingResult( params[0] );
		}
		
		@Override
		protected void onPostExecute(AccommodationBookingResponse result) {
			if (_dialog != null)
				_dialog.dismiss();
			
			Functions.writeLog("PAYMENT", "POST_EXEC");
			
			// A Result of 1 is treated as success; any other value, including a failure with no
			// message, goes to the error dialog.
			if (result.Result == 1) {
				Functions.writeLog("PAYMENT", "IN RESULT=1");
				// The confirmation screen gets the response plus the original search and hotel
				// detail so it can show the stay again.
				HotelPaymentConfirmationFragment hpcf = new HotelPaymentConfirmationFragment(result, _hotelSearchRequest, _hotelDetail, HotelPaymentConfirmationFragment.STATUS_SUCCESS);
				hpcf.setController(_fragController);
				_fragController.updateContentFragment(hpcf, true);
			} else {
				AlertDialog errorDialog = new AlertDialog(_context);
				// The dismiss listener is empty, so closing the dialog leaves the user on this
				// checkout screen to try again.
				errorDialog.setPositiveButton(getActivity().getResources().getString(R.string.alert_hotel_payment_failed_postivebutton), new OnDismissListener() {		
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				errorDialog.show();
				// Title and message are set after show() on this custom dialog class.
				errorDialog.setTitle(getActivity().getResources().getString(R.string.alert_hotel_payment_failed_title));			
				
				// The service's friendly message is preferred; the fixed text is used only when
				// that message is empty.
				if (result.FriendlyErrorMessage.equals(""))
					errorDialog.setMessage("An error has occured. Please try again later");
				else
					errorDialog.setMessage(result.FriendlyErrorMessage);
			} 
		}
	}

	@Override
	public void onPause() {
		// Read before super.onPause so the position is captured while the view still exists.
		_scrollPosition = _scrollView.getScrollY();
		super.onPause();
	}
	
	/**
	 * Supplies the context that the booking task and its error dialog use.
	 */
	public void setContext(Context context) {
		_context = context;
	}

	/**
	 * Plain cities are ignored; only geo-name selections are used, by the payment widget.
	 */
	@Override
	public void setSelectedCity(CityResponse.City city) { 
		
	}

	@Override
	public void setSelectedCity(GeoNameItem geoNameItem) {
		// Forwards the picked place to the payment widget's address details.
		_paymentInfoWidget.setSelectedGeoItem(geoNameItem);
	}

	@Override
	public void setSelectedUserInfo(int controlIndex, UserInfoEntity userInfo) {
		Functions.writeLog("USER_INFO", "SETTING");
		_userInfoEntity = userInfo;
	}

	@Override
	public void setSelectedUserInfo(int controlIndex, UserInfo item) {
		Functions.writeLog("USER_INFO", "SETTING");
		_userInfo = item;
	}
	
	@Override
	public void clearUserInfo(int controlIndex) {
		_userInfo = null;
	}
	
}
