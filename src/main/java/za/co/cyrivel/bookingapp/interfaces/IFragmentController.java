package za.co.cyrivel.bookingapp.interfaces;

import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import za.co.cyrivel.bookingapp.views.TabBarView;

/**
 * Defines a controller interface to manage fragment operations and allow their access to
 * common parent activity operations.
 */

public interface IFragmentController
{
	/**
	 * Replaces the visible content fragment, optionally adding the change to the back stack.
	 */
	public void updateContentFragment(SherlockFragment topMostFragment, boolean addToBackstack);

	/**
	 * Same as above, with a flag marking the fragment as Facebook-related.
	 */
	public void updateContentFragment(SherlockFragment topMostFragment, boolean addToBackstack, boolean facebookFragment);

	public void popBackStack();

	public void setBackPressedEnabled(Boolean value);

	/**
	 * Pops back to the entry recorded under this tag.
	 */
	public void popBackStack(String tag);

	public TabBarView getTabBar();

	public void toggleSidemenu();

	public ActionBar getSherlockActionBar();

	public void onAuthenticationChanged();

	public Context getActivity();
}
