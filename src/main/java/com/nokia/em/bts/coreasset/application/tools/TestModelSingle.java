/*
 * Runs one LTE RX or TX test model on a single cell and reports the outcome. run validates the
 * arguments, connects if no connection was supplied, finds the cell in the hardware model, then
 * starts an uplink throughput/BER scenario for RX or a downlink test model scenario for TX. The
 * calling thread waits on the SiteTestListener monitor three times: for the start callback or the
 * start timeout, for the requested duration, and after abort for the stop callback or a further
 * timeout. Callbacks and TimeOutTask share state through the flags, myFailReason and myRXResults,
 * and wake the waiter with notify.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.configuration.Cell;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.ScenarioManagerImpl;
import com.nokia.em.bts.coreasset.scenario.btstests.TestAdapter;
import com.nokia.em.bts.coreasset.scenario.btstests.TestListener;
import com.nokia.em.bts.coreasset.scenario.btstests.TestReportAdapter;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class TestModelSingle extends ToolBase {

	/**
	 * Milliseconds to wait for the start callback, that is 150 seconds.
	 */
	private static final int TIME_OUT_FOR_START_RESPONSE = 150000;
	private static final String UL_CARRIER_FREQUENCY = "ULCarrierFrequency";

	private static final String ARG_TYPE = "type";
	private static final String ARG_CELL_ID = "cellid";
	private static final String ARG_TEST_MODEL = "testmodel";
	private static final String ARG_PHYSICAL_CELL_ID = "phycellid";
	private static final String ARG_RESOURCE_BLOCK_OFFSET = "offset";
	private static final String ARG_REPORTING_INTERVAL = "interval";
	private static final String ARG_DURATION = "duration";

	/**
	 * Direction-specific cell attributes; getEarfcn prefers these and falls back to the plain
	 * earfcn attribute.
	 */
	private static final String EARFCN_DL = "earfcnDL";
	private static final String EARFCN_UL = "earfcnUL";
	private static final String EARFCN = "earfcn";

	private String myAddress;

	private TestType myType = null;

	private boolean myTestStarted = false;

	private String myFailReason;

	private boolean myFinished = false;

	private TimeOutTask myTimeOutTask;

	/**
	 * Daemon timer, so a pending time-out task does not keep the JVM alive; it is reused for every
	 * timeout in a run.
	 */
	private Timer myTimer = new Timer(true);

	private boolean myIsTimeOut = false;

	/**
	 * Filled by SiteTestReportListener while an RX test runs and attached to the result once the
	 * test has stopped.
	 */
	private List<RXTestResult> myRXResults = new ArrayList<RXTestResult>();

	/**
	 * Clears the three progress flags so the next run starts as not started, not finished and not
	 * timed out.
	 */
	@Override
	protected void reset() {
		myTestStarted = false;
		myFinished = false;
		myIsTimeOut = false;
	}

	@Override
	public OperationResult run(ConnectionInformation connection, BTSInformation btsInformation, PCmdLineParams args) {
		ConnectionInformation connectionInfo = connection;
		parseCommonParamsFrom(args);
		myAddress = btsInformation.getBTSAddress();
		String username = btsInformation.getUserName();
		String password = btsInformation.getPassword();
		Map<String, String> credentials = getCredentialsFrom(args);

		TestModelResult result = new TestModelResult(myAddress);

		// A missing or unknown type yields null here and is rejected just below.
		myType = getTestType(args.getFirstValue(ARG_TYPE));

		if (myType == null) {
			Console.error("Invalid or missing test type");
			result.setOK(false);
			result.setFeedback("Invalid or missing test type");
			result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
			return result;
		}

		int cellId;
		try {
			cellId = Integer.valueOf(args.getFirstValue(ARG_CELL_ID));
		} catch (Exception e) {
			Console.error("Invalid or missing cell", e);
			result.setOK(false);
			result.setFeedback("Invalid or missing cell");
			result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
			return result;
		}

		String tmId = args.getFirstValue(ARG_TEST_MODEL);
		if (tmId == null) {
			Console.error("Missing test model");
			result.setOK(false);
			result.setFeedback("Missing test model");
			result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
			return result;
		}

		// The physical cell id is required only for TX; RX leaves it at 0.
		int phyCellId = 0;

		if (myType == TestType.TX) {
			try {
				phyCellId = Integer.valueOf(args.getFirstValue(ARG_PHYSICAL_CELL_ID));
			} catch (Exception e) {
				Console.error("Invalid or missing physical cell id", e);
				result.setOK(false);
				result.setFeedback("Invalid or missing physical cell id");
				result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
				return result;
			}
		}

		// Offset and reporting interval are required only for RX; TX leaves both at 0.
		int offset = 0;

		if (myType == TestType.RX) {
			try {
				offset = Integer.valueOf(args.getFirstValue(ARG_RESOURCE_BLOCK_OFFSET));
			} catch (Exception e) {
				Console.error("Invalid or missing resource block offset", e);
				result.setOK(false);
				result.setFeedback("Invalid or missing resource block offset");
				result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
				return result;
			}
		}

		int interval = 0;

		if (myType == TestType.RX) {
			try {
				interval = Integer.valueOf(args.getFirstValue(ARG_REPORTING_INTERVAL));
			} catch (Exception e) {
				Console.error("Invalid or missing reporting interval", e);
				result.setOK(false);
				result.setFeedback("Invalid or missing reporting interval");
				result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
				return result;
			}
		}

		int duration = 0;

		try {
			duration = Integer.valueOf(args.getFirstValue(ARG_DURATION));
			// Duration is in seconds (it is later multiplied by 1000 for the wait) and is raised
			// to at least 10, so 3 becomes 10.
			if (duration < 10) duration = 10;
		} catch (Exception e) {
			Console.error("Invalid or missing duration");
			result.setOK(false);
			result.setFeedback("Invalid or missing duration");
			result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
			return result;
		}

		// Records whether the connection was opened here; the flag is passed to disconnect at the
		// end.
		boolean disconnect = false;

		if (connectionInfo == null) {
			connectionInfo = connect(myAddress, username, password, credentials);
			disconnect = true;
		}

		if (connectionInfo.isConnected()) {

			Site site = connectionInfo.getSite();

			if (site == null) {
				// Builds the hardware model when the connection carries none; the result may still
				// be null, which is handled below.
				site = buildHWModel(connectionInfo.getConnection());
			}

			result.setOperationalState(getOperationalStateText(site));

			if (site == null) {
				Console.error("Failed to get HW data from " + myAddress);
				result.setOK(false);
				result.setFeedback("Failed to get HW data");
				result.setExitCode(ExitCode.TEST_MODEL_HW_MODEL_MISSING);
			} else {
				Cell cell = site.getCell(cellId);

				if (cell == null) {
					Console.error("Cell " + cellId + " not found from " + myAddress);
					result.setOK(false);
					result.setFeedback("Cell not found");
					result.setExitCode(ExitCode.TEST_MODEL_CELL_NOT_FOUND);
				} else {
					TestListener listener = new SiteTestListener();

					// The callbacks take this same monitor, so a start callback arriving from
					// another thread blocks until this thread releases the monitor inside wait and
					// cannot be lost.
					synchronized (listener) {
						Scenario scenario = null;

						if (myType == TestType.RX) {
							scenario = new ScenarioManagerImpl(connectionInfo.getConnection()).getLTEUplinkTPBerTestScenario(listener, new SiteTestReportListener(), cellId, tmId, offset, interval, getEarfcn(cell));
						} else {
							scenario = new ScenarioManagerImpl(connectionInfo.getConnection()).getLTEDLTestModelScenario(listener, cellId, tmId, getEarfcn(cell), phyCellId);
						}

						scenario.execute();
						// The start callback sets its outcome under the listener monitor, so this
						// thread blocks until it arrives or the start timeout fires.
						if (!myTestStarted) {
							// Blocks in listener.wait until testModelStarted or the TimeOutTask
							// notifies.
							scheduleTimeOutTask(listener, TIME_OUT_FOR_START_RESPONSE, connectionInfo, result);
						}
						// Continues only when the start succeeded and the start timeout did not
						// fire; otherwise the failure branch below is taken.
						if (myTestStarted && !myIsTimeOut) {
							// Let the test run for the requested duration before stopping it
							try {
								// The wait can end early if the listener is notified, for example
								// by an early testAborted.
								listener.wait(duration * 1000);
							} catch (Exception e) {
								Logger.getLogger(getClass()).error(e.getMessage());
							}
							// Requests the stop; the testAborted callback sets myFinished and
							// notifies.
							scenario.abort();
							if (!myFinished) {
								// Waits again for the stop callback, bounded by myTimeout
								// milliseconds.
								scheduleTimeOutTask(listener, myTimeout, connectionInfo, result);
							}
							if (!myIsTimeOut) {
								if (myType == TestType.RX) {
									result.setRXResults(myRXResults);
									result.setOffset(String.valueOf(offset));
									// Integer.valueOf throws NumberFormatException if
									// ULCarrierFrequency is missing or not numeric.
									result.setFrequency(Integer.valueOf(cell.getCustomAttributeValue(UL_CARRIER_FREQUENCY)));
								} else if (myType == TestType.TX) {
									// Formats the duration as minutes and seconds. For example, 90
									// gives "01:30" and 3600 gives "60:00".
									String time = String.format("%02d:%02d", duration / 60, duration % 60);
									TXTestResult txResult = new TXTestResult(cell.getCellId() + "", tmId, getDLCarrierFrequency(cell), phyCellId + "", "", time);
									result.setTXResult(txResult);
								}
							}
						} else {
							// Covers both a rejected start and a start timeout; after a timeout
							// this replaces the COMMON_TIMEOUT exit code set by TimeOutTask with
							// TEST_MODEL_START_FAILED.
							result.setOK(false);
							result.setFeedback(myFailReason);
							result.setExitCode(ExitCode.TEST_MODEL_START_FAILED);
						}
					}
				}
			}
			disconnect(connectionInfo, disconnect);
		} else {
			createUnconnectedResult(result, connectionInfo);
		}
		return result;
	}

	/**
	 * Divides the DLCarrierFrequency attribute by 10 and appends MHz, so "21100" gives "2110.0
	 * MHz".
	 */
	private String getDLCarrierFrequency(Cell cell) {
		String freqString = cell.getCustomAttributeValue("DLCarrierFrequency");
		return (Double.valueOf(freqString) / 10) + " MHz";
	}

	/**
	 * RX reads earfcnUL and TX reads earfcnDL, each falling back to earfcn; if both are absent
	 * Integer.valueOf throws NumberFormatException.
	 */
	private int getEarfcn(Cell cell) {
		String earfcnString = cell.getCustomAttributeValue(EARFCN);
		switch (myType) {
		case RX:
			return Integer.valueOf(cell.getCustomAttributeValue(EARFCN_UL) != null ? cell.getCustomAttributeValue(EARFCN_UL) : earfcnString);
		case TX:
			return Integer.valueOf(cell.getCustomAttributeValue(EARFCN_DL) != null ? cell.getCustomAttributeValue(EARFCN_DL) : earfcnString);
		default:
			return 0;
		}
	}

	/**
	 * Upper-casing accepts "rx" or "Tx"; a null or unknown value throws inside the try and yields
	 * null.
	 */
	private TestType getTestType(String type) {
		try {
			return TestType.valueOf(type.toUpperCase());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Turns a success code into text for messages; code 1 means success to the callers and is not
	 * listed, and any unlisted code is returned as its digits, so 99 gives "99".
	 */
	protected String getSuccessText(int successCode) {
		switch (successCode) {
		case 3:
			return "Access denied";
		case 4:
			return "Busy";
		case 7:
			return "File transfer error";
		case 5:
			return "File write error";
		case 14:
			return "Interrupted by user";
		case 28:
			return "Invalid message";
		case 6:
		case 8:
			return "Invalid parameter";
		case 12:
			return "Invalid state";
		case 2:
			return "No test";
		case 18:
			return "RFSW rejecting";
		case 15:
			return "RROM not responding";
		case 16:
			return "RROM rejecting";
		case 10:
			return "Telecom not responding";
		case 11:
			return "Telecom rejecting";
		case 13:
			return "Existing test referenced";
		case -1:
			return "Unexpected code";
		case 17:
			return "Unknown host";
		default:
			return String.valueOf(successCode);
		}
	}

	private void cancelTimeOutTask() {
		if (myTimeOutTask != null) {
			myTimeOutTask.cancel();
		}
	}

	/**
	 * The caller must hold the listener monitor, otherwise wait throws
	 * IllegalMonitorStateException, which is caught and logged. Cancelling first keeps at most one
	 * time-out task pending.
	 */
	private synchronized void scheduleTimeOutTask(final TestListener listener, int milSecond, final ConnectionInformation conn, FeedbackResult result) {
		try {
			cancelTimeOutTask();
			myTimeOutTask = new TimeOutTask(listener, conn, result);
			myTimer.schedule(myTimeOutTask, milSecond);

			listener.wait();
		} catch (Exception e) {
			Logger.getLogger(getClass()).error(e.getMessage());
		}
	}

	@Override
	protected String getDefaultConnectionType() {
		return "write";
	}

	/**
	 * Receives the start and stop callbacks, records their outcome in the shared fields and wakes
	 * the thread waiting in run or scheduleTimeOutTask.
	 */
	private final class SiteTestListener extends TestAdapter {
		@Override
		public void testAborted(int cellId, int successCode) {
			// Only the first abort callback records the outcome; later ones still cancel the
			// timeout and notify.
			if (!myFinished) {
				myFinished = true;
				if (successCode != 1) {
					myFailReason = getSuccessText(successCode);
					Console.error("Failed to stop " + myType + " test (" + myFailReason + ") in " + myAddress);
				} else {
					Console.info(myType + " test finished in " + myAddress);
				}
			}
			synchronized (this) {
				cancelTimeOutTask();
				this.notify();
			}
		}

		@Override
		public void testModelStarted(String testModel, int cellId, int successCode) {
			// The outcome is set under the monitor so the waiting thread sees it as soon as it
			// wakes.
			synchronized (this) {
				if (successCode != 1) {
					myFailReason = getSuccessText(successCode);
					Console.error("Failed to start " + myType + " test (" + myFailReason + ") in " + myAddress);
					myTestStarted = false;
				} else {
					myTestStarted = true;
					Console.info(myType + " test started in " + myAddress);
				}
				cancelTimeOutTask();
				this.notify();
			}
		}
	}

	enum TestType {

		RX, TX;
	}

	private final class SiteTestReportListener extends TestReportAdapter {
		@Override
		public void testReportBERLTETPReceived(String resultStatus, int lcrId, float throughputPercentage, long receivedBits, long defectedBits, long receivedBlocks, long unreceivedBlocks) {
			// Each report is appended with the time it was received.
			myRXResults.add(new RXTestResult(new Date(), resultStatus, lcrId, throughputPercentage, receivedBits, defectedBits, receivedBlocks, unreceivedBlocks));
		}
	}

	private final class TimeOutTask extends TimerTask {

		TestListener listener;

		FeedbackResult result;

		TimeOutTask(TestListener listener, ConnectionInformation conn, FeedbackResult result) {
			this.listener = listener;
			this.result = result;
		}

		/**
		 * Marks the timeout, wakes the waiting thread and flags the result as failed with
		 * COMMON_TIMEOUT.
		 */
		public void run() {
			synchronized (listener) {
				Console.error(" Test execute time out ");
				myIsTimeOut = true;
				// The woken thread cannot resume until this block releases the monitor, so the
				// result changes below are already made when it does.
				listener.notify();
				result.setOK(false);
				result.setExitCode(ExitCode.COMMON_TIMEOUT);
			}
		}
	}
}
