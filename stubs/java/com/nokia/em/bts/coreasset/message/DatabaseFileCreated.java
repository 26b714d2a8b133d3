/* Stand-in for the outside BTS framework: the site's answer to CreateDatabaseFile, with the
 * transfer info of the file. */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.filetransfer.FTPTransferInfo;
import com.nokia.em.bts.rp.master.message.BTSMessage;

public class DatabaseFileCreated extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	private final FTPTransferInfo myInfo;

	public DatabaseFileCreated(int sequenceNumber, FTPTransferInfo info) {
		super(sequenceNumber);
		myInfo = info;
	}

	public FTPTransferInfo getFTPTransferInfo() {
		return myInfo;
	}

	public String getFileId() {
		return myInfo == null ? null : myInfo.getFileId();
	}
}
