/*
 * Builds the car-hire search form, which has two branch rows and two date-time rows, and shows the
 * chosen values in text views and DateDisplayView widgets. Tapping a branch row pushes a
 * CarBranchPickerFragment through the parent fragment's controller, targeting the parent, so the
 * result goes to the parent fragment and not to this view. Tapping a date row opens a
 * DateTimeSlider whose callbacks write straight into the date widgets, and getPickupDate and
 * getDropoffDate read them back from there. getSavedState and restoreSavedState carry branches as
 * parcelables and dates as epoch milliseconds across a state save.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.DateSlider;

import java.util.Calendar;
import java.util.Date;

import za.co.cyrivel.bookingapp.DateSlider.DateTimeSlider;
import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.Constants;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.fragments.CarBranchPickerFragment;
import za.co.cyrivel.bookingapp.fragments.DatePickFragment;
import za.co.cyrivel.bookingapp.interfaces.IStateHandler;
import za.co.cyrivel.bookingapp.servicelib.carhire.BranchItem;

public class CarSearchView extends LinearLayout implements IStateHandler
{
	private View lblPickupBranch;
	private View lblDropoffBranch;
	private View lblPickupDate;
	private View lblDropoffDate;
	
	private BranchItem _pickupBranch;
	private BranchItem _dropoffBranch;
	private TextView _txtPickup;
	private TextView _txtDropoff;
	private DateDisplayView _ddvPickup;
	private DateDisplayView _ddvDropoff;
	
	private Context _context;
	private View _v;
	private Toast _limitReachedToast;
	
	private BaseFragment _parentFragment;
	
	/**
	 * Needs a parent fragment that is already attached to an activity, because that activity
	 * becomes both the view's context and the inflater's context; init runs last because it reads
	 * _context and _parentFragment.
	 */
	public CarSearchView(BaseFragment parentFragment)
	{
		super(parentFragment.getActivity());
		_context = parentFragment.getActivity();	
		_parentFragment = parentFragment;
		init();
	}
	
	public void setPickupBranch(BranchItem branch)
	{
		_txtPickup.setText(branch.BranchName);
	}
	
	public void setDropoffBranch(BranchItem branch)
	{
		_txtDropoff.setText(branch.BranchName);
	}
	
	public void setPickupDate(Date date)
	{
		_ddvPickup.setDate(date);
	}
	
	public void setDropoffDate(Date date)
	{
		_ddvDropoff.setDate(date);
	}
	
	public Date getPickupDate()
	{
		return _ddvPickup.getDate();
	}
	
	public Date getDropoffDate()
	{
		return _ddvDropoff.getDate();
	}
	
	private void init()
	{
		LayoutInflater inflater = LayoutInflater.from(_context);
		// Inflating with this view as root attaches the layout's children to this LinearLayout, so
		// _v is this view itself and every lookup below searches the inflated tree.
		_v = inflater.inflate(R.layout.view_car_search, this);
		
		lblPickupBranch = _v.findViewById(R.id.lbl_car_search_pickup_container);
		lblDropoffBranch = _v.findViewById(R.id.lbl_car_search_dropoff_container);
		lblPickupDate = _v.findViewById(R.id.lbl_car_search_pickup_date_container);
		lblDropoffDate = _v.findViewById(R.id.lbl_car_search_dropoff_date_container);
		_txtPickup = (TextView)_v.findViewById(R.id.lbl_car_search_pickup_selected);
		_txtDropoff = (TextView)_v.findViewById(R.id.lbl_car_search_dropoff_selected);
		_ddvPickup = (DateDisplayView)_v.findViewById(R.id.datedisplay_pickup);
		_ddvDropoff = (DateDisplayView)_v.findViewById(R.id.datedisplay_dropoff);
		// Both widgets show date and time, to match the DateTimeSlider used to pick them.
		_ddvPickup.setDisplayType(DateDisplayView.TYPE_DATETIME);
		_ddvDropoff.setDisplayType(DateDisplayView.TYPE_DATETIME);

		lblPickupBranch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				CarBranchPickerFragment cpFragment = new CarBranchPickerFragment();
				cpFragment.setController(_parentFragment.getFragmentController());
				// Request code 124 here and 125 in the dropoff listener let the parent tell a
				// pickup-branch result from a dropoff-branch result.
				cpFragment.setTargetFragment(_parentFragment, 124);
				_parentFragment.getFragmentController().updateContentFragment(cpFragment, true);
			}
		});

		lblDropoffBranch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				CarBranchPickerFragment cpFragment = new CarBranchPickerFragment();
				cpFragment.setController(_parentFragment.getFragmentController());
				cpFragment.setTargetFragment(_parentFragment, 125);
				_parentFragment.getFragmentController().updateContentFragment(cpFragment, true);
			}
		});
		
		lblPickupDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Calendar defaultDate = Calendar.getInstance();
				Calendar minDate = Calendar.getInstance();
				Calendar maxDate = Calendar.getInstance();
				// Pickup can be chosen from two hours after now up to one year ahead; the slider
				// opens on the current pickup if there is one, and otherwise on the earliest
				// allowed time.
				minDate.add(Calendar.HOUR, 2);
				defaultDate.add(Calendar.HOUR, 2);
				maxDate.add(Calendar.YEAR, 1);
				
				if ( _ddvPickup.getDate() != null )
					defaultDate.setTime( _ddvPickup.getDate() );

				DateTimeSlider checkinSlider = new DateTimeSlider(_context, new DateSlider.OnDateSetListener() {
					
					@Override
					public void onDateSet(DateSlider view, Calendar selectedDate) 
					{
						boolean mustShowCheckout = false;
						Calendar checkoutDate = (Calendar) selectedDate.clone();
						// The candidate dropoff is exactly one day after the chosen pickup with
						// the same time of day, e.g. 10:00 on the 5th gives 10:00 on the 6th.
						checkoutDate.add(Calendar.DATE, 1);
						
						// A null pickup means this is the first pick, so the dropoff gets the
						// one-day default, and once the pickup is stored the dropoff slider opens
						// so the user goes straight on to it.
						if ( _ddvPickup.getDate() == null )
						{
							mustShowCheckout = true;
							setDropoffDate(checkoutDate.getTime());
						}
						
						// The pickup is stored only after the null test above, because that test
						// must see the old value.
						setPickupDate(selectedDate.getTime());
						
						if ( mustShowCheckout )
							lblDropoffDate.performClick();
						// Runs on every pick, so moving the pickup past the dropoff pushes the
						// dropoff along; e.g. a pickup of 10:00 on the 8th against a dropoff on
						// the 6th makes the dropoff 10:00 on the 9th.
						if ( _ddvPickup.getDate().after( _ddvDropoff.getDate() ) )
							setDropoffDate(checkoutDate.getTime());

					}
				}, defaultDate, minDate, maxDate);
				checkinSlider.show();
			}
		});			

		lblDropoffDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Calendar defaultDate = Calendar.getInstance();
				Calendar minDate = Calendar.getInstance();
				Calendar maxDate = Calendar.getInstance();
				maxDate.add(Calendar.YEAR, 1);
				
				// The dropoff slider opens only once a dropoff date exists; until then a tap is
				// passed on to the pickup row, whose first choice sets a default dropoff.
				if ( _ddvDropoff.getDate() != null )
				{
					defaultDate.setTime( _ddvDropoff.getDate());
					
					// The dropoff cannot be earlier than the pickup; with no pickup the lower
					// limit is now, and the upper limit is always one year from now.
					if ( _ddvPickup.getDate() != null )
						minDate.setTime( _ddvPickup.getDate() );
					
					DateTimeSlider checkoutSlider = new DateTimeSlider(_context, new DateSlider.OnDateSetListener() {
						
						@Override
						public void onDateSet(DateSlider view, Calendar selectedDate) 
						{
							setDropoffDate(selectedDate.getTime());
						}
					}, defaultDate, minDate, maxDate);
					checkoutSlider.show();
					checkoutSlider.setTitle(getResources().getString(R.string.dialog_hotel_checkout_checkout_title));
				}
				else
					lblPickupDate.performClick();
			}
		});			
	}
	
	@SuppressWarnings("unused")
	private void lauchDatePicker(int numDates, Date firstDefaultDate, String[] keys)
	{
		DatePickFragment dpf = new DatePickFragment(numDates, new int[] {R.string.title_checkinDate, R.string.title_checkoutDate}, keys);
		dpf.setController(_parentFragment.getFragmentController());
		dpf.setTargetFragment(_parentFragment, 123);
		
		if ( firstDefaultDate != null )
			dpf.setDate(firstDefaultDate);
		
		_parentFragment.getFragmentController().updateContentFragment(dpf, true);
	}

	
	
	@Override
	public Bundle getSavedState()
	{
		Bundle bundle = new Bundle();
		
		// Each value is written only when it is set, so a key missing in restoreSavedState leaves
		// that field as it was.
		if ( _pickupBranch != null )
			bundle.putParcelable(Constants.KEY_BUNDLE_CAR_PICKUP_BRANCH, _pickupBranch);
		if ( _dropoffBranch != null )
			bundle.putParcelable(Constants.KEY_BUNDLE_CAR_DROPOFF_BRANCH, _dropoffBranch);
		if ( _ddvPickup.getDate() != null )
			bundle.putLong(Constants.KEY_BUNDLE_CAR_PICKUP_DATE, _ddvPickup.getDate().getTime());
		if ( _ddvDropoff.getDate() != null )
			bundle.putLong(Constants.KEY_BUNDLE_CAR_DROPOFF_DATE, _ddvDropoff.getDate().getTime());
		
		return bundle;
	}
	
	@Override
	public void restoreSavedState(Bundle bundle)
	{
		if ( bundle != null )
		{
			if ( bundle.containsKey(Constants.KEY_BUNDLE_CAR_PICKUP_BRANCH) )
			{
				// A restored branch is kept in the field, so a later getSavedState writes it
				// again, and its name is also shown in the row.
				_pickupBranch = bundle.getParcelable(Constants.KEY_BUNDLE_CAR_PICKUP_BRANCH);
				
				if ( _pickupBranch != null )
					this.setPickupBranch(_pickupBranch);
			}
			if ( bundle.containsKey(Constants.KEY_BUNDLE_CAR_DROPOFF_BRANCH) )
			{
				_dropoffBranch = bundle.getParcelable(Constants.KEY_BUNDLE_CAR_DROPOFF_BRANCH);
				
				if ( _dropoffBranch != null )
					this.setDropoffBranch(_dropoffBranch);
			}
			if ( bundle.containsKey(Constants.KEY_BUNDLE_CAR_PICKUP_DATE) )
			{
				setPickupDate(new Date(bundle.getLong(Constants.KEY_BUNDLE_CAR_PICKUP_DATE)));
			}
			if ( bundle.containsKey(Constants.KEY_BUNDLE_CAR_DROPOFF_DATE) )
			{
				setDropoffDate(new Date(bundle.getLong(Constants.KEY_BUNDLE_CAR_DROPOFF_DATE)));
			}
		}
	}
}
