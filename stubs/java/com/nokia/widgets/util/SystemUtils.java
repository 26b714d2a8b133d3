/* Stand-in for the outside widget library: checks of the system the tool runs on. */
package com.nokia.widgets.util;

public final class SystemUtils
{
	private SystemUtils() {
	}

	/** True on Java 7 (class version 51) or newer. */
	public static boolean isAfterJava16() {
		return Double.parseDouble(System.getProperty("java.class.version")) >= 51;
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}
}
