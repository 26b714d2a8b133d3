/* Stand-in base station: runs the scenarios the tool starts, by name, from the site's data. A
 * scenario it does not know gets no answer. */
package stubs.bts;

import com.nokia.em.bts.coreasset.message.DataChangeNotif;
import com.nokia.em.bts.coreasset.message.FileData;
import com.nokia.em.bts.coreasset.message.ScenarioRequest;
import com.nokia.em.bts.coreasset.scenario.btstests.BtsTest;
import com.nokia.em.bts.coreasset.scenario.btstests.rftest.RFTest;
import com.nokia.em.bts.coreasset.scenario.btstests.rftest.RFTestListener;
import com.nokia.em.bts.coreasset.scenario.frequencydifferencedata.FrequencyData;
import com.nokia.em.bts.coreasset.scenario.licencemanagement.LicenceQueryData;
import com.nokia.em.bts.coreasset.scenario.performancemanagement.PMResult;
import com.nokia.em.bts.rp.master.filetransfer.FTPTransferInfo;
import com.nokia.em.bts.rp.master.tool.Tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Scenarios
{
	/** Fail reason: unknown object. */
	private static final int UNKNOWN_OBJECT = 31;
	private static final int UNIT_STATE = 23, BLOCKING_STATE = 24;
	private static final long RESET_TIME = 1000;
	/** Test success codes: invalid state, invalid parameter. */
	private static final int INVALID_STATE = 12, INVALID_PARAMETER = 6;
	/** Result code: done. */
	private static final int DONE = 36;
	/** Fail reason: file not found. */
	private static final int FILE_NOT_FOUND = 66;

	private Scenarios() {
	}

	/** Sends a data file to the file transfer listener, or tells it the file failed. */
	private static void sendFile(Session session, int seq, FileData f, String name) {
		if (f == null) {
			session.event(seq, 0, "fileTransferFailed", name);
		} else {
			session.event(seq, 0, "fileTransferSucceeded", f);
		}
	}

	/**
	 * Starts a test on a cell; a blocked or unknown cell (12, invalid state) or an unknown test
	 * model (6, invalid parameter) is refused. An RX test (offset 0 or more) reports every
	 * interval seconds: 1000 blocks of 1024 bits a second are received and offset blocks a
	 * second lost. Aborting ends the test.
	 */
	private static void startTest(final Session session, final int seq, SiteData site, final int cellId, String testModel,
			final int offset, final int interval) throws Exception {
		Element cell = site.find(DataChangeNotif.CELL, cellId);
		int code = cell == null || "55".equals(SiteData.field(cell, "_blockingState")) ? INVALID_STATE
				: site.lines("testmodels.txt").contains(testModel) ? 1 : INVALID_PARAMETER;
		session.event(seq, 0, "testModelStarted", testModel, cellId, code);
		if (code != 1) {
			return;
		}
		final long start = System.currentTimeMillis();
		final Thread reports = new Thread("test " + seq) {
			@Override
			public void run() {
				try {
					while (offset >= 0) {
						Thread.sleep(Math.max(1, interval) * 1000L);
						long seconds = (System.currentTimeMillis() - start) / 1000;
						long received = seconds * 1000, lost = seconds * offset;
						session.event(seq, 1, "testReportBERLTETPReceived", "OK", cellId, 100f * received / Math.max(1, received + lost),
								received * 1024, lost * 1024, received, lost);
					}
				} catch (InterruptedException e) {
					// aborted
				}
			}
		};
		reports.setDaemon(true);
		reports.start();
		session.onAbort(seq, () -> {
			reports.interrupt();
			session.event(seq, 0, "testAborted", cellId, 1);
		});
	}

	@SuppressWarnings("unchecked")
	static void run(Session session, ScenarioRequest request, SiteData site, BaseStation station) throws Exception {
		int seq = request.getSequenceNumber();
		Object[] args = request.getArguments();
		switch (request.getName()) {
		case "changeState": {
			// object type, id, "block" or "unblock", priority: 55 is blocked, 57 unblocked
			Element e = site.find((Integer) args[0], (Integer) args[1]);
			if (e == null) {
				session.event(seq, 0, "stateChangeFailed", UNKNOWN_OBJECT);
			} else {
				site.change(station, (Integer) args[0], BLOCKING_STATE, e, "_blockingState", "block".equals(args[2]) ? "55" : "57");
				session.event(seq, 0, "stateChangeCompleted");
			}
			break;
		}
		case "resetModule": {
			// the unit goes through "resetting" and comes back with its earlier state
			Element e = site.find(DataChangeNotif.UNIT, (Integer) args[0]);
			if (e == null) {
				session.event(seq, 0, "resetFailed", UNKNOWN_OBJECT);
				break;
			}
			String state = SiteData.field(e, "_state");
			site.change(station, DataChangeNotif.UNIT, UNIT_STATE, e, "_state", "resetting", "_exist", "1");
			Thread.sleep(RESET_TIME);
			site.change(station, DataChangeNotif.UNIT, UNIT_STATE, e, "_state", state, "_exist", "1");
			session.event(seq, 0, "moduleReseted");
			break;
		}
		case "getFile": { // the commissioning file, file type 96 (WBTS) or 97
			FileData scf = site.getCommissioning();
			if (scf == null) {
				session.event(seq, 0, "filesetTransferFailed", FILE_NOT_FOUND);
			} else {
				session.event(seq, 0, "fileTransferSucceeded", scf, scf.getName());
			}
			break;
		}
		case "commissioningInformation": { // the commissioning file the old way: its transfer info
			FileData scf = site.getCommissioning();
			ArrayList<FTPTransferInfo> info = new ArrayList<FTPTransferInfo>();
			if (scf != null) {
				info.add(new FTPTransferInfo(scf.getName(), scf.getContent()));
			}
			session.event(seq, 0, "commissioningInformationUpdated", info);
			break;
		}
		case "sendFile": { // a commissioning plan, gzipped or not, kept until it is activated
			byte[] plan = ((FileData) args[0]).getContent();
			if (plan.length > 1 && plan[0] == (byte) 0x1f && plan[1] == (byte) 0x8b) {
				plan = new GZIPInputStream(new ByteArrayInputStream(plan)).readAllBytes();
			}
			session.setPlan(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(plan)).getDocumentElement());
			session.event(seq, 0, "fileSetTransferStarted");
			session.event(seq, 0, "fileSetTransferCompleted", ((FileData) args[0]).getName());
			break;
		}
		case "activateFile":
			if (session.getPlan() == null) {
				session.event(seq, 0, "activationFailed", FILE_NOT_FOUND);
			} else {
				site.applyPlan(session.getPlan());
				session.setPlan(null);
				session.event(seq, 0, "commissioningActivated");
			}
			break;
		case "swVersion":
			sendFile(session, seq, site.getCurrentBD() == null ? null
					: new FileData("currentBD.xml", Tools.xmlToString(site.getCurrentBD()).getBytes(StandardCharsets.UTF_8)), "currentBD.xml");
			break;
		case "swRollback": {
			// the passive SW becomes the active one and the active one passive
			Document bd = site.getCurrentBD();
			synchronized (site) {
				Node active = bd.getElementsByTagName("activeSwVersion").item(0);
				Node passive = bd.getElementsByTagName("passiveSwVersion").item(0);
				String version = passive.getTextContent().trim();
				if (version.isEmpty()) {
					session.event(seq, 0, "rollbackRejected", FILE_NOT_FOUND);
					break;
				}
				passive.setTextContent(active.getTextContent().trim());
				active.setTextContent(version);
			}
			session.event(seq, 0, "rollbackSuccessful");
			break;
		}
		case "swUpdateReport":
			sendFile(session, seq, site.file("SWDLreport.txt"), "SWDLreport.txt");
			break;
		case "frequencyHistory": {
			FileData f = site.file("FrequencyHistory.xml");
			if (f == null) {
				session.event(seq, 0, "frequencyDifferenceDataFailed", FILE_NOT_FOUND);
			} else {
				session.event(seq, -1, "fileReceived", f, f.getName());
				session.event(seq, 0, "frequencyDifferenceDataReceived", (Object) new FrequencyData[0]);
			}
			break;
		}
		case "queryLicences": {
			FileData f = site.file("licences.xml");
			if (f == null) {
				session.event(seq, 0, "queryFailed", FILE_NOT_FOUND);
			} else {
				session.event(seq, -1, "dataReceived", new String(f.getContent(), StandardCharsets.UTF_8));
				session.event(seq, 0, "querySuccessful", (Object) new LicenceQueryData[0]);
			}
			break;
		}
		case "radParamsGet": {
			HashMap<Long, Long> params = site.getRadParams((String) args[0]);
			session.event(seq, 0, params == null ? "paramsGetFailed" : "paramsGetSuccessful", params == null ? (Object) UNKNOWN_OBJECT : params);
			break;
		}
		case "radParamsSet": // component, setting type, parameters
			session.event(seq, 0, "paramsSet", site.setRadParams((String) args[0], (Integer) args[1], (Map<Long, Long>) args[2]));
			break;
		case "radParamsReset":
			site.resetRadParams();
			session.event(seq, 0, "paramsSet", DONE);
			break;
		case "activeTests": {
			Vector<BtsTest> tests = new Vector<BtsTest>();
			for (String line : site.lines("activetests.txt")) {
				String[] f = line.split(";");
				tests.add(new BtsTest(f[0], Integer.parseInt(f[1]), Boolean.parseBoolean(f[2])));
			}
			session.event(seq, 0, "activeTestsReceived", tests);
			break;
		}
		case "performanceData": {
			FileData pm = site.file("pm");
			session.event(seq, 1, "fileSetTransferStarted");
			for (File f : site.files("pm")) {
				session.event(seq, 1, "fileTransferStarted", f.getName(), f.length());
				session.event(seq, 1, "fileTransferSucceeded", f.getName());
			}
			session.event(seq, -1, "fileReceived", pm);
			session.event(seq, 0, "performanceDataReceived", (Object) new PMResult[0]);
			break;
		}
		case "troubleShootingData": // the log files of the data folder logs, zipped by the tool's side
		case "techLogFiles": {
			session.event(seq, 0, "fileZipStarted", "logs", (long) site.files("logs").size());
			session.event(seq, 1, "fileSetTransferStarted");
			for (File f : site.files("logs")) {
				session.event(seq, 1, "fileTransferStarted", f.getName(), f.length());
				session.event(seq, -1, "logFile", new FileData(f.getName(), BaseStation.read(f)), f.getName());
				session.event(seq, 1, "fileTransferSucceeded", f.getName());
			}
			session.event(seq, -1, "completed");
			break;
		}
		case "rxTest": // cell, test model, resource block offset, reporting interval, earfcn
		case "txTest": // cell, test model, earfcn, physical cell id
			startTest(session, seq, site, (Integer) args[0], (String) args[1], "rxTest".equals(request.getName()) ? (Integer) args[2] : -1,
					"rxTest".equals(request.getName()) ? (Integer) args[3] : 0);
			break;
		case "rfTest": { // RF scan of an antenna line: the capture is made from the request
			RFTest test = (RFTest) args[1];
			StringBuilder capture = new StringBuilder("RF capture of " + test.getAntenna() + ", " + test.getCaptureType() + ", cell "
					+ (test.getCells() == null ? "-" : String.valueOf(test.getCells().get(0).getLcrId())) + ", length " + test.getCaptureLength() + "\n");
			for (int i = 0; i < test.getCaptureLength(); i++) {
				capture.append(String.format("sample %d: %.1f dBm%n", i, -90.0 + 3 * Math.sin(i)));
			}
			session.event(seq, 0, "started");
			session.event(seq, 0, "fileTransferStarted");
			session.event(seq, 0, "fileReceived", "capture.rfcap", new FileData("capture.rfcap", capture.toString().getBytes(StandardCharsets.UTF_8)));
			session.event(seq, 0, "completed", RFTestListener.TestSuccess.OK);
			break;
		}
		case "swUpdate": // target BD, activate, the files of the package
			SwUpdate.start(session, seq, (FileData) args[0], (Boolean) args[1], (String[]) args[2]);
			break;
		case "swChunk": // file name, size, bytes, last
			if (session.getUpdate(seq) != null) {
				session.getUpdate(seq).chunk(site, station, (String) args[0], (Long) args[1], (byte[]) args[2], (Boolean) args[3]);
			}
			break;
		case "directAccess":
			session.event(seq, 0, "statusChanged");
			break;
		case "abort":
			session.abort(seq);
			break;
		default:
			break;
		}
	}
}
