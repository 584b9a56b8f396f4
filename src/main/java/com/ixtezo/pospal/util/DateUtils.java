package com.ixtezo.pospal.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	private static final double MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

	/**
	 * The current time as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getDateString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Days from begin to end, with the fraction of a day (the unit of the merchant's refund period).
	 */
	public static Double getDistanceOfTwoDateTime(Date begin, Date end) {
		return (end.getTime() - begin.getTime()) / MILLIS_PER_DAY;
	}
}
