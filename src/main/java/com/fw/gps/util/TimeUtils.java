package com.fw.gps.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

	/** The day "day" days from today as yyyy-MM-dd: -2 is the day before yesterday. */
	public static String getBefore(int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** True when the start date (yyyy-MM-dd) is not after the end date. */
	public static boolean DataComparison(String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date startDate = format.parse(start);
			Date endDate = format.parse(end);
			return !startDate.after(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The phone's time zone as its offset from GMT now, such as GMT+08:00 or GMT-05:30. */
	public static String getCurrentTimeZone() {
		int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		return String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
				Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}
}
