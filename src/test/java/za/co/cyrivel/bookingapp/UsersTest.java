/*
 * Robolectric tests for logging in and out through the side menu, importing an account traveller
 * into a checkout passenger form, and picking phone contacts. A login test opens the form through
 * menuRow and sendEmail, goes through waitForPinStep and enterPin where a PIN is needed, and ends
 * at a dialog found by title. The result is then checked in the preferences returned by prefs().
 * Two tests route AsyncTask work through a PausedExecutorService, so background work finishes only
 * when the test says and its result arrives after Back has left the screen. The contact test
 * installs the nested Contacts provider under the contacts authority; its static rows and served
 * lists are shared with the test and cleared at its start.
 */
package za.co.cyrivel.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.fragments.ContactPickerFragment;
import za.co.cyrivel.bookingapp.fragments.FlightCheckoutFragment;
import za.co.cyrivel.bookingapp.fragments.FlightSearchFragment;
import za.co.cyrivel.bookingapp.fragments.FlightSearchResultFragment;
import za.co.cyrivel.bookingapp.fragments.LoginFragment;
import za.co.cyrivel.bookingapp.fragments.MainFragment;
import za.co.cyrivel.bookingapp.fragments.NotificationsFragment;
import za.co.cyrivel.bookingapp.fragments.UserImportPickerFragment;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

/**
 * Logging in and out from the side menu, importing a traveller from the account into a form, and
 * picking phone contacts. The server's users (BookingServer.USERS): Anna signs in without a PIN;
 * John and Thandi get a PIN, the last six digits of their phone. A PIN once given trusts that user
 * on this device for the rest of the run, so each PIN test uses its own user.
 */
public class UsersTest extends AppTest {

	/**
	 * The user who signs in without a PIN, shared by every test that needs a plain login.
	 */
	private static final String ANNA = "anna.botha@cyrivel.co.za";

	@Test
	public void logsInWithAKnownEmail() {
		startApp();
		sendEmail(ANNA);
		// The login dialog is found by its title, and by then a non-empty token and the email must
		// be stored.
		AlertDialog done = waitForDialog(activity.getString(R.string.login_title));
		assertEquals(activity.getString(R.string.login_successful), dialogText(R.id.textview_dialog_message));
		assertFalse(prefs().getString("USER_AUTH_TOKEN", "").isEmpty());
		assertEquals(ANNA, prefs().getString("USER_AUTH_EMAIL", ""));

		// The dialog's confirm button has the id dateSliderOkButton, and pressing it returns to
		// home with the menu row now reading as logout.
		done.findViewById(R.id.dateSliderOkButton).performClick();
		waitFor(MainFragment.class);
		assertEquals(activity.getString(R.string.sidemenu_logout), menuLoginLabel());
		// car hire belongs to logged-in users
		assertEquals(View.VISIBLE, activity.findViewById(R.id.container_sidemenu).findViewWithTag("container_sidemenu_carhire_main").getVisibility());
		assertEquals(View.VISIBLE, current().getView().findViewWithTag("btnBlockCars").getVisibility());
	}

	@Test
	public void logsInWithTheOneTimePinSentToThePhone() {
		startApp();
		sendEmail("john.smith@cyrivel.co.za");
		waitForPinStep();

		// The toast count is taken before the PIN is sent, so waitForToast reacts only to a toast
		// shown after this point.
		int toasts = ShadowToast.shownToastCount();
		// A wrong PIN gives the invalid-authorization toast, leaves the auth flag false and keeps
		// the PIN container visible for another try.
		enterPin("123456");
		waitForToast(toasts, R.string.toast_login_invalid_authorization);
		assertFalse(prefs().getBoolean("USER_IS_AUTHED", false));
		assertEquals(View.VISIBLE, view(R.id.container_login_auth).getVisibility());

		// The second PIN is accepted on the same screen without sending the email again.
		enterPin("876543");
		waitForDialog(activity.getString(R.string.login_title)).findViewById(R.id.dateSliderOkButton).performClick();
		waitFor(MainFragment.class);
		assertEquals("john.smith@cyrivel.co.za", prefs().getString("USER_AUTH_EMAIL", ""));
		assertEquals(activity.getString(R.string.sidemenu_logout), menuLoginLabel());
	}

