/*
 * Acts as the single navigation host. Every screen change passes through updateContentFragment,
 * and the back stack holds one entry per screen from home upward. The splash screen is never on
 * that stack, so entry count 1 means home is showing. An auth code from a login link is kept in
 * _authCode until home exists, then handed to a login screen after its view is created. Going back
 * always restores Back handling, the action bar and the tab bar first, because a screen may have
 * switched them off.
 */
package za.co.cyrivel.bookingapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.readystatesoftware.maps.TapControlledMapView;

import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.fragments.FlightSearchResultFragment;
import za.co.cyrivel.bookingapp.fragments.HotelResultFragment;
import za.co.cyrivel.bookingapp.fragments.LoginFragment;
import za.co.cyrivel.bookingapp.fragments.MainFragment;
import za.co.cyrivel.bookingapp.fragments.MenuFragment;
import za.co.cyrivel.bookingapp.fragments.SplashFragment;
import za.co.cyrivel.bookingapp.interfaces.IFragmentController;
import za.co.cyrivel.bookingapp.servicelib.classes.ClassLoaderHelper;
import za.co.cyrivel.bookingapp.views.TabBarView;

/**
 * The one activity of the app. It holds the content screens, the side menu and the tab bar, and
 * is the controller every fragment navigates through. The splash screen comes first and opens
 * home, which is the first entry on the back stack.
 */
public class StartScreenActivity extends SherlockFragmentActivity implements IFragmentController
{
	private TabBarView _tabBar;
	private View _sidemenu;
	private MenuFragment _menuFragment;
	/**
	 * When false, onBackPressed does nothing at all; onLeavingScreen sets it back to true.
	 */
	private boolean _backPressedEnabled = true;
	/**
	 * Made on the main thread in the field initializer, so posted runnables run there after the
	 * pending fragment transaction.
	 */
	private Handler _handler = new Handler();

	/**
	 * An auth code from a login link, waiting for the login screen.
	 */
	private String _authCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Screens get their data through constructors, which a restore cannot bring back, so the
		// app always starts again from the splash screen.
		super.onCreate(null);
		// Set before any layout or fragment is created below.
		ClassLoaderHelper.setClassLoader(getClassLoader());
		setContentView(R.layout.activity_start);

		_tabBar = (TabBarView) findViewById(R.id.tabbar);
		_sidemenu = findViewById(R.id.container_sidemenu);

		// One map view is shared by every hotel map screen.
		HotelResultFragment.Exchanger.mMapView = (TapControlledMapView) getLayoutInflater().inflate(R.layout.view_mapview, null);

		// The side menu is added once and stays for the activity's life; onAuthenticationChanged
		// relies on this instance.
		_menuFragment = new MenuFragment();
		_menuFragment.setController(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.container_sidemenu, _menuFragment).commit();

		// The launching intent may already carry a code; it waits in _authCode until home is
		// shown.
		_authCode = getAuthCode(getIntent());

		SplashFragment splash = new SplashFragment();
		splash.setController(this);
		// Not added to the back stack, so the splash screen is never returned to with Back.
		updateContentFragment(splash, false);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest link.
		setIntent(intent);

