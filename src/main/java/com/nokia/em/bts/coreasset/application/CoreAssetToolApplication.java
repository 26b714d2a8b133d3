/*
 * Runs one command-line operation, chosen by the op argument, and ends the JVM with that
 * operation's exit code. The constructor does all the work in order: it sets up logging, then the
 * HTTPS and locale system properties, the ANSI console and the output writer, and then starts the
 * runtime. It then resolves the op value through Operations to a class in the tools package,
 * builds that class reflectively in getToolImpl and executes it. Any failure along that path
 * becomes COMMON_INVALID_OPERATION. A free-space check and a summary line follow before
 * System.exit, and getToolImpl and getSupportedTools are also exposed as static helpers.
 */
package com.nokia.em.bts.coreasset.application;

import com.nokia.em.bts.coreasset.application.tools.OperationResult;
import com.nokia.em.bts.coreasset.application.tools.ToolImpl;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.application.util.LogWriter;
import com.nokia.em.poseidon.PoseidonRuntime;
import com.nokia.em.poseidon.PoseidonStarter;
import com.nokia.em.poseidon.comm.http.Tools;
import com.nokia.em.poseidon.util.PCmdLineParams;
import com.nokia.em.poseidon.util.logging.TruncatingFileAppender;
import com.nokia.widgets.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;
import org.fusesource.jansi.AnsiConsole;

public class CoreAssetToolApplication {

	/**
	 * These numeric and text settings are handed unchanged to the TruncatingFileAppender in
	 * initLogger, so they only matter when logging is not switched off with nolog.
	 */
	private final static int LOG_SEARCH_BUFFER_SIZE = 1000;
	private final static int LOG_SAMPLE_SIZE = 10;
	private final static int LOG_MAX_FILE_COUNT = 100;
	private final static int LOG_MAX_BACKUPS = 3;
	private final static String LOG_CUT_STOP = "50";
	private final static String LOG_CUT_START = "10";
	private final static String LOG_SIZE = "10MB";
	private static final String LOG_FILENAME = "Tool.log";
	/**
	 * Each entry holds a UTC timestamp with milliseconds and a literal Z, then the thread, logger
	 * name, level and message, followed by two line separators so a blank line separates entries.
	 */
	private static final String LOG_PATTERN = "%d{yyyy-MM-dd'T'HH:mm:ss.SSS'Z'}{UTC} [%t] [%c] [%p] %m%n%n";
	private static final String ARG_DEBUG = "debug";
	private static final String ARG_NOLOG = "nolog";
	private static final String ARG_OP = "op";
	private static final String ARG_OUTPUT = "output";
	private static final String LANGUAGE_EN = "en";
	private static final String COUNTRY_US = "US";
	private static final String USER_LANGUAGE = "user.language";
	private static final String USER_COUNTRY = "user.country";
	private static final String ACCEPT_UNSECURE_CONN = "acceptUnsecureConn";
	private static final String ACCEPT_ALL_CERTS = "acceptAllCerts";
	private static final String HTTPS_PROTOCOLS = "https.protocols";
	private static final String HTTPS_CIPHER_SUITES = "https.cipherSuites";
	/**
	 * These are candidate protocol and cipher-suite lists; the constructor passes each one through
	 * Tools and stores the result in the matching https system property.
	 */
	private static final String SUPPORTED_TLS_VERSIONS = "TLSv1.2,TLSv1";
	private static final String SUPPORTED_CIPHER_SUITES = "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,TLS_DHE_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_256_GCM_SHA384,TLS_RSA_WITH_AES_256_CBC_SHA256,TLS_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,TLS_DHE_RSA_WITH_AES_128_CBC_SHA256,TLS_DHE_RSA_WITH_AES_128_CBC_SHA,TLS_RSA_WITH_AES_128_GCM_SHA256,TLS_RSA_WITH_AES_128_CBC_SHA256,TLS_RSA_WITH_AES_128_CBC_SHA,SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA,SSL_RSA_WITH_3DES_EDE_CBC_SHA,SSL_RSA_WITH_RC4_128_SHA";

	/**
	 * Maps each accepted op value to the simple name of its implementation class in the tools
	 * package. Lookup uses the upper-cased op value, so op=resetcell and op=ResetCell both select
	 * RESETCELL. GETACTIVEALARMS and CHECKALARMS share one class.
	 */
	enum Operations {
		
