/*
 * Hosts one HelpFragment as the whole content of the window, built from the launching intent's
 * extras. It also exposes the support action bar under the name the fragments call.
 */
package za.co.cyrivel.bookingapp;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import za.co.cyrivel.bookingapp.fragments.HelpFragment;

/**
 * Shows the help pages. The extras (sourceFragmentClass, isFirstRun) go to HelpFragment, which
 * picks the pages and the first page from them.
 */
public class HelpActivity extends SherlockFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only on a first creation; after a restore the fragment manager re-adds the fragment it
		// kept, and adding another would put a second copy in the content view.
		if (savedInstanceState == null)
		{
			HelpFragment frag = new HelpFragment(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, frag).commit();
		}
	}

	public ActionBar getSherlockActionBar()
	{
		return getSupportActionBar();
	}
}
