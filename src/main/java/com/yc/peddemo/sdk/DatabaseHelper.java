/*
 * Opens pedometer.db through one helper per process, built on the application context. getInstance
 * returns the same helper while that context object is unchanged. The first open runs onCreate,
 * which builds the three shared tables. At version 1, onUpgrade has nothing to migrate.
 */
package com.yc.peddemo.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database of steps, sleep, heart rate and refresh data. The per-day tables are
 * created by UTESQLOperate as they are needed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "pedometer.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade
	 * leaves every table as it is.
	 */
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper instance;

	private final Context appContext;

	private DatabaseHelper(Context appContext) {
		super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
		this.appContext = appContext;
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// The comparison is by reference, so a different application context object builds a new
		// helper. Synchronization keeps two threads from each building one.
		if (instance == null || instance.appContext != appContext) {
			instance = new DatabaseHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" lets these statements run against a file that already has the tables
		// without failing.
		db.execSQL("create table if not exists step_total_table(id integer primary key,"
				+ "date text,step integer,calories integer,distance float,sport_time integer)");
		db.execSQL("create table if not exists sleep_total_table(id integer primary key,"
				+ "date text,time integer)");
		db.execSQL("create table if not exists refresh_table(id integer primary key,"
				+ "refresh_last_minute integer,refresh_current_minute integer,"
				+ "refresh_minute_distance integer,refresh_steps_distance integer,"
				+ "distance integer,calories integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
