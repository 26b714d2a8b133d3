/*
 * Runs one tool operation against many base stations in parallel, one worker thread per attempt,
 * and writes a summary of the outcome. execute reads the common options and collects the sites: a
 * single site from the batch connection, from the ne option, or from an address file. It then
 * keeps handing sites to workers under a concurrency cap until every site is final. Each worker
 * borrows an idle ToolBase from a shared pool, runs it, and records the result in shared counters
 * under resultsLock. Subclasses supply the names, the per-site tool factory, result handling and
 * the result text that is appended to the summary.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.application.util.TextFormattingUtils;
import com.nokia.em.bts.coreasset.application.util.ToolSummaryTable;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Abstract base class of all tool implementations.
 */
public abstract class ToolImpl {

	protected static final String OK = "OK";
	protected static final String NOK = "Not OK";
	protected static final String FAILED = "Failed";
	protected static final String SUCCESSFUL = "Successful";
	/**
	 * Column keys for the two-column label and value tables built by getCounts and getTimes.
	 */
	private static final String COLUMN_B = "B";
	private static final String COLUMN_A = "A";
	protected static final String UNREACHABLE = "Unreachable";
	protected static final String LOGIN_FAILED = "Login failed";
	protected static final String RESERVED = "Reserved";
	protected static final String CONNECTED = "Connected";
	protected static final String TOTAL_SITES = "Total sites";
	protected static final String DURATION = "Duration";
	protected static final String ENDED = "Ended";
	protected static final String STARTED = "Started";

	// Constants for input parameters
	protected static final String ARG_IPFILE = "ipfile"; // file containing bts addresses
	protected static final String ARG_NE = "ne"; // ne address
	protected static final String ARG_CONCURRENT = "concurrent";
	protected static final String ARG_OUTDIR = "outdir"; // output directory
	/**
	 * A numeric value replaces myMaxRetryCount, the number of attempts allowed per site.
	 */
	private static final String ARG_ATTEMPTS = "attempts";
	/**
	 * Only the presence of this option is checked; when given, no summary file is written.
	 */
	private static final String ARG_NOSUMMARY = "nosummary"; 

	protected int 	mySuccessCount = 0;
	/**
	 * Number of worker threads currently running; raised before a thread starts and lowered when
	 * it ends.
	 */
	protected int   myOngoing = 0;
	/**
	 * Sites not yet final; it starts at the site count and drops by one as each site reaches
	 * myMaxRetryCount attempts.
	 */
	protected int   myCount = 0;
	/**
	 * Site count fixed at the start; determineExitCode and the unreachable figure in getCounts use
	 * it.
	 */
	protected int	myTotalCount;
	protected int   myMaxConcurrentSites = 10;
	protected int   myConnectedCount = 0;
	protected int   myLoginFailedCount = 0;
	protected int   myReservedCount = 0;
	protected Date  myStartTime;
	protected Date  myEndTime;

	protected static final String LF = System.getProperty("line.separator");
	protected static final String FS = System.getProperty("file.separator");
	protected static final String TAB = "\t";
	private static final String SUMMARY = "_Summary_";
	protected static final String SUMMARY_FILE_EXTENSION = ".txt";
	protected static final String COLUMN_STATUS = "Site Status";
	protected static final String COLUMN_SITE = "Site";
	/**
	 * Bytes per megabyte (1024 * 1024), used only for the memory figure in the debug log.
	 */
	private static final long BYTES_TO_MEGAS = 1048576L;
	/**
	 * Gives a fourteen-digit year-to-second timestamp that keeps successive summary file names
	 * apart.
	 */
	protected static final SimpleDateFormat SUMMARY_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

	protected boolean myVerbose = false;
	protected int myTimeout = 60*1000;
	protected String myOutDir = null;
	/**
	 * Pool of per-site tools reused across workers; every access synchronizes on the list itself.
	 */
	protected List<ToolBase> mySingletools = new ArrayList<>();
	private int myMaxRetryCount = 3;
	/**
	 * Overall result returned from execute; 0 means no worker reported an error.
	 */
	private int myExitCode = 0;
	private Object ongoingLock = new Object();
	private Object resultsLock = new Object();

	/**
	 * Constructor.
	 */
	public ToolImpl(String outdir) {
		// parseCommonParamsFrom, called by execute, overwrites this with the outdir option, which
		// is null when the option is absent.
		myOutDir = outdir;
	}

	/** Returns tool name.
	 * 
	 * @return tool name
	 */
	public abstract String getName();

	/**
	 * Returns tool version.
	 * 
	 * @return version
	 */
	public abstract String getVersion();

	/**
	 * Returns file prefix used in file naming.
	 * 
	 * @return file prefix
	 */
	public abstract String getFilePrefix();

	/**
	 * Returns results in string table.
	 * 
	 * @return results in string table
	 */
	public abstract String getResults();

