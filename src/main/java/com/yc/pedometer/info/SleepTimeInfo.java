/*
 * Is filled field by field by UTESQLOperate.querySleepInfo. In UTESQLOperateTest, states 1, 0 and
 * 2 count as light, deep and active.
 */
package com.yc.pedometer.info;

/**
 * A night's sleep: minutes of each kind, and per segment its duration, state and end time.
 */
public class SleepTimeInfo {
	/**
	 * In the tests, the total is deep plus light, with active minutes left out. For example, 45 +
	 * 60 gives 105 even with 15 active minutes.
	 */
	private int sleepTotalTime;
	private int deepTime;
	private int lightTime;
	private int activeTime;
	/**
	 * The three arrays are parallel, with index i of each describing one segment. The test's night
	 * gives durations 30/45/30/15, states 1/0/1/2 and end minutes 1395/0/30/45.
	 */
	private int[] durationTimeArray;
	private int[] sleepStatueArray;
	private int[] timePointArray;

	public int getSleepTotalTime() {
		return sleepTotalTime;
	}

	public void setSleepTotalTime(int sleepTotalTime) {
		this.sleepTotalTime = sleepTotalTime;
	}

	public int getDeepTime() {
		return deepTime;
	}

	public void setDeepTime(int deepTime) {
		this.deepTime = deepTime;
	}

	public int getLightTime() {
		return lightTime;
	}

	public void setLightTime(int lightTime) {
		this.lightTime = lightTime;
	}

	public int getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(int activeTime) {
		this.activeTime = activeTime;
	}

	public int[] getDurationTimeArray() {
		return durationTimeArray;
	}

	public void setDurationTimeArray(int[] durationTimeArray) {
		this.durationTimeArray = durationTimeArray;
	}

	public int[] getSleepStatueArray() {
		return sleepStatueArray;
	}

	public void setSleepStatueArray(int[] sleepStatueArray) {
		this.sleepStatueArray = sleepStatueArray;
	}

	public int[] getTimePointArray() {
		return timePointArray;
	}

	public void setTimePointArray(int[] timePointArray) {
		this.timePointArray = timePointArray;
	}
}