	@Test
	public void loginLinkHandsItsCodeToTheLoginScreen() {
		startApp();
		sendEmail("thandi.nkosi@cyrivel.co.za");
		waitForPinStep();

		// resolveActivity checks that the manifest routes the link's scheme to StartScreenActivity
		// before the link is delivered by hand.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bookingapp://login?authCode=550123"));
		assertEquals(StartScreenActivity.class.getName(), activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// the system hands the link to the running (singleTask) activity
		activity.onNewIntent(link);

		waitForDialog(activity.getString(R.string.login_title));
		// The authCode query value is copied into the PIN field, and the login finishes for the
		// email entered before the link.
		assertEquals("550123", this.<EditText>view(R.id.edittext_login_otp).getText().toString());
		assertEquals("thandi.nkosi@cyrivel.co.za", prefs().getString("USER_AUTH_EMAIL", ""));
	}

	@Test
	public void loginRefusesAnUnknownEmail() {
		startApp();
		// The count is taken first so the wait below ignores toasts from earlier tests.
		int toasts = ShadowToast.shownToastCount();
		sendEmail("nobody@cyrivel.co.za");
		waitForToast(toasts, R.string.toast_user_not_found);
		// the email form comes back for another try
		assertTrue(view(R.id.edittext_login_email).isEnabled());
		assertEquals(View.VISIBLE, view(R.id.button_login_submit).getVisibility());
		// The PIN container is INVISIBLE rather than GONE, while the email field and submit button
		// are usable again.
		assertEquals(View.INVISIBLE, view(R.id.container_login_auth).getVisibility());
		assertFalse(prefs().getBoolean("USER_IS_AUTHED", false));
	}

	@Test
	public void backWhileTheEmailIsChecked() {
		startApp();
		// the check is done, but its result is in only after Back has left the login screen
		PausedExecutorService held = new PausedExecutorService();
		// Background tasks now queue on held instead of running at once; runAll runs them on this
		// thread, and their results go to the main looper, which is not idled before the Back
		// press.
		ShadowPausedAsyncTask.overrideExecutor(held);
		sendEmail(ANNA);
		held.runAll();
		activity.onBackPressed();
		// The test passes only if the late result does not stop home from showing after Back.
		waitFor(MainFragment.class);
	}

	@Test
	public void logsOutFromTheMenu() {
		startApp();
		logIn();

		// The login row has the same tag when logged in and shows the logout confirmation instead
		// of the login form.
		menuRow("container_sidemenu_login").performClick();
		AlertDialog ask = waitForDialog(activity.getString(R.string.logout_title));
		ask.findViewById(R.id.dateSliderOkButton).performClick();
		// Idling the looper runs the confirmed logout before its result dialog is awaited.
		ShadowLooper.idleMainLooper();

		waitForDialog(activity.getString(R.string.login_logged_out));
		// All four keys must be removed from the preferences, not just set to false or empty.
		assertFalse(prefs().contains("USER_IS_AUTHED"));
		assertFalse(prefs().contains("USER_AUTH_TOKEN"));
		assertFalse(prefs().contains("USER_AUTH_EMAIL"));
		assertFalse(prefs().contains("USER_IS_CORPORATE"));
		assertEquals(activity.getString(R.string.sidemenu_login), menuLoginLabel());
		assertEquals(View.GONE, activity.findViewById(R.id.container_sidemenu).findViewWithTag("container_sidemenu_carhire_main").getVisibility());
	}

	@Test
	public void importedTravellerLandsInThePassengerFormThatAskedForIt() {
		// a past search for two seats, re-run from the past searches page
		savePastFlightSearch("JNB", "CPT", 5, 2);

		// The saved search is for two seats, so the checkout reached from it shows two passenger
		// widgets.
		startApp();
		logIn();
		current().getView().findViewWithTag("btnBlockFlights").performClick();
		waitFor(FlightSearchFragment.class);
		click(R.id.imagebutton_tabbar_left);
		((ListView) view(R.id.listview_past_searches)).performItemClick(null, 0, 0);
		// waitFor returns the results fragment, so the condition below reads the list from that
		// fragment's own view.
		final FlightSearchResultFragment results = waitFor(FlightSearchResultFragment.class);
		waitUntil("flights", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) results.getView().findViewById(android.R.id.list);
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		((ListView) view(android.R.id.list)).performItemClick(null, 0, 0);
		waitFor(FlightCheckoutFragment.class);
		assertEquals(2, passengers().getChildCount());

		// passenger 1 is typed by hand and keeps it through the import
		((EditText) passengers().getChildAt(0).findViewById(R.id.txt_passengerwidget_firstname)).setText("Thandi");
		// The import is started from the second passenger's widget, and only that form may receive
		// the traveller.
		passengers().getChildAt(1).findViewWithTag("btn_passenger_info_import").performClick();
		waitFor(UserImportPickerFragment.class);
		final ListView travellers = (ListView) view(R.id.listview_user_import_picker_results);
		// The account lists three travellers before any filter is typed.
		waitUntil("travellers", new Callable<Boolean>() {
			public Boolean call() {
				return travellers.getAdapter() != null && travellers.getAdapter().getCount() == 3;
			}
		});
		// Typing "Jo" narrows the list to a single traveller, and the wait relies on the adapter
		// count dropping to 1.
		this.<EditText>view(R.id.txt_user_import_picker_searchtext).setText("Jo");
		waitUntil("John alone", new Callable<Boolean>() {
			public Boolean call() {
				return travellers.getAdapter().getCount() == 1;
			}
		});
		travellers.performItemClick(null, 0, 0);

		// Back on the checkout, the first passenger still holds the hand-typed name, while the
		// second holds the imported name, surname and email.
		waitFor(FlightCheckoutFragment.class);
		assertEquals("Thandi", passengerField(0, R.id.txt_passengerwidget_firstname));
		assertEquals("John", passengerField(1, R.id.txt_passengerwidget_firstname));
		assertEquals("Smith", passengerField(1, R.id.txt_passengerwidget_lastname));
		assertEquals("john.smith@cyrivel.co.za", passengerField(1, R.id.txt_passengerwidget_emailaddress));
	}

	@Test
	public void picksSeveralPhoneContacts() {
		// setupContentProvider registers Contacts under the contacts authority, and the static
		// lists are cleared because they outlive each test in the same JVM.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Contacts.rows.clear();
		Contacts.served.clear();
		startApp();
		menuRow("container_sidemenu_notifications").performClick();
		waitFor(NotificationsFragment.class);
		ViewGroup notifications = view(R.id.container_notifications);
		// Four notifications are shown, and the test uses buttons 0, 1 and 2 in turn so each pick
		// starts from its own row.
		assertEquals(4, notifications.getChildCount());

		// an empty address book gives an empty list
		notifications.getChildAt(0).findViewById(R.id.btn_notification_item_notifycontacts).performClick();
		waitFor(ContactPickerFragment.class);
		final ListView empty = view(R.id.container_contacts);
		waitUntil("empty contact list", new Callable<Boolean>() {
			public Boolean call() {
				return empty.getAdapter() != null;
			}
		});
		// An empty address book still sets an adapter, with no rows in it.
		assertEquals(0, empty.getAdapter().getCount());
		activity.onBackPressed();
		waitFor(NotificationsFragment.class);

		// Back while the contacts load: their result is in only after the screen is left
		PausedExecutorService held = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(held);
		((ViewGroup) view(R.id.container_notifications)).getChildAt(1).findViewById(R.id.btn_notification_item_notifycontacts).performClick();
		waitFor(ContactPickerFragment.class);
		held.runAll();
		activity.onBackPressed();
		waitFor(NotificationsFragment.class);
		// Resetting the override to null sends later AsyncTasks back to normal execution.
		ShadowPausedAsyncTask.overrideExecutor(null);

		// Each entry is {id, name, email, phone}; the second contact has an empty email, so the
		// provider returns no email row for it.
		Contacts.rows.add(new String[] { "7", "Ben Coetzee", "ben@example.co.za", "0825550001" });
		Contacts.rows.add(new String[] { "9", "Zanele Dube", "", "0825550002" });
		((ViewGroup) view(R.id.container_notifications)).getChildAt(2).findViewById(R.id.btn_notification_item_notifycontacts).performClick();
		waitFor(ContactPickerFragment.class);
		final ListView contacts = view(R.id.container_contacts);
		waitUntil("contacts", new Callable<Boolean>() {
			public Boolean call() {
				return contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2;
			}
		});
		View[] rows = rows(contacts);
		assertEquals("Ben Coetzee", text(rows[0], R.id.lbl_contact_item_name));
		assertEquals("ben@example.co.za", text(rows[0], R.id.lbl_contact_item_email));
		assertEquals("0825550001", text(rows[0], R.id.lbl_contact_item_number));
		assertEquals("Zanele Dube", text(rows[1], R.id.lbl_contact_item_name));
		// The second row's email label is not checked, since that contact has no address.
		assertEquals("0825550002", text(rows[1], R.id.lbl_contact_item_number));
		// the list and every e-mail and phone look-up are closed once read
		for (Cursor c : Contacts.served)
			assertTrue(c.isClosed());

		// a row reused for another contact no longer shows the first one's photo
		View ben = contacts.getAdapter().getView(0, null, contacts);
		final ImageView image = (ImageView) ben.findViewById(R.id.img_contact_item_image);
		final Drawable loading = image.getDrawable();
		waitUntil("Ben's photo", new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != loading;
			}
		});
		Drawable photo = image.getDrawable();
		// The 4-pixel width matches the bitmap the provider encodes for id 7, which proves the
		// contact's own photo was loaded.
		assertEquals(4, ((BitmapDrawable) photo).getBitmap().getWidth());
		// Passing Ben's view as convertView for position 1, whose contact has no photo, must
		// replace the drawable that was shown.
		contacts.getAdapter().getView(1, ben, contacts);
		assertNotSame(photo, image.getDrawable());

