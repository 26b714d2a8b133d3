package com.nokia.em.bts.coreasset.application.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

/**
 * Copies what the console shows into the file given with -output; with no file it writes nothing.
 */
public class LogWriter
{
	private PrintWriter myWriter;

	public LogWriter(String filename, boolean append) {
		if (filename != null) {
			try {
				// Autoflush makes each println reach the file at once.
				myWriter = new PrintWriter(new FileWriter(filename, append), true);
			} catch (IOException e) {
				// A file that cannot be opened is only logged, and write then drops every line.
				Logger.getLogger(getClass()).error("Cannot write output file " + filename, e);
			}
		}
	}

	public void write(String line) {
		if (myWriter != null) {
			myWriter.println(line);
		}
	}
}
