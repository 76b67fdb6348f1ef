/*
 * Robolectric tests for the app shell: home content, the side menu, the info and help screens,
 * push delivery, card-number entry and Back handling. Most tests call startApp, act on the current
 * fragment's views or the activity's side menu, and then confirm the screen reached with waitFor
 * or the condition given to waitUntil. Featured rows fill in later than the screen appears, so a
 * test keeps the container and waits on its child count before reading a row. The side menu is
 * reached only through toggleMenu, and openHelp builds HelpActivity from the intent the menu tried
 * to start. The push test starts no activity and works only against the application context.
 */
package za.co.cyrivel.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import za.co.cyrivel.bookingapp.fragments.CarSearchFragment;
import za.co.cyrivel.bookingapp.fragments.FlightCheckoutFragment;
import za.co.cyrivel.bookingapp.fragments.FlightSearchFragment;
import za.co.cyrivel.bookingapp.fragments.FlightSearchResultFragment;
import za.co.cyrivel.bookingapp.fragments.InfoFragment;
import za.co.cyrivel.bookingapp.fragments.MainFragment;
import za.co.cyrivel.bookingapp.fragments.MyTripsFragment;
import za.co.cyrivel.bookingapp.fragments.WebViewFragment;
import za.co.cyrivel.bookingapp.receivers.GCMBroadcastReceiver;

/**
 * The app shell: start, home, side menu, info, help and push messages, and the back-stack rules
 * every screen relies on.
 */
public class ShellTest extends AppTest {

	@Test
	public void homeShowsFeaturedHotelsAndFlights() {
		startApp();
		// The two featured containers are found by tag once and kept, and the wait then checks
		// only that both have children.
		final ViewGroup hotels = current().getView().findViewWithTag("scroller_top_content");
		final ViewGroup flights = current().getView().findViewWithTag("scroller_bottom_content");
		waitUntil("featured rows", new Callable<Boolean>() {
			public Boolean call() {
				return hotels.getChildCount() > 0 && flights.getChildCount() > 0;
			}
		});
		// The first hotel row is only checked for a non-empty name, while the first flight row
		// must carry the exact featured text.
		assertFalse(((TextView) hotels.getChildAt(0).findViewById(R.id.lbl_featured_item_name)).getText().toString().isEmpty());
		assertEquals("Fly to Cape Town", ((TextView) flights.getChildAt(0).findViewById(R.id.lbl_featured_item_name)).getText().toString());
		// car hire is for logged-in users only
		assertEquals(View.GONE, current().getView().findViewWithTag("btnBlockCars").getVisibility());
	}

	@Test
	public void homeButtonTogglesTheSideMenuWhoseRowsOpenScreens() {
		startApp();
		// The menu starts hidden, each toggleMenu call shows it, and clicking a row both opens
		// that row's screen and hides the menu again.
		View menu = activity.findViewById(R.id.container_sidemenu);
		assertEquals(View.GONE, menu.getVisibility());
		toggleMenu();
		assertEquals(View.VISIBLE, menu.getVisibility());

		menu.findViewById(R.id.container_sidemenu_mytrips).performClick();
		waitFor(MyTripsFragment.class);
		assertEquals(View.GONE, menu.getVisibility());

		// logged in, the car hire row opens the car search
		logIn();
		// The My Trips click hid the menu, so it must be opened again before the car row, which
		// appears only after logIn, can be clicked.
		toggleMenu();
		menu.findViewWithTag("container_sidemenu_cars").performClick();
		waitFor(CarSearchFragment.class);
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void infoIconShowsVersionAndTermsFromTheServer() {
		startApp();
		// The tab bar's right button opens InfoFragment, whose version label must read exactly
		// "Version 1.0 (1)".
		click(R.id.imagebutton_tabbar_right);
		waitFor(InfoFragment.class);
		assertEquals("Version 1.0 (1)", this.<TextView>view(R.id.textview_info_version).getText().toString());

		click(R.id.lbl_info_terms);
		waitFor(WebViewFragment.class);
		// The shadow reports the last URL handed to the WebView, so this checks the query built
		// from type, platform and version rather than any page content.
		String url = shadowOf((WebView) view(R.id.webview_wv)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:8089/web/TermsAndConditions.aspx?type=info&platform=android&version=1.0", url);
	}

	@Test
	public void helpFromHomeOpensAtTheFirstPage() {
		startApp();
		ViewPager pages = openHelp(MainFragment.class);
		// From home, the help pager holds 14 pages and opens at page 0.
		assertEquals(14, pages.getAdapter().getCount());
		assertEquals(0, pages.getCurrentItem());
	}

	@Test
	public void helpFromAListedScreenOpensAtItsPage() {
		startApp();
		// the featured flight to Cape Town prefills a search from the nearest airport
		final ViewGroup flights = current().getView().findViewWithTag("scroller_bottom_content");
		waitUntil("featured flights", new Callable<Boolean>() {
			public Boolean call() {
				return flights.getChildCount() > 0;
			}
		});
		flights.getChildAt(0).findViewById(R.id.container_featured_item).performClick();
		waitFor(FlightSearchFragment.class);
		((ViewGroup) view(R.id.container_tabbar_main)).getChildAt(0).performClick();
		// The first child of the main tab bar ran the prefilled search, and help opened from the
		// results screen must start at page 9 rather than 0.
		waitFor(FlightSearchResultFragment.class);

		assertEquals(9, openHelp(FlightSearchResultFragment.class).getCurrentItem());
	}

	@Test
	public void pushMessageReachesTheManifestReceiver() {
		// No activity is started here, so everything goes through the application context and its
		// package manager.
		Context app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
			.setPackage(app.getPackageName()).putExtra("message", "Your flight boards at gate A3");
		// The query matches action, category and package against the manifest and must find
		// exactly the one GCM receiver.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(push, 0);
		assertEquals(1, receivers.size());
		assertEquals(GCMBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);

		// Robolectric registers the manifest's receivers by their actions only (no category, no
		// sender permission), so the push is delivered without them.
		Intent delivered = new Intent(push);
		delivered.removeCategory(app.getPackageName());
		// A one-element array lets the anonymous final receiver write the result out, and it
		// starts as RESULT_CANCELED so that RESULT_OK can only come from the manifest receiver.
		final int[] result = { Activity.RESULT_CANCELED };
		// The ordered broadcast runs the manifest receiver first and this result receiver last,
		// which then reads the code left behind.
		app.sendOrderedBroadcast(delivered, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultCode();
			}
		}, null, Activity.RESULT_CANCELED, null, null);
		// Delivery is queued on the main looper, so it must be idled before the result or the log
		// is read.
		ShadowLooper.idleMainLooper();

		assertEquals(Activity.RESULT_OK, result[0]);
		// The receiver's log line must start with RECEIVED and carry the pushed text, and any
		// matching entry under the app's tag is enough.
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BookingApp"))
			logged |= item.msg.startsWith("RECEIVED") && item.msg.contains("gate A3");
		assertTrue(logged);
	}

