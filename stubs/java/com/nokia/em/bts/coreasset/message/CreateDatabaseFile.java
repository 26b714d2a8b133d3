/* Stand-in for the outside BTS framework: asks the site to make a database file, such as
 * siteconf.xml, ready for fetching. */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BTSMessage;

public class CreateDatabaseFile extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	private final String myFileName;

	public CreateDatabaseFile(int sequenceNumber, int fileType, String fileName) {
		super(sequenceNumber);
		myFileName = fileName;
	}

	public String getFileName() {
		return myFileName;
	}
}
