/* Stand-in for the outside BTS framework: fetches the site's performance files; the received
 * zip is kept until savePMFile copies it. */
package com.nokia.em.bts.coreasset.scenario.performancemanagement;

import com.nokia.em.bts.coreasset.scenario.ScenarioImpl;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PerformanceDataScenario extends ScenarioImpl
{
	private File myFile;

	public PerformanceDataScenario(BTSConnection connection, Object[] arguments, PerformanceDataAdapter listener,
			FileTransferListener fileListener) {
		super(connection, "performanceData", arguments, listener, fileListener);
	}

	/** Copies the received performance files to f; false when none came. */
	public boolean savePMFile(File f) throws IOException {
		if (myFile == null) {
			return false;
		}
		Files.copy(myFile.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return true;
	}

	void fileReceived(String path) {
		myFile = new File(path);
	}
}
