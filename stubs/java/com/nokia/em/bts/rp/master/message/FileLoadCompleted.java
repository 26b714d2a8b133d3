/* Stand-in for the outside BTS framework: tells the site that its files have been fetched. */
package com.nokia.em.bts.rp.master.message;

public class FileLoadCompleted extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	public FileLoadCompleted(int sequenceNumber, String[] fileIds) {
		super(sequenceNumber);
	}
}
