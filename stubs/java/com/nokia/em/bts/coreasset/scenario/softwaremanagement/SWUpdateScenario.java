/* Stand-in for the outside BTS framework: updates the site's SW from a package. The target BD
 * (<targetBD><swVersion>V</swVersion><file>NAME</file>...</targetBD>) names the version and the
 * package's files, which lie beside it. The site is sent the target BD and the names of the
 * files in the package; once it accepts, each named file is sent in chunks, and the site reports
 * the transfer to the listeners. abort stops the sending and asks the site to cancel. */
package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

import com.nokia.em.bts.coreasset.message.FileData;
import com.nokia.em.bts.coreasset.message.ScenarioRequest;
import com.nokia.em.bts.coreasset.scenario.ScenarioImpl;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.NodeList;

public class SWUpdateScenario extends ScenarioImpl
{
	private static final int CHUNK = 64 * 1024;

	private final File myTargetBD;
	private volatile boolean myAborted;

	public SWUpdateScenario(BTSConnection connection, FileTransferListener listener, ResetCoverageListener resetListener,
			File targetBD, boolean activate, FileData targetBDData) {
		super(connection, "swUpdate", new Object[] { targetBDData, activate, targetBD.getAbsoluteFile().getParentFile().list() },
				listener, resetListener);
		myTargetBD = targetBD.getAbsoluteFile();
	}

	@Override
	public void abort() {
		myAborted = true;
		super.abort();
	}

	/** The site accepted the update: the named files are sent on another thread. */
	void send() {
		Thread sender = new Thread("SW update") {
			@Override
			public void run() {
				try {
					NodeList files = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(myTargetBD).getElementsByTagName("file");
					for (int i = 0; i < files.getLength() && !myAborted; i++) {
						sendFile(new File(myTargetBD.getParentFile(), files.item(i).getTextContent().trim()));
					}
				} catch (Exception e) {
					Logger.getLogger(getClass()).error("Failed to send the SW package", e);
				}
			}
		};
		sender.setDaemon(true);
		sender.start();
	}

	private void sendFile(File f) throws IOException {
		byte[] buffer = new byte[CHUNK];
		try (InputStream in = new FileInputStream(f)) {
			long sent = 0;
			int n;
			do {
				n = Math.max(0, in.readNBytes(buffer, 0, CHUNK));
				sent += n;
				myConnection.sendToBTS(new ScenarioRequest(mySequenceNumber, "swChunk", f.getName(), f.length(),
						Arrays.copyOf(buffer, n), sent == f.length()));
			} while (sent < f.length() && !myAborted);
		}
	}
}
