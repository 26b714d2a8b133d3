package com.nokia.em.bts.coreasset.application.util;

public final class StringUtils
{
	private StringUtils() {
	}

	/**
	 * A valid string is not null and holds something besides white space.
	 */
	public static boolean isValid(String s) {
		// trim also drops control characters, so "\t\n" is not valid.
		return s != null && !s.trim().isEmpty();
	}
}
