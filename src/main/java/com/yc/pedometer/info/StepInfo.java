/*
 * Carries one step_total_table row as UTESQLOperate.queryStepInfo returns it. All fields are
 * final, so a changed day needs a new object.
 */
package com.yc.pedometer.info;

/**
 * One day's step totals, as stored in step_total_table.
 */
public class StepInfo {
	private final String date;
	private final int step;
	private final int calories;
	/**
	 * A float, like the table's distance column, so 5.5 reads back as 5.5 in the tests.
	 */
	private final float distance;
	private final int sportTime;

	public StepInfo(String date, int step, int calories, float distance, int sportTime) {
		this.date = date;
		this.step = step;
		this.calories = calories;
		this.distance = distance;
		this.sportTime = sportTime;
	}

	public String getDate() {
		return date;
	}

	public int getStep() {
		return step;
	}

	public int getCalories() {
		return calories;
	}

	public float getDistance() {
		return distance;
	}

	public int getSportTime() {
		return sportTime;
	}
}
