package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.rp.master.alarm.Alarm;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Texts the tools show: times, plurals, alarm codes and tables.
 */
public final class TextFormattingUtils
{
	private static final String LONG_TIME_ZONE_FORMAT = "yyyy-MM-dd HH:mm:ss zzzz";

	private TextFormattingUtils() {
	}

	/**
	 * Uses the JVM's default time zone, printed with its full name.
	 */
	public static String applyLongTimeZoneFormat(Date date) {
		return new SimpleDateFormat(LONG_TIME_ZONE_FORMAT).format(date);
	}

	public static String applyLongTimeZoneFormat(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat(LONG_TIME_ZONE_FORMAT);
		// The calendar's own zone, so the time shown is the calendar's local time.
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/**
	 * Formats a duration in milliseconds as hours, minutes and seconds, e.g. 3725000 gives
	 * "01:02:05".
	 */
	public static String formatExecutionTime(long millis) {
		long seconds = millis / 1000;
		// Hours do not wrap at a day and milliseconds are dropped: 90000999 gives "25:00:00".
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Adds "s" to the word for any count but one.
	 */
	public static String getPlural(String word, int count) {
		// Zero and negative counts also get the "s".
		return count == 1 ? word : word + "s";
	}

	public static String getAlarmCode(Alarm alarm) {
		return String.valueOf(alarm.getAlarmNumber());
	}

	public static String formatTableToText(String[][] rows, String[] columnNames) {
		ToolSummaryTable table = new ToolSummaryTable(columnNames);
		for (String[] row : rows) {
			table.addRow(Arrays.asList(row));
		}
		return table.toString();
	}
}
