/* Stand-in for the outside Poseidon framework: text helpers. */
package com.nokia.em.poseidon.util;

public final class TextUtils
{
	private TextUtils() {
	}

	public static boolean isNumeric(String s) {
		return s != null && s.matches("[0-9]+");
	}

	public static boolean isInteger(String s) {
		return s != null && s.trim().matches("[-+]?[0-9]+");
	}

	/** The leading number of the text, dots included ("7651 GPS" gives "7651"), or the trimmed text
	 * when it does not start with a digit. */
	public static String parseVersionNumber(String s) {
		String t = s.trim();
		int end = 0;
		while (end < t.length() && (Character.isDigit(t.charAt(end)) || t.charAt(end) == '.')) {
			end++;
		}
		return end == 0 ? t : t.substring(0, end);
	}

	/** Escapes the characters that HTML gives a meaning to. */
	public static String encodeHTML(String s) {
		StringBuilder sb = new StringBuilder();
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
