package com.yc.pedometer.info;

/**
 * Either one heart-rate reading (time and rate) or a day's summary (min, average, max and the
 * latest rate).
 */
public class RateOneDayInfo {
	private int time;
	private int rate;
	private int min;
	private int average;
	private int max;
	private int latest;

	/**
	 * A single reading; min, average, max and latest stay 0.
	 */
	public RateOneDayInfo(int time, int rate) {
		this.time = time;
		this.rate = rate;
	}

	/**
	 * A summary; time and rate stay 0.
	 */
	public RateOneDayInfo(int min, int average, int max, int latest) {
		this.min = min;
		this.average = average;
		this.max = max;
		this.latest = latest;
	}

	public int getTime() {
		return time;
	}

	public int getRate() {
		return rate;
	}

	public int getMin() {
		return min;
	}

	public int getAverage() {
		return average;
	}

	public int getMax() {
		return max;
	}

	public int getLatest() {
		return latest;
	}
}
