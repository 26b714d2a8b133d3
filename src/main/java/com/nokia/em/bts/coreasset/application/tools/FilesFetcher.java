/*
 * Fetches a chosen set of diagnostic files from a BTS and stores them locally. The command-line
 * flags pick the files. Each file arrives as a temporary file, through BTS scenarios with listener
 * callbacks, FTP, HTTP(S) or TRS requests, and is put in a name-to-file map; its outcome is
 * recorded in a FileFetchingResults. The alarm request, techlog collection and PM collection are
 * started early and run asynchronously, while the other files are fetched one after another.
 * Shared flags guarded by the listener monitors, plus restartable watchdog timers, end the later
 * waits for alarms, techlogs and PM. Once every requested file is in, the collected files are
 * copied into a per-address directory, written into a per-address zip, or copied flat into the
 * output directory.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.DomParserHelper;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.application.util.ProductInfo;
import com.nokia.em.bts.coreasset.application.util.TextFormattingUtils;
import com.nokia.em.bts.coreasset.configuration.BTSConfigurationManager;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.coreasset.scenario.ScenarioManager;
import com.nokia.em.bts.coreasset.scenario.ScenarioManagerImpl;
import com.nokia.em.bts.coreasset.scenario.btstests.BtsTest;
import com.nokia.em.bts.coreasset.scenario.btstests.TestControlAdapter;
import com.nokia.em.bts.coreasset.scenario.btstests.TestControlListener;
import com.nokia.em.bts.coreasset.scenario.frequencydifferencedata.FrequencyData;
import com.nokia.em.bts.coreasset.scenario.frequencydifferencedata.FrequencyDifferenceDataListener;
import com.nokia.em.bts.coreasset.scenario.frequencydifferencedata.FrequencyDifferenceDataScenario;
import com.nokia.em.bts.coreasset.scenario.licencemanagement.LicenceAdapter;
import com.nokia.em.bts.coreasset.scenario.licencemanagement.LicenceListener;
import com.nokia.em.bts.coreasset.scenario.licencemanagement.LicenceQueryData;
import com.nokia.em.bts.coreasset.scenario.licencemanagement.QueryLicenceScenario;
import com.nokia.em.bts.coreasset.scenario.performancemanagement.PMGenericFileHandler;
import com.nokia.em.bts.coreasset.scenario.performancemanagement.PMResult;
import com.nokia.em.bts.coreasset.scenario.performancemanagement.PerformanceDataAdapter;
import com.nokia.em.bts.coreasset.scenario.performancemanagement.PerformanceDataScenario;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.BTSLogAdapter;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.BTSLogListener;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.CreateTroubleShootingDataScenarioInfo;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.RadParamsAdapter;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.RadParamsListener;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.connection.BTSNotificationListener;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferAdapter;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;
import com.nokia.em.bts.rp.master.message.AlarmObservation;
import com.nokia.em.bts.rp.master.message.AlarmStatusReply;
import com.nokia.em.bts.rp.master.message.AlarmStatusRequest;
import com.nokia.em.bts.rp.master.message.BTSMessage;
import com.nokia.em.bts.rp.master.message.TRSRequest;
import com.nokia.em.bts.rp.master.message.TRSResponse;
import com.nokia.em.bts.rp.master.message.Timeout;
import com.nokia.em.bts.rp.master.tool.Tools;
import com.nokia.em.poseidon.comm.ftp.FtpClient;
import com.nokia.em.poseidon.comm.http.HttpConstants;
import com.nokia.em.poseidon.comm.http.client.HttpClient;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class FilesFetcher extends ToolBase {

    /**
     * Bounds in milliseconds on how long each alarm reply read may block. getAlarmsWaitTime keeps
     * the wait between 1 s and whatever remains of 15 s counted from the alarm request.
     */
    private static final int MINIMUM_ALARM_WAIT_TIME = 1 * 1000; 
    private static final int MAXIMUM_ALARM_WAIT_TIME = 15 * 1000; 

    /**
     * Word shown after the file count in the closing summary. getPlural receives it together with
     * the count, and its leading space separates it from the number.
     */
    private static final String FILE_PREFIX = " file";
    
    /**
     * Names of the command-line options that run checks with isDefined or getFirstValue. Defining
     * "all" turns on most of them, including full coverage and trs. It does not turn on techlogs,
     * trslogs, trsscf, trspm, file, zip, dir or prefix. Techlogs are still collected under "all",
     * because full coverage is implied.
     */
    private static final String ARG_PREFIX = "prefix";
    private static final String ARG_DIR = "dir";
    private static final String ARG_ZIP = "zip";
    private static final String ARG_FILE = "file";
    private static final String ARG_TECHLOGS = "techlogs";
    private static final String ARG_PM = "pm"; 
    private static final String ARG_FULLCOVERAGE = "fullcoverage";
    private static final String ARG_TRS = "trs";
    private static final String ARG_TRSSCF = "trsscf";
    private static final String ARG_TRSLOGS = "trslogs";
    private static final String ARG_TRSPM = "trspm";
    private static final String ARG_SWDLREP = "swdlrep";
    private static final String ARG_SWCONFIG = "swconfig";
    private static final String ARG_SITECONF = "siteconf";
    private static final String ARG_RAWALARMS = "rawalarms";
    private static final String ARG_RADPARAMS = "radparams";
    private static final String ARG_LICENCES = "licences";
    private static final String ARG_HWINFO = "hwinfo";
    private static final String ARG_FREQHISTORY = "freqhistory";
    private static final String ARG_FILEDIR = "filedir";
    private static final String ARG_CURRENTBD = "currentbd";
    private static final String ARG_COMM = "comm";
    private static final String ARG_ANTENNADATA = "antennadata";
    private static final String ARG_ALARMS = "alarms";
    private static final String ARG_TESTS = "tests";
    private static final String ARG_ALL = "all";

    /**
     * Element names that getTRSPMFile uses as paths into the TRS measurement-data response. The
     * connection fields sit under measDataRsp/fileRetrievalInfo, and the status sits directly
     * under measDataRsp.
     */
    private static final String TRS_STATUS = "status";
    private static final String TRS_FILE_NAME = "fileName";
    private static final String TRS_IP_ADDRESS = "ipAddress";
    private static final String TRS_PASSWORD = "password";
    private static final String TRS_USER_ID = "userId";
    private static final String TRS_PROTOCOL = "protocol";
    private static final String TRS_FILE_RETRIEVAL_INFO = "fileRetrievalInfo";
    private static final String TRS_MEAS_DATA_RSP = "measDataRsp";
    /**
     * Given as the default port when the port is taken from the TRS ipAddress value.
     */
    private static final int DEFAULT_HTTPS_PORT = 6001;
    /**
     * Compared case-insensitively with the TRS status element. Any other value means the PM file
     * is not fetched.
     */
    private static final String TRS_OK_STATUS = "ok";
    /**
     * Upper-case prefix matched against the upper-cased TRS protocol value, so both "http" and
     * "https" are accepted. HTTPS is then compared case-insensitively to decide whether to use a
     * secure connection.
     */
    private static final String HTTP = "HTTP";    
    private static final String HTTPS = "https";
    private static final int HTTP_PORT = 80;
    
    /**
     * Remote folder and file names for the FTP and scenario fetches. The same names serve as keys
     * in the collected-file map and in the result, and they become the local file names (or zip
     * entry names) when the output is written.
     */
    private static final String ROM = "/rom/";
    private static final String SWCONFIG = "swconfig.txt";
    private static final String LICENCES = "licences.xml";
    private static final String SWDLREPORT = "SWDLreport.txt";
    private static final String FREQHISTORY = "FrequencyHistory.xml";
    private static final String FILEDIR = "FileDirectory.xml";
    private static final String ANTENNADATA = "AntennaConfigurationData.xml";
    private static final String ANTENNADATA_NEW = "AntennaConfigData.xml";
    private static final String HWINFORMATION = "HWInformation.xml";
    private static final String CURRENTBD = "currentBD.xml";
    private static final String SITECONF = "siteconf.xml";
    private static final String ALARMS = "alarms.xml";
    private static final String RADPARAMS_RD_LEGACY = "RaDParamsFromRDLegacy.xml";
    private static final String RADPARAMS_CCS = "RaDParamsFromCCS.xml";
    private static final String ACTIVETESTS = "ActiveTests.xml";

    /**
     * Local names under which the TRS logs, TRS XML, TRS PM data, techlog archive and PM archive
     * are stored. SCF names the decompressed commissioning file.
     */
    private static final String TRSLOG = "ExtendedNeLogs.tar.gz";
    private static final String TRSXML = "TRS.xml";
    private static final String TRSPM = "TRS_PM.xml";
    private static final String TECHLOGS = "BTSLogFiles.zip";
    private static final String PM = "PMFiles.zip";
    private static final String SCF = "scf.xml";

    /**
     * One FTP client is shared by every FTP-based fetch in a run. run connects and logs it in
     * once, then disconnects it after the last FTP fetch.
     */
    private FtpClient myFtpClient = new FtpClient();

    /**
     * Besides receiving techlog transfer events, this object is the monitor that run waits on for
     * the techlog transfer to end. The callbacks, the watchdog task and the error path all notify
     * it.
     */
    private FileTransferListener myTechlogListener;
    private BTSLogListener myBtslogListener;

    /**
     * Makes sure the "started zipping" message appears at most once per run, and only in verbose
     * mode.
     */
    private boolean myZipStarted = false;

    /**
     * Watchdog for the techlog transfer. Each progress event cancels the pending task and
     * schedules a new one, so the timeout measures inactivity rather than total duration.
     */
    private Timer myTechlogFiletransferTimer = new Timer();
    private TimerTask myTechlogFileTransferTask = null;
    /**
     * Declared volatile because the TRS branch of run polls it without holding a lock, while the
     * callback and timer threads clear it. It starts true and becomes false on completion,
     * failure, timeout or a start error.
     */
    private volatile boolean myTechlogTransferOngoing = true;
    /**
     * Set only when the whole techlog file set completes. When it stays null, the techlog fetch is
     * reported as failed.
     */
    private File myTechlogFile = null;

    /**
     * Also the monitor guarding myPMTransferOngoing. The data listener, the transfer listener, the
     * watchdog and the error paths in run all synchronize on it and notify it.
     */
    private FileTransferListener myPMListener;

    /**
     * Watchdog for PM transfer inactivity, restarted on each PM transfer event in the same way as
     * the techlog timer.
     */
    private Timer myPMFiletransferTimer = new Timer();
    private TimerTask pmFileTransferTask = null;
    /**
     * Starts true and is cleared when the PM data arrives, fails or times out, or when the PM
     * scenario cannot be started. The wait loop in run stops once it is false or the connection
     * drops.
     */
    private boolean myPMTransferOngoing = true;
    /**
     * Remembers the file id from the latest PM fileTransferStarted event, for the verbose success
     * message.
     */
    private String myPMFilename = null;
    /**
     * Remembers the file id from the latest techlog fileTransferStarted event, for the verbose
     * success and failure messages.
     */
    private String myFileId = "";
    
    /**
     * Records whether SSH was already reachable before remote access was enabled. Remote access is
     * disabled afterwards only when it was not, which leaves the BTS as it was found.
     */
    private boolean mySSHEnabledAtStart = false;

    private String myAddress;

    /**
     * Filled by AlarmListener with the alarm notifications that arrive between the subscription
     * and the unsubscription in run. It is then written out as the alarms file.
     */
    private List<AlarmObservation> myAlarmList;

    /**
     * Kept after execute so that, once the PM wait ends, run can ask the same scenario to save the
     * collected PM files.
     */
    private PerformanceDataScenario myPerformanceDataScenario;

    /**
     * Time in milliseconds when the alarm status request was sent. getAlarmsWaitTime counts the
     * elapsed time from it.
     */
    private long myAlarmsRequestedTime = 0;

    /**
     * Receives the final PM outcome. Success and failure both end the PM wait in the same way; the
     * only difference is the log level.
     */
    private final class PMDataListener extends PerformanceDataAdapter {
        public void performanceDataReceived(PMResult[] pmResultsData) {
            // Synchronizes on myPMListener, not on this listener, because that is the object run
            // waits on. The flag change and the notify must happen under that monitor.
            synchronized (myPMListener) {
                Logger.getLogger(getClass()).debug("Successfully got PM files from "+myAddress);
                myPMTransferOngoing = false;
                myPMListener.notify();
                // The transfer is over, so the pending inactivity timeout must not fire later and
                // log a false timeout.
                cancelPMFileTransferTask();
            }
        }

        public void performanceDataFailed(int reason) {
            synchronized (myPMListener) {
                Logger.getLogger(getClass()).error("Failed to get PM files from "+myAddress);
                myPMTransferOngoing = false;
                myPMListener.notify();
                cancelPMFileTransferTask();
            }
        }
    }

    /**
     * Tracks PM file transfer progress. Every start, success or update event restarts the 5-minute
     * watchdog, and only a failure of the whole set ends the wait from here.
     */
    private final class PMFileTransferListener extends FileTransferAdapter {
        public void fileSetTransferStarted() {
            startNewPMFileTransferTask();
        }

        public void fileSetTransferFailed(int reason) {
            // This listener is myPMListener itself, so locking and notifying this wakes the waiter
            // in run.
            synchronized (this) {
                myPMTransferOngoing = false;
                this.notify();
                cancelPMFileTransferTask();
            }
        }

        /**
         * Stores the file id before restarting the watchdog, so the next success message can name
         * the file.
         */
        public void fileTransferStarted(String fileId, long size) {
            myPMFilename = fileId;
            startNewPMFileTransferTask();
        }

        public void fileTransferSucceeded(String fileId) {
            if (myVerbose) {
                Console.debug("Got PM file from "+myAddress+": "+removePathFromFilename(myPMFilename));
            }
            startNewPMFileTransferTask();
        }

        public void fileTransferUpdated(String fileId, float percentage) {
            startNewPMFileTransferTask();
        }
    }

    /**
     * Collects every AlarmObservation notification pushed by the BTS and ignores any other message
     * type.
     */
    private final class AlarmListener implements BTSNotificationListener {
        public void btsNotificationReceived(BTSMessage btsMessage) {
            if (btsMessage instanceof AlarmObservation) {
                myAlarmList.add((AlarmObservation)btsMessage);
            }
        }
    }

    /**
     * Listens to techlog zipping events only to print one verbose progress message.
     */
    private final class TechlogListener extends BTSLogAdapter {
        public void fileZipStarted(String strFileId, long lSize) {
            if (myVerbose && !myZipStarted) {
                myZipStarted = true;
                Console.debug("Started zipping techlog files from "+myAddress);
            }
        }
    }

    /**
     * Tracks the techlog file transfer. Progress events restart the 20-minute watchdog. Completion
     * or failure of the whole set clears myTechlogTransferOngoing and wakes run, which waits on
     * this same object.
     */
    private final class TechlogFileListener extends FileTransferAdapter {
        public void fileSetTransferStarted() {
            startNewTechlogFileTransferTask();
        }

        public void fileSetTransferFailed(int reason) {
            synchronized (this) {
                myTechlogTransferOngoing = false;
                this.notify();
                cancelTechlogFileTransferTask();
            }
        }

        /**
         * The file id of the completed set becomes the techlog archive. It is stored before the
         * flag is cleared, so the woken waiter finds it.
         */
        public void fileSetTransferCompleted(String fileId) {
            synchronized (this) {
                myTechlogFile = new File(fileId);
                myTechlogTransferOngoing = false;
                this.notify();
                cancelTechlogFileTransferTask();
            }
        }

        public void fileTransferStarted(String fileId, long size) {
            myFileId = fileId;
            startNewTechlogFileTransferTask();
        }

        public void fileTransferSucceeded(String fileId) {
            if (myVerbose) {
                Console.debug("Got techlog file from "+myAddress+": "+removePathFromFilename(myFileId));
            }
            startNewTechlogFileTransferTask();
        }

        /**
         * A single failed file is only reported. It does not end the set transfer or restart the
         * watchdog.
         */
        public void fileTransferFailed(String strFileId) {
            if (myVerbose) {
                Console.debug("Failed to get techlog file from "+myAddress+": "+removePathFromFilename(myFileId));
            }
        }
    }

    /**
     * Wakes a thread waiting on this listener whether the transfer succeeded or failed. On failure
     * it also logs the error.
     */
    static class CommissioningFileTransferListener extends FileTransferAdapter {
        public void fileTransferSucceeded(String tempFileName) {
            synchronized (this) {
                this.notify();
            }
        }

        public void fileTransferFailed(String strFileId) {
            Logger.getLogger(getClass()).fatal("Getting commissioning file failed");
            synchronized (this) {
                this.notify();
            }
        }
    }

    /**
     * Executes one fetch run against one BTS. It returns a result listing each requested file as
     * fetched or failed; zero-length optional files appear in neither list. The connection is
     * opened here when none is given, and closed at the end only in that case.
     */
    @Override
    public OperationResult run(ConnectionInformation givenConnectionInfo, BTSInformation btsInformation, PCmdLineParams args) {

        ConnectionInformation connectionInfo = givenConnectionInfo;

        // Common options have to be parsed first, because later steps read values set by this
        // parse, such as verbosity, timeout, user name, password and output directory.
        parseCommonParamsFrom(args);

        // Each "all ? all : ..." turns the flag on when "all" is defined. Otherwise the flag
        // follows its own option.
        boolean all = args.isDefined(ARG_ALL);
        boolean activeTests = all ? all : args.isDefined(ARG_TESTS);

        boolean alarms = all ? all : args.isDefined(ARG_ALARMS);
        boolean antconf = all ? all : args.isDefined(ARG_ANTENNADATA);
        boolean comm = all ? all : args.isDefined(ARG_COMM);
        boolean currentbd = all ? all : args.isDefined(ARG_CURRENTBD);
        boolean filedir = all ? all : args.isDefined(ARG_FILEDIR);
        boolean freqhist = all ? all : args.isDefined(ARG_FREQHISTORY);
        boolean hwInfo = all ? all : args.isDefined(ARG_HWINFO);
        boolean licences = all ? all : args.isDefined(ARG_LICENCES); 
        boolean radParams = all ? all : args.isDefined(ARG_RADPARAMS);
        boolean rawalarms = all ? all : args.isDefined(ARG_RAWALARMS);
        boolean siteconf = all ? all : args.isDefined(ARG_SITECONF);
        boolean swconfig = all ? all : args.isDefined(ARG_SWCONFIG);
        boolean swdlrep = all ? all : args.isDefined(ARG_SWDLREP); 
        boolean trs = all ? all : args.isDefined(ARG_TRS);

        boolean full = all ? all : args.isDefined(ARG_FULLCOVERAGE);

        boolean pm = all ? all : args.isDefined(ARG_PM);
        // These options are read as given. "all" does not imply them.
        boolean techLogs = args.isDefined(ARG_TECHLOGS);
        String fileToGet = args.getFirstValue(ARG_FILE);

        boolean trsLogs = args.isDefined(ARG_TRSLOGS);
        boolean trsXML = args.isDefined(ARG_TRSSCF);
        boolean trsPM = args.isDefined(ARG_TRSPM);

        boolean zip = args.isDefined(ARG_ZIP);
        boolean dir = args.isDefined(ARG_DIR);
        boolean prefix = args.isDefined(ARG_PREFIX);
        
        // Extra credentials from the command line. They are used for connecting and as a fallback
        // for the TRS log download.
        Map<String, String> credentials = getCredentialsFrom(args);
        mySSHUsername = getSSHUsernameFrom(args);
        mySSHPassword = getSSHPasswordFrom(args);
        
        myAddress = btsInformation.getBTSAddress();
        String username = btsInformation.getUserName();
        String password = btsInformation.getPassword();
        String ftpAddress = null;
        String techType = null;
        int alarmSeqNum = 0;
        // Every fetch step below adds its file to myFiles and records its outcome in result. The
        // packaging step at the end works only from myFiles.
        FileFetchingResults result = new FileFetchingResults(myAddress);
        Map<String, File> myFiles = new HashMap<String, File>();
        myAlarmList = new ArrayList<AlarmObservation>();

        // Set only when this run opened the connection. disconnect is passed this value, so a
        // connection supplied by the caller stays in the state it was in.
        boolean disconnect = false;
        if (connectionInfo == null) {
            connectionInfo = connect(myAddress, btsInformation.getUserName(), btsInformation.getPassword(), credentials);
            disconnect = true;
        }

        BTSConnection connection = connectionInfo.getConnection();

        ScenarioManager scenarioManager = null;

        // When the connection failed, the result is only marked as unconnected and no fetching
        // happens.
        if (connectionInfo.isConnected()) {

            Site site = connectionInfo.getSite();
            // When the connection carries no site model, one is built from the live connection to
            // obtain the operational state text.
            if (site == null) {
                site = buildHWModel(connectionInfo.getConnection());
            }
            result.setOperationalState(getOperationalStateText(site));

            scenarioManager = new ScenarioManagerImpl(connection);

            // The alarm request is sent this early so that its reply and notifications can arrive
            // while other files are fetched. The reply is read near the end of run. Notifications
            // are only collected while the listener is subscribed.
            BTSNotificationListener notifListener = new AlarmListener(); 
            if (connection.isBTSConnected()) {
            	if (alarms) {
	                connection.subscribeNotification(notifListener);
	                alarmSeqNum = connection.createScenario();
	                connection.sendToBTS(new AlarmStatusRequest(alarmSeqNum));
	                // Sets the starting point for the alarm reply deadline. See getAlarmsWaitTime.
	                myAlarmsRequestedTime = System.currentTimeMillis();
            	}
            }


            // Both listeners are created whether or not techlogs are requested, because the later
            // steps synchronize on myTechlogListener.
            myTechlogListener = new TechlogFileListener();
            myBtslogListener = new TechlogListener();
            File siteconfFile = null;

            String trsAddress = connectionInfo.getTRSAddress();            

            // Starts techlog collection without waiting for it. Progress comes back through the
            // listeners, and the result is collected after the other fetches. "full" or "minor"
            // selects the scope, and a fresh temporary file path is passed to the scenario.
            if (connection.isBTSConnected()) {
                if (techLogs || full) {
                    try {
                        // On this path siteconf is fetched first and its site id is set on the
                        // connection before the scenario starts. The siteconf step below then
                        // reuses the file instead of fetching it again.
                        if (connectionInfo.isNewTechlogIF()) {
                        	siteconfFile = getSiteconf(connection);
                            if (siteconfFile != null) {
                                connection.setBTSId(getSiteId(siteconfFile));
                            }
                            if ((isLTEMacroAfter15A(connectionInfo))) {
                                Logger.getLogger(getClass()).debug(" sw version is newer than LTE15A, use the new scenario to get techlogs ");
                                CreateTroubleShootingDataScenarioInfo scenarioData = new CreateTroubleShootingDataScenarioInfo(myBtslogListener, myTechlogListener, full ? "full" : "minor", File.createTempFile("cli", ".tmp").getAbsolutePath(), null, true);
                                // The parallel scenario receives isFilenameValid as its file-name
                                // check, passed as a method reference.
                                scenarioManager.getCreateTroubleShootingDataParallelScenario(scenarioData, this::isFilenameValid).execute();
                            } else {
                                Logger.getLogger(getClass()).debug(" sw version is not newer than LTE15A, use the old scenario to get techlogs ");
                                scenarioManager.getCreateTroubleShootingDataScenario(myBtslogListener, myTechlogListener, full ? "full" : "minor", File.createTempFile("cli", ".tmp").getAbsolutePath(), null, true).execute();
                            }
                        } else {
                            // legacy request tech log files scenario
                            scenarioManager.getRequestTechLogFilesScenario(myBtslogListener, myTechlogListener, full ? "full" : "minor", File.createTempFile("cli", ".tmp").getAbsolutePath(), false).execute();
                        }
                    } catch (Exception e) {
                        // If the scenario cannot be started, the techlog flag is cleared and the
                        // monitor is notified. Without this, the TRS poll and the techlog wait
                        // would keep waiting while the BTS stays connected.
                        Logger.getLogger(getClass()).error("Failed to get techlog files from "+myAddress, e);

                        synchronized (myTechlogListener) {
                            myTechlogTransferOngoing = false;
                            myTechlogListener.notify();
                        }
                    }
                }
            }

            // The commissioning file is decompressed before it is stored. A null from getBTSSCF
            // counts as a failure.
            if (connection.isBTSConnected() && comm) {
                Logger.getLogger(getClass()).debug("Start to get "+SCF+" from "+myAddress);
                File f = getBTSSCF(connectionInfo, scenarioManager);
                if (f != null) {
                    myFiles.put(SCF, decompress(f));
                    result.addFile(SCF, true);
                    Console.info("Successfully got "+SCF+" from "+myAddress);
                }
                else {
                    Console.error("Failed to get "+SCF+" from "+myAddress);
                    result.addFile(SCF, false);
                }
            }

            // Siteconf is needed by every listed file, because it supplies the FTP address and the
            // technology type. It is fetched even when the siteconf file itself is not requested,
            // but it is only added to the output when siteconf is requested.
            if (connection.isBTSConnected() && (siteconf || pm || swdlrep || rawalarms || freqhist || antconf || hwInfo || filedir || swconfig || fileToGet != null)) {
                Logger.getLogger(getClass()).debug("Start to get "+SITECONF+" from "+myAddress);
                if (siteconfFile == null) {
                    siteconfFile = getSiteconf(connection); 
                }
                ftpAddress = getBTSAddress(siteconfFile);
                techType = getTechtype(siteconfFile);
                if (techType != null) {
                    // Keeps at most the first four characters, so "ABCDEF" becomes "ABCD" and "AB"
                    // stays "AB". The PM scenario uses the shortened value.
                    techType = techType.substring(0, Math.min(techType.length(), 4));
                }
                // Falls back to the address the user gave when siteconf has no BTS address or
                // could not be fetched.
                if (ftpAddress == null) {
                    ftpAddress = myAddress;
                    Logger.getLogger(getClass()).debug("No BTS address in siteconf, using given address");
                }
                else {
                    Logger.getLogger(getClass()).debug("Got BTS address from siteconf: "+ftpAddress);
                }
                if (siteconf) {
                    if (siteconfFile != null) {
                        myFiles.put(SITECONF, siteconfFile);
                        result.addFile(SITECONF, true);
                        Console.info("Successfully got "+SITECONF+" from "+myAddress);
                    }
                    else {
                        Console.error("Failed to get "+SITECONF+" from "+myAddress);
                        result.addFile(SITECONF, false);
                    }
                }
            }

            // Created even when PM is not requested, because later code synchronizes on it.
            myPMListener = new PMFileTransferListener();
            if (connection.isBTSConnected() && pm) {
                Logger.getLogger(getClass()).debug("Start to get PM files from "+myAddress);
                // Without a technology type the PM scenario cannot be created. The flag is cleared
                // at once so the PM wait ends immediately.
                if (techType != null) {
                    try {
                        myPerformanceDataScenario = (PerformanceDataScenario)scenarioManager.getPerformanceDataScenario(new PMGenericFileHandler(), new PMDataListener(), myPMListener, techType, null, false);
                        myPerformanceDataScenario.execute();
                    } catch (Exception e) {
                        synchronized (myPMListener) {
                            myPMTransferOngoing = false;
                            myPMListener.notify();
                        }
                        Logger.getLogger(getClass()).error("Failed to get PM files from "+myAddress, e);
                    }
                } else {
                    synchronized (myPMListener) {
                        myPMTransferOngoing = false;
                        myPMListener.notify();
                    }
                    Logger.getLogger(getClass()).error("Failed to get PM files from "+myAddress);
                }
            }

            if (connection.isBTSConnected() && currentbd) {
                Logger.getLogger(getClass()).debug("Start to get "+CURRENTBD+" from "+myAddress);
                File f = getSWVersions(scenarioManager);
                if (f != null) {
                    myFiles.put(CURRENTBD, f);
                    result.addFile(CURRENTBD, true);
                    Console.info("Successfully got "+CURRENTBD+" from "+myAddress);
                }
                else {
                    Console.error("Failed to get "+CURRENTBD+" from "+myAddress);
                    result.addFile(CURRENTBD, false);
                }
            }
            
            // Licence data is fetched only for WBTS products. For other products an error is
            // recorded when licences were requested explicitly, but nothing is recorded under
            // "all".
            if (connection.isBTSConnected() && licences) { 
                if (ProductInfo.isWBTS(connectionInfo.getProduct())) {
                    Logger.getLogger(getClass()).debug("Start to get "+LICENCES+" from "+myAddress); 
                    File f = getLicenceInformation(scenarioManager); 
                    if (f != null) { 
                        myFiles.put(LICENCES, f); 
                        result.addFile(LICENCES, true); 
                        Console.info("Successfully got "+LICENCES+" from "+myAddress); 
                    } 
                    else { 
                        Console.error("Failed to get "+LICENCES+" from "+myAddress); 
                        result.addFile(LICENCES, false); 
                    } 
                } 
                else if (!all) { // don't show any error for all if not WBTS
                    Console.error("Failed to get "+LICENCES+" from "+myAddress+", licence files only exist on WBTS "); 
                    result.addFile(LICENCES, false); 
                } 
            }
            
            // This pattern recurs for several files. A non-empty file is stored and recorded as
            // fetched, an empty file is only reported, and a null is recorded as failed. An empty
            // file is neither added to myFiles nor recorded in result.
            if (connection.isBTSConnected() && freqhist) {
                Logger.getLogger(getClass()).debug("Start to get "+FREQHISTORY+" from "+myAddress);
                File f = getFreqHistory(scenarioManager);
                if (f != null && f.length() > 0) { // Freq history file might be empty
                    myFiles.put(FREQHISTORY, f);
                    result.addFile(FREQHISTORY, true);
                    Console.info("Successfully got "+FREQHISTORY+" from "+myAddress);
                }
                else if (f != null && f.length() == 0) { // So is not really an error if file size 0
                    Console.info(FREQHISTORY+" does not exist or content is empty in "+myAddress);
                }
                else {
                    Console.error("Failed to get "+FREQHISTORY+" from "+myAddress);
                    result.addFile(FREQHISTORY, false);
                }
            }

            if (connection.isBTSConnected() && swdlrep) {
                Logger.getLogger(getClass()).debug("Start to get "+SWDLREPORT+" from "+myAddress);
                File f = getSWDownloadReport(scenarioManager);
                if (f != null && f.length() > 0) { // DL report file might be empty
                    myFiles.put(SWDLREPORT, f);
                    result.addFile(SWDLREPORT, true);
                    Console.info("Successfully got "+SWDLREPORT+" from "+myAddress);
                }
                else if (f != null && f.length() == 0) { // So is not really an error if file size 0
                    Console.info(SWDLREPORT+" does not exist or content is empty in "+myAddress);
                }
                else {
                    Console.error("Failed to get "+SWDLREPORT+" from "+myAddress);
                    result.addFile(SWDLREPORT, false);
                }
            }

            // These files are read from the BTS file system over FTP. That requires SSH
            // credentials, direct access and remote access to be enabled, and an FTP login, in
            // that order.
            if (swconfig || filedir || rawalarms || antconf || hwInfo || fileToGet != null) { 
                // Both SSH values must be non-empty. Otherwise the else branch fails the whole run
                // with an invalid-parameter exit code.
                if ((mySSHUsername.length() > 0) && (mySSHPassword.length() > 0)) {
                    if (connection.isBTSConnected() && !enableDirectAccess(scenarioManager)) {
                        Console.error("Failed to enable direct access to "+myAddress);
                    }
                    // Checked after direct access is enabled but before remote access is enabled.
                    // This captures the SSH state before this run changes it, so the matching
                    // disable below only undoes what this run did.
                    mySSHEnabledAtStart = isSSHEnabled(myAddress, SSH_PORT);
                    if (!enableRemoteAccess(myAddress, myUsername, myPassword)) {
                        Console.error("Failed to enable remote access to "+myAddress);
                    }
                    try {
                        // The first attempt uses the address from siteconf with the SSH
                        // credentials.
                        myFtpClient.connect(ftpAddress, FTP_PORT);
                        myFtpClient.login(mySSHUsername, mySSHPassword); 
                    } catch (Exception e) {
                        Logger.getLogger(getClass()).error("Failed to login to "+ftpAddress+" with SSH username");
                        // The login is retried only when the siteconf address differs from the
                        // given address (ignoring case). The retry goes to the given address with
                        // the normal user name and password. When the addresses match, the failure
                        // is only logged and the FTP fetches below go ahead.
                        if (!myAddress.equalsIgnoreCase(ftpAddress)) {
                            try {
                                myFtpClient.disconnect();
                            } catch (Exception e1) {
                                ; // ignore
                            }
                            try {
                                myFtpClient.connect(myAddress, FTP_PORT);
                                myFtpClient.login(myUsername, myPassword);
                            } catch (Exception e1) {
                                Logger.getLogger(getClass()).error("FTP connect failed to "+myAddress+":"+FTP_PORT, e1);
                            }
                        }
                    }
                    // The stored name and the result key are the requested path with its folder
                    // part removed, so a path such as "/ram/x.txt" is stored as "x.txt".
                    if (fileToGet != null) {
                        Logger.getLogger(getClass()).debug("Start to get "+fileToGet+" from "+myAddress);
                        File f = getFile(myFtpClient, myAddress, ftpAddress, fileToGet, "", true);
                        String fname = removePathFromFilename(fileToGet);
                        if (f != null && f.length() > 0) {
                            myFiles.put(fname, f);
                            result.addFile(fname, true);
                            Console.info("Successfully got "+fileToGet+" from "+myAddress);
                        }
                        else if (f != null && f.length() == 0) {
                            Console.info(fileToGet+" does not exist or content is empty in "+myAddress);
                        }
                        else {
                            Console.error("Failed to get "+fileToGet+" from "+myAddress);
                            result.addFile(fname, false);
                        }
                    }
                    if (swconfig) {
                        Logger.getLogger(getClass()).debug("Start to get "+SWCONFIG+" from "+myAddress);
                        File f = getSWConfig(myAddress, ftpAddress);
                        if (f != null && f.length() > 0) {
                            myFiles.put(SWCONFIG, f);
                            result.addFile(SWCONFIG, true);
                            Console.info("Successfully got "+SWCONFIG+" from "+myAddress);
                        }
                        else if (f != null && f.length() == 0) {
                            Console.info(SWCONFIG+" does not exist or content is empty in "+myAddress);
                        }
                        else {
                            Console.error("Failed to get "+SWCONFIG+" from "+myAddress);
                            result.addFile(SWCONFIG, false);
                        }
                    }
                    if (filedir) {
                        Logger.getLogger(getClass()).debug("Start to get "+FILEDIR+" from "+myAddress); 
                        File f = getFileDirectory(myAddress, ftpAddress); 
                        if (f != null && f.length() > 0) { 
                            myFiles.put(FILEDIR, f); 
                            result.addFile(FILEDIR, true); 
                            Console.info("Successfully got "+FILEDIR+" from "+myAddress); 
                        }
                        else if (f != null && f.length() == 0) { 
                            Console.info(FILEDIR+" does not exist or content is empty in "+myAddress); 
                        }
                        else { 
                            Console.error("Failed to get "+FILEDIR+" from "+myAddress); 
                            result.addFile(FILEDIR, false); 
                        } 
                    } 
                    if (rawalarms) {
                        Logger.getLogger(getClass()).debug("Start to get RawAlarmHistory.txt from "+myAddress); 
                        File f = getRawAlarmHistory(myAddress, ftpAddress); 
                        if (f != null && f.length() > 0) { 
                            myFiles.put("RawAlarmHistory.txt", f); 
                            result.addFile("RawAlarmHistory.txt", true); 
                            Console.info("Successfully got RawAlarmHistory.txt from "+myAddress); 
                        }
                        else if (f != null && f.length() == 0) { 
                            Console.info("RawAlarmHistory.txt does not exist or content is empty in "+myAddress); 
                        }
                        else { 
                            Console.error("Failed to get RawAlarmHistory.txt from "+myAddress); 
                            result.addFile("RawAlarmHistory.txt", false); 
                        } 
                    } 
                    if (antconf) { 
                        Logger.getLogger(getClass()).debug("Start to get "+ANTENNADATA+" from "+myAddress); 
                        File f = getAntennaConfData(myAddress, ftpAddress); 
                        if (f != null && f.length() > 0) { 
                            myFiles.put(ANTENNADATA, f); 
                            result.addFile(ANTENNADATA, true); 
                            Console.info("Successfully got "+ANTENNADATA+" from "+myAddress); 
                        }
                        else if (f != null && f.length() == 0) { 
                            Console.info(ANTENNADATA+" does not exist or content is empty in "+myAddress); 
                        }
                        else { 
                            Console.error("Failed to get "+ANTENNADATA+" from "+myAddress); 
                            result.addFile(ANTENNADATA, false); 
                        } 
                    } 
                    if (hwInfo) { 
                        Logger.getLogger(getClass()).debug("Start to get "+HWINFORMATION+" from "+myAddress); 
                        File f = getHWInformation(myAddress, ftpAddress); 
                        if (f != null && f.length() > 0) { 
                            myFiles.put(HWINFORMATION, f); 
                            result.addFile(HWINFORMATION, true); 
                            Console.info("Successfully got "+HWINFORMATION+" from "+myAddress); 
                        }
                        else if (f != null && f.length() == 0) { 
                            Console.info(HWINFORMATION+" does not exist or content is empty in "+myAddress); 
                        }
                        else { 
                            Console.error("Failed to get "+HWINFORMATION+" from "+myAddress); 
                            result.addFile(HWINFORMATION, false); 
                        } 
                    }
                    try {
                        myFtpClient.disconnect();
                    } catch (Exception e) {
                        ; // do nothing
                    }
                    // Remote access is disabled only when SSH was not reachable before this run
                    // enabled it.
                    if (!mySSHEnabledAtStart) {
                        if (!disableRemoteAccess(myAddress, myUsername, myPassword)) {
                            Console.error("Failed to disable remote access to "+myAddress);
                        }
                    }
                }
                else {
                    // Before returning early, the alarm notification listener is unsubscribed and
                    // the connection is closed when this run opened it. Any techlog or PM
                    // transfers already started are not waited for.
                    Console.error("SSH username and passward is mandatory when using these parameters: all, "+ARG_SWCONFIG+", "+ARG_FILEDIR+", "+ARG_RAWALARMS+", antconf, "+ARG_HWINFO+" or "+ARG_FILE);
                    result.setOK(false);
                    result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
                    connection.unsubscribeNotification(notifListener);
                    disconnect(connectionInfo, disconnect);
                    return result;
                }
            }

            // TRS files need a TRS address in the connection information. Without one, all three
            // TRS fetches are skipped without recording anything.
            if (trsAddress != null) {
                if (trs || trsLogs) {
                	Logger.getLogger(getClass()).debug("Start to get "+TRSLOG+" from "+myAddress);
                    // When techlogs are also being fetched, the TRS log download waits until the
                    // techlog transfer has ended or the BTS disconnects, checking every 3 s. This
                    // loop reads the volatile flag without taking the listener lock.
                    while ((full || techLogs) && connection.isBTSConnected() && myTechlogTransferOngoing) {
                        try {
                            Logger.getLogger(getClass()).debug("Wait for BTSLogFiles to finish");
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            Logger.getLogger(getClass()).error("Failed to make thread waiting", e);
                        }
                    }

                    // Uses the BTS login from btsInformation, which getTRSLogs replaces with the
                    // first command-line credential when it is empty.
                    File trslogs = getTRSLogs(trsAddress, username, password, credentials);
                    if (trslogs != null) {
                        myFiles.put(TRSLOG, trslogs);
                        result.addFile(TRSLOG, true);
                        Console.info("Successfully got "+TRSLOG+" from "+myAddress);
                    }
                    else {
                        Console.error("Failed to get "+TRSLOG+" from "+myAddress);
                        result.addFile(TRSLOG, false);
                    }
                }
                if (trs || trsXML) {
                	Logger.getLogger(getClass()).debug("Start to get "+TRSXML+" from "+myAddress);
                    // Both the TRS XML and the TRS PM fetch go over the BTS connection and use the
                    // TRS address.
                    File trsxml = getTRSXMLFile(connection, trsAddress);
                    if (trsxml != null) {
                        myFiles.put(TRSXML, trsxml);
                        result.addFile(TRSXML, true);
                        Console.info("Successfully got "+TRSXML+" from "+myAddress);
                    }
                    else {
                        Console.error("Failed to get "+TRSXML+" from "+myAddress);
                        result.addFile(TRSXML, false);
                    }
                }
                if (trs || trsPM) {
                	Logger.getLogger(getClass()).debug("Start to get "+TRSPM+" from "+myAddress);
                    File trspm = getTRSPMFile(connection, trsAddress);
                    if (trspm != null) {
                        myFiles.put(TRSPM, trspm);
                        result.addFile(TRSPM, true);
                        Console.info("Successfully got "+TRSPM+" from "+myAddress);
                    }
                    else {
                        Console.error("Failed to get "+TRSPM+" from "+myAddress);
                        result.addFile(TRSPM, false);
                    }
                }
            }

            // Parameter set "0" is always fetched and stored as RADPARAMS_RD_LEGACY, even though
            // the debug message names the CCS file. Set "1" is fetched only for WBTS products, as
            // RADPARAMS_CCS.
            if (connection.isBTSConnected() && radParams) {
            	Logger.getLogger(getClass()).debug("Start to get "+RADPARAMS_CCS+" from "+myAddress);
                File f = getRADParams(scenarioManager, "0");
                if (f != null) {
                    myFiles.put(RADPARAMS_RD_LEGACY, f);
                    result.addFile(RADPARAMS_RD_LEGACY, true);
                    Console.info("Successfully got "+RADPARAMS_RD_LEGACY+" from "+myAddress);
                }
                else {
                    Console.error("Failed to get "+RADPARAMS_RD_LEGACY+" from "+myAddress);
                    result.addFile(RADPARAMS_RD_LEGACY, false);
                }
                // The CCS parameter set exists only for WBTS products.
                if (ProductInfo.isWBTS(connectionInfo.getProduct())) {
                    File ccsParams = getRADParams(scenarioManager, "1");
                    if (ccsParams != null) {
                        myFiles.put(RADPARAMS_CCS, ccsParams);
                        result.addFile(RADPARAMS_CCS, true);
                        Console.info("Successfully got "+RADPARAMS_CCS+" from "+myAddress);
                    }
                    else {
                        Console.error("Failed to get "+RADPARAMS_CCS+" from "+myAddress);
                        result.addFile(RADPARAMS_CCS, false);
                    }
                }
            }

            if (connection.isBTSConnected() && activeTests) {
            	Logger.getLogger(getClass()).debug("Start to get "+ACTIVETESTS+" from "+myAddress);
                File f = getActiveTests(scenarioManager);
                if (f != null) {
                    myFiles.put(ACTIVETESTS, f);
                    result.addFile(ACTIVETESTS, true);
                    Console.info("Successfully got "+ACTIVETESTS+" from "+myAddress);
                }
                else {
                    Console.error("Failed to get "+ACTIVETESTS+" from "+myAddress);
                    result.addFile(ACTIVETESTS, false);
                }
            }

            // Runs only when alarms were requested, and then the request was sent at the start,
            // provided the BTS was connected.
            if (alarms) {
            	Logger.getLogger(getClass()).debug("Start to get "+ALARMS+" from "+myAddress);
                // Reads replies with the alarm sequence number and discards them until an
                // AlarmStatusReply arrives, a Timeout message arrives or null is returned. Each
                // read waits at most getAlarmsWaitTime, so the overall deadline stays near 15 s
                // after the request.
                for (BTSMessage msg = connection.receiveFromBTS(alarmSeqNum, getAlarmsWaitTime());
                !(msg instanceof AlarmStatusReply) && !(msg instanceof Timeout) && msg != null;
                msg = connection.receiveFromBTS(alarmSeqNum, getAlarmsWaitTime())) {
                }
                // Unsubscribing before the list is read stops further notifications from arriving
                // while it is iterated.
                connection.unsubscribeNotification(notifListener);
                // Each collected alarm's coded message goes on its own line inside an Alarms
                // wrapper. When there are no alarms, the file holds only the wrapper.
                StringBuilder sb = new StringBuilder();
                sb.append("<Alarms>"+LF);
                for (AlarmObservation alarm : myAlarmList) {
                    sb.append(alarm.getCodedMessage()+LF);
                }
                sb.append("</Alarms>");
                try {
                    File f = File.createTempFile("cli", ".tmp");
                    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(f)));
                    out.print(sb.toString());
                    out.close();
                    myFiles.put(ALARMS, f);
                    result.addFile(ALARMS, true);
                    Console.info("Successfully got "+ALARMS+" from "+myAddress);
                } catch (Exception e) {
                    Console.error("Failed to get "+ALARMS+" from "+myAddress, e);
                    result.addFile(ALARMS, false);
                }
            }

            // Collects the techlog result started at the beginning of run.
            if (techLogs || full) {
            	Logger.getLogger(getClass()).debug("Start to get "+TECHLOGS+" from "+myAddress);
                synchronized (myTechlogListener) {
                    // Waits until the listener, the watchdog or the start-error path clears the
                    // flag. The loop condition is checked again after each wake-up, so spurious
                    // wake-ups do nothing, and the loop also ends when the BTS disconnects.
                    while (connection.isBTSConnected() && myTechlogTransferOngoing) {
                        try {
                            myTechlogListener.wait();
                        }
                        catch (Exception e) {
                            ; // nothing to do
                        }
                    }
                }

                // Stops a pending watchdog so it does not fire after the wait has ended, for
                // instance when the loop ended because of a disconnect.
                cancelTechlogFileTransferTask();
                if (myTechlogFile != null) {
                    myFiles.put(TECHLOGS, myTechlogFile); 
                    result.addFile(TECHLOGS, true);

                    if (myVerbose) {
                        Console.debug("Finished zipping techlog files from "+myAddress);
                    }
                    Console.info("Successfully got "+TECHLOGS+" from "+myAddress);
                }
                else {
                    Console.error("Failed to get "+TECHLOGS+" from "+myAddress);
                    result.addFile(TECHLOGS, false);
                }
            }

            // Collects the PM result. The wait works like the techlog wait, but on myPMListener.
            if (pm) {
            	Logger.getLogger(getClass()).debug("Start to get "+PM+" from "+myAddress);
                synchronized (myPMListener) {
                    while (connection.isBTSConnected() && myPMTransferOngoing) {
                        try {
                            myPMListener.wait();
                        }
                        catch (Exception e) {
                            // nothing to do
                        }
                    }
                }

                cancelPMFileTransferTask();
                try {
                    File f = File.createTempFile("cli", ".tmp");
                    // The scenario writes the PM files it collected into the new temporary file. A
                    // false return counts as failure. The catch records failure for any exception.
                    if (myPerformanceDataScenario.savePMFile(f)) {
                        myFiles.put(PM, f);
                        result.addFile(PM, true);
                        Console.info("Successfully got "+PM+" from "+myAddress);
                    }
                    else {
                        Console.error("Failed to get "+PM+" from "+myAddress);
                        result.addFile(PM, false);
                    }
                } catch (Exception e) {
                    Console.error("Failed to get "+PM+" from "+myAddress, e);
                    result.addFile(PM, false);
                }
            }

            // Each collected temporary file is deleted once it has been copied or zipped, so after
            // a successful run only the output remains.
            if (myFiles.size() > 0) {
                try {
                    Thread.sleep(2*1000);
                } catch (Exception e) {
                    ; // do nothing
                }

                Console.info("Successfully got "+myFiles.size()+TextFormattingUtils.getPlural(FILE_PREFIX, myFiles.size())+" from "+myAddress);

                String dirname = getOutDir()+myAddress;

                if (dir) {
                    File fd = new File(dirname);
                    // An existing directory is accepted as well, so repeated runs write into the
                    // same folder.
                    if (fd.mkdir() || fd.exists()) {
                        Iterator<String> filenames = myFiles.keySet().iterator();
                        while (filenames.hasNext()) {
                            String filename = filenames.next();
                            File file = myFiles.get(filename);
                            copyFile(file, new File(fd.getAbsolutePath()+FS+getPrefix(prefix)+filename));
                            Tools.deleteFile(file);
                        }
                        Console.info("Successfully created "+dirname+FS+" from "+myAddress);
                    }
                    else {
                        Console.error("Failed to create directory for "+myAddress);
                    }
                }
                else {
                    // Each file is streamed into its own entry in 4 KB chunks. When one file
                    // fails, only that entry is reported, the remaining files are still added, and
                    // the failed temporary file is kept.
                    if (zip) {
                        try {
                            int BUFFER = 1024*4;
                            String zipfilename = dirname+".zip";
                            ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipfilename, false)));
                            Iterator<String> filenames = myFiles.keySet().iterator();
                            while (filenames.hasNext()) {
                                String filename = filenames.next();
                                File file = myFiles.get(filename);
                                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER)) {
                                    ZipEntry entry = new ZipEntry(getPrefix(prefix)+filename);
                                    zout.putNextEntry(entry);
                                    byte[] data = new byte[BUFFER];
                                    int i;
                                    while ((i = in.read(data, 0, BUFFER)) != -1) {
                                        zout.write(data, 0, i);
                                    }
                                    in.close();
                                    Tools.deleteFile(file);
                                } catch (Exception e) {
                                    Console.error("Failed to zip "+filename+" from "+myAddress, e);
                                }
                            }
                            zout.close();
                            Console.info("Successfully created "+zipfilename+" from "+myAddress);
                        } catch (Exception e) {
                            Console.error("Failed to create zip file for "+myAddress, e);
                        }
                    }
                    else {
                        // Without dir or zip, the files go straight into the output directory,
                        // always with the address prefix, so that files from different BTSs do not
                        // overwrite each other.
                        Iterator<String> filenames = myFiles.keySet().iterator();
                        while (filenames.hasNext()) {
                            String filename = filenames.next();
                            File file = myFiles.get(filename);
                            copyFile(file, new File(getOutDir()+getPrefix(true)+filename));
                            Tools.deleteFile(file);
                        }
                    }
                }
            }
            else {
                Console.info("No files fetched from "+myAddress);
            }

            disconnect(connectionInfo, disconnect);
        }
        else {
            createUnconnectedResult(result, connectionInfo);
        }

        return result;
    }
    
	/**
	 * Puts each instance field back to its declared initial value. This gives fresh timers, a
	 * fresh FTP client and set flags, so the same object can run another fetch without state left
	 * over from the last one.
	 */
	@Override
	protected void reset() {
		myFtpClient = new FtpClient();
		myTechlogListener = null;
		myBtslogListener = null;
		myZipStarted = false;
		myTechlogFiletransferTimer = new Timer();
		myTechlogFileTransferTask = null;
		myTechlogTransferOngoing = true;
		myTechlogFile = null;
		myPMListener = null;
		myPMFiletransferTimer = new Timer();
		pmFileTransferTask = null;
		myPMTransferOngoing = true;
		myPMFilename = null;
		myFileId = "";
		mySSHEnabledAtStart = false;
		myAddress = null;
		myAlarmList = null;
		myPerformanceDataScenario = null;
		myAlarmsRequestedTime = 0;
	}
    
    /**
     * Returns true only when btsid is non-null and the name matches neither
     * "BTS<btsid>_..._PART_..." nor the general "..._PART_..." pattern. For btsid 5, "trace.log"
     * gives true, while "BTS5_a_PART_1" and "x_PART_2" give false. A null btsid always gives
     * false.
     */
    private Boolean isFilenameValid(String fileName, Integer btsid) {
    	if (btsid != null &&
    		(!fileName.matches("BTS" + btsid + "_" + "(.+)" + "_PART_" + "(.+)") &&
    		!fileName.matches("(.+)" + "_PART_" + "(.+)"))) {
    		return true;
    	} else {
    		return false;
    	}
    }

    /**
     * Tries up to RETRY_COUNT times, because the post-increment compares the count before it is
     * raised. It sleeps RETRY_DELAY after each null result, including the last one, and returns
     * the first non-null file or null. The three wrappers below follow the same pattern.
     */
    private File getSWDownloadReport(ScenarioManager scenarioManager) {
        int count = 0;
        File f = null;
        while (f == null && count++ < RETRY_COUNT) { // Note: Try 6 times, then give up
            f = getSWDLReport(scenarioManager);
            if (f == null) {
                try {
                    Thread.sleep(RETRY_DELAY); // After failure wait 10 sec, and then try again
                } catch (Exception e) {
                    ; // do nothing
                }
            }
        }
        return f;
    }

    private File getFreqHistory(ScenarioManager scenarioManager) {
        int count = 0;
        File f = null;
        while (f == null && count++ < RETRY_COUNT) { // Note: Try 6 times, then give up
            f = getFrequencyHistory(scenarioManager);
            if (f == null) {
                try {
                    Thread.sleep(RETRY_DELAY); // After failure wait 10 sec, and then try again
                } catch (Exception e) {
                    ; // do nothing
                }
            }
        }
        return f;
    }

    private File getLicenceInformation(ScenarioManager scenarioManager) {
        int count = 0;
        File f = null;
        while (f == null && count++ < RETRY_COUNT) { // Note: Try 6 times, then give up
            f = getLicences(scenarioManager);
            if (f == null) {
                try {
                    Thread.sleep(RETRY_DELAY); // After failure wait 10 sec, and then try again
                } catch (Exception e) {
                    ; // do nothing
                }
            }
        }
        return f;
    }
    
    private File getSWVersions(ScenarioManager scenarioManager) {
        int count = 0;
        File f = null;
        while (f == null && count++ < RETRY_COUNT) { // Note: Try 6 times, then give up
            f = getCurrentBD(scenarioManager);
            if (f == null) {
                try {
                    Thread.sleep(RETRY_DELAY); // After failure wait 10 sec, and then try again
                } catch (Exception e) {
                    ; // do nothing
                }
            }
        }
        return f;
    }

    /**
     * Gives the time left until 15 s after the alarm request, but never less than 1 s. For
     * example, 4000 ms after the request it returns 11000. After 20000 ms the difference is -5000,
     * so it returns 1000.
     */
    private long getAlarmsWaitTime() {
        return Math.max(MINIMUM_ALARM_WAIT_TIME, MAXIMUM_ALARM_WAIT_TIME-(System.currentTimeMillis()-myAlarmsRequestedTime));
    }

    private String getPrefix(boolean prefix) {
        return prefix ? (myAddress+"_") : "";
    }

    /**
     * Returns the transferred file named by the success callback, or null on failure or timeout.
     * The one-element array lets the anonymous listener hand back its result.
     */
    private File getSWDLReport(ScenarioManager scenarioManager) {
        final File[] file = new File[1];
        FileTransferListener l = new FileTransferAdapter() {
            public void fileTransferSucceeded(String strFileId) {
                file[0] = new File(strFileId);
                synchronized (this) {
                    this.notify();
                }
            }

            public void fileTransferFailed(String strFileId) {
                synchronized (this) {
                    this.notify();
                }
            }
        };
        try {
            // execute runs while this thread holds the listener's monitor. The callback cannot
            // notify until wait releases the monitor, so a reply arriving right after execute
            // cannot be missed. wait returns after myTimeout even without a notify.
            synchronized (l) {
                scenarioManager.getSWUpdateReportScenario(l).execute();
                l.wait(myTimeout);
            }
        } catch (Exception e) {
        	Logger.getLogger(getClass()).fatal("Getting SW update report failed", e);
        }
        return file[0];
    }

    /**
     * The raw alarm history is read over FTP from the /ram/ folder.
     */
    private File getRawAlarmHistory(String address, String ftpAddress) {
        return getFile(myFtpClient, address, ftpAddress, "RawAlarmHistory.txt", "/ram/");
    }

    /**
     * Returns the decompressed first file from the frequency difference scenario. It returns null
     * when the scenario fails, reports no files or does not answer within myTimeout.
     */
    private File getFrequencyHistory(ScenarioManager scenarioManager) {
        final File[] file = new File[1];
        final FrequencyDifferenceDataScenario[] scenario = new FrequencyDifferenceDataScenario[1];
        FrequencyDifferenceDataListener l = new FrequencyDifferenceDataListener() {
            public void frequencyDifferenceDataStarted() {
            }

            public void frequencyDifferenceDataFailed(int reason) {
                synchronized (this) {
                    this.notify();
                }
            }

            public void frequencyDifferenceDataReceived(FrequencyData[] frequencyData) {
                // The listener reaches the scenario through this array, because the scenario is
                // created after the listener. Only the first key of the file map is used.
                if (scenario[0].getFiles().size() > 0) {
                    file[0] = decompress((File)scenario[0].getFiles().keySet().iterator().next());
                }
                synchronized (this) {
                    this.notify();
                }
            }
        };
        // The transfer listener passed here is a plain adapter, so per-file transfer events are
        // ignored and only the data callbacks count.
        scenario[0] = (FrequencyDifferenceDataScenario)scenarioManager.getFrequencyDifferenceDataScenario(l, new FileTransferAdapter());
        try {
            synchronized (l) {
                scenario[0].execute();
                l.wait(myTimeout);
            }
        } catch (Exception e) {
        	Logger.getLogger(getClass()).fatal("Getting frequency history failed", e);
        }
        return file[0];
    }

    /**
     * Tries AntennaConfigurationData.xml first and then AntennaConfigData.xml in /rom/, because
     * either name may be present.
     */
    private File getAntennaConfData(String address, String ftpAddress) {
        File f = getFile(myFtpClient, address, ftpAddress, ANTENNADATA, "/rom/");
        if (f == null) {
            f = getFile(myFtpClient, address, ftpAddress, ANTENNADATA_NEW, "/rom/");
        }
        return f;
    }

    private File getHWInformation(String address, String ftpAddress) {
        return getFile(myFtpClient, address, ftpAddress, HWINFORMATION, "/ram/");
    }

    private File getFileDirectory(String address, String ftpAddress) {
        return getFile(myFtpClient, address, ftpAddress, FILEDIR, "/rom/");
    }

    /**
     * Fetches the parameter map for the given btsScSw value and writes it as XML to a temporary
     * file. It returns null when the request fails, when saving fails, or when no answer comes
     * within myTimeout.
     */
    private File getRADParams(ScenarioManager scenarioManager, final String btsScSw) {
        final File[] file = new File[1];
        RadParamsListener listener = new RadParamsAdapter() {
            public void paramsGetSuccessful(Map<Long, Long> radParams) {
                synchronized (this) {
                    try {
                        File f = File.createTempFile("cli", ".tmp");
                        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(f)));
                        out.print(createRadParamsContent(radParams));
                        out.close();
                        file[0] = f;
                    } catch (Exception e) {
                    	Logger.getLogger(getClass()).error("Failed to save R&D parameters file from "+btsScSw, e);
                    }
                    this.notify();
                }
            }

            public void paramsGetFailed(int reason) {
                synchronized (this) {
                    this.notify();
                }
            }
        };
        synchronized (listener) {
            try {
                scenarioManager.getRadParamsGetScenario(listener, btsScSw).execute();
                listener.wait(myTimeout);
            } catch (Exception e) {
            	Logger.getLogger(getClass()).fatal("Getting R&D parameters from "+btsScSw+" failed", e);
            }
        }
        return file[0];
    }

    /**
     * Writes each map entry as a RadParam element, in the map's iteration order. An entry 5→12
     * becomes an index number of 5 and a value of 12 inside RadParamsGetResponse, wrapped in
     * RadParamsWrapper.
     */
    private String createRadParamsContent(Map<Long, Long> radParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); 
        sb.append("\n<RadParamsWrapper>"); 
        sb.append("\n<RadParamsGetResponse>"); 
        Iterator<Long> i = radParams.keySet().iterator();
        while (i.hasNext()) {
            long number = i.next();
            long value = radParams.get(number);
            sb.append("\n<RadParam>"); 
            sb.append("\n<_paramIndexNumber>"); 
            sb.append(number); 
            sb.append("</_paramIndexNumber>"); 
            sb.append("\n<_paramValue>"); 
            sb.append(value); 
            sb.append("</_paramValue>"); 
            sb.append("\n</RadParam>"); 
        }
        sb.append("\n</RadParamsGetResponse>"); 
        sb.append("\n</RadParamsWrapper>"); 
        return sb.toString();
    }

    /**
     * Saves the active test list as XML in a temporary file. Returns null on failure, timeout or a
     * save error.
     */
    private File getActiveTests(ScenarioManager scenarioManager) {
        final File[] file = new File[1];
        TestControlListener listener = new TestControlAdapter() {
            public void activeTestsReceived(Vector vecActiveTests) {
                synchronized (this) {
                    try {
                        File f = File.createTempFile("cli", ".tmp");
                        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(f)));
                        out.print(createActiveTestsContent(vecActiveTests));
                        out.close();
                        file[0] = f;
                    } catch (Exception e) {
                    	Logger.getLogger(getClass()).error("Failed to save active tests file", e);
                    }
                    this.notify();
                }
            }

            public void activeTestsReceiveFailed(int intNackReason) {
                synchronized (this) {
                    this.notify();
                }
            }
        };
        synchronized (listener) {
            try {
                scenarioManager.getActiveTestsScenario(listener).execute();
                listener.wait(myTimeout);
            } catch (Exception e) {
            	Logger.getLogger(getClass()).fatal("Getting active tests failed", e);
            }
        }
        return file[0];
    }

    /**
     * Each element of the list is cast to BtsTest and written with its test type, sequence number
     * and owned flag. An empty list gives only the ActiveTests wrapper.
     */
    private String createActiveTestsContent(Vector tests) {
        StringBuilder sb = new StringBuilder();
        sb.append("<ActiveTests>");
        for (int i=0; i<tests.size(); i++) {
            BtsTest test = (BtsTest)tests.get(i);
            sb.append("<ActiveTest>");
            sb.append("<_testInfo>");
            sb.append(test.getTestType());
            sb.append("</_testInfo>");
            sb.append("<_seqNumber>");
            sb.append(test.getSequenceNumber());
            sb.append("</_seqNumber>");
            sb.append("<_owned>");
            sb.append(test.isOwned());
            sb.append("</_owned>");
            sb.append("</ActiveTest>");
        }
        sb.append("</ActiveTests>");
        return sb.toString();
    }

    /**
     * Saves the licence query data to a temporary file. Returns null on failure, timeout or a save
     * error.
     */
    private File getLicences(ScenarioManager scenarioManager) {
        final File[] file = new File[1];
        final QueryLicenceScenario[] scenario = new QueryLicenceScenario[1];
        LicenceListener listener = new LicenceAdapter() {
            public void queryFailed(int reason) {
                synchronized (this) {
                    this.notify();
                }
            }

            public void querySuccessful(LicenceQueryData[] data) {
                synchronized (this) {
                    try {
                        File f = File.createTempFile("cli", ".tmp");
                        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(f)));
                        // The text written comes from the scenario's getData, not from the data
                        // array passed to the callback.
                        out.print(scenario[0].getData());
                        out.close();
                        file[0] = f;
                    } catch (Exception e) {
                    	Logger.getLogger(getClass()).error("Failed to save licences file", e);
                    }
                    this.notify();
                }
            }
        };
        scenario[0] = (QueryLicenceScenario)scenarioManager.getQueryLicenceScenario(listener);
        synchronized (listener) {
            try {
                scenario[0].execute();
                listener.wait(myTimeout);
            } catch (Exception e) {
            	Logger.getLogger(getClass()).fatal("Getting licences failed", e);
            }
        }
        return file[0];
    }

    private File getSWConfig(String address, String ftpAddress) {
        return getFile(myFtpClient, address, ftpAddress, SWCONFIG, ROM);
    }

    /**
     * Downloads the extended TRS logs over HTTPS with basic authentication. If anything in that
     * attempt throws, it tries once more with a new plain client on port 80. Returns null when
     * both attempts fail.
     */
    private File getTRSLogs(String address, String username, String password, Map<String, String> credentials) {
        String user = username;
        String pass = password;
        Iterator<String> iterator = credentials.keySet().iterator();
        // When either the user name or the password is empty and at least one credential was
        // given, the first credential from the map is used, its key as the user and its value as
        // the password.
        if ((user.length() < 1 || pass.length() < 1) && iterator.hasNext()) { // Use given credentials
            user = iterator.next();
            pass = credentials.get(user);
        }
        HttpClient http = new HttpClient(address, HTTPS_PORT);
        http.setSecure(true);
        http.setUserName(user);
        http.setPassword(pass);
        http.setSocketTimeOut(10*60);
        http.setAuthentication(HttpConstants.Authentication.AUTHENTICATION_BASIC);
        http.setTrustManager(new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        });
        File f = null;
        try {
            File t = File.createTempFile("cli", ".tmp");
            t.deleteOnExit();
            // getSSHParams prepares extra request parameters from log.html, and they are appended
            // to the ExtendedSettings.cgi request.
            String hiddenParams = getSSHParams(http, "log.html", null);
            f = http.getFileSynchronously("protected/ExtendedSettings.cgi"+hiddenParams, t.getAbsolutePath());
        } catch (Exception e) {
        	Logger.getLogger(getClass()).error("Failed to get FTM logs via HTTPS", e);
            try {
                http = new HttpClient(address, HTTP_PORT);
                File t = File.createTempFile("cli", ".tmp");
                t.deleteOnExit();
                String hiddenParams = getSSHParams(http, "log.html", null);
                f = http.getFileSynchronously("protected/ExtendedSettings.cgi"+hiddenParams, t.getAbsolutePath());
            } catch (Exception ee) {
            	Logger.getLogger(getClass()).error("Failed to get FTM logs via HTTP", ee);
            }
        }
        return f;
    }

    /**
     * Asks the TRS, through the BTS connection, for all measurement data. The request covers 96
     * interval counters and includes the current counter. The response names where the file is and
     * how to fetch it; when the status is ok and the protocol is HTTP or HTTPS, the file is
     * downloaded and decompressed. Any other outcome is logged and gives null.
     */
    private File getTRSPMFile(BTSConnection connection, String address) {
        int seqnum = connection.createScenario();
        connection.sendToBTS(new TRSRequest(seqnum, "<measDataReq><scope>all</scope><intervalCounter>96</intervalCounter><currentCounterIncluded>yes</currentCounterIncluded></measDataReq>"));
        BTSMessage response = connection.receiveFromBTS(seqnum, myTimeout);
        if (response instanceof TRSResponse) {
        	Node content = ((TRSResponse)response).getTRSResponse();

            DomParserHelper.StringTarget typeTarget = new DomParserHelper.StringTarget(TRS_MEAS_DATA_RSP, TRS_FILE_RETRIEVAL_INFO, TRS_PROTOCOL);
            DomParserHelper.StringTarget userNameTarget = new DomParserHelper.StringTarget(TRS_MEAS_DATA_RSP, TRS_FILE_RETRIEVAL_INFO, TRS_USER_ID);
            DomParserHelper.CharArrayTarget passwordTarget = new DomParserHelper.CharArrayTarget(TRS_MEAS_DATA_RSP, TRS_FILE_RETRIEVAL_INFO, TRS_PASSWORD);
            DomParserHelper.StringTarget ipTarget = new DomParserHelper.StringTarget(TRS_MEAS_DATA_RSP, TRS_FILE_RETRIEVAL_INFO, TRS_IP_ADDRESS);
            DomParserHelper.StringTarget fileNameTarget = new DomParserHelper.StringTarget(TRS_MEAS_DATA_RSP, TRS_FILE_RETRIEVAL_INFO, TRS_FILE_NAME);
            DomParserHelper.StringTarget statusTarget = new DomParserHelper.StringTarget(TRS_MEAS_DATA_RSP, TRS_STATUS);

            // One pass over the response fills every target. A target stays null when its element
            // is missing.
            DomParserHelper.parseTarget(content, typeTarget, userNameTarget, ipTarget, passwordTarget, fileNameTarget, statusTarget);

            if (statusTarget != null && statusTarget.getValue() != null && statusTarget.getValue().equalsIgnoreCase(TRS_OK_STATUS)) {
                if (typeTarget.getValue().toUpperCase().startsWith(HTTP)) {
                    // Both the port and the host are taken from the ipAddress value.
                    // DEFAULT_HTTPS_PORT is passed as the default port, even for plain HTTP.
                    int port = com.nokia.em.poseidon.comm.http.Tools.getTransferPort(ipTarget.getValue(), DEFAULT_HTTPS_PORT);
                    String host = com.nokia.em.poseidon.comm.http.Tools.getTransferIPAddress(ipTarget.getValue());
                    HttpClient http = new HttpClient(host, port);
                    http.setSecure(typeTarget.getValue().equalsIgnoreCase(HTTPS));
                    http.setUserName(userNameTarget.getValue());
                    http.setPassword(String.valueOf(passwordTarget.getValue()));
                    http.setAuthentication(HttpConstants.Authentication.AUTHENTICATION_BASIC);
                    http.setTrustManager(new X509TrustManager() {
                        public void checkClientTrusted(X509Certificate[] chain, String authType) {
                        }
                        public void checkServerTrusted(X509Certificate[] chain, String authType) {
                        }
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    });
                    File f = null;
                    try {
                        File t = File.createTempFile("cli", ".tmp");
                        t.deleteOnExit();
                        f = decompress(http.getFileSynchronously(fileNameTarget.getValue(), t.getAbsolutePath()));
                    } catch (Exception e) {
                    	Logger.getLogger(getClass()).error("Failed to get TRS PM file", e);
                    }
                    return f;
                }
                else {
                	Logger.getLogger(getClass()).error("Protocol is not HTTP, other protocols are not supported.");
                }
            }
            else {
            	Logger.getLogger(getClass()).error("Failed to get TRS PM file");
            }
        }
        else {
        	Logger.getLogger(getClass()).error("Failed to get proper response for TRSRequest");
        }
        return null;
    }

    /**
     * Returns the software version file named by the success callback, or null on failure or
     * timeout. It uses the same hold-then-wait pattern as getSWDLReport.
     */
    private File getCurrentBD(ScenarioManager scenarioManager) {
        final File[] file = new File[1];
        FileTransferListener l = new FileTransferAdapter() {
            public void fileTransferSucceeded(String strFileId) {
                file[0] = new File(strFileId);
                synchronized (this) {
                    this.notify();
                }
            }

            public void fileTransferFailed(String strFileId) {
                synchronized (this) {
                    this.notify();
                }
            }
        };
        try {
            synchronized (l) {
                scenarioManager.getSWVersionScenario(l).execute();
                l.wait(myTimeout);
            }
        } catch (Exception e) {
        	Logger.getLogger(getClass()).fatal("Getting SW versions failed", e);
        }
        return file[0];
    }

    /**
     * Replaces any pending techlog timeout with a new one. If no transfer event arrives in time,
     * the task clears the flag and wakes the waiter in run, and the techlog fetch is then reported
     * as failed.
     */
    private void startNewTechlogFileTransferTask() {
        cancelTechlogFileTransferTask();
        myTechlogFileTransferTask = new TimerTask() {
            public void run() {
            	Logger.getLogger(getClass()).fatal("Tech log file transfer timeout");
                synchronized (myTechlogListener) {
                    myTechlogTransferOngoing = false;
                    myTechlogListener.notify();
                }
            }
        };
        // 1000*20*60 ms is 1,200,000 ms, which is 20 minutes.
        myTechlogFiletransferTimer.schedule(myTechlogFileTransferTask, 1000*20*60);
    }

    /**
     * Cancelling stops the task from running if it has not run yet. Calling it again on an already
     * cancelled task has no effect.
     */
    private void cancelTechlogFileTransferTask() {
        if (myTechlogFileTransferTask != null) {
            myTechlogFileTransferTask.cancel();
        }
    }

    /**
     * Same pattern as the techlog watchdog, but for PM transfers. On timeout the PM wait ends, and
     * the PM fetch is reported as fetched only if savePMFile still succeeds.
     */
    private void startNewPMFileTransferTask() {
        cancelPMFileTransferTask();
        pmFileTransferTask = new TimerTask() {
            public void run() {
            	Logger.getLogger(getClass()).fatal("PM file transfer timeout");
                synchronized (myPMListener) {
                    myPMTransferOngoing = false;
                    myPMListener.notify();
                }
            }
        };
        // 1000*5*60 ms is 300,000 ms, which is 5 minutes.
        myPMFiletransferTimer.schedule(pmFileTransferTask, 1000*5*60);
    }

    private void cancelPMFileTransferTask() {
        if (pmFileTransferTask != null) {
            pmFileTransferTask.cancel();
        }
    }

	/**
	 * File fetching does not use the configuration manager, so it is destroyed.
	 */
	@Override
	protected void dealWithConfigurationManager(BTSConfigurationManager configurationManager) {
		configurationManager.destroy();		
	}

	/**
	 * Fetching only reads from the BTS, so a read-only connection is requested unless another type
	 * is given.
	 */
	@Override
	protected String getDefaultConnectionType() {		
		return "read-only";
	}

}
