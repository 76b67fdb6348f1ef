/*
 * Lets the user pick hotel search parameters (destination, check-in and check-out dates, number of
 * rooms) and packs them into an AccommodationSearchRequest. init inflates the layout and wires the
 * rows. The destination row opens a city picker fragment whose result goes to the parent fragment.
 * The two date rows open DefaultDateSlider dialogs that keep check-out after check-in and chain
 * from one to the other. The selected city, dates and room count are written to a Bundle by
 * getSavedState and put back by restoreSavedState, which is also the only place in this class that
 * assigns _city.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.DateSlider;

import java.util.Calendar;
import java.util.Date;

import za.co.cyrivel.bookingapp.DateSlider.DefaultDateSlider;
import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.fragments.DatePickFragment;
import za.co.cyrivel.bookingapp.fragments.HotelTBOCityPickerFragment;
import za.co.cyrivel.bookingapp.interfaces.IStateHandler;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.CityResponse;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.widgets.NumberPickerWidget;

/**
 * Represents a view to allow selection and display of hotel search parameters
 */
public class HotelSearchView extends LinearLayout implements IStateHandler
{

	private TextView _txtDestination;
	private DateDisplayView _ddvCheckIn, _ddvCheckOut;
	private NumberPickerWidget _npwRooms, _npwGuests;
	private Context _context;
	private BaseFragment _parentFragment;
	private View _v;
	private TextView _txtName;
	/**
	 * Used as the request's city and saved under keyCity; it stays null until restoreSavedState
	 * reads a city from a bundle.
	 */
	private CityResponse.City _city;
	/**
	 * Holds the last limit-reached toast so that a new one can cancel it first.
	 */
	private Toast _limitReachedToast;
	
	public HotelSearchView(BaseFragment parentFragment) 
	{
		
		super(parentFragment.getActivity());
	
		_context = parentFragment.getActivity();
		_parentFragment = parentFragment;
		init();
	
	}
	
	public void setDesinationName(String destination)
	{
	
		_txtDestination.setText(destination);
		// Besides showing the text, this only writes a log entry when the destination equals the
		// my_location string resource.
		if(destination.equals(getResources().getString(R.string.my_location))){
			Functions.writeLog("GOT_COORDS", "Getting...");
		}
		
	}
	
	public void setCheckinDate(Date date)
	{
		
		_ddvCheckIn.setDate(date);		
	
	}
	
	public void setCheckoutDate(Date date)
	{

		_ddvCheckOut.setDate(date);		
	
	}

	public void setNumRooms(int rooms)
	{
		
		_npwRooms.setValue(rooms);
		
	}

	public void setNumGuests(int guests)
	{
		
		_npwGuests.setValue(guests);
		
	}
	
	public int getNumRooms()
	{
		
		return _npwRooms.getSelectedNumber();
		
	}
	
	public int getNumGuests()
	{
		
		return _npwGuests.getSelectedNumber();

	}
	
