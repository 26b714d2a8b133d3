/* Stand-in for the outside BTS framework: makes file-transfer clients for a connection. */
package com.nokia.em.bts.rp.master.filetransfer;

import com.nokia.em.bts.rp.master.connection.BTSConnection;

public class FileTransferFactory
{
	public FileTransferFactory(BTSConnection connection) {
	}

	public FileTransferClient getFileTransferClient() {
		return new FileTransferClient();
	}
}
