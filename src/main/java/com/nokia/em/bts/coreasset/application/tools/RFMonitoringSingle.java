/*
 * Runs an RF scanning capture on one antenna line of a BTS and turns the captured file into an HDF
 * file through the MATLAB runtime. run validates the options, connects if no connection was passed
 * in, finds the antenna unit, and hands over to getRFScanFile. getRFScanFile starts the scan
 * scenario and then blocks until the anonymous RFTestListener wakes it. It then names the output
 * with createHDFFile and converts with convertProtoBufToHDF. myAddress and mySiteName are set in
 * run before the scan, and later steps read them, including the listener callbacks. Each outcome
 * is recorded in the FeedbackResult that run returns.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.mathworks.toolbox.javabuilder.MWException;
import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.coreasset.configuration.Unit;
import com.nokia.em.bts.coreasset.scenario.ScenarioManager;
import com.nokia.em.bts.coreasset.scenario.ScenarioManagerImpl;
import com.nokia.em.bts.coreasset.scenario.btstests.rftest.RFCell;
import com.nokia.em.bts.coreasset.scenario.btstests.rftest.RFTest;
import com.nokia.em.bts.coreasset.scenario.btstests.rftest.RFTestListener;
import com.nokia.em.bts.rfview.RFScan;
import com.nokia.em.bts.rfview.conversion.ProtoBufToHDF;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.poseidon.util.PCmdLineParams;
import com.nokia.widgets.text.TimestampFormatter;
import com.nokia.widgets.util.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A single tool for creating RFMonitoring
 * 
 */
public class RFMonitoringSingle extends ToolBase {
    
    /**
     * Name of the command-line option that selects the operation; its value is checked against
     * TYPE_VALUE without regard to case.
     */
    private static final String ARG_TYPE = "type";
    // RF scanning feature:
    private static final String[] TYPE_VALUE = { "RFScanning" };
    
    /**
     * Required only when captype is RX_CARRIER, where createRFTest parses it as an integer for the
     * RFCell.
     */
    private static final String ARG_CELL = "cell";
    
    /**
     * Required whenever captype is given; it must equal the distinguished name of an AntennaLine
     * unit exactly, and it is also passed to RFTest.
     */
    private static final String ARG_ANTENNA = "antenna";
    
    /**
     * Capture length passed to every RFTest this tool builds, whatever the capture type.
     */
    private static final int CAPLENGTH_DEFAULT_VALUE = 10;
    
    /**
     * Required once type is given; it is checked case-insensitively against CAPTYPE_VALUE.
     */
    private static final String ARG_CAPTYPE = "captype";
    
    /**
     * Index 2 (RX_CARRIER) selects the cell-based test. Any other accepted value is upper-cased
     * and passed to RFTest.CaptureType.valueOf, which throws if no constant has that exact name.
     */
    private static final String[] CAPTYPE_VALUE = { "RX_COMBINED", "RX_COMBINED_RAW", "RX_CARRIER" };
    
    /**
     * Set from the BTS information at the start of run and used in every console message,
     * including those printed by the listener callbacks.
     */
    private String myAddress;
    
    /**
     * Written once by the static initializer; run checks it before doing anything else.
     */
    private static boolean isMatLabInstalled;
    
    /**
     * Set in run from the site before the scan, so createHDFFile and the converter call see the
     * site name.
     */
    private String mySiteName;

    static {
        boolean success;
        // Catching Throwable rather than Exception also covers linkage errors raised while the
        // native runtime loads, so class loading itself never fails here.
        try {
            // The following will throw exception if proper runtime libraries
            // aren't setup.
            new RFScan();
            success = true;
        } catch (Throwable e) {
            success = false;
            Logger.getLogger(RFMonitoringSingle.class).error("Error in initializing MATLAB", e);
            // The library search paths are logged because a failed runtime load usually depends on
            // them.
            logPathVariables();
        }
        isMatLabInstalled = success;
    }

