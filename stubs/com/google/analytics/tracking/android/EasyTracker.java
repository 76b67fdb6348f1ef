// Stands in for Google Analytics v2's com.google.analytics.tracking.android.EasyTracker, which no
// registry serves: one shared instance and tracker that only log.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {

	private static EasyTracker instance;
	private static Tracker tracker;

	private Context context;

	public static EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public static Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}

	/**
	 * The context is stored but never read, unlike the library, which loads its tracking settings
	 * from it.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
}
