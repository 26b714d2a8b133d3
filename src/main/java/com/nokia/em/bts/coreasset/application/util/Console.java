package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.poseidon.PoseidonRuntime;

import org.apache.log4j.Logger;

/**
 * What the user sees: each message is printed on standard output, written to the log and, when
 * the tool was started with -output, to that file too.
 */
public final class Console
{
	private Console() {
	}

	public static void info(String message) {
		Logger.getLogger(Console.class).info(message);
		print(message);
	}

	/**
	 * Debug text is always printed, whatever level the logger is set to.
	 */
	public static void debug(String message) {
		Logger.getLogger(Console.class).debug(message);
		print(message);
	}

	public static void warn(String message) {
		warn(message, null);
	}

	public static void warn(String message, Throwable t) {
		Logger.getLogger(Console.class).warn(message, t);
		print("Warning: " + message);
	}

	public static void error(String message) {
		error(message, null);
	}

	public static void error(String message, Throwable t) {
		Logger.getLogger(Console.class).error(message, t);
		print("Error: " + message);
	}

	/**
	 * Synchronized so that, with several threads, standard output and the file get the lines in
	 * the same order.
	 */
	private static synchronized void print(String line) {
		System.out.println(line);
		// Looked up at each print, so a writer registered later is still used; with none, only
		// standard output gets the line.
		LogWriter writer = (LogWriter) PoseidonRuntime.getRuntime().getObject(LogWriter.class);
		if (writer != null) {
			writer.write(line);
		}
	}
}
