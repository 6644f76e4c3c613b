/*
 * Checks UTESQLOperate's storage against a Robolectric SQLite database. It covers daily step
 * totals and hourly steps, sleep samples folded into segments across midnight, heart-rate detail
 * and daily summary, and refresh rows. Each test writes with the insert and save calls, reads back
 * with the query calls, and often drops a day's table to check what the queries then return. Calls
 * that take no day use the clock, so those tests key by day() instead of the fixed strings. The
 * setting_sp preferences feed the running step totals.
 */
package com.yc.peddemo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.yc.peddemo.utils.GlobalVariable;
import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.info.RefreshInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepInfo;
import com.yc.pedometer.info.StepOneHourInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UTESQLOperateTest {
	/**
	 * These fixed day keys are used where the call takes its day as an argument.
	 */
	private static final String YESTERDAY = "20261210";
	private static final String TODAY = "20261211";

	private Context app;
	private SharedPreferences settings;
	private UTESQLOperate sql;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// updateStepSQL and insertLastDayStepSQL read their totals from this file, so tests seed
		// it directly.
		settings = app.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
		sql = new UTESQLOperate(app);
	}

	/**
	 * Returns today's key shifted by offset days in yyyyMMdd form. For example, -1 gives
	 * yesterday's key, as updateStepSQL uses.
	 */
	private static String day(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
	}

	@Test
	public void stepsAreStoredByDayAndByHour() {
		sql.inserOneDayOffLineAndBefore(TODAY, 8000, 5.5f, 60, 300);
		settings.edit().putInt("steps", 1200).commit();
		// insertLastDayStepSQL takes its steps from the steps setting, 1200 here, and files them
		// under the given day.
		sql.insertLastDayStepSQL(YESTERDAY);
		// Hours come back ordered by their tag, so index 1 holds tag 120 with 700 steps.
		sql.insertOneHourStep(60, 500, TODAY);
		sql.insertOneHourStep(120, 700, TODAY);

		StepInfo info = sql.queryStepInfo(TODAY);
		assertEquals(8000, info.getStep());
		assertEquals(300, info.getCalories());
		assertEquals(5.5f, info.getDistance(), 0.001f);
		assertEquals(60, info.getSportTime());
		assertEquals(1200, sql.queryStepDate(YESTERDAY));
		List<?> hours = sql.queryOneHourStepSQL(TODAY);
		assertEquals(2, hours.size());
		assertEquals(120, ((StepOneHourInfo) hours.get(1)).getTime());
		assertEquals(700, ((StepOneHourInfo) hours.get(1)).getStep());
		assertTrue(sql.isExistHourStepTable(TODAY));

		// After the hour table is dropped, the query gives an empty list, not null.
		sql.isDeleteTable(TODAY);
		assertFalse(sql.isExistHourStepTable(TODAY));
		assertTrue(sql.queryOneHourStepSQL(TODAY).isEmpty());
	}

	@Test
	public void storedDayAndHourAreReplacedAndTheDayKeepsItsSportTime() {
		// A second insert for the same day replaces the steps and calories. The sport time keeps
		// 60 from the first insert.
		sql.inserOneDayOffLineAndBefore(TODAY, 8000, 5.5f, 60, 300);
		sql.inserOneDayOffLineAndBefore(TODAY, 9000, 6.5f, 90, 350);
		sql.insertOneHourStep(60, 500, TODAY);
		// The same hour tag twice leaves one row, holding the later 650.
		sql.insertOneHourStep(60, 650, TODAY);

		StepInfo info = sql.queryStepInfo(TODAY);
		assertEquals(9000, info.getStep());
		assertEquals(350, info.getCalories());
		assertEquals(60, info.getSportTime());
		List<?> hours = sql.queryOneHourStepSQL(TODAY);
		assertEquals(1, hours.size());
		assertEquals(650, ((StepOneHourInfo) hours.get(0)).getStep());
	}

	@Test
	public void updateStepSQLSavesYesterdayFromTheSettingsAndResetsThem() {
		settings.edit().putInt("steps", 4321).putFloat("calories", 210f).putFloat("distance", 3.2f)
				.putInt("unfinish_hour_step", 40).commit();

		// Stores the running totals under yesterday's key and then zeroes steps, calories and
		// unfinish_hour_step. Calories of 210f read back as the int 210.
		sql.updateStepSQL();

		StepInfo info = sql.queryStepInfo(day(-1));
		assertEquals(4321, info.getStep());
		assertEquals(210, info.getCalories());
		assertEquals(3.2f, info.getDistance(), 0.001f);
		assertEquals(0, settings.getInt("steps", -1));
		assertEquals(0f, settings.getFloat("calories", -1), 0f);
		assertEquals(0, settings.getInt("unfinish_hour_step", -1));
	}

	@Test
	public void sleepIsStoredTotalledAndDeleted() {
		String today = day(0);
		// Samples at 60 (state 1), 75 and 90 (state 0) count 15 minutes each, giving 45 minutes
		// filed under today.
		sql.updateSleepSQL();
		sql.inserChange(60, 1);
		sql.inserChange(75, 0);
		sql.inserChange(90, 0);

		// querySleepDate reports the same 45 as the night query over yesterday and today.
		assertEquals(45, sql.querySleepDate(today));
		assertEquals(45, sql.querySleepInfo(day(-1), today).getSleepTotalTime());
		// Deleting the sample at 90 leaves 45 - 15 = 30. Deleting the one at 75 next leaves 15.
		sql.deleteNoSleepData(today, 90);
		assertEquals(30, sql.querySleepInfo(day(-1), today).getSleepTotalTime());
		sql.isDeleteLastDayDuskSleepData(today, 75);
		assertEquals(15, sql.querySleepInfo(day(-1), today).getSleepTotalTime());
		sql.isDeleteSleepTable(today);
		// With the table dropped, the night query gives null rather than a zero total.
		assertNull(sql.querySleepInfo(day(-1), today));
	}

	/** Light 1380 to 1395 and 15 to 30, deep 1410 to 0, active at 45. */
	private void storeNight() {
		sql.inserChangeCalendar(1380, 1, YESTERDAY);
		sql.inserChangeCalendar(1395, 1, YESTERDAY);
		sql.inserChangeCalendar(1410, 0, YESTERDAY);
		// Minute 1410 is stored twice, as 0 and then 2. The query keeps the first, so it counts as
		// deep.
		sql.inserChangeCalendar(1410, 2, YESTERDAY);
		sql.inserChangeCalendar(1425, 0, YESTERDAY);
		sql.inserChangeCalendar(0, 0, TODAY);
		sql.inserChangeCalendar(15, 1, TODAY);
		sql.inserChangeCalendar(30, 1, TODAY);
		sql.inserChangeCalendar(45, 2, TODAY);
	}

	@Test
	public void sleepSegmentsRunAcrossMidnightAndARepeatedMinuteKeepsItsFirstColor() {
		storeNight();

		// Each sample counts 15 minutes, and a segment ends at its last sample. Light 1380 and
		// 1395 give 30 ending at 1395, and deep 1410, 1425 and 0 give 45 across midnight. Light 15
		// and 30 give 30, and active 45 gives 15. The total, 105, leaves active out.
		SleepTimeInfo info = sql.querySleepInfo(YESTERDAY, TODAY);

		assertEquals(45, info.getDeepTime());
		assertEquals(60, info.getLightTime());
		assertEquals(15, info.getActiveTime());
		assertEquals(105, info.getSleepTotalTime());
		assertArrayEquals(new int[] {30, 45, 30, 15}, info.getDurationTimeArray());
		assertArrayEquals(new int[] {1, 0, 1, 2}, info.getSleepStatueArray());
		assertArrayEquals(new int[] {1395, 0, 30, 45}, info.getTimePointArray());
		// A pair of days with no samples gives null.
		assertNull(sql.querySleepInfo("20261101", "20261102"));
		// A single sample on either day alone is enough. One at 15 on the second day gives 15, and
		// one at 1380 of state 0 on the first day gives 15 deep.
		sql.inserChangeCalendar(15, 1, "20261102");
		assertEquals(15, sql.querySleepInfo("20261101", "20261102").getSleepTotalTime());
		sql.inserChangeCalendar(1380, 0, "20261103");
		assertEquals(15, sql.querySleepInfo("20261103", "20261104").getDeepTime());
	}

	@Test
	public void nightTotalLeavesActiveSamplesOut() {
		storeNight();

		// The stored total is 105, the deep and light minutes of the night. The 600 passed here
		// does not appear in what querySleepDate returns.
		sql.insertSleepTotal(YESTERDAY, TODAY, 600);

		assertEquals(105, sql.querySleepDate(TODAY));
	}

	@Test
	public void heartRateIsStoredSummarizedAndDeleted() {
		String today = day(0);
		// updateRateSQL runs before any rate is saved for today.
		sql.updateRateSQL();
		sql.saveRate(today, 600, 72);
		sql.saveRate(today, 615, 65);
		sql.saveRate(today, 630, 90);
		sql.saveRate(today, 645, 70);

		List<?> detail = sql.queryRateOneDayDetailInfo(today);
		assertEquals(4, detail.size());
		assertEquals(645, ((RateOneDayInfo) detail.get(3)).getTime());
		assertEquals(70, ((RateOneDayInfo) detail.get(3)).getRate());
		// For rates 72, 65, 90 and 70, the minimum is 65, the maximum 90, and the latest 70, taken
		// from the last time. The average is 297 / 4 = 74.25, reported as 74.
		RateOneDayInfo main = sql.queryRateOneDayMainInfo(today);
		assertEquals(65, main.getMin());
		assertEquals(74, main.getAverage());
		assertEquals(90, main.getMax());
		assertEquals(70, main.getLatest());

		sql.isDeleteRateTable(today);
		assertTrue(sql.queryRateOneDayDetailInfo(today).isEmpty());
		// After deletion, the detail is an empty list while the summary is null.
		assertNull(sql.queryRateOneDayMainInfo(today));
	}

	@Test
	public void rateOfTheSameTimeIsReplacedAndTheDetailKeepsTheLastSeven() {
		// Nine rates at times 1 to 9, then time 9 again with 99. That time's 69 is replaced, and
		// the detail keeps the last seven, times 3 to 9.
		for (int time = 1; time <= 9; time++) {
			sql.saveRate(TODAY, time, 60 + time);
		}
		sql.saveRate(TODAY, 9, 99);

		List<?> detail = sql.queryRateOneDayDetailInfo(TODAY);
		assertEquals(7, detail.size());
		assertEquals(3, ((RateOneDayInfo) detail.get(0)).getTime());
		assertEquals(99, ((RateOneDayInfo) detail.get(6)).getRate());
	}

	@Test
	public void refreshDataComesNewestFirstUntilDeleted() {
		// Rows come back newest first, so the second save, with current minute 30, is at index 0.
		sql.saveRefreshData(10, 20, 3, 40, 1.5f, 12);
		sql.saveRefreshData(20, 30, 4, 50, 2.5f, 15);

		List<?> rows = sql.queryRefreshData();
		assertEquals(2, rows.size());
		RefreshInfo newest = (RefreshInfo) rows.get(0);
		assertEquals(30, newest.getCurrentMinute());
		assertEquals(20, newest.getLastMinute());
		assertEquals(2.5f, newest.getDistance(), 0.001f);
		assertEquals(15, newest.getCalories());

		// After the delete, the query gives an empty list, not null.
		sql.isDeleteRefreshTable();
		assertTrue(sql.queryRefreshData().isEmpty());
	}
}
