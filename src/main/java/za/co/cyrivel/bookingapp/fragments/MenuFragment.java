/*
 * Builds the app's side menu and routes each tap on it to a screen. onCreateView inflates the
 * layout, finds each menu row by id or by tag, and sets the login row's label and the car hire
 * section's visibility from the saved "USER_IS_AUTHED" flag. Most row handlers log an analytics
 * event, pop the back stack to MainFragment, push a new fragment through the shared
 * _fragController and close the side menu. The login row either opens LoginFragment or, once the
 * user confirms, removes the stored login keys and calls onAuthenticatedChanged to redraw the row.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.cyrivel.bookingapp.HelpActivity;
import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.StartScreenActivity;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.classes.AnalyticsWrapper;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.views.SidemenuAlertView;

public class MenuFragment extends BaseFragment
{
	/**
	 * Rows found with findViewById are used below without null checks, so those ids must exist in
	 * fragment_menu. Rows found by tag may be null and are checked before use.
	 */
	private RelativeLayout _home;	
	private RelativeLayout _hotels;
	private RelativeLayout _flights;
	private RelativeLayout _carhire;
	private RelativeLayout _mytrips;		
	private RelativeLayout _notifications;	
	private RelativeLayout _help;	
	private RelativeLayout _login;
	private LinearLayout _alertsContainer, _carhireContainer;

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceBundle)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		_v = inflator.inflate(R.layout.fragment_menu, container, false);
		_home = (RelativeLayout) _v.findViewById(R.id.container_sidemenu_home);

		// findViewWithTag returns null when no view in the hierarchy carries the tag, which is why
		// the hotel, car, notification, login and help rows are null-checked later.
		_hotels = (RelativeLayout) _v.findViewWithTag("container_sidemenu_hotels");

		_flights = (RelativeLayout) _v.findViewById(R.id.container_sidemenu_flights);
		
		_carhire = (RelativeLayout) _v.findViewWithTag("container_sidemenu_cars");
		
		_mytrips = (RelativeLayout) _v.findViewById(R.id.container_sidemenu_mytrips);
		
		_notifications = (RelativeLayout) _v.findViewWithTag("container_sidemenu_notifications");
		
		_login = (RelativeLayout) _v.findViewWithTag("container_sidemenu_login");
		_help = (RelativeLayout) _v.findViewWithTag("container_sidemenu_help");
		_carhireContainer = (LinearLayout) _v.findViewWithTag("container_sidemenu_carhire_main");
		
		// A missing flag reads as false, so a fresh install shows the login label and hides car
		// hire. onAuthenticatedChanged repeats this same logic.
		if (_login != null)
		{
			final SharedPreferences prefs = Functions.getSharedPreferences(getActivity());
			TextView loginText = (TextView) _login.findViewById(R.id.textview_sidemenu_login);
			if(prefs.getBoolean("USER_IS_AUTHED", false))
			{
				loginText.setText(R.string.sidemenu_logout);
				_carhireContainer.setVisibility(View.VISIBLE);
			}
			else{
				loginText.setText(R.string.sidemenu_login);
				_carhireContainer.setVisibility(View.GONE);
				}
		}

		// Listeners are attached only after every row field has been looked up.
		setupMenuItemClicks();
		
		return _v;
	}
	
	/**
	 * Re-reads the auth flag and updates the login label and car hire visibility. Being public, it
	 * can be called from outside this class whenever the flag changes. Here it runs right after
	 * logout.
	 */
	public void onAuthenticatedChanged()
	{
		if (_login != null)
		{			
			final SharedPreferences prefs = Functions.getSharedPreferences(getActivity());
			TextView loginText = (TextView) _login.findViewById(R.id.textview_sidemenu_login);
			if(prefs.getBoolean("USER_IS_AUTHED", false))
			{
				loginText.setText(R.string.sidemenu_logout);
				_carhireContainer.setVisibility(View.VISIBLE);
			}
			else{
				loginText.setText(R.string.sidemenu_login);
				_carhireContainer.setVisibility(View.GONE);
				}
		}
	}
	
	private void setupMenuItemClicks()
	{
		// Home only pops back to the entry named by MainFragment's simple class name and pushes
		// nothing.
		_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				AnalyticsWrapper.recordEvent(getActivity(), AnalyticsWrapper.EVENT_CATEGORY_SIDEMENU, AnalyticsWrapper.EVENT_ACTION_CLICK, AnalyticsWrapper.EVENT_LABEL_HOME, 1L);
				_fragController.popBackStack(MainFragment.class.getSimpleName());
				_fragController.toggleSidemenu();
			}
		});
		
		if (_hotels != null)
		{
			_hotels.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					AnalyticsWrapper.recordEvent(getActivity(), AnalyticsWrapper.EVENT_CATEGORY_SIDEMENU, AnalyticsWrapper.EVENT_ACTION_CLICK, AnalyticsWrapper.EVENT_LABEL_HOTELS, 1L);
					// The stack is popped back to main before the new screen is pushed, so each
					// menu destination sits directly above main and does not pile onto whatever
					// screen was open.
					_fragController.popBackStack(MainFragment.class.getSimpleName());
					HotelSearchFragment hsf = new HotelSearchFragment();
					// The new fragment is given the same controller before it is pushed, so it can
					// navigate as well.
					hsf.setController(_fragController);
					_fragController.updateContentFragment(hsf, true);
					_fragController.toggleSidemenu();
				}
			});
		}
		
		_flights.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				AnalyticsWrapper.recordEvent(getActivity(), AnalyticsWrapper.EVENT_CATEGORY_SIDEMENU, AnalyticsWrapper.EVENT_ACTION_CLICK, AnalyticsWrapper.EVENT_LABEL_FLIGHTS, 1L);
				_fragController.popBackStack(MainFragment.class.getSimpleName());
				FlightSearchFragment frag = new FlightSearchFragment();
				frag.setController(_fragController);
				_fragController.updateContentFragment(frag, true);
				_fragController.toggleSidemenu();
			}
		});
		
		if (_carhire != null)
		{
			_carhire.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					// Car hire returns to main and opens the car search on top of it.
					AnalyticsWrapper.recordEvent(getActivity(), AnalyticsWrapper.EVENT_CATEGORY_SIDEMENU, AnalyticsWrapper.EVENT_ACTION_CLICK, AnalyticsWrapper.EVENT_LABEL_CARS, 1L);
					_fragController.popBackStack(MainFragment.class.getSimpleName());
					CarSearchFragment csf = new CarSearchFragment();
					csf.setController(_fragController);
					_fragController.updateContentFragment(csf, true);
					_fragController.toggleSidemenu();
				}
			});
		}
		
		_mytrips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				AnalyticsWrapper.recordEvent(getActivity(), AnalyticsWrapper.EVENT_CATEGORY_SIDEMENU, AnalyticsWrapper.EVENT_ACTION_CLICK, AnalyticsWrapper.EVENT_LABEL_MYBOOKINGS, 1L);
				_fragController.popBackStack(MainFragment.class.getSimpleName());
				MyTripsFragment frag = new MyTripsFragment();
				frag.setController(_fragController);
				_fragController.updateContentFragment(frag, true);
				_fragController.toggleSidemenu();
			}
		});		
		
		if (_notifications != null)
		{
			_notifications.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					// Unlike the other rows, this one logs no analytics event.
					_fragController.popBackStack(MainFragment.class.getSimpleName());
					NotificationsFragment frag = new NotificationsFragment();
					frag.setController(_fragController);
					_fragController.updateContentFragment(frag, true);
					_fragController.toggleSidemenu();
					
					//Test Toast
					Toast.makeText(getActivity(), "This is a test of a toast", Toast.LENGTH_SHORT).show();
				}
			});	
		}
		
		if (_login != null)
		{
			_login.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					 // The flag is read again on every tap rather than cached, so the row follows
					 // the current login state.
					 final SharedPreferences prefs = Functions.getSharedPreferences(getActivity());
					 if(!prefs.getBoolean("USER_IS_AUTHED", false)){						
						LoginFragment frag = new LoginFragment();
						frag.setController(_fragController);
						_fragController.updateContentFragment(frag, true);
						_fragController.toggleSidemenu();
					 }else{
						 // Logged in: the Yes action is passed as an OnDismissListener, and the
						 // logout steps run in its onDismiss.
						 AlertDialog dialog = new AlertDialog(getActivity());
						 dialog.setPositiveButton("Yes", new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									_fragController.toggleSidemenu();
									
									// Clear the stored login details, and notify that app has logged out
									final	SharedPreferences.Editor edit = prefs.edit();
									// USER_IS_AUTHED must be removed before onAuthenticatedChanged
									// runs, because that method re-reads it and a missing key
									// reads as false.
									edit.remove("USER_IS_CORPORATE");
									edit.remove("USER_AUTH_TOKEN");
								    edit.remove("USER_IS_AUTHED");
								    edit.remove("USER_AUTH_EMAIL");
									edit.commit();
									onAuthenticatedChanged();
									
									// After logout the screen returns to main and a second dialog
									// reports success. Its OK listener does nothing beyond closing
									// the dialog.
									_fragController.popBackStack(MainFragment.class.getSimpleName());
									AlertDialog logoutDialog = new AlertDialog(getActivity());
									logoutDialog.setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnDismissListener()
									{
										@Override
										public void onDismiss(DialogInterface dialog)
										{
											
										}
									});
									logoutDialog.show();
									logoutDialog.setTitle(getResources().getString(R.string.login_logged_out));
									logoutDialog.setMessage(getResources().getString(R.string.login_logged_out_successfully));
								}
							});
						 // Choosing the negative button leaves every stored login key in place.
						 dialog.setNegativeButton(getResources().getString(R.string.dialog_button_negative), new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface dialog)
								{
								}
							});
				 dialog.show();
				 dialog.setTitle(getResources().getString(R.string.logout_title));
				 dialog.setMessage(getResources().getString(R.string.logout_prompt));
					 }
					
					
				}
			});
		}
		
		if (_help != null)
		{
			_help.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					AnalyticsWrapper.recordEvent(getActivity(), AnalyticsWrapper.EVENT_CATEGORY_SIDEMENU, AnalyticsWrapper.EVENT_ACTION_CLICK, AnalyticsWrapper.EVENT_LABEL_HELP, 1L);
					Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
					// The cast requires the host activity to be StartScreenActivity; any other
					// host throws ClassCastException. The extra is added only when that activity
					// reports a current fragment class.
					if (((StartScreenActivity) getActivity()).getCurrentFragmentClass() != null)
					{
						Functions.writeLog("FRAGMENT", "Class: " + ((StartScreenActivity) getActivity()).getCurrentFragmentClass().getSimpleName());
						// java.lang.Class implements Serializable, so it goes through
						// putExtra(String, Serializable).
						helpIntent.putExtra("sourceFragmentClass", ((StartScreenActivity) getActivity()).getCurrentFragmentClass());
					}
					// Help opens as its own activity rather than a content fragment, so the back
					// stack is not popped here.
					startActivity(helpIntent);
					_fragController.toggleSidemenu();
				}
			});
		}
		
		for (int i = 0; i < 0; i++)
		{
			SidemenuAlertView smav = new SidemenuAlertView(getActivity());
			smav.setTag(String.valueOf(i));
			_alertsContainer.addView(smav);
		}
	}	
	
}
