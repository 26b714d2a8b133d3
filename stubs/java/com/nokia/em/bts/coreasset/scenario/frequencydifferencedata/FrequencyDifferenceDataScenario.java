/* Stand-in for the outside BTS framework: fetches the site's frequency history; the files it
 * received are kept for the caller. */
package com.nokia.em.bts.coreasset.scenario.frequencydifferencedata;

import com.nokia.em.bts.coreasset.scenario.ScenarioImpl;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class FrequencyDifferenceDataScenario extends ScenarioImpl
{
	private final Map<File, String> myFiles = new LinkedHashMap<File, String>();

	public FrequencyDifferenceDataScenario(BTSConnection connection, FrequencyDifferenceDataListener listener,
			FileTransferListener fileListener) {
		super(connection, "frequencyHistory", new Object[0], listener, fileListener);
	}

	/** The received files, each with its name on the site. */
	public Map<File, String> getFiles() {
		return myFiles;
	}

	void fileReceived(String path, String name) {
		myFiles.put(new File(path), name);
	}
}