		RESET("ResetImpl"),
		RESETUNIT("ResetUnitImpl"),
		RESETCELL("ResetCellImpl"),
		BLOCKCELL("BlockCellImpl"),
		UNBLOCKCELL("UnblockCellImpl"),
		COLLECTFILES("FileCollectorImpl"),
		SWUPDATE("SWUpdateImpl"),
		COMMISSIONING("CommissioningImpl"),
		BLOCK("BlockImpl"),
		UNBLOCK("UnblockImpl"),
		CHANGESECURITY("EthernetSecurityImpl"),
		BATCH("BatchImpl"),
		CHECKALARMS("CheckAlarmsImpl"),
		CHECKLINKSTATUS("TransmissionStatusImpl"),
		GETSUPPORTPOWER("RFMaximumOutputPowerImpl"),
		GETSWVERSIONS("GetSwVersions"),
		GETCONFIG("GetCommissioningFile"),
		GETALARMHISTORY("GetAlarmHistory"),
		GETGPSSTATUS("GetGPSStatus"),
		GETACTIVEALARMS("CheckAlarmsImpl"),
                CHANGERADPARAMS("ChangeRADParamsImpl"),
                GETRADPARAMS("GetRADParamsImpl"),
		BLOCKUNIT("BlockUnitImpl"),
		UNBLOCKUNIT("UnblockUnitImpl"),
		REMOTE("RemoteImpl"),
		CONSOLE("ConsoleImpl"),
		RFTEST("RFTestImpl"),
		IPTEST("IPTestImpl"),
		CALIBRATETILT("CalibrateTiltImpl"),
		CONFIGURETILT("ConfigureTiltImpl"),
		SETTILT("SetTiltImpl"),
		SETTILTRANGE("SetTiltRangeImpl"),
		GETTILTS("GetTiltsImpl"),
		SETMECHANICALTILT("SetMechanicalTiltImpl"),
		ACBARRING("ACBarringImpl"),
		SETVSWR("SetVSWRThresholdImpl"),
		STARTTUNING("StartVSWRTuningImpl"),
		STOPTUNING("StopVSWRTuningImpl"),
		TESTMODEL("TestModelImpl"),
		BLOCKFAULTS("BlockFaultsImpl"),
		GETACNONOP("GetNonOpBackhaulImpl"),
		SETACNONOP("SetNonOpBackhaulImpl"),
		CHANGENTP("ChangeNTPAddrImpl"),
		RFMONITORING("RFMonitoringImpl"),
		ROLLBACKTOPASSIVESW("RollbackToPassiveSWImpl"),
		SSHSERVICE("SshServiceImpl");
		
		private String myTool;
		
		Operations(String tool) {
			this.myTool = tool;
		}

		public String getTool() {
			return myTool;
		}
	}

	/** Tool entry */
	public static void main(String[] args) {
		// All work, including System.exit, happens inside the constructor, so this call never
		// returns normally.
		new CoreAssetToolApplication(args);
	}

	public CoreAssetToolApplication(String[] args) {

		//Init command line params
		PCmdLineParams commandLineParams = new PCmdLineParams(args);

		// Logging is configured first so that the argument dump on the next line and any later
		// startup errors reach the chosen appender.
		initLogger(commandLineParams);

		Logger.getLogger(getClass()).info(Arrays.toString(args));
		// The JDK HTTPS stack reads https.protocols and https.cipherSuites when it opens
		// connections, so these must be set before any operation connects.
		System.setProperty(HTTPS_PROTOCOLS, Tools.getSupportedProtocols(SUPPORTED_TLS_VERSIONS));
		System.setProperty(HTTPS_CIPHER_SUITES, Tools.getSupportedCipherSuites(SUPPORTED_CIPHER_SUITES));
		System.setProperty(USER_COUNTRY, COUNTRY_US);
		System.setProperty(USER_LANGUAGE,LANGUAGE_EN);

		// Jansi replaces System.out and System.err so that ANSI escape sequences written to them
		// render on terminals without native support.
		AnsiConsole.systemInstall();

		initLogWriter(commandLineParams);

		int exitCode;

		OperationResult operationResult = new OperationResult();
		
		// A failed runtime start is only logged; the operation below is still attempted and may
		// fail on its own.
		try {
			PoseidonStarter.init(commandLineParams);
			// Both certificate-related keys are stored with null values in the runtime parameters
			// once startup has run.
			PoseidonRuntime.getRuntime().getParameters().storeParamValues(ACCEPT_ALL_CERTS, null);
			PoseidonRuntime.getRuntime().getParameters().storeParamValues(ACCEPT_UNSECURE_CONN, null);
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("Problem occurred while initializing Poseidon", e);
		}

		if (!SystemUtils.isAfterJava16()) {
			Console.warn("Java runtime version 7 or newer recommended");
		}

		String operation = "tool";
		try {

			if (args != null) {
				// An op name that matches no constant makes valueOf throw
				// IllegalArgumentException. The catch below turns that into
				// COMMON_INVALID_OPERATION with a Failed to launch message.
				operation = commandLineParams.getFirstValue(ARG_OP);
				Operations op = Operations.valueOf(operation.toUpperCase());
            			
            	if (op.getTool() != null) {
					// getToolImpl returns null when the class cannot be loaded or built, and
					// calling execute on that null throws NullPointerException, which also ends in
					// COMMON_INVALID_OPERATION. The tool receives the whole parsed command line.
					operationResult = getToolImpl(operation).execute(null, commandLineParams);
				} else {
					Console.error("Operation " + operation + " not supported");
					operationResult.setExitCode(ExitCode.COMMON_INVALID_OPERATION);
				}
			} else {
				Console.error("Missing operation");
				operationResult.setExitCode(ExitCode.COMMON_INVALID_OPERATION);
			}

		} catch (Exception e) {
			Console.error("Failed to launch " + operation, e);
			operationResult.setExitCode(ExitCode.COMMON_INVALID_OPERATION);
		}

		// Runs after the operation whatever its result, so low-space or permission warnings appear
		// just before the summary line.
		checkFileSystem();

		exitCode = operationResult.getExitCode(); //Exit code is determined here for every operation.
		
		Console.info(getOperationsFinishedText(exitCode));

		System.exit(exitCode);
	}

