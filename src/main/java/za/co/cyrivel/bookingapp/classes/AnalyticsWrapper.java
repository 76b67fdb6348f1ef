/*
 * Keeps one shared EasyTracker and one shared Tracker in static fields, fetched when first asked
 * for, plus string constants for event categories, actions and labels. EventTimer measures an
 * interval with the elapsed-realtime clock and sends it through the shared Tracker as a timing
 * hit. The custom dimension and metric holders each pair an index with a value.
 */
package za.co.cyrivel.bookingapp.classes;

import android.content.Context;
import android.os.SystemClock;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightItem;

public class AnalyticsWrapper {

	/**
	 * Static, so the same instances serve every caller for the life of the process.
	 */
	private static EasyTracker easyTracker;
    private static Tracker tracker;

	public static EasyTracker getInstance(Context context){
		if(easyTracker == null){
			easyTracker = EasyTracker.getInstance();
		}

		// The context is set on every call, not only the first, so the shared instance carries the
		// most recent caller's context.
		easyTracker.setContext(context);

		return easyTracker;
	}
    public static Tracker getTrackerInstance(Context context){
        if(tracker == null){
            // The context argument is not used; the tracker comes from EasyTracker's static
            // accessor.
            tracker = EasyTracker.getTracker();
        }

        return tracker;
    }

    public static Tracker getTrackerInstance(Context context, boolean forceNew){
        // forceNew fetches the tracker again even when one is cached, which also replaces the
        // shared one for later callers.
        if(tracker == null || forceNew){
            tracker = EasyTracker.getTracker();
        }

        return tracker;
    }


	public static void recordEvent(Context context, String categoey, String action, String label, long value){

	}

	public static void recordEvent(Context context, String categoey, String action, String label, long value, ArrayList<CustomDimension> dimensions, ArrayList<CustomMetric> metrics){

	}

	public static void recordView(Context context, String viewName){

    }

	public static void recordTiming(Context context, String category, long milliseconds, String name, String label){
	}

	public static void recordFlightSelected(Context context, int positionInList, String departReturnLabel, FlightItem flightDetails){
	}

	public static String EVENT_CATEGORY_HOME = "home";
	public static String EVENT_CATEGORY_HOTELS = "hotel";
	public static String EVENT_CATEGORY_FLIGHTS = "flight";
	public static String EVENT_CATEGORY_MYBOOKINGS = "my_bookings";
	public static String EVENT_CATEGORY_SIDEMENU = "sidemenu";

	public static String EVENT_ACTION_CLICK = "clicked";
	public static String EVENT_ACTION_OPEN = "opened";

	public static String EVENT_LABEL_HOME = "Home";
	public static String EVENT_LABEL_HOTELS = "Hotels";
	public static String EVENT_LABEL_CARS = "Car_Hire";
	public static String EVENT_LABEL_FLIGHTS = "Flights";
	public static String EVENT_LABEL_MYBOOKINGS = "My_Bookings";
	public static String EVENT_LABEL_FEEDBACK = "Feedback";
	public static String EVENT_LABEL_HELP = "Help";
	public static String EVENT_LABEL_SUPPORT_CALL = "SupportCall";
	public static String EVENT_LABEL_TABBAR_LEFT = "tabbar_left_";
	public static String EVENT_LABEL_TABBAR_RIGHT = "tabbar_right_";
	public static String EVENT_LABEL_TABBAR_MAIN = "tabbar_main_";

	public static class CustomDimension{

        /**
         * Index constants for CustomDimension; metric indexes are kept apart in CustomMetric, so
         * the two index spaces can share numbers.
         */
        public static int INDEX_FLIGHT_AIRLINE = 1;
		public static int INDEX_FLIGHT_AIRPORT = 2;

		public CustomDimension(int index, String value){
			Index = index;
			Value = value;
		}

		int Index;
		String Value;

	}

	public static class CustomMetric{

		public CustomMetric(int index, long value){
			Index = index;
			Value = value;
		}

		public static int INDEX_FLIGHT_FARE = 1;

		public int Index;
		public long Value;

	}


	public static class EventTimer{

		long startTime;
		private String _category;
		private String _name;
		private String _label;
		private Context _context;

		public EventTimer(Context context, String category, String name, String label){
			_context = context;
			_category = category;
			_name = name;
			_label = label;
		}

		public static  EventTimer getInstance(Context context, String category, String name, String label){
			return new EventTimer(context, category, name, label);
		}

		public void startTiming(){
			// elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so the
			// interval stays valid if the user changes the time.
			startTime = SystemClock.elapsedRealtime();
			Functions.writeLog("TIME_STARTED", "START");
		}

		public  void notifyFinished(){
			// startTiming must run first; otherwise startTime is 0 and the reported time is the
			// whole time since boot. Example: starting at 10000 ms and finishing at 12500 ms gives
			// 2500 ms.
			long elapsed = SystemClock.elapsedRealtime() - startTime;

			Functions.writeLog("TIME_STOPPED", "ELAPSED: " + elapsed);

			Tracker tracker = getTrackerInstance(_context);
			tracker.sendTiming(_category, elapsed, _name, _label);

		}

	}
}
