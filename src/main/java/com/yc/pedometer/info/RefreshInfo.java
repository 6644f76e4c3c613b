/*
 * Holds one refresh_table row as UTESQLOperate.queryRefreshData returns it, newest row first.
 * Every field is fixed at construction.
 */
package com.yc.pedometer.info;

/**
 * One row of refresh_table.
 */
public class RefreshInfo {
	private final int lastMinute;
	private final int currentMinute;
	private final int minuteDistance;
	private final int stepsDistance;
	private final float distance;
	private final int calories;

	/**
	 * In UTESQLOperateTest, saveRefreshData's last minute, current minute, distance and calories
	 * come back in these same places.
	 */
	public RefreshInfo(int lastMinute, int currentMinute, int minuteDistance, int stepsDistance,
			float distance, int calories) {
		this.lastMinute = lastMinute;
		this.currentMinute = currentMinute;
		this.minuteDistance = minuteDistance;
		this.stepsDistance = stepsDistance;
		this.distance = distance;
		this.calories = calories;
	}

	public int getLastMinute() {
		return lastMinute;
	}

	public int getCurrentMinute() {
		return currentMinute;
	}

	public int getMinuteDistance() {
		return minuteDistance;
	}

	public int getStepsDistance() {
		return stepsDistance;
	}

	public float getDistance() {
		return distance;
	}

	public int getCalories() {
		return calories;
	}
}
