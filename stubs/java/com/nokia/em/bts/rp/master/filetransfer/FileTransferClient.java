/* Stand-in for the outside BTS framework: fetches the file a transfer info names into a
 * temporary file, at once or in the background with a listener. */
package com.nokia.em.bts.rp.master.filetransfer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileTransferClient
{
	private FTPTransferInfo myInfo;

	public void setFTPTransferInfo(FTPTransferInfo info) {
		myInfo = info;
	}

	public File getFile() throws IOException {
		if (myInfo == null || myInfo.getContent() == null) {
			throw new IOException("No file to fetch");
		}
		File f = File.createTempFile("cli", ".tmp");
		Files.write(f.toPath(), myInfo.getContent());
		return f;
	}

	/**
	 * Starts the transfer and returns the file's handle at once; the listener hears of the end of
	 * the transfer after that, from the transfer's own thread.
	 */
	public File getFile(FileTransferListener listener) throws IOException {
		if (myInfo == null || myInfo.getContent() == null) {
			listener.fileTransferFailed(myInfo == null ? null : myInfo.getFileId());
			throw new IOException("No file to fetch");
		}
		File f = File.createTempFile("cli", ".tmp");
		FTPTransferInfo info = myInfo;
		Thread transfer = new Thread(() -> {
			try {
				Files.write(f.toPath(), info.getContent());
				listener.fileTransferSucceeded(f.getAbsolutePath());
			} catch (IOException e) {
				listener.fileTransferFailed(info.getFileId());
			}
		}, "file transfer");
		transfer.setDaemon(true);
		transfer.start();
		return f;
	}
}
