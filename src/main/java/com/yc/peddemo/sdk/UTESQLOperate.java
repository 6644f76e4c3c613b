/*
 * Stores and reads pedometer step totals, per-hour steps, sleep samples and heart-rate samples in
 * SQLite, and derives daily sleep totals and heart-rate summaries from them. Per-day data lives in
 * tables named by a prefix plus a yyyyMMdd date, made by formatDate or passed in by the caller,
 * while step_total_table and sleep_total_table hold one row per date. Step totals for a day are
 * read from SharedPreferences, written to step_total_table, and then the preference counters are
 * zeroed. Per-day tables are created lazily with "create table if not exists" before writes. Sleep
 * rows on either side of minute 1080 are split between two adjacent dates and joined again when
 * totals or segments are computed.
 */
package com.yc.peddemo.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.yc.peddemo.utils.GlobalVariable;
import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.info.RefreshInfo;
import com.yc.pedometer.info.SleepSegmentInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepInfo;
import com.yc.pedometer.info.StepOneHourInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * 
 步数、心率、睡眠存入数据库；
 */
public class UTESQLOperate {
	/**
	 * Log tag used by the heart-rate summary query.
	 */
	private final String TAG = "MySQLOperate";
	 
	/**
	 * Scratch values for the sleep segment loops in querySleepInfo; they keep the last row read
	 * after the call.
	 */
	private int currentTime;
	private int currentColor; 
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Cursor shared by queryOneHourStepSQL and both rate queries, which close it before returning,
	 * so those calls must not overlap.
	 */
	private Cursor cursor;
	private Context context; 

	/**
	 * Opens the writable database once through the DatabaseHelper singleton; every method below
	 * uses this handle.
	 */
	public UTESQLOperate(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(this.context);
		database = dbHelper.getWritableDatabase();
	}
	/**
	 * 更新总步数表格
	 * **/
	public void updateStepSQL() {
		// Saves yesterday's totals (date from formatDate(-1)) from the preferences, so it must run
		// before the counters are zeroed further down.
		settingPrefs = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);

		ContentValues values;
		values = new ContentValues();

		values.put("date", formatDate(-1));

		values.put("step", settingPrefs.getInt("steps", 0));
		values.put("calories", settingPrefs.getFloat("calories", 0));
		values.put("distance", settingPrefs.getFloat("distance", 0));
		
		// Upsert on date: insert when no row exists for yesterday, otherwise overwrite step,
		// calories and distance in place.
		boolean isExit = false; 
		Cursor cursor = database.query("step_total_table", null, "date=?",
				new String[] { formatDate(-1) }, null, null, null);
		isExit = cursor.getCount() > 0;
		if (!isExit) {
			database.insert("step_total_table", "id", values);
		} else {
			database.update("step_total_table", values, "date=?",
					new String[] { formatDate(-1) });
		}

		// Zeroes the running counters, including the unfinished-hour values, so that counting
		// starts again from zero; yesterday's values have already been saved.
		SharedPreferences.Editor sEditor = settingPrefs.edit();
		sEditor.putInt("steps", 0);
		sEditor.putFloat("distance", 0);
		sEditor.putFloat("calories", 0);
		sEditor.putInt("unfinish_hour_step", 0);
		sEditor.putInt("unfinish_hour_value", 0);
		sEditor.putInt("current_day_saved_step_count", 0);
		sEditor.commit();

		// 每小时步数
		database.execSQL("create table if not exists step_table_"
				+ formatDate(0) + "(" + "id" + " integer primary key,"
				+ "time" + " integer," + "step" + " integer )");

