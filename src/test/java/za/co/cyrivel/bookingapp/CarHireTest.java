/*
 * Drives car hire end to end through the app's screens against the local server: branch pickers,
 * date sliders, the vehicle-group list, the quote screen with its extras, checkout and My Trips.
 * Every test starts the app and logs in through openCars, then moves on with helpers that click
 * the tab bar's main button and wait for the next fragment and its loaded data. Prices are checked
 * as the screens format them, so the expected strings also pin currency and number formatting.
 */
package za.co.cyrivel.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.googlecode.android.widgets.DateSlider.DateSlider;

import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.fragments.CarBranchPickerFragment;
import za.co.cyrivel.bookingapp.fragments.CarCheckoutFragment;
import za.co.cyrivel.bookingapp.fragments.CarProductConfirmationFragment;
import za.co.cyrivel.bookingapp.fragments.CarResultFragment;
import za.co.cyrivel.bookingapp.fragments.CarSearchFragment;
import za.co.cyrivel.bookingapp.fragments.LoginFragment;
import za.co.cyrivel.bookingapp.fragments.MyTripsFragment;
import za.co.cyrivel.bookingapp.fragments.UserImportPickerFragment;
import za.co.cyrivel.bookingapp.servicelib.carhire.BranchItem;
import za.co.cyrivel.bookingapp.servicelib.objects.UserInfo;
import za.co.cyrivel.bookingapp.views.CustomViewPager;
import za.co.cyrivel.bookingapp.views.MyTripCarView;

/**
 * Car hire from home's car block, which shows once logged in. The server has five branches (three
 * airports, "A" codes, which offer Wi-Fi), four vehicle groups (B R389,
 * C R459, D R529, H R899 a day) and extras priced a day (GPS R60, child seat R45, additional driver
 * R35, Wi-Fi R55). Each test uses its own days so bookings of one never use up the cars of another.
 */
public class CarHireTest extends AppTest {

	/**
	 * Branch names as the picker lists them; pickBranch matches these exactly.
	 */
	private static final String CPT_AIRPORT = "Cape Town International Airport";
	private static final String CPT_CITY = "Cape Town City Centre";
	private static final String DURBAN = "King Shaka International Airport";
	private static final String GROUP_B = "Group B - VW Polo Vivo or similar";

