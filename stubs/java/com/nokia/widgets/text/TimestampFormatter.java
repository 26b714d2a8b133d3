/* Stand-in for the outside widget library: time stamp texts. */
package com.nokia.widgets.text;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TimestampFormatter
{
	private TimestampFormatter() {
	}

	/** The date and time of the calendar as yyyy-MM-dd HH:mm, in its own time zone. */
	public static String applyShortFormat(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}
}