		// each tap toggles its contact in the selection, which the rows show when drawn
		contacts.performItemClick(rows[0], 0, 0);
		contacts.performItemClick(rows[1], 1, 0);
		assertTrue(shownSelected(contacts, 0));
		assertTrue(shownSelected(contacts, 1));
		contacts.performItemClick(rows[0], 0, 0);
		assertFalse(shownSelected(contacts, 0));
		assertTrue(shownSelected(contacts, 1));
	}

	/** The phone's contacts, as the contacts provider serves them to the picker. */
	public static class Contacts extends ContentProvider {
		/**
		 * Contact rows served by query, each {id, name, email, phone}, filled by the test before a
		 * pick.
		 */
		static final List<String[]> rows = new ArrayList<String[]>(); // {id, name, email, phone}
		/**
		 * Every list, email and phone cursor handed out, kept so the test can check that each one
		 * is closed.
		 */
		static final List<Cursor> served = new ArrayList<Cursor>(); // the list and its look-ups

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Requests are routed on the URI path alone; projection, selection and sort order are
			// ignored, and args[0] is read as the contact id for look-ups.
			String path = uri.getPath();
			if (path.equals("/contacts")) {
				// Every contact reports HAS_PHONE_NUMBER as 1, whatever its phone value.
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				for (String[] r : rows)
					c.addRow(new Object[] { r[0], r[1], 1 });
				served.add(c);
				return c;
			}
			// Photo cursors are not added to served, so the closed-cursor check covers only the
			// list and the email and phone look-ups.
			if (path.equals("/contacts/7/photo")) {
				// Ben has a photo, 4 pixels wide; the others have none
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts.Photo.PHOTO });
				c.addRow(new Object[] { png.toByteArray() });
				return c;
			}
			// The path picks the row column: 2 for emails, 3 for phones, and -1 for any other
			// path, which gets null.
			int column = path.equals("/data/emails") ? 2 : path.equals("/data/phones") ? 3 : -1;
			if (column < 0)
				return null; // the others' photos: none
			MatrixCursor c = new MatrixCursor(new String[] { "contact_id", "data1" });
			// Only rows whose id equals args[0] and whose value is non-empty are returned, so an
			// empty email gives an empty cursor.
			for (String[] r : rows)
				if (r[0].equals(args[0]) && !r[column].isEmpty())
					c.addRow(new Object[] { r[0], r[column] });
			served.add(c);
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded, so setupContentProvider can register
			// it.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Only query serves data; the other operations return null or zero.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private SharedPreferences prefs() {
		// Each call fetches the store again, so an assert sees values written since the previous
		// call.
		return Functions.getSharedPreferences(activity);
	}

	/** A row of the side menu, opened first from the action bar's home button. */
	private View menuRow(String tag) {
		View menu = activity.findViewById(R.id.container_sidemenu);
		// The home item toggles the menu, so it is clicked only when the menu is hidden; a click
		// while visible would hide it again.
		if (menu.getVisibility() != View.VISIBLE)
			shadowOf(activity).clickMenuItem(android.R.id.home);
		return menu.findViewWithTag(tag);
	}

	private String menuLoginLabel() {
		return ((TextView) activity.findViewById(R.id.textview_sidemenu_login)).getText().toString();
	}

	/** The menu's login row, then the email sent. */
	private void sendEmail(String email) {
		// If the login form is already current, as after a refused email, it is reused rather than
		// opened again from the menu.
		if (!(current() instanceof LoginFragment)) {
			menuRow("container_sidemenu_login").performClick();
			waitFor(LoginFragment.class);
		}
		this.<EditText>view(R.id.edittext_login_email).setText(email);
		click(R.id.button_login_submit);
	}

	private void waitForPinStep() {
		waitUntil("PIN step", new Callable<Boolean>() {
			public Boolean call() {
				return view(R.id.container_login_auth).getVisibility() == View.VISIBLE;
			}
		});
		// The PIN step also disables the email field, so the address can't change while a PIN is
		// pending.
		assertFalse(view(R.id.edittext_login_email).isEnabled());
	}

	private void enterPin(String pin) {
		this.<EditText>view(R.id.edittext_login_otp).setText(pin);
		click(R.id.button_login_auth_otp);
	}

	/** Waits for the toast after the first {@code shown}, which must say this. */
	private void waitForToast(final int shown, int text) {
		// The expected message doubles as the wait's description, so a timeout names the toast
		// that never came.
		waitUntil(activity.getString(text), new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > shown;
			}
		});
		// The app's toasts use a custom view, so the title label is read instead of the toast's
		// plain text.
		assertEquals(activity.getString(text), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.lbl_toast_title)).getText().toString());
	}

	private ViewGroup passengers() {
		return view(R.id.container_flight_checkout_passengers);
	}

	private String passengerField(int passenger, int id) {
		return ((EditText) passengers().getChildAt(passenger).findViewById(id)).getText().toString();
	}

	private static View[] rows(ListView list) {
		// A list that has never been laid out has no child views, so it is measured and laid out
		// at a fixed 480 by 800 to create rows for the visible positions, in position order from
		// 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View[] rows = new View[list.getChildCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = list.getChildAt(i);
		return rows;
	}

	/** A row drawn now for a selected contact carries the highlight; others have no background. */
	private static boolean shownSelected(ListView list, int position) {
		// A row built with a null convertView shows the adapter's current selection state rather
		// than that of a previously clicked view, and a non-null background marks it as selected.
		return list.getAdapter().getView(position, null, list).getBackground() != null;
	}
}
