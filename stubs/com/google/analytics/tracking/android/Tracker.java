// Stands in for Google Analytics v2's com.google.analytics.tracking.android.Tracker, which no
// registry serves: hits are written to the log, nothing is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private static final String TAG = "Tracker";

	/**
	 * Only logs, unlike the library, which sends the timing hit to Google Analytics.
	 */
	public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		Log.i(TAG, "timing " + category + " " + name + " " + label + ": " + intervalInMilliseconds + " ms");
	}
}