		// The date cursor stays open until after the preference reset and the creation of today's
		// hourly step table, and is closed here.
		if (cursor != null)
			cursor.close();
	}
	
	/**
	 * 存倒数第二天总步数表格
	 * **/
	public void insertLastDayStepSQL(String date) {
		// Same save-and-reset as updateStepSQL, but the row key is the caller's date instead of
		// yesterday.
		settingPrefs = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);

		ContentValues values;
		values = new ContentValues();

		values.put("date", date);

		values.put("step", settingPrefs.getInt("steps", 0));
		values.put("calories", settingPrefs.getFloat("calories", 0));
		values.put("distance", settingPrefs.getFloat("distance", 0));
		
		boolean isExit = false; 
		Cursor cursor = database.query("step_total_table", null, "date=?",
				new String[] { date }, null, null, null);
		isExit = cursor.getCount() > 0;
		if (!isExit) {
			database.insert("step_total_table", "id", values);
		} else {
			database.update("step_total_table", values, "date=?",
					new String[] { date });
		}
		if (cursor != null)
			cursor.close();

		// This reset also clears pace and speed, but unlike updateStepSQL it leaves
		// current_day_saved_step_count as it is.
		SharedPreferences.Editor sEditor = settingPrefs.edit();
		sEditor.putInt("steps", 0);
		sEditor.putInt("pace", 0);
		sEditor.putFloat("distance", 0);
		sEditor.putFloat("speed", 0);
		sEditor.putFloat("calories", 0);
		sEditor.putInt("unfinish_hour_step", 0);
		sEditor.putInt("unfinish_hour_value", 0);
		sEditor.commit();

		database.execSQL("create table if not exists step_table_"
				+ formatDate(0) + "(" + "id" + " integer primary key,"
				+ "time" + " integer," + "step" + " integer )");
	}
	
	/**
	 * 存一天总步数表格
	 * **/
	public void inserOneDayOffLineAndBefore(String date, int totalSteps, float totalDistance, int sportsTime, int caloriesValue) {
		// Writes one day's totals as given by the caller, not from preferences; calories are
		// stored as an int.
		boolean isExit = false; 
		Cursor cursor = database.query("step_total_table", null, "date=?",
				new String[] { date }, null, null, null);
		isExit = cursor.getCount() > 0;
		if (!isExit) {
			ContentValues values = new ContentValues();
			values.put("date", date);
			values.put("step", totalSteps);
			values.put("calories", caloriesValue);
			values.put("distance", totalDistance);
			values.put("sport_time", sportsTime);
			
			settingPrefs = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
			
			database.insert("step_total_table", "id", values);
		} else {
			// When the date already has a row, the stored sport_time is read back and kept, so
			// only a first insert records the given sportsTime; step, calories and distance are
			// overwritten.
			cursor.moveToFirst();
			int currentSportTime = cursor.getInt(cursor
					.getColumnIndex("sport_time"));
			ContentValues values = new ContentValues();
			values.put("date", date);
			values.put("step", totalSteps);
			values.put("calories", caloriesValue);
			values.put("distance", totalDistance);
			values.put("sport_time", currentSportTime);
			database.update("step_total_table", values, "date=?",
					new String[] { date });
		}
		if (cursor != null)
			cursor.close();

	}
	
	/**
	 * 添加每小时步数
	 * */
	public void insertOneHourStep(int timeTag, int currentHourStep, String calendar) {
		// Upserts one hour's step count into the per-day table for calendar, creating the table
		// first. calendar must use the yyyyMMdd form to match the table updateStepSQL creates.
		Log.d("insertOneHourStep", "insertOneHourStep calendar ="+calendar+",time ="+timeTag+",step ="+currentHourStep);
		Boolean isExit = false;
		ContentValues values;
		values = new ContentValues();
		values.put("time", timeTag);
		values.put("step", currentHourStep);
		
		// 每小时步数
		database.execSQL("create table if not exists step_table_"
				+ calendar + "(" + "id" + " integer primary key,"
				+ "time" + " integer," + "step" + " integer )");
		
			// The row key is the time tag: a second call with the same timeTag replaces that
			// hour's step count instead of adding a row.
			Cursor cursor = database.query("step_table_" + calendar, null,
			"time=?", new String[] { String.valueOf(timeTag) }, null, null, null);
			isExit = cursor.getCount() > 0;
		
		if (!isExit) {
			database.insert("step_table_" + calendar, "id", values);
		} else {
			database.update("step_table_" + calendar, values, "time=?",
			new String[] { String.valueOf(timeTag) });
		}
		if (cursor != null)
			cursor.close();

	}

	/**
	 * 判断表格是否存在（存还是更新）
	 * **/
	public boolean isExistHourStepTable(String calendar){
		// Returns true only when the day's hourly table exists and has rows. Querying a missing
		// table throws, and the exception is caught, so the result stays false.
		Cursor cursor = null;
		Boolean isExit = false;
		try{
			// The where clause is the bare column id, which SQLite reads as id being non-zero and
			// not null; auto-assigned integer primary keys start at 1, so this matches every
			// inserted row.
			cursor = database.query("step_table_"
					+ calendar, null, "id", null, null, null, null);
				isExit = cursor.getCount() > 0;
				Log.e("mStepCount", "exist="+cursor.getCount());
			}catch(Exception e){
			
			}	
		if (cursor != null)
			cursor.close();
		return isExit;
	}
	
	/** 删除该表格步数**/
	public void isDeleteTable(String calendar){

		// Empties the day's hourly step table but keeps the table itself; failures, such as a
		// missing table, are ignored.
		try{
			database.delete("step_table_"
					+ calendar, null, null);
			}catch(Exception e){
			
			}	
		
	}
	/***删除表格睡眠********/
	public void isDeleteSleepTable(String calendar){
		
		// Empties the day's sleep table and keeps the table; failures are ignored.
		try{
			database.delete("sleep_table_"
					+ calendar, null, null);
			}catch(Exception e){
			
			}	
		
	}
	/**
	 * 删除该日睡眠表中时间不早于 time 的所有数据
	 * */
	public void isDeleteLastDayDuskSleepData(String calendar , int time){
		// Removes rows of that day's sleep table whose time is at or after the given value; a
		// missing table is ignored.
		Cursor cursor = null;
		Boolean isExist = false;
		try{
			cursor = database.query("sleep_table_"
					+ calendar, null, "time>=?",  new String[] { String.valueOf(time)}, null, null, null);
				isExist = cursor.getCount() > 0;
				if(isExist){
					// The first delete already removes every matching row; later passes through
					// the loop find nothing more to delete.
					for(int i=0;i<cursor.getCount();i++){
						database.delete("sleep_table_"
								+ calendar, "time>=?",  new String[] { String.valueOf(time)});
						cursor.moveToNext();	
					}
				}
			}catch(Exception e){
			
			}	
		if (cursor != null)
			cursor.close();
		
	}
	
	/**
	 * Result list and last item of queryOneHourStepSQL, rebuilt on every call.
	 */
	private List oneHourStepList;
	private StepOneHourInfo stepOneHourInfo;

	/**
	 * Returns one StepOneHourInfo per distinct time in ascending order, or an empty list when the
	 * table is missing or empty.
	 */
	public List queryOneHourStepSQL(final String calendar) {
		Boolean isExit = false;
		oneHourStepList = new ArrayList();
		stepOneHourInfo = new StepOneHourInfo();

		try{
			// Grouping by time returns one row per time value, and ordering by time sorts the list
			// by hour tag.
			cursor = database.query("step_table_"
					+ calendar, null, null, null, "time", null, "time");
				isExit = cursor.getCount() > 0;
			}catch(Exception e){
			
			}	

		if (isExit) {
			// moveToFirst is true here because getCount was above zero; the loop then steps
			// forward once per row.
			boolean canStart = cursor == null || cursor.moveToFirst();	
			if(canStart){
				for (int i = 0; i < cursor.getCount(); i++) {
					int time = cursor.getInt(cursor.getColumnIndex("time"));
					int step = cursor.getInt(cursor.getColumnIndex("step"));
					stepOneHourInfo = new StepOneHourInfo(time, step);
					oneHourStepList.add(stepOneHourInfo);
					cursor.moveToNext();
				}	
			}

		}
		if (cursor != null)
			cursor.close();

		return oneHourStepList;
	}

	/**
	 * 更新睡眠表格
	 * **/
	public void updateSleepSQL() {
		// Creates today's sleep table; inserChange inserts into it without creating it, so this
		// call must come first.
		database.execSQL("create table if not exists sleep_table_"
				+ formatDate(0) + "(" + "id" + " integer primary key,"
				+ "time" + " integer," + "color" + " integer )");
	}

	/**
	 * Recomputes the sleep total for one night from two adjacent day tables and stores it in
	 * sleep_total_table. Only rows whose color is not 2 count, at 15 minutes each.
	 */
	public void insertSleepTotal(String date, String today, int time) {
		int start = 0;
		int end = 0;
		int count = 0;

		int total1 = 0;
		int total2 = 0;
		int summaryTotal = 0;

		database.execSQL("create table if not exists sleep_table_" + today
				+ "(" + "id" + " integer primary key," + "time"
				+ " integer," + "color" + " integer )");
		database.execSQL("create table if not exists sleep_table_" + date
				+ "(" + "id" + " integer primary key," + "time"
				+ " integer," + "color" + " integer )");
		Cursor cursor;
		Cursor cursor1;
		// For a time at or before 1080, the night is today's early rows plus the evening rows of
		// date (the previous day). For a later time, it is today's evening rows plus the early
		// rows of date (the next day).
		if (time <= 1080) {
			// 当前日
			cursor = database.query("sleep_table_" + today, null, "time<=?",
					new String[] { String.valueOf(1080) }, "time", null,
					"time");
			// 前1天
			cursor1 = database.query("sleep_table_" + date, null, "time>?",
					new String[] { String.valueOf(1080) }, "time", null,
					"time");
		} else {
			// 当前日
			cursor = database.query("sleep_table_" + today, null, "time>?",
					new String[] { String.valueOf(1080) }, "time", null,
					"time");
			cursor1 = database.query("sleep_table_" + date, null, "time<=?",
					new String[] { String.valueOf(1080) }, "time", null,
					"time");
		}

		total1 = cursor.getCount();
		total2 = cursor1.getCount();

		 // Both cursors' rows go into sleepRowList, today's first; the order matters only for the
		 // color-2 count below.
		 sleepRowList = new ArrayList<>();
		if (total1 > 0 && cursor.moveToFirst()) {
			for (int i = 0; i < total1; i++) {
				int rowTime = cursor.getInt(cursor.getColumnIndex("time"));
				int color = cursor.getInt(cursor.getColumnIndex("color"));
				SleepSegmentInfo sleepRow = new SleepSegmentInfo(rowTime, color);
				sleepRowList.add(sleepRow);
				cursor.moveToNext();

			}

		}
		if (total2 > 0 && cursor1.moveToFirst()) {
			for (int i = 0; i < total2; i++) {
				int rowTime = cursor1.getInt(cursor1.getColumnIndex("time"));
				int color = cursor1.getInt(cursor1.getColumnIndex("color"));
				SleepSegmentInfo sleepRow = new SleepSegmentInfo(rowTime, color);
				sleepRowList.add(sleepRow);
				cursor1.moveToNext();
			}

		}

		// Rows with color 2 are counted so they can be left out of the sleep total.
		for (int i = 0; i < sleepRowList.size(); i++) {
			if (sleepRowList.get(i).getColor() == 2) {
				count++;
			}
		}

		// Example: 20 rows from the first table and 10 from the second, 4 of them with color 2,
		// give 30 - 4 = 26, stored as 26 * 15 = 390 minutes.
		summaryTotal = cursor.getCount() + cursor1.getCount() - count;

		if (cursor != null)
			cursor.close();

		if (cursor1 != null)
			cursor1.close();
		
		ContentValues values;
		// The total is keyed to today for early times and to date for evening times, which is the
		// day the night belongs to in each branch.
		if (time <= 1080) {
			values = new ContentValues();
			values.put("date", today);
			values.put("time", summaryTotal * 15);

			boolean isExit = false;
			Cursor totalCursor = database.query("sleep_total_table", null, "date=?",
					new String[] { String.valueOf(today) }, null, null, null);
			isExit = totalCursor.getCount() > 0;

			if (!isExit) {
				database.insert("sleep_total_table", "id",
						values);
			} else {
				database.update("sleep_total_table", values, "date=?",
						new String[] { String.valueOf(today) });
			}
			totalCursor.close();
		} else {
			values = new ContentValues();
			values.put("date", date);
			values.put("time", summaryTotal * 15);
			boolean isExit = false;
			Cursor totalCursor = database.query("sleep_total_table", null, "date=?",
					new String[] { String.valueOf(date) }, null, null, null);
			isExit = totalCursor.getCount() > 0;

			if (!isExit) {
				database.insert("sleep_total_table", "id",
						values);
			} else {
				database.update("sleep_total_table", values, "date=?",
						new String[] { String.valueOf(date) });
			}
			totalCursor.close();

		}

	}

	/**
	 * Returns the local date shifted by days in yyyyMMdd form; with -1 it names yesterday's tables
	 * and with 1 tomorrow's.
	 */
	private String formatDate(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DATE, days);
		Date datetime = calendar.getTime();
		// 格式化时间
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String startTime = format.format(datetime);
		return startTime;
	}
	/**
	 * Appends one sleep sample to today's table without checking for a duplicate time, then
	 * recomputes the night's total. An early time is paired with yesterday and a later time with
	 * tomorrow.
	 */
	public void inserChange(int time, int color) {
		ContentValues values = new ContentValues();
		values.put("time",time);
		values.put("color",color);
		database.insert("sleep_table_" + formatDate(0), null, values);
		// The 1080 split matches the one used in insertSleepTotal and querySleepInfo.
		if (time <= 1080) {
			insertSleepTotal(formatDate(-1) , formatDate(0) , time);
		} else {
			insertSleepTotal(formatDate(1) , formatDate(0) , time);
		}

	}

	/**
	 * 存睡眠
	 * */
	public void inserChangeCalendar(int time, int color, String calendar) {
		// Stores a sleep sample for any date, creating the table first.
		boolean isExit = false;
		ContentValues values = new ContentValues();
		database.execSQL("create table if not exists sleep_table_"
				+ calendar + "(" + "id" + " integer primary key,"
				+ "time" + " integer," + "color" + " integer )");
		Cursor cursor = database.query("sleep_table_" + calendar, null,
				"time=?", new String[] { String.valueOf(time) }, null, null,
				null);
		isExit = cursor.getCount() > 0;

		// First write wins: when a row for this time already exists, the new color is dropped.
		// saveRate instead overwrites.
		if (!isExit) {
			values.put("time",time);
			values.put("color",color);
			database.insert("sleep_table_" + calendar, null, values);
		}
		if (cursor != null)
			cursor.close();

	}

	/**
	 * Working state of querySleepInfo, rebuilt on each call; the arrays hold one entry per real
	 * sleep run.
	 */
	private List<SleepSegmentInfo> sleepRowList;
	private SleepSegmentInfo sleepSegment;
	private List<SleepSegmentInfo> sleepSegments;
	private int deepTime;
	private int lightTime;
	private int activeTime;
	private int awakeTime;
	private int firstSegmentTime;
	private int lastSegmentTime;
	private int sleepTotalTime;
	private int[] durationTimeArray;
	private int[] sleepStatueArray;
	private int[] segmentCounts;
	private int[] timePointArray;

	private SleepTimeInfo sleepInfo;

	/**
	 * Preferences handle, looked up again on each use from the context.
	 */
	private SharedPreferences settingPrefs;
	private final String sleepDataName = "sleep_data";
	public final String  KEY_CHANGE_CURRENTTIME = "change_time";
	public final String KEY_CHANGE_COLOR = "change_color";
	
	/**
	 * Joins yesterday's rows after 1080 with today's rows at or before 1080, in time order,
	 * into runs of equal color. A missing table counts as empty; if both are empty it returns null.
	 */
	public SleepTimeInfo querySleepInfo(String dateYestoday,String dateToday) {
		Boolean isExitToday = false, isExitYestoday = false;
		sleepSegments = new ArrayList<>();
		sleepInfo = new SleepTimeInfo();
		Cursor cursor = null;
		Cursor cursor1 = null;

		// A missing table makes the query throw; the exception is caught, the cursor stays null,
		// and that day counts as empty.
		try{
			

			cursor = database.query("sleep_table_" + dateToday, null,
					"time<=?", new String[] { String.valueOf(1080) },
					"time", null, "time");
			isExitToday = cursor.getCount() > 0;
			}catch(Exception e){
			
			}	
		try{
			cursor1 = database.query("sleep_table_" + dateYestoday, null,
					"time>?", new String[] { String.valueOf(1080) },
					"time", null, "time");
			isExitYestoday = cursor1.getCount() > 0;
			}catch(Exception e){
			
			}	
		
		if (!isExitToday && !isExitYestoday) {
			if (cursor != null)
				cursor.close();

			if (cursor1 != null)
				cursor1.close();

			return null;
		}

		int count = 0;
		int currentIndex = 0;
		// Total row count across both days; the loops use it to know when the last row has been
		// read and the open run must be flushed.
		int totalNum = (isExitToday ? cursor.getCount() : 0) + (isExitYestoday ? cursor1.getCount() : 0);

		int lastColor = -1; // 上一条记录的睡眠状态
		int lastTime = -1; // 上一条记录的时间

		// 获取前一天睡眠时段
		if (isExitYestoday) {
			// Each row extends the current run. A time gap above 15 or a change of color closes
			// the previous run as a segment holding its color, row count and last time. Because
			// lastTime starts at -1, the first row always closes a placeholder segment with color
			// -1. Trace: rows 1095/c1, 1110/c1, 1125/c0, 1140/c0 give [-1,1,-1], [1,2,1110] and
			// [0,2,1140].
			while (cursor1.moveToNext()) {
				count++;
				currentTime = cursor1.getInt(cursor1.getColumnIndex("time"));
				currentColor = cursor1.getInt(cursor1.getColumnIndex("color"));
				// Yesterday's evening times run up to the end of the day and today's start near 0,
				// so the difference across midnight is negative and never counts as a gap.
				boolean isGap = currentTime - lastTime > 15;
				currentIndex++;
				if (isGap) {
					sleepSegment = new SleepSegmentInfo(currentTime, currentColor, currentIndex);
					sleepSegment.setColor(lastColor);
					sleepSegment.setCount(currentIndex);
					sleepSegment.setTime(lastTime);
					currentIndex = 0;
					sleepSegments.add(sleepSegment);
				} else {
					if(currentColor!=lastColor){
						sleepSegment = new SleepSegmentInfo(currentTime, currentColor, currentIndex);
						sleepSegment.setColor(lastColor);
						sleepSegment.setCount(currentIndex);
						sleepSegment.setTime(lastTime);
						currentIndex = 0;
						sleepSegments.add(sleepSegment);
					}
					
				}
				// After the last row of both days, the still-open run is flushed with currentIndex
				// + 1 rows, because currentIndex was reset when that run began.
				if (count == totalNum) {
					sleepSegment = new SleepSegmentInfo(currentTime, currentColor, currentIndex);
					sleepSegment.setColor(currentColor);
					sleepSegment.setCount(currentIndex+1);
					sleepSegment.setTime(currentTime);
					sleepSegments.add(sleepSegment);
				}
				lastTime = currentTime;
				lastColor = currentColor;
			}
		}

		// The loop runs the same state machine as the yesterday loop and carries on with the same
		// lastTime, lastColor and currentIndex, so a run can cross midnight without being split.
		if (isExitToday) { // 当天18点及之前的睡眠数据
			while (cursor.moveToNext()) {
				count++;
				currentTime = cursor.getInt(cursor.getColumnIndex("time"));
				currentColor = cursor.getInt(cursor.getColumnIndex("color"));
				boolean isGap = currentTime - lastTime > 15;
				currentIndex++;
				if (isGap) {
					sleepSegment = new SleepSegmentInfo(currentTime, currentColor, currentIndex);
					sleepSegment.setColor(lastColor);
					sleepSegment.setCount(currentIndex);
					sleepSegment.setTime(lastTime);
					currentIndex = 0;
					sleepSegments.add(sleepSegment);	
				} else { // 前后时间间隔不超过15分钟，说明同个睡眠阶段
					if(currentColor!=lastColor){
						sleepSegment = new SleepSegmentInfo(currentTime, currentColor, currentIndex);
						sleepSegment.setColor(lastColor);
						sleepSegment.setCount(currentIndex);
						sleepSegment.setTime(lastTime);
						currentIndex = 0;
						sleepSegments.add(sleepSegment);
					}

				}
				if (count == totalNum) {
					sleepSegment = new SleepSegmentInfo(currentTime, currentColor, currentIndex);
					sleepSegment.setColor(currentColor);
					sleepSegment.setCount(currentIndex+1);
					sleepSegment.setTime(currentTime);
					sleepSegments.add(sleepSegment);
				}
				lastTime = currentTime;
				lastColor = currentColor;
			}
		}

		// 到此统计各个阶段睡眠时长
		int batchSleepTime = 0; // 同个睡眠阶段总时长
		 int sum=0;
		deepTime = 0;
		lightTime = 0;
		activeTime = 0;
		awakeTime = 0;
		// Every segment adds 15 minutes per row to the bucket for its color: 0 is deep, 1 is
		// light, 2 is active. Index 0 is the placeholder, with count 1 and color -1, so it adds
		// nothing.
		for (int i = 0; i < sleepSegments.size(); i++) {
			int color = sleepSegments.get(i).getColor();
			if (i == 0) {
				sum=sleepSegments.get(i).getCount()-1;
			}else{
				sum=sleepSegments.get(i).getCount();
			}

			if (color == 0) {
				batchSleepTime =  15 * sum;
				deepTime += batchSleepTime;
			} else if (color == 1) {
				batchSleepTime = 15 * sum;
				lightTime += batchSleepTime;
			} else if (color == 2) {
				batchSleepTime =  15 * sum;
				activeTime += batchSleepTime;
			}
		}	
		
		// Index 1 is the first real run and the final index is the last run; each time is the last
		// sample of its run.
		if (sleepSegments.size() > 1) {
			firstSegmentTime = sleepSegments.get(1).getTime(); // 第一段开始时间
			
			lastSegmentTime = sleepSegments.get(sleepSegments.size() - 1).getTime(); // 最后段结束时间
		}
		// durationTimeArray中的值就是每个时段的睡眠时长（分钟），值是15的倍数
		if (sleepSegments.size() != 0) {
			// The arrays skip the placeholder at index 0. With the trace above, durations are [30,
			// 30], states [1, 0] and time points [1110, 1140].
			durationTimeArray = new int[sleepSegments.size() - 1]; 
			sleepStatueArray = new int[sleepSegments.size() - 1]; 
			segmentCounts = new int[sleepSegments.size() - 1];
			timePointArray = new int[sleepSegments.size() - 1];

			for (int i = 1; i < sleepSegments.size(); i++) {
				segmentCounts[i - 1] = sleepSegments.get(i).getCount(); // 该时段包含的记录点数
				durationTimeArray[i - 1] = 15 * segmentCounts[i - 1];
				sleepStatueArray[i - 1] = sleepSegments.get(i).getColor();
				timePointArray[i - 1] = sleepSegments.get(i).getTime();

			}
			// Total sleep is deep plus light only; active minutes are reported on their own.
			sleepTotalTime=deepTime + lightTime;
			sleepInfo.setSleepTotalTime(sleepTotalTime);
			sleepInfo.setDeepTime(deepTime);
			sleepInfo.setLightTime(lightTime);
			sleepInfo.setActiveTime(activeTime);
			sleepInfo.setDurationTimeArray(durationTimeArray);
			sleepInfo.setSleepStatueArray(sleepStatueArray);
			sleepInfo.setTimePointArray(timePointArray);
		}

		/**
		 * sleepSegments.size()-1 是因为要排除掉比较前一天的第一个数据的开始时间
		 */

		if (cursor != null)
			cursor.close();

		if (cursor1 != null)
			cursor1.close();

		return sleepInfo;
	}
	
	/**
	 * Reads one day's totals from step_total_table. Returns null when the date has no row, and the
	 * last row's values if there are several.
	 */
	public StepInfo queryStepInfo(String date) {
		Boolean ret = false;
		StepInfo stepInfo = null;
		Cursor cursor = database.rawQuery(
				"select * from step_total_table where date = ?", new String[] { date });
		ret = cursor.getCount() > 0;

		if (ret) {
			boolean canStart = cursor==null || cursor.moveToFirst();	
			if(canStart){
				for (int i = 0; i < cursor.getCount(); i++) {
					String dateRet = cursor.getString(cursor.getColumnIndex("date"));
					int totalStep = cursor.getInt(cursor.getColumnIndex("step"));
					int totalCalories = cursor.getInt(cursor.getColumnIndex("calories"));
					float totalDistance = cursor.getFloat(cursor.getColumnIndex("distance"));
					int sportTime = cursor.getInt(cursor.getColumnIndex("sport_time"));
					stepInfo = new StepInfo(dateRet, totalStep, totalCalories,
							totalDistance, sportTime);
					cursor.moveToNext();
				}	
			}
		
		}
		if (cursor != null)
			cursor.close();
		return stepInfo;

	}
	
	/***查询步数*******/
	public int queryStepDate(String date) {
		// Returns the step total stored for the date, or 0 when there is no row.
		Boolean ret = false;
		int totalStep=0;
		Cursor cursor = database.rawQuery(
				"select * from step_total_table where date = ?", new String[] { date });
		ret = cursor.getCount() > 0;

		if (ret) {
			boolean canStart =cursor == null || cursor.moveToFirst();	
			if(canStart){
				for (int i = 0; i < cursor.getCount(); i++) {
				 totalStep = cursor.getInt(cursor.getColumnIndex("step"));
					cursor.moveToNext();
				}	
			}
			
		
		}
		if (cursor != null)
			cursor.close();
		return totalStep;

	}
	
	/***查询睡眠*******/
	public int querySleepDate(String date) {
		// Returns the stored sleep minutes for the date, written by insertSleepTotal, or 0 when
		// there is no row.
		Boolean ret = false;
		int totalTime=0;
		Cursor cursor = database.rawQuery(
				"select * from sleep_total_table where date = ?", new String[] { date });
		ret = cursor.getCount() > 0;

		if (ret) {
			boolean canStart =cursor == null || cursor.moveToFirst();	
			if(canStart){
				for (int i = 0; i < cursor.getCount(); i++) {
					totalTime = cursor.getInt(cursor.getColumnIndex("time"));
					cursor.moveToNext();
				}	
			}

		}
		if (cursor != null)
			cursor.close();
		return totalTime;

	}
	
	/********若校正后时间一样，删除Sleep表格*****/
	public void deleteNoSleepData(String date,int time){
		// Removes every sleep row at exactly this time in that day's table. Unlike the other
		// delete methods, it has no try block around the query.
		Boolean ret = false;
		Cursor cursor = database.query("sleep_table_"
				+ date, null, "time=?", new String[] { String.valueOf(time) }, null, null, null);
		
		ret = cursor.getCount() > 0;
		if(ret){
			for(int i=0;i<cursor.getCount();i++){
				database.delete("sleep_table_"
						+ date, "time=?",  new String[] { String.valueOf(time)});	
				cursor.moveToNext();
			}
		}
		
		if (cursor != null)
			cursor.close();
	}
	
	/***************存刷新数据************/
	public void saveRefreshData(int refreshLastNum,int refreshCurTime,int reduceAverage,int offlineAverageStep,float totalDistance,int totalCale){
		
		// Appends one refresh record. This method does not create refresh_table; within this
		// class, only queryRefreshData creates it.
		ContentValues values = new ContentValues();
		values.put("refresh_last_minute",refreshLastNum);
		values.put("refresh_current_minute",refreshCurTime);
		values.put("refresh_minute_distance",reduceAverage);
		values.put("refresh_steps_distance",offlineAverageStep);
		values.put("distance",totalDistance);
		values.put("calories",totalCale);
		database.insert("refresh_table", "id", values);
	
	}
	
 /**
  * Creates refresh_table if needed, then returns every record as a RefreshInfo, ordered by
  * refresh_current_minute from highest to lowest. The list is empty when the table has no rows.
  */
 public List queryRefreshData(){

	 List refreshList = new ArrayList();
		database.execSQL("create table if not exists refresh_table"
				+ "(" + "id" + " integer primary key," + "refresh_last_minute"
				+ " integer,"+"refresh_current_minute"+ " integer," 
				+"refresh_minute_distance"+ " integer," +"refresh_steps_distance"+ " integer,"
				+ "distance" + " integer,"+ "calories" + " integer )");
		
		Cursor	cursor = database.query("refresh_table", null, null,
				 null, null, null, "refresh_current_minute DESC");
		
		boolean isExit = cursor.getCount() > 0;
		
		if (isExit) {
			int lastNum = 0;
			
			int averageDistance=0;
			int offlineStep = 0;
			float totalDis=0.0f;
			int totalCale = 0;
			boolean canStart = cursor == null || cursor.moveToFirst();	
			if(canStart){
				for (int i = 0; i < cursor.getCount(); i++) {
				lastNum = cursor.getInt(cursor.getColumnIndex("refresh_last_minute"));
				int currentNum = cursor.getInt(cursor.getColumnIndex("refresh_current_minute"));
				averageDistance = cursor.getInt(cursor.getColumnIndex("refresh_minute_distance"));
				offlineStep = cursor.getInt(cursor.getColumnIndex("refresh_steps_distance"));
				totalDis = cursor.getFloat(cursor.getColumnIndex("distance"));
				totalCale = cursor.getInt(cursor.getColumnIndex("calories"));
				
	
				refreshList.add(new RefreshInfo(lastNum,currentNum,averageDistance,offlineStep,totalDis,totalCale));
				cursor.moveToNext();
				}
			}
			
		}	
		
		if (cursor != null)
			cursor.close();
		
		return refreshList;
	 
 }
 
