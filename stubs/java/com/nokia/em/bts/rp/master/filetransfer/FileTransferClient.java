/* Stand-in for the outside BTS framework: fetches the file a transfer info names into a
 * temporary file. */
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

	public File getFile(FileTransferListener listener) throws IOException {
		try {
			File f = getFile();
			listener.fileTransferSucceeded(f.getAbsolutePath());
			return f;
		} catch (IOException e) {
			listener.fileTransferFailed(myInfo == null ? null : myInfo.getFileId());
			throw e;
		}
	}
}