	@Test
	public void cardNumberCanBeDeletedAcrossItsGroups() {
		// the payment form of a flight checkout, logged out, from a past search re-run
		savePastFlightSearch("CPT", "JNB", 10, 1);
		// The saved past search is re-run logged out, so the checkout shows the payment form for
		// an anonymous user.
		startApp();
		current().getView().findViewWithTag("btnBlockFlights").performClick();
		waitFor(FlightSearchFragment.class);
		// The left tab-bar button opens the past searches list, and position 0 is the search saved
		// above.
		click(R.id.imagebutton_tabbar_left);
		((ListView) view(R.id.listview_past_searches)).performItemClick(null, 0, 0);
		waitFor(FlightSearchResultFragment.class);
		waitUntil("flights", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) view(android.R.id.list);
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		((ListView) view(android.R.id.list)).performItemClick(null, 0, 0);
		waitFor(FlightCheckoutFragment.class);

		// typed a digit at a time the number is grouped in fours, and each Backspace takes one character
		EditText card = view(R.id.txt_paymentwidget_card_number);
		// Appending one digit at a time lets the formatter act on each change, so eight digits
		// become "1234 5678", nine characters with one space.
		for (char digit : "12345678".toCharArray())
			card.append(String.valueOf(digit));
		assertEquals("1234 5678", card.getText().toString());
		// Five single-character deletes take off 8, 7, 6, 5 and then the space, which leaves
		// "1234" and no trailing separator.
		for (int i = 0; i < 5; i++)
			card.getText().delete(card.length() - 1, card.length());
		assertEquals("1234", card.getText().toString());
	}

	@Test
	public void backStackRules() {
		startApp();
		click(R.id.imagebutton_tabbar_right);
		waitFor(InfoFragment.class);

		// a screen that disables Back (the confirmation screens) keeps the user on it
		activity.setBackPressedEnabled(false);
		// With Back disabled, onBackPressed must leave InfoFragment current even after the looper
		// has run.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(InfoFragment.class, activity.getCurrentFragmentClass());

		// a menu row returns to home's entry by its tag and keeps it
		toggleMenu();
		// Returning home by the menu row leaves exactly one back-stack entry, named after
		// MainFragment.
		activity.findViewById(R.id.container_sidemenu_home).performClick();
		waitFor(MainFragment.class);
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("MainFragment", activity.getSupportFragmentManager().getBackStackEntryAt(0).getName());

		// leaving a screen enables Back again, and Back on home leaves the app
		assertFalse(activity.isFinishing());
		// The activity is not finishing before this press and is finishing after it, since home is
		// the only entry left.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private void toggleMenu() {
		// clickMenuItem must report the home item as handled, and idling the looper runs any work
		// the toggle posted before the caller checks visibility.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		ShadowLooper.idleMainLooper();
	}

	/** Help from the side menu: the activity it starts, built as the system would. */
	private ViewPager openHelp(Class<?> from) {
		toggleMenu();
		activity.findViewById(R.id.container_sidemenu).findViewWithTag("container_sidemenu_help").performClick();
		// The shadow records the started intent without running it, which is why the help activity
		// is built by hand below.
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// The extra carries the fragment class current when help was opened, and callers expect a
		// different first page for each class.
		assertEquals(from, help.getSerializableExtra("sourceFragmentClass"));

		// setup() takes the activity through create, start and resume, so its pager and adapter
		// exist before they are read.
		HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		ViewPager pages = (ViewPager) helpActivity.findViewById(R.id.viewpager_help_screens);
		assertNotNull(pages.getAdapter());
		return pages;
	}
}
