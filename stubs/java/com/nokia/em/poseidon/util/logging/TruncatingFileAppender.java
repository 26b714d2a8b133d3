/* Stand-in for the outside Poseidon framework: a log4j file appender that keeps its file under a
 * size limit. When the file grows past the limit, the part between the start and stop cut
 * percentages is cut out, so the beginning and the newest lines stay. */
package com.nokia.em.poseidon.util.logging;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.FileAppender;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.LoggingEvent;

public class TruncatingFileAppender extends FileAppender
{
	private long myMaxFileSize = 10 * 1024 * 1024;
	private int myStartCut = 10;
	private int myStopCut = 50;

	public void setMaxFileSize(String size) {
		myMaxFileSize = OptionConverter.toFileSize(size, myMaxFileSize);
	}

	public void setStartCutPercentage(String percentage) {
		myStartCut = Integer.parseInt(percentage);
	}

	public void setStopCutPercentage(String percentage) {
		myStopCut = Integer.parseInt(percentage);
	}

	public void setMaxBackupIndex(int count) {
	}

	public void setSearchBufferSize(int size) {
	}

	public void setSampleSize(int size) {
	}

	public void setMaxLogFileCount(int count) {
	}

	@Override
	protected void subAppend(LoggingEvent event) {
		super.subAppend(event);
		File file = new File(getFile());
		if (file.length() > myMaxFileSize) {
			truncate(file);
		}
	}

	private void truncate(File file) {
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			long length = raf.length();
			long start = length * myStartCut / 100;
			long stop = length * myStopCut / 100;
			byte[] tail = new byte[(int) (length - stop)];
			raf.seek(stop);
			raf.readFully(tail);
			raf.seek(start);
			raf.write(tail);
			raf.setLength(start + tail.length);
			setFile(getFile(), true, getBufferedIO(), getBufferSize());
		} catch (IOException e) {
			errorHandler.error("Failed to truncate " + file, e, 0);
		}
	}
}