	/**
	 * Filters the pick-up picker to two branches, picks the second, then the drop-off and dates,
	 * and checks all four groups in price order.
	 */
	@Test
	public void searchListsVehicleGroupsWithPrices() {
		openCars();
		click(R.id.lbl_car_search_pickup_container);
		waitFor(CarBranchPickerFragment.class);
		// Five is every branch, so the full list has loaded before the filter is typed.
		waitUntil("branches", () -> branchList().getCount() == 5);
		// the list narrows to the names that start with what is typed
		((EditText) view(R.id.txt_car_branch_picker_searchtext)).setText("Cape");
		waitUntil("filtered branches", () -> branchList().getCount() == 2);
		assertEquals(Arrays.asList(CPT_AIRPORT, CPT_CITY), branchNames());
		// Position 1 of the filtered list is the city branch, as the names assertion just showed.
		branchList().performItemClick(null, 1, 0);
		waitFor(CarSearchFragment.class);
		assertEquals(CPT_CITY, text(R.id.lbl_car_search_pickup_selected));
		pickBranch(R.id.lbl_car_search_dropoff_container, CPT_CITY);
		assertEquals(CPT_CITY, text(R.id.lbl_car_search_dropoff_selected));
		pickDates(3);
		search();

		// pickDates leaves the drop-off a day after pick-up, so each group shows its one-day rate,
		// cheapest first.
		assertEquals(Arrays.asList(GROUP_B + " R389", "Group C - Toyota Corolla or similar R459",
				"Group D - Toyota Corolla Auto or similar R529", "Group H - Toyota Fortuner or similar R899"), shownGroups());
		// the cheapest group carries the best-price ribbon
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.lbl_carhire_rate_item_ribbon_bestprice).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.lbl_carhire_rate_item_ribbon_bestprice).getVisibility());
	}

	@Test
	public void extraIsAddedToTheBookedTotal() {
		// two days at the airport: extras are priced for the whole rental
		searchCars(CPT_AIRPORT, CPT_AIRPORT, 4, 2);
		openGroup(0);
		assertEquals(GROUP_B, text(R.id.textview_car_quote_name));
		// Two days at R389 is 2 × 389 = 778.
		assertEquals("2 days @ R389 per day", text(R.id.textview_car_quote_breakdown));
		assertEquals("R778.00", text(R.id.textview_car_quote_breakdown_price));
		// Each extra is its day price times two, e.g. GPS 60 × 2 = 120; the contract fee stays 60
		// whatever the length.
		assertEquals(Arrays.asList("GPS navigator R120", "Child seat R90", "Additional driver R70", "Wi-Fi hotspot R110", "Contract fee R60"),
				extras());
		// 778 + 60 contract fee, with no extra ticked yet.
		assertEquals("R838.00", text(R.id.textview_car_quote_amount_due));
		// the login's e-mail is filled in
		assertEquals("anna.botha@cyrivel.co.za", text(R.id.edittext_car_quote_form_email));

		tickExtra("GPS navigator");
		// Ticking GPS adds its 120 for two days: 838 + 120 = 958.
		assertEquals("R958.00", text(R.id.textview_car_quote_amount_due));
		book();
		// 778 + GPS 120 + contract 60: the booking charges what the confirmation showed
		assertEquals("R958.00", text(R.id.textview_car_checkout_amount_due));
		// The message carries the lines, so a failure shows every checkout line.
		assertTrue(checkoutLines().toString(), checkoutLines().contains("GPS navigator @ R60.00 per day R120"));
	}

	/**
	 * Importing a driver takes name and e-mail from the chosen user but must not price the extras
	 * a second time.
	 */
	@Test
	public void importedDriverFillsTheFormAndKeepsTheExtrasPrices() {
		searchCars(CPT_CITY, CPT_CITY, 12, 2);
		openGroup(0);
		List<String> priced = extras();
		assertEquals("GPS navigator R120", priced.get(0));

		click(R.id.btn_driver_info_import);
		waitFor(UserImportPickerFragment.class);
		waitUntil("users", () -> {
			AdapterView<?> users = view(R.id.listview_user_import_picker_results);
			return users.getAdapter() != null && users.getCount() > 0;
		});
		AdapterView<?> users = view(R.id.listview_user_import_picker_results);
		// The user is matched by first name, since no order of the import list is relied on.
		for (int i = 0; i < users.getCount(); i++)
			if (((UserInfo) users.getItemAtPosition(i)).Name.equals("John")) {
				users.performItemClick(null, i, 0);
				break;
			}
		waitFor(CarProductConfirmationFragment.class);
		assertEquals("John Smith", text(R.id.edittext_car_quote_form_name));
		assertEquals("john.smith@cyrivel.co.za", text(R.id.edittext_car_quote_form_email));
		// the extras are still priced for two days, not again
		assertEquals(priced, extras());
		// Still 778 for the car plus the 60 contract fee, with no extra ticked.
		assertEquals("R838.00", text(R.id.textview_car_quote_amount_due));
	}

	/**
	 * One day at the city branch: 389 plus the 60 contract fee is 449.
	 */
	@Test
	public void bookingSucceedsAndShowsInMyTrips() {
		Calendar pickup = searchCars(CPT_CITY, CPT_CITY, 5, 1);
		openGroup(0);
		book();

		assertEquals(View.VISIBLE, ((View) view(R.id.textview_car_checkout_success)).getVisibility());
		assertEquals("Your car has been booked.", text(R.id.textview_car_checkout_success));
		assertEquals(Arrays.asList(GROUP_B + " @ R389.00 per day R389", "Contract fee R60"), checkoutLines());
		assertEquals("R449.00", text(R.id.textview_car_checkout_amount_due));

		// After a booking the tab bar's main button leads to My Trips.
		assertEquals("View booking", mainButton().getText().toString());
		mainButton().performClick();
		waitFor(MyTripsFragment.class);
		// The trip is found by its pick-up day in the list's own format, since the server keeps
		// bookings made by earlier tests of the run.
		MyTripCarView mine = carTrip(new SimpleDateFormat("EEE, MMM dd").format(pickup.getTime()));
		assertEquals(GROUP_B, ((TextView) mine.findViewById(R.id.lbl_mytrip_item_car_title)).getText().toString());
		assertEquals(CPT_CITY, ((TextView) mine.findViewById(R.id.lbl_mytrip_item_car_pickup_location)).getText().toString());
		assertEquals("Mrs Anna Botha", ((TextView) mine.findViewById(R.id.lbl_mytrip_item_car_name)).getText().toString());
		assertEquals("Status: BOOKED", ((TextView) mine.findViewById(R.id.lbl_mytrip_item_status)).getText().toString());
	}

	/**
	 * Searching with nothing picked lists all four missing fields; the two location lines are
	 * pick-up and drop-off.
	 */
	@Test
	public void searchNeedsAllFourFields() {
		openCars();
		mainButton().performClick();
		// No wait is needed: the screen stays and the toast is read right after one idle.
		ShadowLooper.idleMainLooper();
		assertEquals(CarSearchFragment.class, activity.getCurrentFragmentClass());
		assertEquals(Arrays.asList("- Please select a location.", "- Please select a location.", "- Please select a start date.",
				"- Please select an end date."), toastLines());
		// the list of what is missing stays up the long time asked for
		assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		pickBranch(R.id.lbl_car_search_pickup_container, CPT_AIRPORT);
		pickBranch(R.id.lbl_car_search_dropoff_container, CPT_AIRPORT);
		mainButton().performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(CarSearchFragment.class, activity.getCurrentFragmentClass());
		// With both branches chosen, only the two date lines remain.
		assertEquals(Arrays.asList("- Please select a start date.", "- Please select an end date."), toastLines());
	}

	/**
	 * Checks how the date pickers keep the drop-off after the pick-up, both in the app and on the
	 * server.
	 */
	@Test
	public void dropoffStaysAfterPickup() {
		openCars();
		pickBranch(R.id.lbl_car_search_pickup_container, CPT_AIRPORT);
		pickBranch(R.id.lbl_car_search_dropoff_container, CPT_AIRPORT);

		// the first pick-up presets the drop-off a day later and opens its picker at once
		Calendar pickup = at(6, 10, 0);
		click(R.id.lbl_car_search_pickup_date_container);
		// The slider that click opened is the latest dialog; its time is set directly instead of
		// scrolling it.
		Dialog pickupSlider = ShadowDialog.getLatestDialog();
		((DateSlider) pickupSlider).setTime(pickup);
		pickupSlider.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		Dialog dropoffSlider = ShadowDialog.getLatestDialog();
		// A new dialog means the drop-off picker opened by itself once the pick-up was confirmed.
		assertNotSame(pickupSlider, dropoffSlider);
		assertEquals(shown(at(6, 10, 0)), dateShown(R.id.datedisplay_pickup));
		assertEquals(shown(at(7, 10, 0)), dateShown(R.id.datedisplay_dropoff));

		// the drop-off picker stops at the pick-up
		((DateSlider) dropoffSlider).setTime(at(4, 10, 0));
		dropoffSlider.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		// The slider was set to day four, before the pick-up on day six, and the drop-off shows
		// the pick-up itself.
		assertEquals(shown(at(6, 10, 0)), dateShown(R.id.datedisplay_dropoff));
		// and a drop-off at the pick-up time is refused by the server
		final Dialog before = ShadowDialog.getLatestDialog();
		mainButton().performClick();
		waitFor(CarResultFragment.class);
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
		assertEquals("The drop-off time must be after the pick-up time", dialogText(R.id.textview_dialog_message));
		// The refusal is closed through its OK button, then Back returns to the search.
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderOkButton).performClick();
		activity.onBackPressed();
		waitFor(CarSearchFragment.class);

		// a pick-up moved past the drop-off takes the drop-off along to a day after it
		click(R.id.lbl_car_search_pickup_date_container);
		Dialog again = ShadowDialog.getLatestDialog();
		((DateSlider) again).setTime(at(9, 14, 0));
		again.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		// The same dialog is still the latest, so no drop-off picker opened this time.
		assertEquals(again, ShadowDialog.getLatestDialog());
		assertEquals(shown(at(9, 14, 0)), dateShown(R.id.datedisplay_pickup));
		// Day 9 at 14:00 moved the drop-off to day 10 at 14:00.
		assertEquals(shown(at(10, 14, 0)), dateShown(R.id.datedisplay_dropoff));
	}

	/**
	 * The same branch at both ends carries no one-way fee; different branches add a 750 fee.
	 */
	@Test
	public void oneWayFeeOnlyBetweenDifferentBranches() {
		searchCars(DURBAN, DURBAN, 8, 1);
		openGroup(0);
		assertFalse(extras().contains("One-way fee R750"));
		// One day: 389 + 60 contract fee = 449.
		assertEquals("R449.00", text(R.id.textview_car_quote_amount_due));

		// Two Backs return to the search with its branches and dates kept, so only the drop-off
		// changes.
		activity.onBackPressed();
		waitFor(CarResultFragment.class);
		activity.onBackPressed();
		waitFor(CarSearchFragment.class);
		pickBranch(R.id.lbl_car_search_dropoff_container, CPT_AIRPORT);
		search();
		// The action bar title starts with the route, then a line break before the rest.
		assertTrue(title(), title().startsWith(DURBAN + " - " + CPT_AIRPORT + "\n"));
		openGroup(0);
		assertTrue(extras().toString(), extras().contains("One-way fee R750"));
		// 449 + 750 one-way fee = 1,199, shown with a thousands separator.
		assertEquals("R1,199.00", text(R.id.textview_car_quote_amount_due));
	}

	/**
	 * Two kinds of failure at booking: a form check that keeps the screen, and refusals after it
	 * that show an error dialog and return to the search.
	 */
	@Test
	public void refusedBookingShowsTheServersMessage() {
		searchCars(CPT_CITY, CPT_CITY, 11, 1);
		openGroup(0);
		EditText email = view(R.id.edittext_car_quote_form_email);

		// no e-mail: the form stays
		email.setText("");
		// With an empty e-mail the press only shows a toast; the fragment stays the same.
		mainButton().performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(CarProductConfirmationFragment.class, activity.getCurrentFragmentClass());
		assertEquals("Please check your search:", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.lbl_toast_title)).getText().toString());

		// This address has no @, yet the app passes it on and the server refuses it with its own
		// message.
		email.setText("anna.botha.cyrivel.co.za");
		final Dialog before = ShadowDialog.getLatestDialog();
		mainButton().performClick();
		waitFor(CarCheckoutFragment.class);
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Error", dialogText(R.id.textview_dialog_title));
		assertEquals("Please enter a valid e-mail address", dialogText(R.id.textview_dialog_message));
		// The success line stays hidden on a refused booking.
		assertEquals(View.GONE, ((View) view(R.id.textview_car_checkout_success)).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderOkButton).performClick();
		waitFor(CarSearchFragment.class);

		// no connection when booking: an error, whose button leaves the screen that disabled Back
		search();
		openGroup(0);
		// No active network: the error shown is the app's own booking-error string, not a server
		// text.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		mainButton().performClick();
		waitFor(CarCheckoutFragment.class);
		waitForDialog("Error");
		assertEquals(activity.getString(R.string.dialog_flight_booking_error_message), dialogText(R.id.textview_dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderOkButton).performClick();
		waitFor(CarSearchFragment.class);
	}

	/**
	 * Pressing Back while results are pending must return to the previous screen, both from the
	 * vehicle list and from the quote.
	 */
	@Test
	public void backWhileTheCarsOrExtrasLoad() {
		openCars();
		pickBranch(R.id.lbl_car_search_pickup_container, CPT_CITY);
		pickBranch(R.id.lbl_car_search_dropoff_container, CPT_CITY);
		pickDates(16);
		// each load is done, but its result is in only after Back has closed the progress dialog
		// and then the screen
		PausedExecutorService held = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(held);
		mainButton().performClick();
		waitFor(CarResultFragment.class);
		leaveBeforeLoaded(held);
		waitFor(CarSearchFragment.class);

		// The default executor lets this search load normally; the paused one is set again only
		// for the quote's load.
		ShadowPausedAsyncTask.overrideExecutor(null);
		search();
		ShadowPausedAsyncTask.overrideExecutor(held);
		((AdapterView<?>) view(R.id.listview_carhire_search_main)).performItemClick(null, 0, 0);
		waitFor(CarProductConfirmationFragment.class);
		leaveBeforeLoaded(held);
		waitFor(CarResultFragment.class);
	}

	/**
	 * A login link arriving while a picker is open must not stop that picker from returning its
	 * choice.
	 */
	@Test
	public void pickersStillPickAfterALoginLinkOpenedOverThem() {
		openCars();
		click(R.id.lbl_car_search_pickup_container);
		waitFor(CarBranchPickerFragment.class);
		openLoginLinkAndComeBack(CarBranchPickerFragment.class);
		// Whichever branch comes first is picked, and the drop-off reuses it, so no fixed name is
		// needed.
		String first = branchNames().get(0);
		branchList().performItemClick(null, 0, 0);
		waitFor(CarSearchFragment.class);
		assertEquals(first, text(R.id.lbl_car_search_pickup_selected));

		pickBranch(R.id.lbl_car_search_dropoff_container, first);
		pickDates(17);
		search();
		openGroup(0);
		click(R.id.btn_driver_info_import);
		waitFor(UserImportPickerFragment.class);
		openLoginLinkAndComeBack(UserImportPickerFragment.class);
		AdapterView<?> users = view(R.id.listview_user_import_picker_results);
		UserInfo user = (UserInfo) users.getItemAtPosition(0);
		users.performItemClick(null, 0, 0);
		waitFor(CarProductConfirmationFragment.class);
		// The form's name is the chosen user's first name and surname joined by a space.
		assertEquals(user.Name + " " + user.Surname, text(R.id.edittext_car_quote_form_name));
	}

	// ---- steps

	/** The held load runs, and Back on its progress dialog, then on its screen, comes before its result is in. */
	private void leaveBeforeLoaded(PausedExecutorService held) {
		// runAll does the background work; its result waits on the main looper, which is idled
		// only after both Backs.
		held.runAll();
		// The first Back goes to the progress dialog, the second to the activity.
		ShadowDialog.getLatestDialog().onBackPressed();
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Once the list has loaded, a login link opens the login screen over it; Back, once the link's
	 * code is checked, returns to the list, which loads again.
	 */
	private void openLoginLinkAndComeBack(Class<? extends Fragment> list) {
		// The list has loaded once its progress dialog is gone.
		waitUntil("the list", () -> !ShadowDialog.getLatestDialog().isShowing());
		// The toast count before the link, so the wait below sees the toast for the checked code.
		final int toasts = ShadowToast.shownToastCount();
		// The link arrives as a new intent to the running activity, as a tapped link would.
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bookingapp://login?authCode=550123")));
		waitFor(LoginFragment.class);
		waitUntil("the code checked", () -> ShadowToast.shownToastCount() > toasts);
		activity.onBackPressed();
		waitFor(list);
		waitUntil("the list again", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private void openCars() {
		startApp();
		View block = current().getView().findViewWithTag("btnBlockCars");
		assertEquals("car hire is hidden until logged in", View.GONE, block.getVisibility());
		logIn();
		// Looked up again, since home's view may be a new one after login.
		block = current().getView().findViewWithTag("btnBlockCars");
		assertEquals(View.VISIBLE, block.getVisibility());
		block.performClick();
		waitFor(CarSearchFragment.class);
	}

	/** Searches between the branches for that many days from the given day ahead at 10:00. */
	private Calendar searchCars(String pickup, String dropoff, int daysAhead, int days) {
		openCars();
		pickBranch(R.id.lbl_car_search_pickup_container, pickup);
		pickBranch(R.id.lbl_car_search_dropoff_container, dropoff);
		// The pick-up slider is set to daysAhead at 10:00, then the drop-off picker that opens by
		// itself to daysAhead + days; e.g. 4 and 2 give days 4 and 6.
		Calendar from = at(daysAhead, 10, 0);
		click(R.id.lbl_car_search_pickup_date_container);
		Dialog pickupSlider = ShadowDialog.getLatestDialog();
		((DateSlider) pickupSlider).setTime(from);
		pickupSlider.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		Dialog dropoffSlider = ShadowDialog.getLatestDialog();
		((DateSlider) dropoffSlider).setTime(at(daysAhead + days, 10, 0));
		dropoffSlider.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		search();
		return from;
	}

	/** The pick-up and its preset drop-off as the pickers open them. */
	private void pickDates(int daysAhead) {
		click(R.id.lbl_car_search_pickup_date_container);
		Dialog pickupSlider = ShadowDialog.getLatestDialog();
		((DateSlider) pickupSlider).setTime(at(daysAhead, 10, 0));
		pickupSlider.findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
		// The drop-off picker opened by itself and is accepted at its preset, a day after pick-up.
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderOkButton).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void pickBranch(int container, String name) {
		click(container);
		waitFor(CarBranchPickerFragment.class);
		// Waits for any branch, so the list has loaded before names are compared.
		waitUntil("branches", () -> branchList().getCount() > 0);
		AdapterView<?> list = branchList();
		// A name that matches no branch picks nothing, and the wait below then times out.
		for (int i = 0; i < list.getCount(); i++)
			if (((BranchItem) list.getItemAtPosition(i)).BranchName.equals(name)) {
				list.performItemClick(null, i, 0);
				break;
			}
		waitFor(CarSearchFragment.class);
	}

	private AdapterView<?> branchList() {
		AdapterView<?> list = view(R.id.listview_car_branch_picker_results);
		// Before the adapter is set an empty ListView is returned, so getCount gives 0 instead of
		// failing.
		return list.getAdapter() == null ? new android.widget.ListView(activity) : list;
	}

	private List<String> branchNames() {
		AdapterView<?> list = branchList();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((BranchItem) list.getItemAtPosition(i)).BranchName);
		return names;
	}

	private void search() {
		mainButton().performClick();
		waitFor(CarResultFragment.class);
		waitUntil("vehicle groups", () -> {
			AdapterView<?> list = view(R.id.listview_carhire_search_main);
			return list.getAdapter() != null && list.getCount() > 0;
		});
	}

	private View row(int position) {
		AdapterView<?> list = view(R.id.listview_carhire_search_main);
		// Rows are built fresh from the adapter, so positions off screen can still be read.
		return ((ListAdapter) list.getAdapter()).getView(position, null, (ViewGroup) list);
	}

	/** Each group's heading and price, top to bottom. */
	private List<String> shownGroups() {
		AdapterView<?> list = view(R.id.listview_carhire_search_main);
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			groups.add(((TextView) row(i).findViewById(R.id.lblItemHeading)).getText() + " "
					+ ((TextView) row(i).findViewById(R.id.lbl_carhire_rate_item_price)).getText());
		return groups;
	}

	private void openGroup(int position) {
		((AdapterView<?>) view(R.id.listview_carhire_search_main)).performItemClick(null, position, 0);
		waitFor(CarProductConfirmationFragment.class);
		// The screen counts as ready once at least one extra or fee row is shown.
		waitUntil("extras", () -> ((ViewGroup) view(R.id.container_car_quote_additionals)).getChildCount() > 0);
	}

	/** The extras and fees listed, as description and price. */
	private List<String> extras() {
		return lines(R.id.container_car_quote_additionals);
	}

	private List<String> checkoutLines() {
		return lines(R.id.container_car_checkout_additionals);
	}

	private List<String> lines(int container) {
		ViewGroup rows = view(container);
		List<String> out = new ArrayList<String>();
		// Description and price joined by a space, e.g. GPS navigator R120.
		for (int i = 0; i < rows.getChildCount(); i++)
			out.add(((TextView) rows.getChildAt(i).findViewById(R.id.textview_car_quote_additional_item_description)).getText() + " "
					+ ((TextView) rows.getChildAt(i).findViewById(R.id.textview_car_quote_additional_item_price)).getText());
		return out;
	}

	private void tickExtra(String description) {
		ViewGroup rows = view(R.id.container_car_quote_additionals);
		// performClick toggles the switch as a tap would; a description that matches no row
		// changes nothing.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i).findViewById(R.id.textview_car_quote_additional_item_description)).getText().toString().equals(description))
				((CompoundButton) rows.getChildAt(i).findViewById(R.id.switch_car_quote_additional_item)).performClick();
	}

	private void book() {
		mainButton().performClick();
		waitFor(CarCheckoutFragment.class);
		// Booking is done when the success text shows; a refusal leaves it GONE and this wait
		// times out.
		waitUntil("the booking", () -> ((View) view(R.id.textview_car_checkout_success)).getVisibility() == View.VISIBLE);
	}

	/** The car trip in My Trips whose pick-up is on that day. */
	private MyTripCarView carTrip(final String pickupDay) {
		final CustomViewPager trips = view(R.id.viewpager_mytrips);
		waitUntil("my trips", () -> trips.getAdapter() != null);
		// Each page is made current and the looper idled before its view is looked up.
		for (int i = 0; i < trips.getAdapter().getCount(); i++) {
			trips.setCurrentItem(i, false);
			ShadowLooper.idleMainLooper();
			View page = trips.findViewFromObject(i);
			if (page instanceof MyTripCarView
					&& ((TextView) page.findViewById(R.id.lbl_mytrip_item_car_pickup_date)).getText().toString().equals(pickupDay))
				return (MyTripCarView) page;
		}
		throw new AssertionError("no car trip on " + pickupDay);
	}

	private String title() {
		// The action bar's custom view is the TextView holding the screen's title.
		return ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString();
	}

	/** What a date display shows: day, then month, weekday and time. */
	private String dateShown(int id) {
		View display = view(id);
		return ((TextView) display.findViewById(R.id.lbl_dateview_date)).getText() + " "
				+ ((TextView) display.findViewById(R.id.lbl_dateview_monthday)).getText();
	}

	private static String shown(Calendar c) {
		// Matches dateShown: day number and month name, weekday, a line break, then hours and
		// minutes.
		return new SimpleDateFormat("dd MMMM, EEEE\nHH:mm").format(c.getTime());
	}
}
