/* Stand-in for the outside BTS framework: hears the site zipping its log files. */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

public interface BTSLogListener
{
	void fileZipStarted(String fileId, long size);
}