    /**
     * On Windows, native libraries are found through PATH, so LD_LIBRARY_PATH is only logged on
     * other systems.
     */
    private static void logPathVariables() {
        Logger logger = Logger.getLogger(RFMonitoringSingle.class);
        logger.error("PATH=" + System.getenv("PATH"));
        if (!SystemUtils.isWindows()) {
            logger.error("LD_LIBRARY_PATH=" + System.getenv("LD_LIBRARY_PATH"));
        }
    }
    
    @Override
    public OperationResult run(ConnectionInformation c, BTSInformation btsInformation, PCmdLineParams args) {
        ConnectionInformation connectionInfo = c;
        parseCommonParamsFrom(args);
        myAddress = btsInformation.getBTSAddress();
        FeedbackResult result = new FeedbackResult(myAddress);
        // This is checked before the parameters, so a missing runtime is reported even when the
        // arguments are also wrong.
        if (!isMatLabInstalled) {
            Console.error("Matlab runtime is not installed, please download the matlab from http://cn.mathworks.com/products/compiler/mcr/.");
            result.setOK(false);
            result.setFeedback("Matlab runtime not installed");
            result.setExitCode(ExitCode.RFMONITORING_MATLAB_NOT_INSTALL);
            return result;
        }
        if (!isParametersValid(args, result)) {
            return result;
        }

        // Records whether the connection is opened in this call; the flag goes to disconnect at
        // the end.
        boolean disconnect = (c == null);
        if (connectionInfo == null) {
            connectionInfo = connect(btsInformation.getBTSAddress(), btsInformation.getUserName(),
                    btsInformation.getPassword(), getCredentialsFrom(args));
        }
        BTSConnection connection = connectionInfo.getConnection();
        
        if (connectionInfo.isConnected()) {
            
            // Was site already built or must we build it?
            Site site = getSite(connectionInfo);
            setSiteName(site.getName());
            result.setOperationalState(getOperationalStateText(site));

            List<Unit> units = site.getCabinet().getUnits();
            // Validation has already required this option, so argAntenna is non-null in the
            // comparison below.
            String argAntenna = args.getFirstValue(ARG_ANTENNA);
            Unit antUnit = null;
            // Takes the first AntennaLine unit whose distinguished name matches case-sensitively;
            // units of any other type are skipped even if their name matches.
            for (Unit unit : units) {
                if ("AntennaLine".equals(unit.getUnitType())) {
                    if (argAntenna.equals(unit.getDistName())) {
                        antUnit = unit;
                        break;
                    }
                }
            }
            // If no unit matched, no scan runs, but the connection is still handed to disconnect
            // below.
            if(antUnit == null) {
                result.setOK(false);
                result.setFeedback("Antenna not found");
                result.setExitCode(ExitCode.RFMONITORING_ANTENNA_NOT_FOUND);
                Console.error(new StringBuilder("RF Monitoring failed (").
                        append(argAntenna).append(" not found) in ").append(myAddress).toString());
            }else {
                ScenarioManager scenarioManager = new ScenarioManagerImpl(connection);
                // If the BTS link is down at this point, no scan runs and nothing is printed.
                if (connection.isBTSConnected()) {
                    RFTest rfTest = createRFTest(args);
                    File file = getRFScanFile(connectionInfo, scenarioManager, 
                                              rfTest, result, antUnit);
                    // getRFScanFile returns null when the HDF conversion fails, and it has already
                    // set the failure in the result.
                    if (file != null) {
                        Console.info(new StringBuilder("Successfully got ").append(file.getName()).
                                     append(" from ").append(myAddress).toString());
                    } else {
                        Console.error(new StringBuilder("Failed to get file from ").
                                append(myAddress).toString());
                    }
                }
            }
            disconnect(connectionInfo, disconnect);
        } else {
            // Any connection that did not end up connected is reported through the shared
            // unconnected-result helper.
            createUnconnectedResult(result, connectionInfo);
        }
        return result;
    }

