/* Stand-in for the outside BTS framework: fetches the site's log files and zips them. The site
 * sends each log file; those whose name passes the file-name check (with the connection's BTS
 * id; without a check every file passes) go into the zip, which the file listener gets with
 * fileSetTransferCompleted. */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import com.nokia.em.bts.coreasset.scenario.ScenarioImpl;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TroubleShootingDataScenario extends ScenarioImpl
{
	private final BTSConnection myConnection;
	private final FileTransferListener myFileListener;
	private final BiFunction<String, Integer, Boolean> myCheck;
	private final File myZip;
	private final ZipOutputStream myOut;

	public TroubleShootingDataScenario(BTSConnection connection, String name, String coverage, BTSLogListener logListener,
			FileTransferListener fileListener, BiFunction<String, Integer, Boolean> check) throws IOException {
		super(connection, name, new Object[] { coverage }, logListener, fileListener);
		myConnection = connection;
		myFileListener = fileListener;
		myCheck = check;
		myZip = File.createTempFile("cli", ".zip");
		myZip.deleteOnExit();
		myOut = new ZipOutputStream(new FileOutputStream(myZip));
	}

	void logFile(String path, String name) throws IOException {
		if (myCheck == null || myCheck.apply(name, myConnection.getBTSId())) {
			myOut.putNextEntry(new ZipEntry(name));
			myOut.write(Files.readAllBytes(new File(path).toPath()));
			myOut.closeEntry();
		}
		new File(path).delete();
	}

	void completed() throws IOException {
		myOut.close();
		myFileListener.fileSetTransferCompleted(myZip.getAbsolutePath());
	}
}