// 删除刷新表格内容
	public void isDeleteRefreshTable(){
		
		// Clears all refresh records and zeroes the last-refresh step and minute preferences
		// together; any exception skips the remaining steps silently.
		try{
			database.delete("refresh_table", null, null);
			settingPrefs = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
			SharedPreferences.Editor sEditor = settingPrefs.edit();
			sEditor.putInt("last_refresh_step", 0);
			sEditor.putInt("last_refresh_phone_minute", 0);
			sEditor.commit();
			Log.d("refreshUi", "isDeleteRefreshTable");
			}catch(Exception e){
			
			}	
		
	}
	
	/***************存心率数据功能****************/
	public void isDeleteRateTable(String date){
		
		// Empties that day's heart-rate table and keeps the table; failures are ignored.
		try{
			database.delete("rate_table_"
					+ date, null, null);
			}catch(Exception e){
			
			}	
		
	}
	/**
	 * Creates today's heart-rate table if it does not exist yet.
	 */
	public void updateRateSQL() {
		database.execSQL("create table if not exists rate_table_"
				+ formatDate(0) + "(" + "id" + " integer primary key,"
				+ "time" + " integer," + "rate" + " integer )");
	}

	/**
	 * 存心率
	 * */
	public void saveRate(String calendar, int time, int rate) {
		// Upserts one heart-rate sample keyed by time: a repeat time replaces the stored rate.
		boolean isExit = false;
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("rate", rate);

		database.execSQL("create table if not exists rate_table_"
				+ calendar + "(" + "id" + " integer primary key,"
				+ "time" + " integer," + "rate" + " integer )");
		Cursor cursor = database.query("rate_table_" + calendar, null,
				"time=?", new String[] { String.valueOf(time) }, null, null,
				null);
		isExit = cursor.getCount() > 0;

			if (!isExit) {
				database.insert("rate_table_" + calendar, "id",
						values);
			} else {
				database.update("rate_table_" + calendar, values, "time=?",
						new String[] { String.valueOf(time) });
			}
		if (cursor != null)
			cursor.close();


	}
	/**
	 * Returns at most the seven latest samples of the day in ascending time order; a missing or
	 * empty table gives an empty list.
	 */
	public List queryRateOneDayDetailInfo(final String calendar) {
		Boolean isExit = false;

		List rateOneDayInfoList = new ArrayList();
		try{

			cursor = database.query("rate_table_"
					+ calendar, null, null, null, "time", null, "time asc");
				isExit = cursor.getCount() > 0;
			}catch(Exception e){
			
			}	
		if (isExit) {
			int count = cursor.getCount();
			// 一天只显示7条，那么数据库的数据却是几条？按时间排序，然后取最后7条
			// 如果条数小于等于7条，那么选第一条开始取顺位即可。
			if (count > 7) {
				// Example: with 10 rows, moveTo is 3, so positions 3 through 9 are read, which are
				// the last seven by time.
				int moveTo = count - 7;
				if (cursor.moveToPosition(moveTo)) {
					for (int i = 0; i < 7; i++) {
						int time = cursor.getInt(cursor.getColumnIndex("time"));
						int rate = cursor.getInt(cursor.getColumnIndex("rate"));
						rateOneDayInfoList.add(new RateOneDayInfo(time, rate));
						cursor.moveToNext();
					}	
				}

			} else {
				boolean canStart = cursor == null || cursor.moveToFirst();	
				if(canStart){
					for (int i = 0; i < count; i++) {
						int time = cursor.getInt(cursor.getColumnIndex("time"));
						int rate = cursor.getInt(cursor.getColumnIndex("rate"));
						rateOneDayInfoList.add(new RateOneDayInfo(time, rate));
						cursor.moveToNext();
					}	
				}	
				
			}

		}
		if (cursor != null)
			cursor.close();
		return rateOneDayInfoList;
	}

	/**
	 * Summarizes a day's heart rate as min, integer average, max and the latest rate, in that
	 * constructor order; returns null when the table is missing or empty.
	 */
	public RateOneDayInfo queryRateOneDayMainInfo(final String calendar) {
		Boolean isExit = false;
		RateOneDayInfo rateOneDayInfo = null;

		try{

			cursor = database.query("rate_table_"
					+ calendar, null, null, null, "time", null, "time asc");

				isExit = cursor.getCount() > 0;
			}catch(Exception e){
			
			}	

		if (isExit) {
			// max starts at 0 and min at 1000, so any rate from 1 to 999 replaces them on first
			// read.
			int max=0,min=1000,newRate=0,time=0,rate=0,averageRate=0,sum=0;
			int count = cursor.getCount();

			boolean canStart = cursor == null || cursor.moveToFirst();	
			if(canStart){
				for (int i = 0; i < count; i++) {
				  time = cursor.getInt(cursor.getColumnIndex("time"));
				  rate = cursor.getInt(cursor.getColumnIndex("rate"));
				  // Rows are in ascending time, so the rate of the last row is the most recent
				  // one.
				  if(i == (count-1)){
					  newRate = rate;
				  }
				  if(rate>max){
					  max = rate;
				  }
				  if(rate<=min){
					  min = rate;	  
				  }
				  sum = sum + rate;
				  Log.d(TAG, "取出time="+time+",rate="+rate);
				  cursor.moveToNext();
				}
			
			}
		
			// Integer division: rates 60, 80 and 71 sum to 211, giving an average of 70, with min
			// 60, max 80 and latest 71.
			averageRate=sum/count;
			Log.i(TAG, "rate sum="+sum+",averageRate="+averageRate);
			rateOneDayInfo = new RateOneDayInfo(min,averageRate,max,newRate);
		}

		if (cursor != null)
			cursor.close();
		return rateOneDayInfo;
	}
}