	/**
	 * Creates a probe file in the working directory and one in the default temp directory, then
	 * reads the usable space of each file's partition. If either is below 1,048,576 bytes, one
	 * warning is printed. If file creation fails, for example without write permission, the
	 * exception is caught and reported as two warnings instead.
	 */
	private void checkFileSystem() {
		File currentWorkingDirFile = null;
		File defaultTmpDirFile = null;

		try {
			currentWorkingDirFile = File.createTempFile("cli", ".tmp", new File(System.getProperty("user.dir")));
			defaultTmpDirFile = File.createTempFile("cli", ".tmp");

			long currentWorkingDirFreeSpaceBytes = currentWorkingDirFile.getUsableSpace();
			long defaultTmpDirFreeSpaceBytes = defaultTmpDirFile.getUsableSpace();

			long oneMegaByte = 1024 * 1024;
			if (currentWorkingDirFreeSpaceBytes < oneMegaByte || defaultTmpDirFreeSpaceBytes < oneMegaByte) {
				Console.warn("The file system has very low available disk space");
			}

		} catch (Exception e) {

			Console.warn("The tool doesn't have write access to the working directory and/or default temporary folder", e);
			Console.warn("If you encounter any problems, check tool's access rights");

		} finally {

			// Deletes the probe files whether or not the check succeeded; a reference stays null
			// if its createTempFile call failed.
			com.nokia.em.bts.rp.master.tool.Tools.deleteFile(currentWorkingDirFile);
			com.nokia.em.bts.rp.master.tool.Tools.deleteFile(defaultTmpDirFile);
		}
	}

	/**
	 * With nolog, the root logger only gets a NullAppender and its level is left unchanged;
	 * otherwise entries go to the relative file Tool.log.
	 */
	private void initLogger(PCmdLineParams commandLineParams) {

		if (commandLineParams.isDefined(ARG_NOLOG)) {
			Logger.getRootLogger().addAppender(new NullAppender());
		} else {
			TruncatingFileAppender fileAppender = new TruncatingFileAppender();
			fileAppender.setFile(LOG_FILENAME);
			fileAppender.setLayout(new EnhancedPatternLayout(LOG_PATTERN));
			fileAppender.setMaxFileSize(LOG_SIZE);
			fileAppender.setStartCutPercentage(LOG_CUT_START);
			fileAppender.setStopCutPercentage(LOG_CUT_STOP);
			fileAppender.setMaxBackupIndex(LOG_MAX_BACKUPS);
			fileAppender.setSearchBufferSize(LOG_SEARCH_BUFFER_SIZE);
			fileAppender.setSampleSize(LOG_SAMPLE_SIZE);
			fileAppender.setMaxLogFileCount(LOG_MAX_FILE_COUNT);
			// activateOptions applies the settings above, so it must follow every setter and come
			// before the appender is attached.
			fileAppender.activateOptions();

			boolean debugEnabled = commandLineParams.isDefined(ARG_DEBUG);
			// The debug flag lowers the threshold from DEBUG to ALL, which also lets TRACE entries
			// through.
			Logger.getRootLogger().setLevel(debugEnabled ? Level.ALL : Level.DEBUG);

			Logger.getRootLogger().addAppender(fileAppender);
		}
	}

	/**
	 * Registers a LogWriter for the output argument's value among the runtime's objects;
	 * getToolImpl separately reads the same output parameter from the runtime.
	 */
	private void initLogWriter(PCmdLineParams commandLineParams) {
		String log = commandLineParams.getFirstValue(ARG_OUTPUT);

		PoseidonRuntime.getRuntime().addObject(new LogWriter(log, false));
	}