	public abstract String getShortResult();
	
	protected abstract ToolBase getNewSingleTool();

	protected abstract void updateResults(OperationResult operationResult);

	/**
	 * Get ip addresses from command line options.
	 * @param args command line params
	 * @return list of bts addresses
	 */
	protected List<BTSInformation> getAddressesFrom(PCmdLineParams args) {
		String ne = args.getFirstValue(ARG_NE);
		String ipfile = args.getFirstValue(ARG_IPFILE);
		// ne takes precedence over ipfile; a site given with ne gets an empty user name and
		// password.
		if (ne != null) {
			List<BTSInformation> list = new ArrayList<>();
			list.add(new BTSInformation(ne, "", ""));
			
			return list;
		} else if (ipfile != null) {
			try {
				return readIPAddresses(ipfile);
			} catch (Exception e) {
				Console.error("Cannot read IP address file " + ipfile + ": " + e.getMessage(), e);
				myExitCode = ExitCode.COMMON_INVALID_PARAMETERS;
			}
		} else {
			Console.error("No IP address or address file given");
			myExitCode = ExitCode.COMMON_INVALID_PARAMETERS;
		}
		// After a read error or a missing address option, the empty list leaves myCount at 0, so
		// execute dispatches nothing and only writes the summary.
		return new ArrayList<>();
	}

	protected void parseCommonParamsFrom(PCmdLineParams args) {
		myOutDir = args.getFirstValue(ARG_OUTDIR);

		String concurrent = args.getFirstValue(ARG_CONCURRENT);
		if (concurrent != null) {
			// A non-numeric value makes Integer.parseInt throw NumberFormatException, which
			// propagates out of execute.
			myMaxConcurrentSites = Integer.parseInt(concurrent);
		}
		String attempts = args.getFirstValue(ARG_ATTEMPTS);
		if (attempts != null) {
			myMaxRetryCount = Integer.parseInt(attempts);
		}
	}	

	/**
	 * Execute this tool with given parameters.
	 * @param connectionInfo connection information when launched from batch, otherwise null
	 * @param args execution params
	 * @return result of the execution
	 */
	public OperationResult execute(final ConnectionInformation connectionInfo, final PCmdLineParams args) {
		parseCommonParamsFrom(args);

		Console.info(getName() + " Tool version " + getVersion());

		List<BTSInformation> btsInformations = new ArrayList<>();

		final boolean isLaunchedFromBatch = connectionInfo != null;
		// In batch mode there is exactly one site, and it uses the credentials from the batch
		// connection.
		if(isLaunchedFromBatch) {
			btsInformations.add(new BTSInformation(connectionInfo.getAddress(), connectionInfo.getUsername(), connectionInfo.getPassword()));
		} else {
			btsInformations = getAddressesFrom(args);
		}
		myCount = btsInformations.size();
		myTotalCount = myCount;

		// initialize start time
		myStartTime = new Date();
		// The whole list is walked again on each pass; a site is sent out again only while it is
		// idle and below the attempt limit.
		while (myCount > 0) {
			for (final BTSInformation btsInformation : btsInformations) {
				// Waits while the cap is reached or while every unfinished site already has a
				// worker. Example: with a cap of 10, three sites left and three running, myOngoing
				// == myCount, so the loop sleeps until a worker finishes.
				while (myCount > 0 && (myOngoing > myMaxConcurrentSites-1 || (myOngoing == myCount))) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
				Logger.getLogger(getClass()).debug("myCount: " + myCount + " myOnging: " + myOngoing + " address: " + btsInformation.getBTSAddress());
				Logger.getLogger(getClass()).debug("Memory consumption: " + (Runtime.getRuntime().totalMemory()/BYTES_TO_MEGAS) + "MB");
				// Skips sites that are final or that already have a running worker.
				if (btsInformation == null || btsInformation.getRetryCount() >= myMaxRetryCount || btsInformation.isOngoing()) {
					continue;
				}
				// The slot is taken before the thread starts, so the wait loop sees it on the next
				// site.
				synchronized (ongoingLock) {
					myOngoing++;
					ongoingLock.notifyAll();
				}
				btsInformation.setOngoing(true);
				// The retry count counts attempts and rises on dispatch; with the default limit of
				// 3, the first dispatch sets it to 1.
				btsInformation.setRetryCount(btsInformation.getRetryCount() + 1);

				new Thread() {
					public void run() {
						ToolBase tool = null;
						String address = btsInformation.getBTSAddress();
						try {
							// Picks the last idle tool in the list and marks it ongoing while
							// still holding the lock, so no other worker can pick it; a new tool
							// is created only when none is idle.
							synchronized(mySingletools) { // To ensure that only one Thread can add new instance to the list
								for (ToolBase t : mySingletools) {
									if (!t.isOngoing()) {
										tool = t;
									}
								}
								if (tool == null) {
									tool = getNewSingleTool();
									mySingletools.add(tool);
								} else {
									tool.setOngoing(true);
								}
							}
							Logger.getLogger(super.getClass()).debug("Tool run begin for address: " + btsInformation.getBTSAddress());
							OperationResult result = tool.run(connectionInfo, btsInformation, args);
							Logger.getLogger(super.getClass()).debug("Tool run end for address: " + btsInformation.getBTSAddress());
							// The tool is reset and released before the results are recorded, so
							// another worker can reuse it right away.
							tool.reset();
							tool.setOngoing(false);
							// A connected and logged-in run is final. Setting the retry count to
							// the maximum stops further attempts and lets myCount drop below.
							// Workers finish on their own threads, so the counts, results and exit
							// code are updated one worker at a time.
							synchronized (resultsLock) {
								if (result.isConnected() && result.isLoggedIn()) {
									btsInformation.setRetryCount(myMaxRetryCount);
									myConnectedCount++;
									processResults(result);
								} else if (btsInformation.getRetryCount() >= myMaxRetryCount) {
									if (result.isReserved()) {
										myReservedCount++;
									} else if (!result.isLoggedIn()) {
										myLoginFailedCount++;
									}
									processResults(result);
								} else if (!result.isLoggedIn()) {
									btsInformation.setRetryCount(myMaxRetryCount);
									myLoginFailedCount++;
									processResults(result);
								}
							}
						} catch (Exception e) {
							// On an exception the tool is disconnected, reset and released; an
							// error exit code is recorded only after the last attempt.
							tool.disconnect(connectionInfo, true);
							tool.reset();
							tool.setOngoing(false);
							Console.error("Unexpected error during a connection to " + address, e);
							if (btsInformation.getRetryCount() >= myMaxRetryCount) {
								synchronized (resultsLock) {
									myExitCode = determineExitCode(ExitCode.COMMON_UNEXPECTED_ERROR);
								}
							}
						}
						synchronized(ongoingLock) {
							myOngoing--;
							ongoingLock.notifyAll();
						}
						btsInformation.setOngoing(false);
						// Reached once per site: after success or a failed login its count was
						// forced to the maximum, and later passes skip it, so myCount drops by
						// one.
						if (btsInformation.getRetryCount() >= myMaxRetryCount) {
							synchronized(resultsLock) {
								myCount--;
								resultsLock.notifyAll();
							}
						}
					}

					private void processResults(OperationResult result) {
						updateResults(result);
						// Only non-zero codes are recorded, so a success never clears an earlier
						// error code.
						if(result.getExitCode() != 0) {
							myExitCode = determineExitCode(result.getExitCode());
						}
					}
				}.start();
			}
		}

		// wait until the execution has finished
		while (myOngoing > 0) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}