		_authCode = getAuthCode(intent);
		// Before home is shown, the code waits for it.
		if (_authCode != null && getSupportFragmentManager().getBackStackEntryCount() > 0)
			handOverAuthCode();
	}

	/**
	 * A login link carries its code as the authCode query parameter.
	 */
	private String getAuthCode(Intent intent)
	{
		Uri data = intent.getData();
		return data != null ? data.getQueryParameter("authCode") : null;
	}

	/**
	 * Gives the waiting auth code to the login screen, opening one if it is not showing.
	 */
	private void handOverAuthCode()
	{
		// Whatever screen occupies the content container right now, possibly one whose transaction
		// is still pending.
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.container_content);
		final LoginFragment login;

		if (current instanceof LoginFragment)
		{
			login = (LoginFragment) current;
		}
		else
		{
			login = new LoginFragment();
			login.setController(this);
			updateContentFragment(login, true);
		}

		// Cleared before posting, so a later call from updateContentFragment does not open a
		// second login screen for the same code.
		final String authCode = _authCode;
		_authCode = null;

		// Posted behind the pending screen change, so the code goes in once the view exists.
		_handler.post(new Runnable() {

			@Override
			public void run()
			{
				login.setAuthCode(authCode);
			}
		});
	}

	@Override
	public void updateContentFragment(SherlockFragment topMostFragment, boolean addToBackstack)
	{
		// Screens created without a controller get this activity, so every BaseFragment can
		// navigate.
		if (topMostFragment instanceof BaseFragment && ((BaseFragment) topMostFragment).getFragmentController() == null)
			((BaseFragment) topMostFragment).setController(this);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container_content, topMostFragment);

		// The entry is named after the screen's class, so popBackStack(tag) can return to it.
		if (addToBackstack)
			transaction.addToBackStack(topMostFragment.getClass().getSimpleName());

		// Screens are also changed from background task results, which can arrive after the
		// state is saved.
		transaction.commitAllowingStateLoss();

		// Worked path for a link at launch: the code is stored, the splash is shown, then the
		// splash opens MainFragment with this method, and here a LoginFragment is pushed on top of
		// home and receives the code.
		if (_authCode != null && topMostFragment instanceof MainFragment)
			handOverAuthCode();
	}

	@Override
	public void updateContentFragment(SherlockFragment topMostFragment, boolean addToBackstack, boolean facebookFragment)
	{
		// The third argument is not read; both overloads behave the same.
		updateContentFragment(topMostFragment, addToBackstack);
	}

	/**
	 * Home is the bottom of the back stack: going back stops there rather than showing the splash
	 * screen again.
	 */
	@Override
	public void popBackStack()
	{
		onLeavingScreen();
		// With only home on the stack, nothing is popped, but the bars and Back are still reset.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1)
			getSupportFragmentManager().popBackStack();
	}

	@Override
	public void popBackStack(String tag)
	{
		onLeavingScreen();
		// Flag 0 pops every entry above the newest one with this name and leaves that entry
		// showing; an unknown tag pops nothing.
		getSupportFragmentManager().popBackStack(tag, 0);
	}

	/**
	 * A screen that disabled Back or hid the bars (login) does so for itself only, so both are
	 * restored when going back. A screen that hides them does so again as its view is made.
	 */
	private void onLeavingScreen()
	{
		_backPressedEnabled = true;
		getSupportActionBar().show();
		_tabBar.show();
	}

	@Override
	public void setBackPressedEnabled(Boolean value)
	{
		_backPressedEnabled = value;
	}

	@Override
	public void onBackPressed()
	{
		if (!_backPressedEnabled)
			return;

		// The screen in the content container, which a screen's own Back handling may need first.
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.container_content);

		// The flight results go back from the return flights to the departing flights themselves.
		if (current instanceof FlightSearchResultFragment && ((FlightSearchResultFragment) current).onBackPressed())
			return;

		// Home is the first entry on the back stack. Going back from it leaves the app.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1)
		{
			finish();
			return;
		}

		// The bars are restored before the pop, so the screen shown next starts with them visible.
		onLeavingScreen();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// The action bar's home button opens or closes the side menu rather than navigating
			// up.
			toggleSidemenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public TabBarView getTabBar()
	{
		return _tabBar;
	}

	@Override
	public void toggleSidemenu()
	{
		// Anything other than VISIBLE, such as INVISIBLE, counts as hidden and becomes VISIBLE.
		_sidemenu.setVisibility(_sidemenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public ActionBar getSherlockActionBar()
	{
		return getSupportActionBar();
	}

	@Override
	public void onAuthenticationChanged()
	{
		// Lets the menu refresh its entries after a login or logout.
		_menuFragment.onAuthenticatedChanged();
	}

	@Override
	public Context getActivity()
	{
		return this;
	}

	/**
	 * The class of the screen showing, for help to open at its page; null before any is shown.
	 */
	public Class<?> getCurrentFragmentClass()
	{
		// Reads the content container only, never the side menu.
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.container_content);
		return current != null ? current.getClass() : null;
	}
}