    /**
     * Checks type, then captype, then cell (only for RX_CARRIER), then antenna, and stops at the
     * first problem with COMMON_INVALID_PARAMETERS. Example: "-type rfscanning -captype rx_carrier
     * -antenna X" without -cell passes the first two checks and fails at the cell check with
     * "Missing Parameters".
     */
    private boolean isParametersValid(PCmdLineParams args, FeedbackResult result) {
        
            boolean typeDefined = args.isDefined(ARG_TYPE);
            if (typeDefined) {
                
                if (!isValueValid(TYPE_VALUE, args.getFirstValue(ARG_TYPE))) {
                    Console.error("Invalid type value, type value must be RFScanning"); 
                    result.setOK(false);
                    result.setFeedback("Invalid type value");
                    result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
                    return false;
                }
                
                boolean captypeDefined = args.isDefined(ARG_CAPTYPE);
                if (captypeDefined) {
                    if (!isValueValid(CAPTYPE_VALUE, args.getFirstValue(ARG_CAPTYPE))) {
                        Console.error("Invalid captype value, captype value must be RX_COMBINED|RX_COMBINED_RAW|RX_CARRIER");
                        result.setOK(false);
                        result.setFeedback("Invalid captype value");
                        result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
                        return false;
                    }
                    
                    boolean cellDefined = args.isDefined(ARG_CELL);
                    // Compares without regard to case, as the value check above does.
                    if (args.getFirstValue(ARG_CAPTYPE).equalsIgnoreCase(CAPTYPE_VALUE[2]) && !cellDefined) {
                        Console.error("Parameter -cell is mandatory when captype is RX_CARRIER");
                        result.setOK(false);
                        result.setFeedback("Missing Parameters");
                        result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
                        return false;
                    }
                    
                    boolean antennaDefined = args.isDefined(ARG_ANTENNA);
                    if (!antennaDefined) {
                        Console.error("Parameter -antenna is mandatory"); 
                        result.setOK(false);
                        result.setFeedback("Missing Parameters");
                        result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
                        return false;
                    }
                } else {
                    Console.error("Parameter -captype is mandatory"); 
                    result.setOK(false);
                    result.setFeedback("Missing Parameters");
                    result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
                    return false;
                }
            } else {
                Console.error("Parameter -type is mandatory"); 
                result.setOK(false);
                result.setFeedback("Missing Parameters");
                result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);  
                return false;
            }
        return true;
    }
    
    /**
     * Compares case-insensitively, so "rfscanning" matches "RFScanning"; a null value matches
     * nothing, because equalsIgnoreCase(null) is false.
     */
    private boolean isValueValid(String[] tpyeValue, String value) {
        for (String type : tpyeValue) {
            if (type.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the site already held by the connection information and builds the hardware model from
     * the connection only when none is there.
     */
    private Site getSite(ConnectionInformation connectionInfo) {
        Site site = connectionInfo.getSite();
        if (site == null) {
            site = buildHWModel(connectionInfo.getConnection());
        }
        return site;
    }
    
    /**
     * RX_CARRIER uses the cell constructor, which needs a decimal integer cell value for parseInt.
     * Other types are converted by upper-casing, e.g. "rx_combined_raw" becomes
     * CaptureType.RX_COMBINED_RAW.
     */
    private RFTest createRFTest(PCmdLineParams args) {
            RFTest rfTest = null;
            if (args.getFirstValue(ARG_CAPTYPE).equalsIgnoreCase(CAPTYPE_VALUE[2])) {
                RFCell rfCell = new RFCell(Integer.parseInt(args.getFirstValue(ARG_CELL)));
                rfTest = new RFTest(args.getFirstValue(ARG_ANTENNA), rfCell, CAPLENGTH_DEFAULT_VALUE);
            } else {
                rfTest = new RFTest(args.getFirstValue(ARG_ANTENNA), CAPLENGTH_DEFAULT_VALUE,
                        RFTest.CaptureType.valueOf(args.getFirstValue(ARG_CAPTYPE).toUpperCase()));
            }
        return rfTest;
    }
    
    /**
     * Collects the antenna and radio metadata, starts the scan and waits for a terminal listener
     * callback. It then converts the received capture and returns the HDF file, or null if the
     * conversion threw.
     */
    private File getRFScanFile(ConnectionInformation connectionInfo, 
            ScenarioManager scenarioManager, RFTest rfTest,
            FeedbackResult result, Unit antUnit) {
        // A one-element array lets the anonymous listener write the received path, because it can
        // only capture effectively final locals.
        final File[] files = new File[1];
        final RFTestListener rftestListener = new RFTestListener() {

            // START REGION : RFTestListener
            @Override
            public void started() {
                Console.info(new StringBuilder("RF Monitoring started in ")
                        .append(myAddress).toString());
            }

            @Override
            public void startFailed(StartFailure failReason) {
                // Marks failure and then wakes the thread waiting in getRFScanFile.
                result.setOK(false);
                result.setExitCode(ExitCode.RF_TEST_START_FAILED);
                Console.info(new StringBuilder("RF Monitoring start failed(")
                        .append(failReason).append(") in ").append(myAddress)
                        .toString());
                // notify must be called while holding the monitor. Here `this` is the listener,
                // the same object the caller waits on.
                synchronized (this) {
                    this.notify();
                }
            }

            @Override
            public void fileTransferStarted() {
                Console.info(new StringBuilder(
                        "Downloading RF Monitoring files from ").append(myAddress)
                        .toString());

            }

            @Override
            public void fileReceived(String filename, String path) {
                // Only stores the path and does not wake the waiter, because completion is
                // signalled by completed. If it is called more than once, the last path is kept.
                files[0] = new File(path);
            }

            @Override
            public void aborted() {
                result.setOK(false);
                result.setExitCode(ExitCode.RF_TEST_ABORTED);
                Console.info(new StringBuilder(" RF Monitoring aborted in ")
                        .append(myAddress).toString());
                // As in startFailed, this wakes the thread waiting on the listener.
                synchronized (this) {
                    this.notify();
                }
            }

            @Override
            public void timeout() {
                result.setOK(false);
                result.setExitCode(ExitCode.COMMON_TIMEOUT);
                Console.info(new StringBuilder("RF Monitoring timeout in ")
                        .append(myAddress).toString());
                // A timeout also ends the wait, with COMMON_TIMEOUT recorded.
                synchronized (this) {
                    this.notify();
                }

            }

            // Only logs; it neither changes the result nor wakes the waiter.
            @Override
            public void abortFailed(AbortFailure failReason) {
                Console.info(new StringBuilder("RF Monitoring abort failed(")
                        .append(failReason).append(") in ").append(myAddress)
                        .toString());

            }

            @Override
            public void completed(TestSuccess success) {
                if (success == RFTestListener.TestSuccess.OK) {
                    Console.info(new StringBuilder(
                            "RF Monitoring successfully completed in ")
                            .append(myAddress).toString());
                } else {
                    Console.error(new StringBuilder(
                            "RF Monitoring completed(").append(success).append(
                            ") in ").append(myAddress).toString());
                }
                // Only overwrites when no earlier callback has already failed the result, so the
                // first failure code is kept. For example, after fileTransferFailed sets
                // RF_TEST_FILE_TRANSFER_FAILED, a later completed(OK) leaves that code and OK
                // false.
                if(result.isOK()) {
                    result.setExitCode(getExitCode(success));
                    result.setOK(success == TestSuccess.OK);
                }
                synchronized (this) {
                    this.notify();
                }
            }

            @Override
            public void fileTransferFailed(String filename) {
                // Records the failure but does not wake the waiter; the wait ends at a later
                // terminal callback.
                result.setOK(false);
                result.setExitCode(ExitCode.RF_TEST_FILE_TRANSFER_FAILED);
                Console.error(new StringBuilder("Failed to receive ")
                        .append(removePathFromFilename(filename)).append(
                                " from ").append(myAddress).toString());

            }

            // Maps each known TestSuccess to its ExitCode; any other value gets
            // RF_TEST_UNKNOWN_RESULT.
            private int getExitCode(TestSuccess success) {
                switch (success) {
                case OK:
                    return ExitCode.COMMON_OK;
                case UNABLE_TO_STORE_FILE:
                    return ExitCode.RF_TEST_UNABLE_TO_STORE_FILE;
                case UNABLE_TO_GENERATE_FILE:
                    return ExitCode.RF_TEST_UNABLE_TO_GENERATE_FILE;
                case UNABLE_TO_EXECUTE:
                    return ExitCode.RF_TEST_UNABLE_TO_EXECUTE;
                case TELECOM_NOT_RESPONDING:
                    return ExitCode.RF_TEST_TELECOM_NOT_RESPONDING;
                case TELECOM_NOT_RELEASED:
                    return ExitCode.RF_TEST_TELECOM_NOT_RELEASED;
                default:
                    return ExitCode.RF_TEST_UNKNOWN_RESULT;
                }
                
            }

            // End REGION : RFTestListener
        };
        // The capture date is taken before the scan starts, while the time of capture is taken
        // later during conversion, so the two come from different moments.
        String dateOfCapture = TimestampFormatter.applyShortFormat(Calendar.getInstance());
        String antennaId = "";
        String antennaName = "";
        // "-" stays when the test has no cells or the first cell's LcrId is -1.
        String cellName = "-";
        String radioUnitName = "";
        String radioSerialNumber = "";
        String radioUnitNumber = "";
        // If no antenna unit is given, the empty-string defaults go to the converter.
        if(antUnit != null) {
            // For unit number 3 this gives the id "ANT3" and the display name "ANT 3".
            antennaId = "ANT" + antUnit.getNumber();
            antennaName = "ANT " + antUnit.getNumber();
            radioUnitName = antUnit.getParentUnit().getUnitName();
            radioSerialNumber = antUnit.getParentUnit().getSerialNro();
            radioUnitNumber = antUnit.getParentUnit().getCustomAttributeValue("connectionList");
            //convert [2.0.1] to [2.1]
            radioUnitNumber = radioUnitNumber.replace(".0.", ".");
        }
        // Only the first cell of the test is used for the cell name.
        if (rfTest.getCells() != null) {
            RFCell cell = rfTest.getCells().get(0);
            cellName = cell.getLcrId() != -1 ? String.valueOf(cell.getLcrId()) : "-";
        }
        // The monitor is held across execute. A callback on another thread therefore cannot notify
        // until wait releases the lock, so the signal cannot arrive before this thread waits.
        synchronized (rftestListener) {
            // START RF SCANNING TEST
            scenarioManager
                    .getRFTestScenario(rftestListener, RFTestListener.TestInfo.RFSCANNING,
                            rfTest).execute();
            try {
                // Returns after startFailed, aborted, timeout or completed calls notify. An
                // interrupt is only logged, and conversion still follows.
                rftestListener.wait();
            } catch (InterruptedException e) {
                Logger.getLogger(getClass()).error(
                        "RFTest listener interrupted in " + myAddress, e);
            }
        }

        // The output name is chosen before conversion so the converter writes straight to an
        // unused path.
        File hdfFile = createHDFFile();
        try {
            // The site name fills both BTS name slots, and the cell usage slot gets an empty
            // string. If fileReceived never ran, files[0] is null, the converter call throws, and
            // the catch below returns null.
            convertProtoBufToHDF(files[0], hdfFile, getSiteName(), getSiteName(), cellName, "",
                     antennaName, antennaId, dateOfCapture, "", radioUnitName, radioSerialNumber, radioUnitNumber);
        } catch (Exception e) {
            Console.error(
                    new StringBuilder("Convert to hdf file failed in ").append(
                            myAddress).toString(), e);
            // An earlier failure code from the listener is kept rather than replaced with the
            // conversion code.
            if (result.isOK()) {
                result.setOK(false);
                result.setExitCode(ExitCode.RF_TEST_UNABLE_TO_GENERATE_FILE);
            }
            return null;
        }
        return hdfFile;
    }
    
    /**
     * Builds outDir + "RFMonitoring_<site>_RFScan_<yyyyMMdd>-<HHmm>.hdf". If that name exists,
     * "(1)", "(2)" and so on are inserted before the suffix until a free name is found. Example:
     * "...-1405.hdf" exists, so "...-1405(1).hdf" is tried.
     */
    private File createHDFFile() {
        String fileName = getOutDir() + "RFMonitoring_"+mySiteName+"_RFScan_"
                + getDate(Calendar.getInstance()) + "-" + getTimeStamp("HHmm");
        String suffix = ".hdf";
        File file = new File(fileName + suffix);
        // Only checks existence; the file itself is created by the converter.
        for (int i = 1; file.exists(); i++) {
            file = new File(fileName + "(" + i + ")" + suffix);
        }
        return file;
    }

    /**
     * The Object array order is the positional order the converter expects. The time slot always
     * receives the current time as HH:mm:ss.
     */
    private void convertProtoBufToHDF(File protoBuf, File hdfFile, Object btsName,
            Object btsSCName, Object cellName, Object cellTxRxUsage, Object antennaName,
            Object antennaId, Object dateOfCapture, Object timeOFCapture, Object radioUnitName, 
            Object radioSerialNumber, Object radioUnitNumber) 
            throws MWException {
        // Use HDF converter
        ProtoBufToHDF protoBufToHDF = new ProtoBufToHDF();
        Object[] input = {hdfFile.toString(), protoBuf.toString(), btsName, btsSCName, cellName, 
                cellTxRxUsage, antennaName, antennaId, dateOfCapture, getTimeStamp("HH:mm:ss"), 
                radioUnitName, radioSerialNumber, radioUnitNumber};
        try {
            // The leading 0 is the number of requested outputs, as MATLAB-compiled Java components
            // take nargout first.
            protoBufToHDF.create_hdf_file(0, input);
            // In verbose mode, the raw capture is also kept beside the HDF file.
            if (myVerbose) {
                // The raw .rfcap copy takes the HDF file's path with its suffix changed.
                if (copyFile(protoBuf, new File(hdfFile.getPath().replaceAll(
                        "hdf$", "rfcap")))) {
                    Console
                            .debug(new StringBuilder(
                                    "Save original capture file successfully in ")
                                    .append(myAddress).toString());
                } else {
                    Console.warn(new StringBuilder(
                            "Failed to save original capture file in ").append(
                            myAddress).toString());
                }
            }
        } finally {
            // Runs in finally, so the converter's native resources are released even when the
            // conversion throws.
            protoBufToHDF.dispose();
        }
    }

    /**
     * Provides date string for the given calendar in format yyyyMMdd.
     * 
     * 
     * @param time
     *            a calendar object
     * @return String in format yyyyMMdd
     */
    public String getDate(Calendar time) {
        // The formatter takes the calendar's time zone, so the date is the calendar's local date
        // and not the JVM default's.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(time.getTimeZone());
        return dateFormat.format(time.getTime());
    }
    
    /**
     * Provides timestamp in the given format for the current time.
     * 
     * 
     * @param timeFormat
     *            The format of the timestamp as defined in
     *            <code>SimpleDateFormat</code>.
     * 
     * @return Timestamp in the given format.
     * @see SimpleDateFormat
     */
    protected String getTimeStamp(String timeFormat) {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe and
        // are not shared here.
        Calendar time = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
        dateFormat.setTimeZone(time.getTimeZone());
        return dateFormat.format(time.getTime());
    }
    
    public String getSiteName() {
        return mySiteName;
    }

    /**
     * Called from run before the scan, so the file name and the converter inputs see this value.
     */
    public void setSiteName(String siteName) {
        mySiteName = siteName;
    }
    
    @Override
    protected String getDefaultConnectionType() {
        return "read-only";
    }
}