	/**
	 * Exit code 0 yields Operations finished successfully, while for example 3 yields Operations
	 * finished with error code 3.
	 */
	private String getOperationsFinishedText(int exitCode) {
		return "Operations finished " + (exitCode == 0 ? "successfully" : "with error code " + exitCode);
	}

	/**
	 * Resolves an op name case-insensitively to a tools class and builds it through a public
	 * constructor that takes one String, the output directory. An unknown name leaves coretool
	 * empty, so Class.forName gets the bare package prefix and fails. Any load, lookup or
	 * constructor failure is logged and null is returned, so callers must check for null.
	 */
	public static ToolImpl getToolImpl(String operation) {
		String coretool = "";
		try {
		    coretool = Operations.valueOf(operation.toUpperCase()).getTool();
        } catch (Exception exc) {
            coretool = "";
        }
		// Reads output from the runtime parameters, not from the caller's arguments. An absent
		// value becomes the empty string because logdir.getClass() selects the constructor, and a
		// null there would throw.
		String logdir = PoseidonRuntime.getRuntime().getParameters().getFirstValue(ARG_OUTPUT);
		logdir = logdir != null ? logdir : "";
		try {
			return (ToolImpl) Class.forName("com.nokia.em.bts.coreasset.application.tools." + coretool).getConstructor(logdir.getClass()).newInstance(logdir);
		} catch (Exception e) {
			Logger.getLogger(CoreAssetToolApplication.class).error("Failed to create the tool " + coretool, e);
			return null;
		}
	}

    /**
     * Returns a new list of 35 lower-case op names, a subset of Operations. The other 11
     * constants, such as REMOTE, CONSOLE and SSHSERVICE, are left out. Entries use the same
     * spelling that main accepts through its case-insensitive lookup.
     */
    public static List<String> getSupportedTools() {
        List<String> tools = new ArrayList<String>();

        tools.add(Operations.BATCH.toString().toLowerCase());
        tools.add(Operations.BLOCK.toString().toLowerCase());
        tools.add(Operations.BLOCKCELL.toString().toLowerCase());
        tools.add(Operations.BLOCKUNIT.toString().toLowerCase());
        tools.add(Operations.CALIBRATETILT.toString().toLowerCase());
        tools.add(Operations.CHANGESECURITY.toString().toLowerCase());
        tools.add(Operations.CHANGERADPARAMS.toString().toLowerCase());
        tools.add(Operations.CHECKALARMS.toString().toLowerCase());
        tools.add(Operations.CHECKLINKSTATUS.toString().toLowerCase());
        tools.add(Operations.COLLECTFILES.toString().toLowerCase());
        tools.add(Operations.COMMISSIONING.toString().toLowerCase());
        tools.add(Operations.CONFIGURETILT.toString().toLowerCase());
        tools.add(Operations.GETACTIVEALARMS.toString().toLowerCase());
        tools.add(Operations.GETALARMHISTORY.toString().toLowerCase());
        tools.add(Operations.GETCONFIG.toString().toLowerCase());
        tools.add(Operations.GETGPSSTATUS.toString().toLowerCase());
        tools.add(Operations.GETSUPPORTPOWER.toString().toLowerCase());
        tools.add(Operations.GETSWVERSIONS.toString().toLowerCase());
        tools.add(Operations.GETTILTS.toString().toLowerCase());
        tools.add(Operations.IPTEST.toString().toLowerCase());
	    tools.add(Operations.RESET.toString().toLowerCase());
	    tools.add(Operations.RESETCELL.toString().toLowerCase());
	    tools.add(Operations.RESETUNIT.toString().toLowerCase());
        tools.add(Operations.RFTEST.toString().toLowerCase());
        tools.add(Operations.SETMECHANICALTILT.toString().toLowerCase());
        tools.add(Operations.SETTILT.toString().toLowerCase());
        tools.add(Operations.SETTILTRANGE.toString().toLowerCase());
        tools.add(Operations.SWUPDATE.toString().toLowerCase());
	    tools.add(Operations.UNBLOCK.toString().toLowerCase());
	    tools.add(Operations.UNBLOCKCELL.toString().toLowerCase());
        tools.add(Operations.UNBLOCKUNIT.toString().toLowerCase());
	    // Entries after UNBLOCKUNIT break the alphabetical order of the rest; the list is returned
	    // in insertion order as is.
	    tools.add(Operations.GETACNONOP.toString().toLowerCase());
	    tools.add(Operations.SETACNONOP.toString().toLowerCase());
	    tools.add(Operations.CHANGENTP.toString().toLowerCase());
	    tools.add(Operations.GETRADPARAMS.toString().toLowerCase());

        return tools;
    }

}
