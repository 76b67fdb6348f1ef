// Stands in for ORMDroid's com.roscopeco.ormdroid.ORMDroidApplication, which no registry serves:
// the Application (named in the manifest) that keeps the context, so entities can reach the one
// SQLite database without a context of their own.
package com.roscopeco.ormdroid;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps one database under a fixed file name, where ORMDroid reads the name from meta-data in the
 * manifest.
 */
public class ORMDroidApplication extends Application {

	private static final String DATABASE_NAME = "ormdroid.sqlite";
	private static final int DATABASE_VERSION = 1;

	private static Context context;
	private static SQLiteDatabase database;

	public static synchronized void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		database = null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialize(this);
	}

	/**
	 * Opens the database on first use; each entity creates its own table when it needs it.
	 */
	public static synchronized SQLiteDatabase getDefaultDatabase() {
		if (database == null || !database.isOpen()) {
			database = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			}.getWritableDatabase();
		}
		return database;
	}
}
