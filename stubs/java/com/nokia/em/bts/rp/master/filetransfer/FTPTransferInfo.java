/* Stand-in for the outside BTS framework: what the file-transfer client needs to fetch one file
 * from a site: its id and, in this replacement, its content. */
package com.nokia.em.bts.rp.master.filetransfer;

import java.io.Serializable;

public class FTPTransferInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String myFileId;
	private byte[] myContent;

	public FTPTransferInfo() {
	}

	public FTPTransferInfo(String fileId, byte[] content) {
		myFileId = fileId;
		myContent = content;
	}

	public String getFileId() {
		return myFileId;
	}

	public void setFileName(String name) {
		myFileId = name;
	}

	byte[] getContent() {
		return myContent;
	}
}
