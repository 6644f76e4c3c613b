package com.yc.pedometer.info;

/**
 * A sleep sample (time and color), or a run of samples of one color with their count.
 */
public class SleepSegmentInfo {
	private int time;
	private int color;
	private int count;

	/**
	 * A single sample; count stays 0.
	 */
	public SleepSegmentInfo(int time, int color) {
		this.time = time;
		this.color = color;
	}

	/**
	 * A run of count samples sharing one color.
	 */
	public SleepSegmentInfo(int time, int color, int count) {
		this.time = time;
		this.color = color;
		this.count = count;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
