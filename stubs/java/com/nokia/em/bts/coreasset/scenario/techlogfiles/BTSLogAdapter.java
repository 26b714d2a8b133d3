/* Stand-in for the outside BTS framework: a listener of the site zipping its log files that ignores every callback. */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

public class BTSLogAdapter implements BTSLogListener
{
	public void fileZipStarted(String fileId, long size) {
	}
}
