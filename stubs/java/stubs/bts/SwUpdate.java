/* Stand-in base station: a SW update in progress. The target BD names the version and files; a
 * file missing from the package rejects the update. The files come in chunks, written at the
 * site's pace (CHUNK_TIME a chunk) on a worker of their own, so an abort is seen at once. When
 * all have come, the version becomes the passive SW, or with activation the active one, which
 * needs a reset: the site then drops its connections after RESET_DELAY. */
package stubs.bts;

import com.nokia.em.bts.coreasset.message.FileData;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

final class SwUpdate
{
	private static final long CHUNK_TIME = 20;
	private static final long RESET_DELAY = 2000;
	/** Fail reason: file not found. */
	private static final int FILE_NOT_FOUND = 66;

	private final Session mySession;
	private final int mySeq;
	private final String myVersion;
	private final boolean myActivate;
	private final List<String> myFiles;
	private final ExecutorService myWriter = Executors.newSingleThreadExecutor();
	private volatile boolean myCancelled;
	private long myReceived;

	private SwUpdate(Session session, int seq, String version, boolean activate, List<String> files) {
		mySession = session;
		mySeq = seq;
		myVersion = version;
		myActivate = activate;
		myFiles = files;
	}

	static void start(final Session session, final int seq, FileData targetBD, boolean activate, String[] packageFiles) throws Exception {
		Document bd = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(targetBD.getContent()));
		List<String> files = new ArrayList<String>();
		NodeList names = bd.getElementsByTagName("file");
		for (int i = 0; i < names.getLength(); i++) {
			files.add(names.item(i).getTextContent().trim());
		}
		if (!Arrays.asList(packageFiles).containsAll(files)) {
			session.event(seq, 0, "fileSetTransferRejected", FILE_NOT_FOUND);
			return;
		}
		final SwUpdate update = new SwUpdate(session, seq, bd.getElementsByTagName("swVersion").item(0).getTextContent().trim(), activate, files);
		session.setUpdate(seq, update);
		session.onAbort(seq, () -> {
			update.myCancelled = true;
			update.myWriter.shutdown();
			session.event(seq, 0, "fileSetTransferCancelled");
		});
		session.event(seq, 0, "fileSetTransferStarted");
		session.event(seq, -1, "send");
	}

	void chunk(final SiteData site, final BaseStation station, final String name, final long size, final byte[] data, final boolean last) {
		if (myCancelled) {
			return;
		}
		myWriter.execute(() -> {
			try {
				if (myCancelled) {
					return;
				}
				if (myReceived == 0) {
					mySession.event(mySeq, 0, "fileTransferStarted", name, size);
				}
				Thread.sleep(CHUNK_TIME);
				myReceived += data.length;
				mySession.event(mySeq, 0, "fileTransferUpdated", name, size == 0 ? 100f : 100f * myReceived / size);
				if (last) {
					myReceived = 0;
					myFiles.remove(name);
					mySession.event(mySeq, 0, "fileTransferSucceeded", name);
					if (myFiles.isEmpty()) {
						finish(site, station);
					}
				}
			} catch (InterruptedException e) {
				// cancelled
			}
		});
	}

	private void finish(SiteData site, final BaseStation station) throws InterruptedException {
		mySession.onAbort(mySeq, () -> { });
		site.installSw(myVersion, myActivate);
		mySession.event(mySeq, 0, "fileSetTransferCompleted", myVersion);
		mySession.event(mySeq, 1, "resetting", myActivate ? 1 : 0);
		myWriter.shutdown();
		if (myActivate) {
			Thread.sleep(RESET_DELAY);
			station.reset();
		}
	}
}