		// Give a 2 seconds leeway for all threads to finish
		try {
			Thread.sleep(2000);
		} catch (Exception e) {}

		// initialize end time
		myEndTime = new Date();

		// write summary
		StringBuilder sb = new StringBuilder();
		// The summary lists the target, then the start and end times, then the counts, then the
		// subclass results.
		sb.append(getTarget(isLaunchedFromBatch, args.getFirstValue(ARG_IPFILE), btsInformations)).append(LF).append(LF);
		sb.append(getTimes()).append(LF).append(LF);
		sb.append(getCounts()).append(LF).append(LF);			
		sb.append(getResults());

		// In batch mode the file name starts with the site address and an underscore, so files
		// from different sites do not collide.
		String prefix = isLaunchedFromBatch ? btsInformations.get(0).getBTSAddress() + "_" : "";

		if(!args.isDefined(ARG_NOSUMMARY)) {
			writeSummaryFile(prefix, sb.toString());

		}
		Console.info(getToolFinishedText());

		return new BatchOperationResult(getShortResult(), myExitCode);
	}

	private int determineExitCode(int code) {
		// With several sites any failure becomes COMMON_NOT_OK; with one site the specific code is
		// kept. Example: a code of 5 stays 5 for one site and becomes COMMON_NOT_OK for two.
		return myTotalCount > 1 ? ExitCode.COMMON_NOT_OK : code;
	}

	private String getToolFinishedText() {
		return getName() + " Tool finished" + (myExitCode == 0 ? "" : " with error code " + myExitCode);
	}

	private String getTarget(final boolean isLaunchedFromBatch, String ipFileName, List<BTSInformation> btsInformations) {
		// Reports the file name when the sites came from a file, and otherwise the first address.
		if(!isLaunchedFromBatch && ipFileName != null) {
			return "IP filename: " + ipFileName;
		} else if(btsInformations.size() > 0) {
			return "IP address: " + btsInformations.get(0).getBTSAddress();
		} else {
			return "Unknown address";
		}
	}

	private String getCounts() {
		ToolSummaryTable t = new ToolSummaryTable(false);		

		t.addColumn(COLUMN_A, TOTAL_SITES, CONNECTED, RESERVED, LOGIN_FAILED, UNREACHABLE);
		// Unreachable is what remains after the other outcomes. Example: 10 total, 6 connected, 2
		// login failed and 1 reserved gives 1.
		t.addColumn(COLUMN_B,
				String.valueOf(myTotalCount),
				String.valueOf(myConnectedCount),
				String.valueOf(myReservedCount),
				String.valueOf(myLoginFailedCount),
				String.valueOf(myTotalCount - myConnectedCount - myLoginFailedCount-myReservedCount));

		return t.toString();
	}

	private String getTimes() {
		ToolSummaryTable t = new ToolSummaryTable(false);

		t.addColumn(COLUMN_A, STARTED, ENDED, DURATION);
		// The duration is the end time minus the start time, in milliseconds, before formatting.
		t.addColumn(COLUMN_B,
				TextFormattingUtils.applyLongTimeZoneFormat(myStartTime),
				TextFormattingUtils.applyLongTimeZoneFormat(myEndTime),
				TextFormattingUtils.formatExecutionTime(myEndTime.getTime() - myStartTime.getTime()));

		return t.toString();
	}

	private void writeSummaryFile(String prefix, String summary)  {
		BufferedWriter out = null;
		try {
			String path = getOutDir();
			// An empty path writes to the working directory; if the directory is missing and
			// mkdirs fails, nothing is written and no error is shown.
			if (path.length() == 0 || new File(path).exists() || new File(path).mkdirs()) {
				// The name is the out dir, the optional batch prefix, the tool prefix,
				// "_Summary_", the timestamp and ".txt"; an existing file is overwritten.
				out = new BufferedWriter(new FileWriter(new File(path + prefix + getFilePrefix() +
						SUMMARY + SUMMARY_DATE_FORMAT.format(new Date()) + SUMMARY_FILE_EXTENSION), false));				
				out.write(summary);	
			}
		} catch (Exception e) {
			Console.error("Failed to create results file", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {}
		}
	}

	protected String getOutDir() {
		// The trailing separator lets file names be appended directly; null gives "", which is the
		// working directory.
		return (myOutDir != null) ? (myOutDir + FS) : "";
	}	

	protected String getStatusText(OperationResult result) {
		// Checks are made in order: a connected site shows its operational state, then login
		// failed, then reserved, and otherwise unreachable.
		String status = UNREACHABLE;
		if (result.isConnected()) {
			status = result.getOperationalState();
		} else if (!result.isLoggedIn()) {
			status = LOGIN_FAILED;
		} else if (result.isReserved()) {
			status = RESERVED;      		
		}
		return status;
	}

	private List<BTSInformation> readIPAddresses(String ipFile) throws IOException {
		ArrayList<BTSInformation> btsInformations = new ArrayList<>();

		try (BufferedReader reader = new BufferedReader(new FileReader(ipFile))) {
			String inputLine;
			while ((inputLine = reader.readLine()) != null) {
				inputLine = inputLine.trim();
				// Blank lines and lines starting with # are skipped; the fields are separated by
				// spaces as address, then an optional user name and password, and extra tokens are
				// ignored.
				if (inputLine.length() > 0 && !inputLine.startsWith("#")) {
					String userName = "";
					String password = "";

					StringTokenizer tokenizer = new StringTokenizer(inputLine, " ");
					String address = tokenizer.nextToken();
					if(tokenizer.hasMoreElements()) {
						userName = tokenizer.nextToken();
					}
					if(tokenizer.hasMoreElements()) {
						password = tokenizer.nextToken();
					}
					btsInformations.add(new BTSInformation(address, userName, password));
				}
			}
		}

		return btsInformations;
	}

	/**
	 * Returns each trimmed line that is not blank and does not start with #, in file order.
	 */
	public static List<String> parseTxtConfigFile(String configFile)throws IOException {
		List<String> rows = new ArrayList<>();

		try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
			String inputLine;
			while ((inputLine = reader.readLine()) != null) {
				inputLine = inputLine.trim();
				if (inputLine.length() > 0 && !inputLine.startsWith("#")) {
					rows.add(inputLine);
				}
			}
		}

		return rows;
	}

	protected void saveFile(String filename, String content) throws IOException {
		String outDir = getOutDir();
		// Uses the same directory rules as writeSummaryFile, but write errors are thrown to the
		// caller instead of logged.
		if (outDir.length() == 0 || new File(outDir).exists() || new File(outDir).mkdirs()) {
			try (BufferedWriter out = new BufferedWriter(new FileWriter(new File(outDir + filename), false))) {
				out.write(content);
			}
		}				
	}	
}
