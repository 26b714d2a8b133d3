/* Stand-in for the outside BTS framework: what the parallel trouble-shooting data scenario
 * needs. */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;

public class CreateTroubleShootingDataScenarioInfo
{
	private final BTSLogListener myLogListener;
	private final FileTransferListener myFileListener;
	private final String myCoverage;

	public CreateTroubleShootingDataScenarioInfo(BTSLogListener logListener, FileTransferListener fileListener,
			String coverage, String tempFile, String fileName, boolean zip) {
		myLogListener = logListener;
		myFileListener = fileListener;
		myCoverage = coverage;
	}

	public BTSLogListener getLogListener() {
		return myLogListener;
	}

	public FileTransferListener getFileListener() {
		return myFileListener;
	}

	public String getCoverage() {
		return myCoverage;
	}
}