	private void init() 
	{
	
		LayoutInflater inflater = LayoutInflater.from(_context);
		_v = inflater.inflate(R.layout.view_hotel_search, this);
		
		//Init values from layout
		final View lblCheckinMain = _v.findViewById(R.id.lbl_hotel_search_checkin_container);
		final View lblCheckoutMain = _v.findViewById(R.id.lbl_hotel_search_checkout_container);
		_txtDestination = (TextView)_v.findViewById(R.id.lbl_hotel_search_destination_selected);
		View destinationRow = _v.findViewById(R.id.lbl_hotel_search_destination_container);
		_ddvCheckIn = (DateDisplayView) _v.findViewById(R.id.datedisplay_checkin);
		_ddvCheckOut = (DateDisplayView) _v.findViewById(R.id.datedisplay_checkout);
		_npwRooms = (NumberPickerWidget) _v.findViewById(R.id.npwRooms);
		_npwGuests = (NumberPickerWidget) _v.findViewById(R.id.npwGuests);
		_txtName = (TextView) _v.findViewById(R.id.textview_hotel_search_name);
		final Button btnNearbyAndAvailable = (Button) _v.findViewById(R.id.btn_hotel_search_nearby);
		
		//Set button text depeding on time
		Date now = new Date();
		// Date.getHours uses the device's local time zone, so from 16:00 onward the button gets
		// the after-4 text, while at 15:59 it still shows the normal one.
		if(now.getHours() >= 16){
			btnNearbyAndAvailable.setText(getResources().getString(R.string.hotel_search_button_nearby_after4));
		}else{
			btnNearbyAndAvailable.setText(getResources().getString(R.string.hotel_search_button_nearby));
		}
	
		destinationRow.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				HotelTBOCityPickerFragment cpFragment = new HotelTBOCityPickerFragment();
				cpFragment.setController(_parentFragment.getFragmentController());
				// Request code 124 ties the picker's result to the parent fragment, not to this
				// view.
				cpFragment.setTargetFragment(_parentFragment, 124);
				_parentFragment.getFragmentController().updateContentFragment(cpFragment, true);
			}
		});
		
		lblCheckinMain.setOnClickListener(new OnClickListener()
		{
		
			@Override
			public void onClick(View v) 
			{
				// The slider starts on the current check-in date if one is set, otherwise on
				// today, and allows dates from now up to one year ahead.
				Calendar defaultDate = Calendar.getInstance();
				Calendar minDate = Calendar.getInstance();
				Calendar maxDate = Calendar.getInstance();
				maxDate.add(Calendar.YEAR, 1);
				
				if(_ddvCheckIn.getDate() != null)
					defaultDate.setTime(_ddvCheckIn.getDate());
				
				DefaultDateSlider checkinSlider = new DefaultDateSlider(_context, new DateSlider.OnDateSetListener() 
				{
					
					@Override
					public void onDateSet(DateSlider view, Calendar selectedDate) 
					{
						boolean mustShowCheckout = false;
						// Cloning keeps selectedDate intact; checkoutDate is the day after the
						// chosen check-in, so picking the 15th gives the 16th.
						Calendar checkoutDate = (Calendar) selectedDate.clone();
						checkoutDate.add(Calendar.DATE, 1);
						//If no date already selected, assign default dates
						if(_ddvCheckIn.getDate() == null){
							mustShowCheckout = true;							
							setCheckoutDate(checkoutDate.getTime());
						}
						setCheckinDate(selectedDate.getTime());
						//Go pick checkout date if it hasn't been set
						if(mustShowCheckout){
							lblCheckoutMain.performClick();
						}
						//Reset checkout date if its before checkin date
						if(_ddvCheckIn.getDate().after(_ddvCheckOut.getDate())){
							setCheckoutDate(checkoutDate.getTime());
						}
					}
				}, defaultDate, minDate, maxDate);
				
				checkinSlider.show();
				checkinSlider.setTitle(getResources().getString(R.string.dialog_hotel_checkout_checkin_title));
			}
		});
		
		lblCheckoutMain.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				Calendar defaultDate = Calendar.getInstance();
				Calendar minDate = Calendar.getInstance();
				Calendar maxDate = Calendar.getInstance();
				maxDate.add(Calendar.YEAR, 1);
				// Without a check-out date this row opens the check-in picker instead, which
				// chains back here once a check-in is chosen.
				if(_ddvCheckOut.getDate() != null){
					
					defaultDate.setTime(_ddvCheckOut.getDate());
					if(_ddvCheckIn.getDate() != null)
					{
						//Ensure minDate is set to chekin date
						minDate.setTime(_ddvCheckIn.getDate());
						minDate.add(Calendar.DATE, 1);
					}
				
					DefaultDateSlider checkoutSlider = new DefaultDateSlider(_context, new DateSlider.OnDateSetListener() 
					{
						
						@Override
						public void onDateSet(DateSlider view, Calendar selectedDate) 
						{
							setCheckoutDate(selectedDate.getTime());
						}
					}, defaultDate, minDate, maxDate);
					
					checkoutSlider.show();
					checkoutSlider.setTitle(getResources().getString(R.string.dialog_hotel_checkout_checkout_title));
				}else{
					//Launch checkin date if checkout has not been set
					lblCheckinMain.performClick();

				}
			}
		});
		
		//When maximum is reached, show toast explaining
		_npwRooms.setOnNumberChangedListener(new NumberPickerWidget.OnNumberChangedListener()
		{
			
			@Override
			public void onNumberMaxLimitReached() 
			{
				// Cancelling the previous toast keeps repeated presses at the limit from queuing
				// several toasts.
				if(_limitReachedToast != null)
				{
					_limitReachedToast.cancel();
					_limitReachedToast = null;
				}
				
				_limitReachedToast = Toast.makeText(_context, _context.getResources().getString(R.string.toast_info_numberpicker_limit_reached), Toast.LENGTH_SHORT, Toast.TYPE_INFO);
				_limitReachedToast.show();
			}
			
			// Ordinary changes need no reaction, because the value is read from the picker when
			// the request is built.
			@Override
			public void onNumberChanged(int oldNumber, int newNumber)
			{
				
			}
		});
		
	}
	
	/** 
	 * Creates a new {@link AccommodationSearchRequest} object containing all the chosen accommodation arguments
	 * 
	 * @return {@link AccommodationSearchRequest} object based on user selected arguments
	 */
	public AccommodationSearchRequest getSearchRequestItem() 
	{	
	
		AccommodationSearchRequest hsr = new AccommodationSearchRequest();
		hsr.city = _city;
		hsr.checkinDate = _ddvCheckIn.getDate();
		hsr.checkoutDate = _ddvCheckOut.getDate();
		hsr.numRooms = _npwRooms.getSelectedNumber();
		hsr.numGuests = 1; //Always search for a single guest
		// name keeps the request's default unless the name field returns text.
		if(_txtName.getText() != null)
			hsr.name = _txtName.getText().toString();
		
		return hsr;
	}
	
    /**
     * Opens a DatePickFragment for numDates dates titled check-in and check-out, whose result goes
     * to the parent fragment under request code 123. keys is passed through to the fragment, and a
     * null firstDefaultDate leaves the fragment's own default date in place.
     */
    private void lauchDatePicker(int numDates, Date firstDefaultDate, String[] keys){
        
        DatePickFragment dpf = new DatePickFragment(numDates, new int[]{R.string.title_checkinDate, R.string.title_checkoutDate}, keys);
        dpf.setController(_parentFragment.getFragmentController());
        dpf.setTargetFragment(_parentFragment, 123);
        if(firstDefaultDate != null)
        	dpf.setDate(firstDefaultDate);
        _parentFragment.getFragmentController().updateContentFragment(dpf, true);
    
    }

	@Override
	public Bundle getSavedState() {
		// Dates are stored as epoch milliseconds and written only when set. The room count is
		// always written, while guests are not saved because requests always use one guest.
		Bundle bundle = new Bundle();
		if(_city != null)
			bundle.putParcelable("keyCity", _city);
		if(_ddvCheckIn.getDate() != null)
			bundle.putLong("keyCheckinDate", _ddvCheckIn.getDate().getTime());
		if(_ddvCheckOut.getDate() != null)
			bundle.putLong("keyCheckoutDate", _ddvCheckOut.getDate().getTime());
		bundle.putInt("keyHotelNumRooms", getNumRooms());
		
		return bundle;
	}

	@Override
	public void restoreSavedState(Bundle bundle) {
		// A null bundle changes nothing, and each value is applied only if its key is present, so
		// missing entries keep what is currently displayed.
		if(bundle != null){
			if(bundle.containsKey("keyCity")){
				_city = bundle.getParcelable("keyCity");
				// A keyCity entry holding null clears _city but leaves the destination label as it
				// was.
				if(_city != null)
					this.setDesinationName(_city.CityName);
			}
			if(bundle.containsKey("keyCheckinDate"))
				this.setCheckinDate(new Date(bundle.getLong("keyCheckinDate")));
			if(bundle.containsKey("keyCheckoutDate"))
				this.setCheckoutDate(new Date(bundle.getLong("keyCheckoutDate")));
			
			// The room count falls back to 1 when the bundle has no keyHotelNumRooms entry.
			this.setNumRooms(bundle.getInt("keyHotelNumRooms", 1));
		}
	}

}
