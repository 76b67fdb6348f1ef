/*
 * Base for the app-level tests: one booking server started for the run, the real start activity
 * built by Robolectric, and helpers that drive screens by view id. Most helpers need startApp
 * first, since they read activity and the fragment in R.id.container_content. Asynchronous work is
 * awaited with waitUntil, which idles the main looper and polls a condition under a 20-second
 * limit. The other helpers read texts back from views, toasts and dialogs, or put data in place
 * directly.
 */
package za.co.cyrivel.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bookingserver.BookingServer;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.servicelib.carhire.CarHandler;
import za.co.cyrivel.bookingapp.servicelib.carhire.QuoteRequest;
import za.co.cyrivel.bookingapp.fragments.LoginFragment;
import za.co.cyrivel.bookingapp.fragments.MainFragment;
import za.co.cyrivel.bookingapp.servicelib.flights.Airport;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;

/**
 * Runs the app as its users do: the booking-server stand-in on 127.0.0.1, the LAUNCHER activity
 * through the splash screen to home.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	/**
	 * Static, so it outlives a single test class; only the first class to run starts it.
	 */
	private static BookingServer server;

	protected StartScreenActivity activity;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			try {
				server = BookingServer.start(8089);
			} catch (UncheckedIOException e) {
				// already serving for another test class of this run
			}
		}
	}

	protected StartScreenActivity startApp() {
		// A device has an ANDROID_ID, which the app sends as its device id; Robolectric leaves it unset.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// setup takes the activity through create, start and resume, so the splash screen starts
		// at once; home is then waited for.
		activity = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
		waitFor(MainFragment.class);
		return activity;
	}

	/**
	 * Logs in from the side menu as a user the server signs in at once (which makes the app
	 * internal: car hire, cancelling), and returns home.
	 */
	protected void logIn() {
		// The side menu must be open for its login entry to be found and clicked.
		activity.toggleSidemenu();
		activity.findViewById(R.id.container_sidemenu).findViewWithTag("container_sidemenu_login").performClick();
		waitFor(LoginFragment.class);
		((EditText) view(R.id.edittext_login_email)).setText("anna.botha@cyrivel.co.za");
		click(R.id.button_login_submit);
		waitUntil("login", new Callable<Boolean>() {
			public Boolean call() {
				// Login is done once home is back with a dialog showing; that dialog is closed
				// with its OK button before home is waited for again.
				return MainFragment.class.equals(activity.getCurrentFragmentClass()) && ShadowDialog.getLatestDialog() != null
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderOkButton).performClick();
		waitFor(MainFragment.class);
	}

	/**
	 * Lets the main looper and its clock run until the condition holds; background tasks run on
	 * real threads meanwhile.
	 */
	protected void waitUntil(String what, Callable<Boolean> condition) {
		// A wall-clock limit: the looper's clock advances 100 ms per pass regardless, while
		// background threads need real time.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				// Checked after each idle, so even a condition already true costs one 100 ms
				// advance.
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions from the condition or the sleep become an AssertionError; fail's own
			// AssertionError is not an Exception and passes straight out.
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T waitFor(final Class<T> type) {
		waitUntil(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// The fragment class alone is not enough: its view must exist before callers look
				// up views in it.
				return type.equals(activity.getCurrentFragmentClass()) && current().getView() != null;
			}
		});
		// The cast holds because the wait ended only when the current fragment's class equals
		// type.
		return (T) current();
	}

	protected Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container_content);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		View v = current().getView().findViewById(id);
		if (v == null) {
			// Falls back to the activity for views outside the fragment, such as those of the tab
			// bar.
			v = activity.findViewById(id);
		}
		return (T) v;
	}

	protected void click(int id) {
		View v = view(id);
		v.performClick();
		// Idles once so work the click posted runs before the caller checks the result.
		ShadowLooper.idleMainLooper();
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The tab bar's main button. */
	protected TextView mainButton() {
		FrameLayout main = (FrameLayout) activity.findViewById(R.id.container_tabbar_main);
		// The first child is whatever setMainButton placed last, since it empties the container
		// first.
		return (TextView) main.getChildAt(0);
	}

	protected static String toastTitle() {
		return text(ShadowToast.getLatestToast().getView(), R.id.lbl_toast_title);
	}

	/** The lines under the latest toast's title. */
	protected static List<String> toastLines() {
		return texts(ShadowToast.getLatestToast().getView().findViewById(R.id.container_toast_error_summary));
	}

	/** A text of the latest dialog, one of the app's AlertDialogs. */
	protected static String dialogText(int id) {
		return text(((AlertDialog) ShadowDialog.getLatestDialog()).getView(), id);
	}

	/** The app's dialog with that title, once it shows. */
	protected AlertDialog waitForDialog(final String title) {
		waitUntil("the dialog " + title, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(dialogText(R.id.textview_dialog_title)));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Deletes the first past search through the Delete choice of its long-press dialog. */
	protected static void deleteFirstPastSearch(AdapterView<?> past) {
		past.getOnItemLongClickListener().onItemLongClick(past, null, 0, 0);
		// The first row of the dialog's main container is taken as the Delete choice, which the
		// assertion then checks.
		TextView delete = (TextView) ((ViewGroup) ((AlertDialog) ShadowDialog.getLatestDialog()).getView().findViewById(R.id.container_dialog_main)).getChildAt(0);
		assertEquals("Delete", delete.getText().toString());
		delete.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A past flight search for that many seats, saved as the search screen saves one. */
	protected static void savePastFlightSearch(String from, String to, int daysAhead, int seats) {
		FlightSearchRequest search = new FlightSearchRequest();
		search.DepartingAirport = Airport.getAirportByCode(from);
		search.ArrivingAirport = Airport.getAirportByCode(to);
		search.DepartingDate = at(daysAhead, 0, 0).getTime();
		search.numPassengers = seats;
		// Stored by the request's own save, without opening any screen.
		search.save();
	}

	/** Texts of every TextView in the tree, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** A time some days from now, to the minute. */
	protected static Calendar at(int daysAhead, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// add rolls over month and year ends; the time fields are then set so two calls for the
		// same day and time compare equal.
		c.add(Calendar.DATE, daysAhead);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** A group B car from the Cape Town city branch, booked through the app's CarHandler for this device. */
	protected void bookCar(Calendar from, Calendar to) {
		QuoteRequest request = new QuoteRequest();
		request.PickupBranchCode = "CPTC";
		request.DropoffBranchCode = "CPTC";
		request.PickupDateTime = from.getTime();
		request.DropoffDateTime = to.getTime();
		request.VehicleGroup = "B";
		request.RateCode = "RET";
		request.Email = "anna.botha@cyrivel.co.za";
		// Books through CarHandler directly, not the screens; the test fails unless Result is
		// exactly 1.
		assertEquals(1, new CarHandler(activity).getBookingResponse(request).Result);
	}
}
