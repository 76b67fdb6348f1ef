/*
 * Gathers stateless static helpers. Some read device or app state through a Context: network,
 * saved login values, accounts, package version, location and resources. Others format or convert
 * values: URL query text, currency, times, day counts, airport names and icon lookups. No state is
 * kept between calls, and the location helpers fall back to the default city from resources when
 * the device gives nothing.
 */
package za.co.cyrivel.bookingapp.servicelib.classes;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;

/**
 * Static helpers shared by the service handlers and the screens.
 */
public class Functions {

	private static final String TAG = "BookingApp";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds; long arithmetic avoids int overflow.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	public static void writeLog(String tag, String message) {
		// Every entry goes out at debug level under the single app tag, with the caller's tag as a
		// prefix.
		Log.d(TAG, tag + ": " + message);
	}

	public static void writeParams(List<NameValuePair> params) {
		writeLog("PARAMS", getParamDebugString(params));
	}

	/**
	 * Pairs name=a and b=2 give "name=a&b=2"; the values are joined as they are, not URL-encoded.
	 */
	public static String getParamDebugString(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : params) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(pair.getName()).append("=").append(pair.getValue());
		}
		return sb.toString();
	}

	/**
	 * The base URL of service index N is a setting (service_base_urls); the path and the app's
	 * platform and version follow it.
	 */
	public static String getServiceUrlWithExtraParams(Context context, int service, String path) {
		// An index outside the array throws ArrayIndexOutOfBoundsException.
		String base = context.getResources().getStringArray(R.array.service_base_urls)[service];
		// Path "/search" becomes "/search?platform=android&version=…", while "/x?a=1" gets
		// "&platform=…" appended to the query it already has.
		return base + path + (path.contains("?") ? "&" : "?") + "platform=android&version=" + getVersionName(context);
	}

	public static String getHttpResponseBody(HttpEntity entity) {
		try {
			// A null entity and a read failure both give an empty string, so callers cannot tell
			// them from an empty body.
			return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean hasActiveDataConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False both with no active network and with one that is still connecting.
		return info != null && info.isConnected();
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getAuthToken(Context context) {
		// An empty string, not null, when no token has been saved.
		return getSharedPreferences(context).getString("USER_AUTH_TOKEN", "");
	}

	/**
	 * Car hire and the other internal functions are for corporate users, as login marks them.
	 */
	public static boolean isInternalUseVersion(Context context) {
		// False until a saved value says otherwise.
		return getSharedPreferences(context).getBoolean("USER_IS_CORPORATE", false);
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppIdentityHeader(Context context) {
		return context.getString(R.string.app_identity);
	}

	public static ArrayList<String> getEmailList(Context context) {
		ArrayList<String> emails = new ArrayList<String>();
		for (Account account : AccountManager.get(context).getAccounts()) {
			// Only account names that look like email addresses are kept, each once, in account
			// order.
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
				emails.add(account.name);
			}
		}
		return emails;
	}

	private static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			// The app's own package always exists, so the checked exception becomes an unchecked
			// one.
			throw new IllegalStateException(e);
		}
	}

	public static String getVersionCodeMessage(Context context) {
		PackageInfo info = getPackageInfo(context);
		return "Version " + info.versionName + " (" + info.versionCode + ")";
	}

	public static float convertDpToPixel(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int degreesToMicrodegrees(double degrees) {
		// Truncates toward zero: 1.5 degrees gives 1,500,000 and -0.0000015 gives -1.
		return (int) (degrees * 1E6);
	}

	public static double microdegreesToDegrees(int microdegrees) {
		return microdegrees / 1E6;
	}

	public static Locale getDefaultLocale() {
		// Formats use US symbols whatever the device locale, so grouping is "," and the decimal
		// point ".".
		return Locale.US;
	}

	public static String getCurrencySymbol() {
		return "R";
	}

	public static NumberFormat getCurrencyFormat() {
		// 1234.5 formats as "R1,234.50"; a new instance is returned each call.
		return new DecimalFormat(getCurrencySymbol() + "#,##0.00", new DecimalFormatSymbols(getDefaultLocale()));
	}

	public static SimpleDateFormat getTimeFormat(Context context) {
		// Follows the device's 24-hour setting: 14:05 or 2:05 PM.
		return new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a", getDefaultLocale());
	}

	/**
	 * Whole days from one date to the other.
	 */
	public static long getDaysDiff(Date from, Date to) {
		// Integer division drops the part day: 36 hours gives 1, and -36 hours gives -1.
		return (to.getTime() - from.getTime()) / DAY_MILLIS;
	}

	/**
	 * Rental days: every started 24 hours counts as a day, at least one.
	 */
	public static int getDaysDiffBudget(Date from, Date to) {
		long millis = to.getTime() - from.getTime();
		// Rounds up: 25 hours gives (25h + 24h - 1 ms) / 24h = 2, exactly 48 hours gives 2, and
		// zero or negative spans give 1.
		return (int) Math.max(1, (millis + DAY_MILLIS - 1) / DAY_MILLIS);
	}

	/**
	 * "O.R.Tambo International Airport" becomes "O.R.Tambo".
	 */
	public static String getShortAirportname(String name) {
		// The longer suffix is removed first; in the other order " International" would be left
		// behind.
		return name.replace(" International Airport", "").replace(" Airport", "");
	}

	/**
	 * Depth first, so a match's descendants are listed before the match. The root itself is never
	 * tested.
	 */
	public static ArrayList<View> getViewsByTag(ViewGroup root, Object tag) {
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				views.addAll(getViewsByTag((ViewGroup) child, tag));
			}
			// tag must not be null, as equals is called on it.
			if (tag.equals(child.getTag())) {
				views.add(child);
			}
		}
		return views;
	}

	/**
	 * The last known position of any provider, else the default city of the settings.
	 */
	public static Location getCurrentLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are asked; the first with a saved fix wins, in the order the
		// manager lists them.
		for (String provider : lm.getProviders(true)) {
			try {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			} catch (SecurityException e) {
				writeLog("LOCATION", e.getMessage());
			}
		}
		// Built from resource strings, which must parse as decimal numbers.
		Location location = new Location("default");
		location.setLatitude(Double.parseDouble(context.getString(R.string.default_city_latitude)));
		location.setLongitude(Double.parseDouble(context.getString(R.string.default_city_longitude)));
		return location;
	}

	/**
	 * Names the place of a location through the Geocoder; without an answer it is the default city.
	 */
	public static GeoNameItem getGeoNameItem(Context context, Location location) {
		// A null location means the current or default one.
		if (location == null) {
			location = getCurrentLocation(context);
		}
		GeoNameItem item = new GeoNameItem();
		item.latitude = location.getLatitude();
		item.longitude = location.getLongitude();
		// Set first, so a failed or empty geocoder answer still leaves a name.
		item.toponymName = context.getString(R.string.default_city);
		try {
			List<Address> addresses = new Geocoder(context, getDefaultLocale()).getFromLocation(item.latitude, item.longitude, 1);
			// An address without a locality is ignored, so country and region are filled only
			// together with the name.
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
				item.toponymName = addresses.get(0).getLocality();
				item.countryName = addresses.get(0).getCountryName();
				item.adminName1 = addresses.get(0).getAdminArea();
			}
		} catch (IOException e) {
			writeLog("GEOCODER", e.getMessage());
		}
		return item;
	}

	/**
	 * The icon of a hotel facility by its name, -1 when there is none.
	 */
	public static int getAmenityResourceIdFromString(String name) {
		// "Swimming Pool" becomes "amen_ico_facilities_swimming_pool"; runs of other characters
		// collapse to one underscore and edge underscores are dropped.
		String key = "amen_ico_facilities_" + name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
		try {
			// Looks the key up as a static field of that drawable class by reflection; any
			// failure, including no such field, gives -1.
			return za.co.cyrivel.bookoff.servicelib.R.drawable.class.getField(key).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}
}
