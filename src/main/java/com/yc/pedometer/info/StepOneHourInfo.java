package com.yc.pedometer.info;

/**
 * The steps of one hour of a day; time is the hour's tag.
 */
public class StepOneHourInfo {
	/**
	 * The hour's tag as stored, e.g. 60 or 120.
	 */
	private int time;
	private int step;

	public StepOneHourInfo() {
	}

	public StepOneHourInfo(int time, int step) {
		this.time = time;
		this.step = step;
	}

	public int getTime() {
		return time;
	}

	public int getStep() {
		return step;
	}
}
