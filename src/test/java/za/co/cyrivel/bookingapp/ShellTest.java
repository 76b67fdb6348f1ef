package za.co.cyrivel.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import za.co.cyrivel.bookingapp.fragments.MainFragment;

public class ShellTest extends AppTest {

	@Test
	public void startsThroughSplashToHome() {
		startApp();
		assertEquals(MainFragment.class, activity.getCurrentFragmentClass());
		assertTrue(activity.getSupportActionBar().isShowing());
	}
}
