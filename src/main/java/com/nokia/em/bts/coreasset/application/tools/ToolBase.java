/*
 * Base class for the command-line tools that work with a BTS. It opens and logs in the management
 * connection, reads commissioning and configuration files from the BTS, and fetches files from an
 * ftm address over SSH, then FTP, then telnet. connect() starts a connection, and a handshake
 * callback starts LoginThread. The connection and authentication listeners report back through the
 * instance flags myConnectionOk, myLoginOk, myConnectTimeouted and myLoginTimeouted, and
 * wait/notify on the listener objects keeps the threads in step. parseCommonParamsFrom fills the
 * timeouts, connection type, keep-connection seconds and output directory that the later calls
 * read, so it runs first. Subclasses supply run() and getDefaultConnectionType().
 */
package com.nokia.em.bts.coreasset.application.tools;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.nokia.em.bts.coreasset.CoreAsset;
import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.DomParserHelper;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.application.util.ProductInfo;
import com.nokia.em.bts.coreasset.application.util.SiteEMFileParser;
import com.nokia.em.bts.coreasset.commissioning.CommissioningAdapter;
import com.nokia.em.bts.coreasset.commissioning.CommissioningManager;
import com.nokia.em.bts.coreasset.configuration.BTSConfigurationManager;
import com.nokia.em.bts.coreasset.configuration.ModelAdapter;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.coreasset.message.BTSMessageFactory;
import com.nokia.em.bts.coreasset.message.CreateDatabaseFile;
import com.nokia.em.bts.coreasset.message.DatabaseFileCreated;
import com.nokia.em.bts.coreasset.scenario.ScenarioManager;
import com.nokia.em.bts.coreasset.scenario.ScenarioManagerImpl;
import com.nokia.em.bts.coreasset.scenario.fileoperation.GetFileFromBTSAdapter;
import com.nokia.em.bts.coreasset.scenario.fileoperation.GetFileFromBTSListener;
import com.nokia.em.bts.coreasset.scenario.hwmanagement.DirectAccessStatusListener;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.ConnectionInfoAdapter;
import com.nokia.em.bts.rp.master.connection.ConnectionInfoListener;
import com.nokia.em.bts.rp.master.connection.HandShakeAdapter;
import com.nokia.em.bts.rp.master.connection.HandShakeListener;
import com.nokia.em.bts.rp.master.filetransfer.FTPTransferInfo;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferClient;
import com.nokia.em.bts.rp.master.message.ActiveConnection;
import com.nokia.em.bts.rp.master.message.BTSMessage;
import com.nokia.em.bts.rp.master.message.FileLoadCompleted;
import com.nokia.em.bts.rp.master.message.LoginUserProfile;
import com.nokia.em.bts.rp.master.message.TRSRequest;
import com.nokia.em.bts.rp.master.message.TRSResponse;
import com.nokia.em.bts.rp.master.security.AuthenticationAdapter;
import com.nokia.em.bts.rp.master.security.AuthenticationListener;
import com.nokia.em.bts.rp.master.security.AuthenticationManager;
import com.nokia.em.bts.rp.master.security.AuthenticationManagerImpl;
import com.nokia.em.bts.rp.master.time.TimeZoneChangeAdapter;
import com.nokia.em.poseidon.PoseidonRuntime;
import com.nokia.em.poseidon.comm.ftp.FtpClient;
import com.nokia.em.poseidon.comm.ftp.FtpException;
import com.nokia.em.poseidon.comm.http.HttpConstants;
import com.nokia.em.poseidon.comm.http.Tools;
import com.nokia.em.poseidon.comm.http.client.HttpClient;
import com.nokia.em.poseidon.frameworks.raml.RAMLValidationContext;
import com.nokia.em.poseidon.frameworks.raml.RAMLValidationResult;
import com.nokia.em.poseidon.util.PCmdLineParams;
import com.nokia.em.poseidon.util.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * connect, LoginThread and the two listener classes share the instance flags below, so two connect
 * calls running at the same time on one instance would overwrite each other's state.
 */
public abstract class ToolBase 
{
    private static final String ARG_SSH = "ssh";
    private static final int SSH_USERNAME_INDEX = 0; 
    private static final int SSH_PASSWORD_INDEX = 1; 
    /**
     * getBTSSCF makes at most this many attempts and sleeps RETRY_DELAY after each failed one, so
     * it can sleep up to 6 x 10 s = 60 s in total.
     */
    protected static final int RETRY_COUNT = 6;
    protected static final long RETRY_DELAY = 10 * 1000L;
    /**
     * These short timeouts are used only by the isSSHEnabled probe; getFileWithSSH uses much
     * longer ones for a real transfer.
     */
    private static final int SSH_KEX_TIMEOUT = 3000; // 3 seconds
    private static final int SSH_CONNECT_TIMEOUT = 2000; // 2 seconds
    private static final String STATUS_LOGIN_FAILED = "Login failed";
    private static final String STATUS_UNREACHABLE = "Unreachable";
    private static final String STATUS_RESERVED = "Reserved";
    private static final String STATUS_PASSWORD_EXPIRED = "Password expired";
    
    protected static final String ARG_PORT = "port";
    /**
     * Passed to Tools.getTransferPort as the fallback port when downloading the TRS file over
     * HTTP(S).
     */
    private static final int TRS_HTTPS_PORT = 6001;
    
    private static final String TRS_STATUS = "status";
	private static final String TRS_FILE_NAME = "fileName";
	private static final String TRS_IP_ADDRESS = "ipAddress";
	private static final String TRS_PASSWORD = "password";
	private static final String TRS_USER_ID = "userId";
	private static final String TRS_PROTOCOL = "protocol";
	private static final String TRS_FILE_RETRIEVAL_INFO = "fileRetrievalInfo";
	private static final String TRS_RETRIEVE_PARAMETER_RSP = "retrieveParameterRsp";
    
    private static final String BS_ADDRESS = "_bsAddress";
    private static final String HTTPS = "https"; 
    private static final String TRS_OK = "ok";
    private static final String HTTP = "HTTP";
    private static final int TIMEOUT_TEN_SECONDS = 10 * 1000;
    protected static final String ARG_PW = "pw";
    protected static final String ARG_NE = "ne";
    protected static final String ARG_TIMEOUT = "timeout"; // scenario timeout
    private static final String ARG_CONNECT_TIMEOUT = "connectout"; // connection timeout
    protected static final String ARG_VERBOSE = "verbose";
    protected static final String ARG_OUTDIR = "outdir";
    protected static final String ARG_DEBUG = "debug";
    protected static final int FTP_PORT = 21;
    private static final int TELNET_PORT = 23;
    protected static final int SSH_PORT = 22;
    protected static final int HTTPS_PORT = 443;
    /**
     * getFile tries SSH on this port of the same ftm address after the standard SSH port gives
     * nothing.
     */
    private static final int TEST_PORT = 15008;
    /**
     * Pause in milliseconds between login attempts when connect moves on to the next stored
     * credential.
     */
    private static final int RECONNECT_DELAY = 5000;
    private static final String SITECONF_XML = "siteconf.xml";
    /**
     * getFile tries this fixed address only when the ftm address starts with LOCAL_ADDRESS_PREFIX
     * and both SSH tries on that address have failed.
     */
    private static final String LOCAL_FCM_ADDRESS = "192.168.255.16";
    private static final String LOCAL_ADDRESS_PREFIX = "192.168.255";
    private static final String NETWORK_TYPE = "_networkType";
    private static final String _BSID = "_bsId"; // used in siteconf read
    private static final String _ID = "_id";
    private static final String CELL = "Cell";
    private static final String UNIT = "Unit";
    protected static final int TIMEOUT_ONE_MINUTE = 60000;
    protected static final int DEFAULT_PORT = 12000;
    private static final String UNIT_TYPE = "_unitType";
    private static final String FSM = "FSM";
    private static final String HW_RELEASE = "HW.Release";
    protected static final String RELEASE_PREFIX_TL = "TL";
    protected static final String RELEASE_PREFIX_FL = "FL";
    protected static final String RELEASE_PREFIX_LN = "LN";
    protected static final String RELEASE_PREFIX_LNZ = "LNZ";
    protected static final String RELEASE_PREFIX_LNT = "LNT";
    
    /**
     * getFSMType returns REL3 only when a matching HW.Release value is found; in every other case,
     * including parse errors, it returns REL2.
     */
    enum FSMType {
    	REL2, REL3
    }
    
    /**
     * Credentials that LoginThread actually used on the latest attempt; connect copies them into
     * ConnectionInformation when the attempt succeeds.
     */
    protected String myUsername = "";
    protected String myPassword = "";
    
    /**
     * Exposed only through isOngoing and setOngoing; nothing else in this class reads it.
     */
    protected boolean 	myOngoing = true;
    protected boolean 	myVerbose = false;
    
    /**
     * Set to true just before logIn and cleared by every AuthListener callback, so a value still
     * true after the wait means no answer arrived within myConnectTimeout.
     */
    private boolean		myLoginTimeouted;
    /**
     * Set to true by connect before connecting; cleared by LoginThread or by the refusal or
     * certificate callbacks, so a value still true after the wait counts as a connection failure.
     */
    private boolean  	myConnectTimeouted;
    /**
     * One telnet session at a time: connectTelnet replaces the socket and both streams, and every
     * send and read uses whichever session was opened last.
     */
    private Socket 		mySocket;
	private OutputStream 		myOutputStream;
	private InputStream 		myInputStream;
	/**
	 * readTelnet stops as soon as no bytes are available, so this pause after connecting and after
	 * each send gives the remote side time to write its whole reply first.
	 */
	private static final int 	TELNET_WAIT_TIME = 5000;
	/**
	 * Milliseconds, used for scenario replies and file-transfer waits; parseCommonParamsFrom
	 * clamps negatives to 0, and Object.wait(0) then waits with no limit.
	 */
	protected int 		myTimeout = TIMEOUT_ONE_MINUTE;
	/**
	 * Bounds both the wait for the connection in connect and the wait for the login answer in
	 * LoginThread.
	 */
	private int      	myConnectTimeout = TIMEOUT_ONE_MINUTE;
	/**
	 * Null means files go to the working directory, since getOutDir then returns an empty prefix.
	 */
	protected String 			myOutDir = null;
	protected static final String LF = System.getProperty("line.separator");
	protected static final String RAM  = "/ram/";
	protected static final String RAWALARMS = "RawAlarmHistory.txt";
    
    private static final String DISABLE_CGI_COMMAND = "Disable";
    private static final String ENABLE_CGI_COMMAND = "Enable";
    protected static final String EXTENDED_SETTINGS_CGI = "protected/ExtendedSettings.cgi";
    private static final String CGI_PATH_PREFIX = "protected/";
    private static final String REMOTE_FCM_SSH_CGI = "RemoteFcmSSH.cgi";
    private static final String SSH_CGI = "Ssh.cgi";
    private static final String ENABLEFTM_SSH_PAGE = "EnableFTM_Ssh.html";
    private static final String SSH_SERVICE_PAGE = "sshservice.html";
    /**
     * Sentinels for profile values that are missing or not numeric; checkPwdExpiredWarning skips
     * the warnings that need them.
     */
    private static final int INVALID_DAYS_TO_EXPIRY = -1;
    private static final int INVALID_GRACE_LOGIN_LEFT = -1;
    protected String 	mySSHUsername = "";
    protected String 	mySSHPassword = "";
    /**
     * Both are reset to true at the start of each connect attempt, and any listener or LoginThread
     * may drop them to false before connect checks them.
     */
    private boolean 	myConnectionOk;
    private boolean 	myLoginOk;
    protected boolean myDebug = false;

    /**
     * Seconds to hold the connection open before disconnect() closes it; the default 0 means close
     * at once.
     */
    private int 		myKeepconn;
    
    protected static final String FS = System.getProperty("file.separator");
	public static final String   CLI = "cli";
	public static final String   TMP = ".tmp"; 
	private static final String KEEPCONNECTION = "keepconn";
    private static final int ONE_SECOND_MILLI = 1000;
    /**
     * Set by parseConnectionType; LoginThread asks for a read-only login only when this equals
     * CONNECTION_TYPE_READONLY and the product supports it.
     */
    private String myConnectionType;
    protected static final String ARG_CONNECTION_TYPE = "conntype";
    protected static final String CONNECTION_TYPE_READONLY = "read-only";
    protected static final String CONNECTION_TYPE_WRITE = "write";
    /**
     * Set by the FTP timeout timer; after that, getFile no longer tries FTP for the rest of this
     * instance's life.
     */
    private boolean isSkipFTP = false;
    

	public abstract OperationResult run(final ConnectionInformation ci, final BTSInformation btsi,
			final PCmdLineParams commandLineParameters);

    /**
     * This will generate separate thread for connecting to BTS and return the ConnInfo
     * object which holds the connection object.
     * 
     * @param btsAddress
     * @return
     */
    protected ConnectionInformation connect( final String btsAddress, final String username, 
    		final String password ) 
    {
        // An empty map gives no other credentials, so a failed login with these values ends the
        // attempt with no retry.
        return connect( btsAddress, username, password, new LinkedHashMap<String, String>() );
    }
    
    /**
     * This will generate separate thread for connecting to BTS and return the ConnInfo
     * object which holds the connection object.
     * 
     * @param btsAddress
     * @param username
     * @param password
     * @param credentials Map which contains all the credentials for which first is username and second 
     * 							the corresponding value is the password.
     * @return
     */
    protected ConnectionInformation connect( final String btsAddress, final String username, 
    		final String password, final Map<String, String> credentials ) 
    {
        // A single iterator serves every retry, so each new LoginThread picks up after the
        // credential the previous one consumed instead of starting the list over.
        final Iterator<String> iterator = credentials.keySet().iterator();
		final ConnectionInformation connectionInformation = new ConnectionInformation();
        
        connectionInformation.setAddress( btsAddress );
		// The default port is DEFAULT_PORT; a -port value that is not numeric makes
		// Integer.valueOf throw out of connect.
		int port = DEFAULT_PORT;
		if ( PoseidonRuntime.getRuntime().getParameters().isDefined( ARG_PORT ) ) {
			port = Integer.valueOf( PoseidonRuntime.getRuntime().getParameters().getFirstValue( ARG_PORT ) );
		}
		Console.info( "Connecting to " + btsAddress + "..." );
		
		// Each pass builds a new connection, authentication manager and listeners. The loop
		// returns on success, on a siteEM failure, on a failure that is not a login failure, or
		// when the credentials run out; it repeats only after a failed login while the iterator
		// still has entries.
		while(true) {
	        myConnectionOk = true;
	        myLoginOk = true;
	        
	        // Create connection
	        final BTSConnectionImpl connection = new BTSConnectionImpl();
	        connection.addMessageFactory( new BTSMessageFactory() );
	        connection.start();
			connectionInformation.setConnection( connection );
	        
	        final AuthenticationManager authenticationManager = new AuthenticationManagerImpl(connection);
	        // The authentication listener and the connection listener are also the monitors that
	        // LoginThread and connect wait on, so the same instances must be passed to every
	        // party.
	        final AuthenticationListener authenticationListener = new AuthListener( btsAddress, 
	        		authenticationManager, connectionInformation );
	        
	        final ConnectionInfoListener connectionInfoListener = new ConnectionListener( connectionInformation, 
	        		btsAddress );
	        connection.addConnectionInfoListener( connectionInfoListener );
	        
	        // Wait for BTS connection
	        HandShakeListener handShakeListener = new HandShakeAdapter() {
	        	@Override
	        	public void authorisationRequired( final boolean required ) {
	        		final LoginThread preAuthThread = new LoginThread( authenticationManager, connectionInformation, 
	        				username, required, authenticationListener, btsAddress, credentials, 
	        				password, connectionInfoListener, iterator);
	        		preAuthThread.start();
	        	}
	        };
	        connection.addHandShakeListener( handShakeListener );
	        
	        // get BTS's address from siteEM.xml
	        BTSInformation btsInformation = parseBTSAddressFromSiteEMXML( btsAddress );
	        // A siteEM failure returns at once with connected false and no retry, whatever
	        // credentials are left.
	        if ( null == btsInformation ) {
	        	Console.error( "Unable to get siteEM from address: " + btsAddress );
				connectionInformation.setConnected( false );
	    		return connectionInformation;
	        } else {
	        	// fall back to the given address when siteEM does not provide one
	        	if ( null == btsInformation.getBTSAddress ()) {
	        		btsInformation.setBTSAddress( btsAddress );
	        	}
	        	// This must run before connect(): LoginThread and btsConnectionRefused read the
	        	// product through isSupportReadonlyConnection on this same ConnectionInformation.
	        	injectInterfaceFlags( connectionInformation, btsInformation );
	        	try {
	        		// Holding this monitor across connect() and into wait() means LoginThread,
	        		// which synchronizes on the same object, cannot set the flags before this
	        		// thread waits. LoginThread also keeps the monitor for its whole login wait,
	        		// so this wait cannot return until that login attempt has finished, even past
	        		// myConnectTimeout.
	        		synchronized ( connectionInfoListener ) {
	        			myConnectTimeouted = true;
	        			connection.connect( btsInformation.getBTSAddress(), port );
	        			connectionInfoListener.wait( myConnectTimeout );
	        			// Still true means neither LoginThread nor a refusal or certificate
	        			// callback answered in time, so the attempt counts as a connection
	        			// failure.
	        			if ( myConnectTimeouted ) {
	        				myConnectionOk = false; 
	        			}
	        		}
	        	} catch ( final InterruptedException ie) {
					Logger.getLogger( getClass() ).debug( "Connect wait interrupted", ie );
	        	}
	        	// The credentials stored are the ones LoginThread used, which may come from the
	        	// credentials map rather than from the username and password arguments.
	        	if ( myConnectionOk && myLoginOk ) {
	        		Console.info( "Connected to " + btsAddress );
	        		connectionInformation.setConnected( true );
	        		connectionInformation.setUsername( myUsername );
	        		connectionInformation.setPassword( myPassword );
	        		return connectionInformation;
	        	} else{
	        		connectionInformation.setConnected( false );
	        		try {
	        			// The attempt has already failed, so any error while closing is ignored.
	        			connection.disconnect(); // just in case
	        		} catch (final Exception e) {
	        			// nop
	        		}
	        		// If the login worked but the connection failed, or the login failed with no
	        		// credentials left, the method gives up. Otherwise it waits and loops.
	        		// Example: empty username and map {a=1, b=2}; the first LoginThread uses a; if
	        		// a is denied, b is still left, so after RECONNECT_DELAY the second pass uses
	        		// b; if b is denied too, loggedIn is set false and the method returns.
	        		if( myLoginOk || !iterator.hasNext()) {
	        			if( myLoginOk ) {
	        				Logger.getLogger( getClass() ).debug( "Other failure" );
	        			} else {
		        			connectionInformation.setLoggedIn( false);
		        			Logger.getLogger( getClass() ).debug( "Stop trying" );
	        			}
	        			return connectionInformation;
	        		}
					try {
						// A timed wait on this instance's monitor serves as the pause; nothing in
						// this class notifies it, so it always runs the full RECONNECT_DELAY
						// unless interrupted.
						synchronized(this) {
							wait(RECONNECT_DELAY);
						}
					} catch(final Exception e) {
						//nop
					}
	        	}
	        }
		}
    }
    
    /**
     * Copies the values read from siteEM that later steps check on ConnectionInformation: TRS
     * address, transfer-protocol query flag, product, gzip need and techlog interface.
     */
    private void injectInterfaceFlags( final ConnectionInformation connectionInformation, 
    		final BTSInformation btsInformation ) 
    {
    	connectionInformation.setTRSAddress( btsInformation.getTRSAddress() );
    	connectionInformation.setFileTransferProtocolQueryNeeded( btsInformation.isFileTransferProtocolQueryNeeded() );
    	connectionInformation.setProduct( btsInformation.getProduct() );
    	connectionInformation.setGzippedCommissioningFileNeeded( btsInformation.isGzippedCommissioningFileNeeded() );
    	connectionInformation.setNewTechlogIF( btsInformation.isNewTechlogIF() );
    }
    
    /**
     * The 10 s read timeout keeps readTelnet from blocking forever on a silent server. The fixed
     * pause before returning gives the server time to send its banner, which the first readTelnet
     * then collects.
     */
    public void connectTelnet(final String serverAddress, final int serverPort) throws Exception {
		mySocket = new Socket(serverAddress, serverPort);
		mySocket.setSoTimeout(TIMEOUT_TEN_SECONDS);
		myInputStream = mySocket.getInputStream(); 
		myOutputStream = mySocket.getOutputStream(); 
		Thread.sleep(TELNET_WAIT_TIME);
		Logger.getLogger(getClass()).debug(
				"Telnet connection created to " + 
				serverAddress + " using port " + 
				serverPort);
    }
    
    
    /**
     * Closing the socket also closes both streams. If no session was opened, the exception from
     * the null socket is swallowed and only the debug line is written.
     */
    public void disconnectTelnet() {
		try {
			mySocket.close();
		} catch ( final Exception e) {
			// nop
		}
		Logger.getLogger(getClass()).debug("Telnet disconnected");
    }
    
    /**
     * This method will disconnect and wait for given time
     */
    protected void disconnect( final ConnectionInformation connectionInfo, final boolean disconnect ) 
    {
    	// Does nothing unless the flag is true and a connection exists. The keep-connection delay
    	// runs before the disconnect call, so the BTS link stays open for myKeepconn seconds.
    	if ( disconnect && connectionInfo != null && connectionInfo.getConnection() != null ) {
    		final String address = connectionInfo.getAddress();
    		sleep( address );
        	Console.info( "Disconnected from " + address );
        	connectionInfo.getConnection().disconnect();
    	}
    }

	/**
	 * Sleeps myKeepconn x 1000 ms, e.g. keepconn 30 gives 30000 ms; an interrupt ends the wait
	 * early with a warning, and the caller then disconnects at once.
	 */
	private void sleep( final String address ) {
		try {
			if(myKeepconn > 0) {
        		Console.info("Connection to " + address + " will be kept for " + myKeepconn + " seconds");
        		Thread.sleep(myKeepconn * ONE_SECOND_MILLI);
        	}
		} catch (final InterruptedException e) {
			Console.warn("Failed to keep connection to " + address, e);
        }
	}

    /**
     * Appends CRLF if missing, e.g. "ls" becomes "ls\r\n"; the reply bytes are decoded with the
     * platform default charset.
     */
    public String sendTelnet(final String message) throws Exception {
		String m = message;
		if (!m.endsWith("\r\n")) {
			m = m.concat("\r\n");
		}
		return new String(sendTelnet(m.getBytes()));
	}

	/**
	 * Sends a secret (e.g. a password) via telnet without writing it to the log.
	 */
	private String sendTelnetSecret(final String secret) throws Exception {
		// Works like sendTelnet but skips logBytes, so the secret is never hex-dumped to the debug
		// log; readTelnet still logs the reply.
		String m = secret;
		if (!m.endsWith("\r\n")) {
			m = m.concat("\r\n");
		}
		myOutputStream.write(m.getBytes());
		myOutputStream.flush();
		Thread.sleep(TELNET_WAIT_TIME);
		return new String(readTelnet());
	}
	
	/**
	 * ByteBuffer.array() returns the whole backing array, so every byte in it is sent regardless
	 * of the buffer's position and limit.
	 */
	public byte[] sendTelnet(final ByteBuffer message) throws Exception {
		return sendTelnet(message.array());
	}
    
    /**
     * Write, flush, log, then wait TELNET_WAIT_TIME before reading, so the reply can arrive before
     * readTelnet's available() check ends the read.
     */
    public byte[] sendTelnet(final byte[] message) throws Exception {
    	myOutputStream.write(message);
    	myOutputStream.flush();
    	logBytes("Sent via telnet: ", message);
    	Thread.sleep(TELNET_WAIT_TIME);
    	return readTelnet();
    }
    
	/**
	 * Blocks on the first byte, up to the 10 s socket timeout, then keeps reading only while
	 * available() reports more bytes. One call therefore returns one burst of output, and anything
	 * that arrives later is left for the next read.
	 */
	private byte[] readTelnet() throws Exception {
		int c;
		final List<Byte> responseBytes = new ArrayList<Byte>();
		while ((c = myInputStream.read()) != -1) {
			responseBytes.add((byte) c);
			if ( myInputStream.available() == 0 ) {
				break;
			}
		}
		
		// Copies the boxed bytes into a plain array of the same length; an empty list gives an
		// empty array.
		byte[] response = new byte[responseBytes.size()];
		for ( int i=0; i<response.length; i++ ) {
			response[i] = responseBytes.get(i);
		}
		Logger.getLogger(getClass()).debug( " Read message: " + new String( response ) );
		return response;
	}
		
	/**
	 * Hex dump with eight bytes per line. Example: bytes 0x0A, 0xFF give "\n0a, ff": index 0
	 * starts a new line and is zero-padded, index 1 gets a comma separator. Every ninth byte
	 * starts a new line with no comma before it.
	 */
	protected void logBytes(final String s, final byte[] data) {
    	String toLog = "";
    	for ( int i = 0; i< data.length; i++ ) {
    		if ( i % 8 == 0 ) {
    			toLog = toLog + "\n";
    		} else if ( i > 0 ) {
    			toLog = toLog + ", ";
    		}
    		int tmp = ( 0xff & data[i] );
    		if ( tmp < 0x10) toLog = toLog + "0";
    		toLog = toLog + Integer.toHexString(tmp);
    	}
    	Logger.getLogger( getClass() ).debug( s + toLog );
    }

    /**
     * This method copies a file
     * 
     * @param from File from which copy is performed
     * @param to File to which copy is performed
     * @return true if file is copied, otherwise false
     */
    protected boolean copyFile( final File from, final File to ) 
    {
		// The target is truncated, not appended to. Any read or write error returns false; an
		// error on close is only logged and does not change the result.
		boolean ok = true;
		InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream( from );
            out = new FileOutputStream( to, false );
            byte[] buffer = new byte[4096];
            int length;
            while ( ( length = in.read( buffer ) ) > 0 ) {
                out.write( buffer, 0, length );
            }
        } catch ( final Exception e ) {
        	ok = false;
        	Console.error( "Writing file " + to.getName() + " failed", e );
        }
        // Output is closed before input. Both closes share one try block, so if out.close()
        // throws, in is never closed.
        try {
            if ( out != null ) out.close();
            if ( in != null ) in.close();
        } catch ( final Exception e ) {
        	Logger.getLogger( getClass() ).error( "Closing stream(s) failed", e );
        }
		return ok;
	}
    
    public boolean isOngoing() {
        return myOngoing;
    }
    
    /**
     * This method parses siteEM and returns site's IP address.
     * In case of errors, null is returned
     * 
     * @param siteAddress Site EM's IP address
     * @return BTSInformation, includes bts address and trs address,
     * 	otherwise (in case of errors, null is returned
     */
    private BTSInformation parseBTSAddressFromSiteEMXML(final String siteAddress) {
    	// Any failure to fetch or parse siteEM gives null, which connect treats as final for the
    	// whole call.
    	try {
			return new SiteEMFileParser().getAddress( siteAddress );
		} catch ( final Exception e) {
			Logger.getLogger( getClass() ).error( "Failed to get SiteEM.xml from " + siteAddress, e );
			return null;
		}
    } 
    
    /**
     * Returns the text of the first _bsAddress element. A missing element or empty text throws
     * inside the chain and ends up as null.
     */
    protected String getBTSAddress(final File f) {
    	try {
    		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse ( f ).
				getElementsByTagName( BS_ADDRESS ).item(0).getFirstChild().getNodeValue();
    	} catch ( final Exception e ) {
    		Logger.getLogger( getClass() ).error( "Failed to get BTS address from siteconf", e );
    		return null;
    	}
    }
    
    /**
     * Asks the BTS by TRSRequest for file retrieval information, reads protocol, user, password,
     * address, file name and status from the reply, and downloads the file over HTTP or HTTPS. It
     * returns the downloaded file, or null on any failed step, each logged.
     */
    protected File getTRSXMLFile(final BTSConnection connection, final String address) {
		File returnfile = null;
		final int seqnum = connection.createScenario();
		connection.sendToBTS(new TRSRequest(seqnum, "<retrieveParameterReq>" + 
				"<scope>confFile</scope>" + 
				"</retrieveParameterReq>"));
		BTSMessage response = connection.receiveFromBTS(seqnum, myTimeout);
		if (response instanceof TRSResponse) {
			Node content = ((TRSResponse) response).getTRSResponse();		
			DomParserHelper.StringTarget protocol = 
				new DomParserHelper.StringTarget(TRS_RETRIEVE_PARAMETER_RSP, TRS_FILE_RETRIEVAL_INFO,	
						TRS_PROTOCOL);				
			DomParserHelper.StringTarget username = 
				new DomParserHelper.StringTarget(TRS_RETRIEVE_PARAMETER_RSP, TRS_FILE_RETRIEVAL_INFO,	
						TRS_USER_ID);
			DomParserHelper.CharArrayTarget password = 
				new DomParserHelper.CharArrayTarget(TRS_RETRIEVE_PARAMETER_RSP, TRS_FILE_RETRIEVAL_INFO,	
						TRS_PASSWORD);
			DomParserHelper.StringTarget ipAddress = 
				new DomParserHelper.StringTarget(TRS_RETRIEVE_PARAMETER_RSP, TRS_FILE_RETRIEVAL_INFO,	
						TRS_IP_ADDRESS);
			DomParserHelper.StringTarget filename = 
				new DomParserHelper.StringTarget(TRS_RETRIEVE_PARAMETER_RSP, TRS_FILE_RETRIEVAL_INFO,	
						TRS_FILE_NAME);
			DomParserHelper.StringTarget status = 
				new DomParserHelper.StringTarget(TRS_RETRIEVE_PARAMETER_RSP, TRS_STATUS);
			// parseTarget fills each target with the matching element's value under the given
			// element path; a missing element leaves that target's value null.
			DomParserHelper.parseTarget(content, protocol, username, ipAddress, password, filename, status);
			if (status != null && 
					status.getValue() != null && 
					status.getValue().equalsIgnoreCase(TRS_OK)) {
				// The protocol is upper-cased before the check, so "https" passes and turns on
				// secure mode, "http" passes in plain mode, and a value such as "ftp" is rejected.
				if (protocol.getValue().toUpperCase().startsWith(HTTP)) {
					int port = Tools.getTransferPort(ipAddress.getValue(), TRS_HTTPS_PORT);
			    	final String host = Tools.getTransferIPAddress(ipAddress.getValue());
					final HttpClient http = new HttpClient(host, port);
				    http.setSecure(protocol.getValue().equalsIgnoreCase(HTTPS));
				    http.setUserName(username.getValue());
				    http.setPassword(String.valueOf(password.getValue()));
					http.setAuthentication(HttpConstants.Authentication.AUTHENTICATION_BASIC);
					http.setTrustManager(new X509TrustManager() {
						@Override
						public void checkClientTrusted(X509Certificate[] chain, String authType) {
						}

						@Override
						public void checkServerTrusted(X509Certificate[] chain, String authType) {
						}

						@Override
						public X509Certificate[] getAcceptedIssuers() {
							return null;
						}
					});
					try {
						// The temporary file only supplies a local path for the download, and it
						// is removed when the JVM exits.
						final File t = File.createTempFile(CLI, TMP);
						t.deleteOnExit();
						returnfile = http.getFileSynchronously(
								filename.getValue(), t.getAbsolutePath());
					} catch ( final Exception e ) {
						Logger.getLogger(getClass()).error("Failed to get TRS.xml", e );
					}
				} else {
					Logger.getLogger(getClass()).error("Protocol is not HTTP, other protocols are not supported.");
				}
			} else {
				Logger.getLogger(getClass()).error("Failed to get TRS.xml");
			}
		} else {
			Logger.getLogger(getClass()).error("Failed to get proper response for TRSRequest");
		}
		return returnfile;
	}
    
    /**
     * Starts a new configuration manager on each call; buildHWModel calls it once per model build.
     */
    protected BTSConfigurationManager getConfigurationManager(final BTSConnection connection) {
    	 final BTSConfigurationManager configurationManager = CoreAsset.
    	 	startBTSConfigurationManager( connection, new TimeZoneChangeAdapter() );
    	 return configurationManager;
    }
    
    /**
     * This method will build the HW model and return it. 
     */
    protected Site buildHWModel( final BTSConnection connection ) {
    	final BTSConfigurationManager configurationManager = getConfigurationManager( connection );
    	// Single-element arrays let the anonymous callbacks write results that this method reads,
    	// since captured locals must be final.
    	final Site[] site = new Site[1];
    	final boolean[] built = new boolean[1];
    	 configurationManager.buildHWModel(new ModelAdapter () {
         	@Override
         	public void buildSucceeded() {
         		site[0] = configurationManager.getSite();
 				synchronized (configurationManager) {
 					built[0] = true;
 					configurationManager.notify();
 				}
         	}
         	@Override
         	public void buildFailed() {
 				synchronized (configurationManager) {
 					built[0] = true;
 					configurationManager.notify();
 				}
         	}
         });
         try {
			 synchronized (configurationManager) {
				 // The flag loop covers both a callback that fires before this thread reaches
				 // wait() and a spurious wakeup. There is no timeout, so the call blocks until one
				 // of the two callbacks runs.
				 while (!built[0]) {
					 configurationManager.wait();
				 }
			 }
		} catch (Exception e) {
		}
    	// Runs after success and after failure, giving subclasses one place to release the
    	// manager.
    	dealWithConfigurationManager(configurationManager);
         return site[0];
	}
    
    /**
     * This method handles the configurationManger object after building model is finished, it will
     * be used by sub class for some purpose, for example, releasing the resource.
     */
    protected void dealWithConfigurationManager(final BTSConfigurationManager configurationManager) {
    }
    
    /**
     * Returns 0 when the file cannot be parsed, _bsId is missing, or its text is not an integer.
     */
    protected int getSiteId( final File f ) {
    	int ret = 0;
    	try {
    		ret = Integer.valueOf( DocumentBuilderFactory.newInstance().newDocumentBuilder().parse ( f ).
    				getElementsByTagName( _BSID ).item(0).getFirstChild().getNodeValue() );
    	} catch ( final Exception e ) {
    		Logger.getLogger( getClass() ).error( "Failed to get site id from siteconf", e );
    	}
    	return ret;
    }
    
    /**
     * Scans Unit elements in document order, and the first one whose _unitType is FSM decides the
     * result. Example: a Unit with _unitType "fsm" and HW.Release "rel3" gives REL3; the same Unit
     * without HW.Release gives REL2, and later Units are not checked.
     */
    protected FSMType getFSMType(final File f) {
    	FSMType ret = FSMType.REL2;
    	try {
    		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse ( f );
    		final NodeList units = doc.getElementsByTagName(UNIT);
    		for(int i = 0; i < units.getLength(); i++) {
    			final NodeList unitnodes = units.item(i).getChildNodes();
    			boolean found = false;
    			boolean rel3 = false;
    			for(int o = 0; o < unitnodes.getLength(); o++) {
    				final Node n = unitnodes.item(o);
    				// Both text comparisons ignore case, and only direct children of the Unit are
    				// examined.
    				if (n.getNodeName().equals(UNIT_TYPE) &&
    						n.hasChildNodes() && 
    						FSM.equalsIgnoreCase(n.getFirstChild().getNodeValue())) {
    					found = true;
    				} else if (n.getNodeName().equals(HW_RELEASE) &&
    						n.hasChildNodes() && 
    						FSMType.REL3.toString().equalsIgnoreCase(n.getFirstChild().getNodeValue())) {
    					rel3 = true;
    				}
    			}
    			if (found) {
    				ret = (rel3 ? FSMType.REL3 : FSMType.REL2);
    				break;
    			}
    		}
    	} catch ( final Exception e ) {
    		Logger.getLogger( getClass() ).error( "Failed to get system module type from siteconf", e );
    	}
    	return ret;
    }
    
    /**
     * Collects the _id child of each Cell in document order. A non-numeric id throws and is caught
     * outside the loops, so the list then holds only the ids read before it.
     */
    protected List<Integer> getCellIds( final File f ) {
    	final List<Integer> ids = new ArrayList<Integer>();
    	try {
    		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse ( f );
    		final NodeList cells = doc.getElementsByTagName(CELL);
    		for(int i = 0; i < cells.getLength(); i++) {
    			final NodeList cellnodes = cells.item(i).getChildNodes();
    			for(int o = 0; o < cellnodes.getLength(); o++) {
    				final Node n = cellnodes.item(o);
    				if (n.getNodeName().equals(_ID) && n.hasChildNodes()) {
    					ids.add(Integer.valueOf(n.getFirstChild().getNodeValue()));
    				}
    			}
    		}
    	} catch ( final Exception e ) {
    		Logger.getLogger( getClass() ).error( "Failed to get cell ids from siteconf", e );
    	}
    	return ids;
    }
    
    /**
     * Returns the first _networkType text, or null on any parse failure or missing element.
     */
    protected String getTechtype( final File f ) {
		String ret = null;
    	try {
    		ret = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse ( f ).
    				getElementsByTagName( NETWORK_TYPE ).item(0).getFirstChild().getNodeValue();
    	} catch ( final Exception e ) {
    		Logger.getLogger( getClass() ).error( "Failed to get tech type from siteconf", e );
    	}
    	return ret;
    }
    
	/**
     * This method will get a file corresponding to siteconf.xml from the BTS and return it. 
     * It will return null if there are errors when retrieving the file from BTS.
     * 
     * @param c Asynchronous connection
     */
    protected File getSiteconf( final BTSConnection c ) {
        final File[] file = new File[1];
        final int seqNumber = c.createScenario();
        final CreateDatabaseFile createDb = new CreateDatabaseFile( seqNumber,
                11, SITECONF_XML );
        c.sendToBTS( createDb );
        final BTSMessage response = c.receiveFromBTS( seqNumber, TIMEOUT_ONE_MINUTE );
        if ( response instanceof DatabaseFileCreated ) {
        	DatabaseFileCreated temp = (DatabaseFileCreated) response;
        	try {        		 
    			final FTPTransferInfo ftpTransferInfo = temp.getFTPTransferInfo();
    			// With transfer info and a file id, the file is downloaded and confirmed with
    			// FileLoadCompleted. Otherwise the default transfer info from ScenarioManagerImpl
    			// is used with the reply's file id as its name, and no confirmation is sent.
    			if (ftpTransferInfo != null && ftpTransferInfo.getFileId() != null) {
    				final FileTransferClient client = c.getFileTransferFactory().getFileTransferClient();
    				client.setFTPTransferInfo( ftpTransferInfo );
    				file[0] = client.getFile();
    				file[0].deleteOnExit();
    				c.sendToBTS( new FileLoadCompleted( seqNumber, new String[] { ftpTransferInfo.getFileId() }));
    			} else {
    				final FTPTransferInfo i = ScenarioManagerImpl.getFTPTransferInfo();
    				i.setFileName(temp.getFileId());
    				final FileTransferClient client = c.getFileTransferFactory().getFileTransferClient();
    				client.setFTPTransferInfo( i );
    				file[0] = client.getFile();
    				file[0].deleteOnExit();
    			} 	 	
            } catch ( final Exception e ) {
            	// nop
            }
        }
        // The scenario is deleted on every path, including a missing or wrong reply.
        c.deleteScenario( seqNumber );
        return file[0];
    }
    
    protected File getBTSSCF( final ConnectionInformation connectionInfo,
    		final ScenarioManager scenarioManager ) {
    	int count = 0;
    	File f = null;
    	// count++ < RETRY_COUNT lets count take the values 0 to 5, so there are six calls. The
    	// sleep also follows the sixth failure before the loop ends.
    	while (f == null && count++ < RETRY_COUNT) {
    		f = getCommissioningInformation( connectionInfo, scenarioManager );
    		if (f == null) {
    			try {
					Thread.sleep(RETRY_DELAY);
				} catch (final Exception e) {
				}
    		}
    	}
        return f;
    }
    
    /**
     * This method get commissioning information and return it to caller
     * Commissioning information is needed in order to determine BTS' ID.
     * @param connectionInfo, ConnectionInformation object which contains BTS's connection, etc
     * @param scenarioManager, ScenarioManager object for getting Commisioning information
     * @return File which contains commissioning information (siteconf.xml),otherwise null 
     * will be returned
     */
    private File getCommissioningInformation( final ConnectionInformation connectionInfo,
    		final ScenarioManager scenarioManager ) {
    	// A one-element array lets the anonymous callbacks hand the file back to this method.
    	final File [] file = new File [1];
    	final BTSConnection c = connectionInfo.getConnection();
    	final String address = connectionInfo.getAddress();
    	final int productId;
    	// The flag comes from siteEM. When it is set, the file is fetched through a GetFileFromBTS
    	// scenario; otherwise it goes through the commissioning manager and an FTP transfer.
    	if ( connectionInfo.isFileTransferProtocolQueryNeeded() ) {
    		Logger.getLogger( getClass() ).debug("Getting comissioning file new style");
    		// Every callback notifies this adapter's own monitor, and success also stores the file
    		// first, so the waiting thread wakes on any outcome and then checks file[0].
    		final GetFileFromBTSAdapter o = new GetFileFromBTSAdapter(){
    			public void fileTransferSucceeded( final String tempFileName, final String originalFileName ) {
    				file[0] = new File( tempFileName );
    				synchronized ( this ) {
    					notify();
    				}
    			}
    			public void fileTransferSucceeded( final String tempFileName, final String originalFileName,
    					final int failReason ) {
    				Logger.getLogger( this.getClass() ).fatal( "Getting commissioning file failed for reason " + 
    						failReason + " from " + address );
    				synchronized ( this ) {
    					notify();
    				}
    			}
    			public void filesetTransferFailed( final int failReason ) {
    				Logger.getLogger( this.getClass() ).fatal( "Getting commissioning file failed for reason " + 
    						failReason + " from " + address );
    				synchronized ( this ) {
    					notify();
    				}
    			}
    			public void fileTransferFailed( final String originalFileName ) {
    				Logger.getLogger( this.getClass() ).fatal( "Getting commissioning file failed from " + 
    						address );
    				synchronized ( this ) {
    					notify();
    				}
    			}
    		};
    		try {
    	 		// The scenario starts while this thread holds o's monitor, and the callbacks
    	 		// synchronize on the same object, so a quick callback cannot notify before wait()
    	 		// releases it.
    	 		synchronized ( o ) {
    				// The product id passed to the scenario depends only on ProductInfo.isWBTS for
    				// the product read from siteEM.
    				if ( ProductInfo.isWBTS( connectionInfo.getProduct() ) ) {
       					productId = 96;
        		        scenarioManager.getGetFileFromBTSScenario( ( GetFileFromBTSListener ) o,
        		        		productId ).execute();
    				} else {
    					productId = 97;
        		        scenarioManager.getGetFileFromBTSScenario( ( GetFileFromBTSListener ) o, 
        		        		productId ).execute();
    				}
    	 			// On timeout or failure file[0] stays null, which is logged and returned.
    	 			o.wait( myTimeout );
     				if ( file[0] == null ) {
    					Logger.getLogger( getClass() ).fatal( "Getting commissioning file failed from " + address );
    				} else {
    					Logger.getLogger( getClass() ).debug( "Commissioning file received from " + address );
    					// A gzipped file is unpacked into a new temporary file. The original is
    					// deleted, or scheduled for deletion on exit if the delete fails, and the
    					// unpacked file is returned.
    					if ( com.nokia.em.bts.rp.master.tool.Tools.isGZipFile( file[0] ) ) {	    	 				
    						final File f = com.nokia.em.bts.rp.master.tool.Tools.gunZip( file[0] );
    						if( !file[0].delete() ) {
    							file[0].deleteOnExit();
    						}
    						return f;
    					}
    				}
    	 		}
    	 	} catch ( final Exception e ) {
    	 		Logger.getLogger( getClass() ).fatal( "Getting commissioning file failed", e  );
    	 	}
    	} else {
    		Logger.getLogger( getClass() ).debug( "Getting comissioning file old style" );
    		// The commissioning manager reports a list of FTP transfer infos, and only the first
    		// entry is used.
    		final CommissioningManager commManager = CoreAsset.
    			startCommissioningManager( c );
    		// The same listener object goes to getFile and serves as the monitor for the timed
    		// wait below.
    		final FilesFetcher.CommissioningFileTransferListener l = new FilesFetcher.CommissioningFileTransferListener();
    		try {
    			synchronized ( l ) {
    				commManager.updateCommissioningInformation( new CommissioningAdapter() {
    					public void commissioningInformationUpdated( final List<FTPTransferInfo> ftpTransferInfoList ) {
    						try {
    	        				// An empty list makes get(0) throw; the catch logs it and leaves
    	        				// file[0] null.
    	        				final FTPTransferInfo ftpTransferInfo = ftpTransferInfoList.get(0);
    	        				if (ftpTransferInfo != null && ftpTransferInfo.getFileId() != null) {
	        						final FileTransferClient client = c.getFileTransferFactory().getFileTransferClient();
	        						client.setFTPTransferInfo( ftpTransferInfo );
	        						file[0] = client.getFile(l);
    				            } else {
	        						// Same fallback as getSiteconf: the default transfer info with
	        						// the file id of the first entry as the file name.
	        						final FTPTransferInfo i = ScenarioManagerImpl.getFTPTransferInfo();
	        						i.setFileName(ftpTransferInfoList.get(0).getFileId());
	        						final FileTransferClient client = c.getFileTransferFactory().getFileTransferClient();
	        						client.setFTPTransferInfo( i );
	        						file[0] = client.getFile(l);
       							}
    						} catch ( final Exception e ) {
            					Logger.getLogger( this.getClass() ).fatal( "Getting commissioning file failed from " + 
            						address, e );
    						} 
    					}
    				});
    				// Waits on the listener up to myTimeout; a null file after that is logged as a
    				// timeout.
    				l.wait( myTimeout );
    				if ( file[0] == null ) {
    					Logger.getLogger( getClass() ).fatal( "Getting commissioning file failed for timeout from " +
    							address );
    				} else {
    					Logger.getLogger( getClass() ).debug( "Commisioning file received from " + address );
    				}
    			}
    		} catch ( final Exception e ) {
    			Logger.getLogger( getClass() ).fatal( "Getting commissioning file failed from " + address );
    		}
    	}
		return file[0]; // return null or file object
    }
    
    protected File getFile(final FtpClient ftpClient, String ftmAddress, String btsAddress, 
    		String fileType, String path) 
    {
    		// Defaults to exact-match SSH lookup: the file at path + fileType itself, not the
    		// newest name containing fileType.
    		return getFile(ftpClient, ftmAddress, btsAddress, 
    				fileType, path, true);
    }


	protected File getFile(final FtpClient ftpClient,
			String ftmAddress,
			String btsAddress, String fileType, String path,
			boolean sshExactMatch) 
	{
        // Tries the routes in order and stops at the first file. Example: SSH credentials set, FTP
        // already skipped, non-local address: SSH on port 22, then SSH on TEST_PORT, then telnet
        // to btsAddress.
        File file=null;
        // SSH is tried first when SSH credentials are given
        if(mySSHUsername.length() > 0 && mySSHPassword.length() > 0) {
           file = getFileWithSSH(ftmAddress, SSH_PORT, fileType, path, sshExactMatch);
           // then the test port of the same address
           if (file == null)
              file = getFileWithSSH(ftmAddress, TEST_PORT, fileType, path, sshExactMatch);
           // then the local FCM address for local addresses
           if (file == null && ftmAddress.startsWith(LOCAL_ADDRESS_PREFIX))
              file = getFileWithSSH(LOCAL_FCM_ADDRESS, SSH_PORT, fileType, path,  sshExactMatch);            	  
        }
		// if not got it from ssh server, try to get it via ftp
        if (file == null && !isSkipFTP) {
               // Bounded to three minutes by the timer below; a timeout also turns FTP off for
               // later calls.
               file = getFileWithFTPInTime(ftpClient, ftmAddress, fileType, path);
        }
       // still not, try to get it via telnet 
	   if (file == null && mySSHUsername.length() > 0 && mySSHPassword.length() > 0) {
	       // Telnet reuses the SSH credentials and goes to btsAddress, not to the ftm address.
	       file = getFileWithTelnet(mySSHUsername, mySSHPassword, btsAddress, TELNET_PORT, fileType, path);
	   }
	   return file;
	}

	
	/**
	 * Gets the file via FTP, giving up after 3 minutes without result. On timeout
	 * the FTP client is disconnected and SkipFTP is set to true, so FTP is skipped
	 * in later attempts.
	 */
	private File getFileWithFTPInTime(final FtpClient ftpClient,final String ftmAddress, final String fileType, final String path)
	{
		// The worker stores its result in the thread object, and the waiting thread reads it after
		// waking.
		final FTPFileThread t = new FTPFileThread() {
			@Override
			public void run(){
				setReturnFile(getFileWithFTP(ftpClient, ftmAddress, fileType, path));
				synchronized(this) {
					notify();
				}
			}
		};	
		// After three minutes the task sets isSkipFTP, disconnects the client and wakes the
		// waiter. The worker thread itself is not stopped, so this method returns whatever result
		// it has set by then, null if it has not finished.
		final Timer timeoutTimer = new Timer();
		TimerTask tt;
		timeoutTimer.schedule(tt =  new TimerTask() {
									@Override
									public void run() 
									{
										try {
											Console.warn("Timeout to get FTP data from " + ftmAddress);
											isSkipFTP = true;
											ftpClient.disconnect();
										} catch(final FtpException e){
											Logger.getLogger(getClass()).error("FTP client disconnect failed." + e);
										}
										
										synchronized(t) {
											t.notify();
										}
									}
								}
								, TIMEOUT_ONE_MINUTE * 3 );			
		t.start();
		// The waiter can be woken by the worker's own notify, by the timer task, or by the thread
		// ending. The isAlive check runs while holding t's monitor, which every notify also needs,
		// so none can slip in between the check and the wait.
		synchronized (t) {
			try {
				// The thread object is notified also when the thread ends, even before this wait.
				if (t.isAlive()) t.wait();
			} catch (final InterruptedException e1) {
			}
		}

		// A Timer's thread is not a daemon by default, so cancelling it ends the thread; tt.cancel
		// keeps the task from firing after a fast return.
		timeoutTimer.cancel();
		tt.cancel();			
		return t.getReturnFile();
	}
	
	/**
	 * Downloads path + fileType into a temporary file, e.g. RAM + RAWALARMS gives
	 * "/ram/RawAlarmHistory.txt". Any failure returns null; the temporary file is left for
	 * deletion on exit.
	 */
	private File getFileWithFTP(final FtpClient ftpClient, final String ftmAddress, final String fileType, final String path )
	{
		File file = null;
        try {
            final File f = File.createTempFile( CLI, TMP );
					           	f.deleteOnExit();
			ftpClient.getFile( path + fileType, f.getAbsolutePath() );
			file = f;
			Logger.getLogger(getClass()).debug(
					"Successfully got " + fileType + " via FTP from " + ftmAddress );
        } catch ( final Exception e ) {
        	Logger.getLogger(getClass()).error("Failed to get " + fileType + " via FTP from " + ftmAddress,
        			e );
        }
        return file;
	}
    
	/**
	 * Only checks that a TCP connect and SSH key exchange finish within 2 s and 3 s; no login is
	 * tried. Any exception means false.
	 */
	protected boolean isSSHEnabled(String address, int port){
		boolean enabled = true;
		try {
			final Connection c = new Connection(address, port);
			c.connect( null, SSH_CONNECT_TIMEOUT, SSH_KEX_TIMEOUT );
			c.close();
		} catch (Exception e) {			
			enabled = false;
		}
		return enabled;
	}
	
    private File getFileWithSSH( final String address, final int port, final String fileName,
    		final String path, final boolean exactMatch ) 
    {
        // Logs in with password authentication and runs a remote shell command that prints the
        // file. The output is saved to a temporary file. Returns null on login failure, empty
        // output or any error; the connection is closed in finally on all paths.
        File file = null;
        Connection c = null;
        try {
            c = new Connection(address, port);
            // connect timeout 1 minute, key exchange timeout 3 minutes
           c.connect( null, TIMEOUT_ONE_MINUTE, TIMEOUT_ONE_MINUTE * 3 );
           if ( c.authenticateWithPassword( mySSHUsername, mySSHPassword ) ) {
                Logger.getLogger( getClass() ).debug( 
                		"SSH login successfully to " + 
                		address + ":" + 
                		port + 
                		" with " + 
                		mySSHUsername );
                final Session s = c.openSession();
                if ( exactMatch ) {
                    s.execCommand( "cat /../.." + path + fileName );                	
                } else {
                    s.execCommand( "ls /../.." + path + "*" + fileName + "* " + 
                    		"2>/dev/null | tail -1 | xargs cat" );                	
                }
                final BufferedReader br = new BufferedReader( new InputStreamReader(
                        new StreamGobbler( s.getStdout() ) ) );
                // Lines are joined with the platform separator and the whole text is trimmed, so
                // leading and trailing blank lines are dropped and original line endings are not
                // kept.
                final StringBuffer sb = new StringBuffer();
                String line = br.readLine();
                while ( line != null ) {
                    sb.append( line ).append( LF );;
                    line = br.readLine();
                }
                br.close();
                final String str = sb.toString().trim();
                // The shell hides errors, so a missing file shows up only as empty output and
                // gives null.
                if ( str.length() == 0 ) {
                	Logger.getLogger( getClass() ).warn(
                			"Empty string received for " + fileName + 
                			" via SSH from " + address + ":" + port +
                			", file probably missing." );                	
                } else {
					final File f = File.createTempFile( CLI, TMP );
                    f.deleteOnExit();
					try {
	    				final FileWriter out = new FileWriter( f, false );
						out.write( str );
						out.close();
						file = f;
						Logger.getLogger( getClass() ).debug(
								"Successfully got " + fileName + 
								" via SSH from " + address + ":" + port );
					} catch ( final Exception e2 ) {
						Logger.getLogger( getClass() ).error(
								"Writing file " + fileName + " failed from " + 
								address + ":" + port, e2 );
					}
                }
           		// The session is closed here only after a successful login; the connection itself
           		// is closed in finally.
           		s.close();
            } else {
				Logger.getLogger( getClass() ).error(
						"SSH login failed to " + address + ":" + port + 
						" with " + mySSHUsername  );
            }
        } catch ( final Exception e ) {
        	Logger.getLogger( getClass() ).error(
        			"Failed to get " + fileName + " via SSH from " + 
        			address + ":" + port, e );
        } finally {
        	if ( c != null ) {
        		c.close();
        	}
        }
        return file; 
    }
    
    private File getFileWithTelnet( final String username, final String password, 
    		final String address, final int port, final String fileType, 
    		final String path ) 
    {
        // Runs a scripted login by matching prompt text: "login:", then "Password:", then a check
        // for "Login incorrect". Any step that does not match returns null, and finally always
        // closes the socket.
        File file=null;
		try {
			connectTelnet(address, port);
			// Receive login
			if ( !new String( readTelnet() ).trim().endsWith( "login:" ) ) return null;
			String repString = sendTelnet( username );
			if ( !repString.trim().endsWith( "Password:" ) ) return null;
			repString = sendTelnetSecret( password );
			// Some servers send nothing right after the password, so one more pause and read
			// collects the shell's reply.
			if ( repString.trim().isEmpty() ) {
				Thread.sleep( TELNET_WAIT_TIME );
				repString = new String( readTelnet() );
			}
			if ( repString.contains( "Login incorrect" ) ) {
				Logger.getLogger(getClass()).error("Telnet login failed" );
				return null;
			}
			final String command = "cat " + path + fileType;
			final String str = sendTelnet( command );
			// The reply holds the echoed command, the file text and the next prompt; a reply that
			// is only the echoed command means the shell did not accept the login.
			if ( str.length() > 0 ) {
				// indexOf > 0 misses the message only if it starts at the very first character;
				// any such reply gives null.
				if ( str.indexOf( "No such file or directory" ) > 0 ) return null;					
				if ( str.trim().equals( command ) ) {
					// only the command was echoed back, login did not succeed
					Logger.getLogger(getClass()).error("Telnet login failed" );
					return null;
				}			
				// Drops the first line and the trailing prompt line. Example: "cat /f\r\n<a/>\r\n$
				// " gives i = 8 and j = 12, so "<a/>" is kept. A reply with no CRLF makes
				// substring throw, which the outer catch logs.
				final int i = str.indexOf( "\r\n" ) + 2;
				final int j = str.lastIndexOf( "\r\n" );
				final String xml = str.substring( i, j );
				final File f = File.createTempFile( CLI, TMP );
				f.deleteOnExit();
				try {
	    			final FileWriter out = new FileWriter( f, false );
					out.write( xml );
					out.close();
					file = f;
					Logger.getLogger(getClass()).debug(
							"Successfully got " + fileType + 
							" via Telnet from " + address + "." );
				} catch ( final Exception e ) {
					Logger.getLogger(getClass()).error(
							"Writing file " + fileType + 
							" failed from " + address, e );
				}
			} else {
				Logger.getLogger(getClass()).error(
						"Empty string received for " + fileType +
						" via Telnet from " + address + 
						", file probably missing." );				
			}
		} catch ( final Exception e) {
			Logger.getLogger(getClass()).error(
					"Failed to get " + fileType +
					" via Telnet from " + address, e);
		} finally {
			disconnectTelnet();
		}				
       return file;
    }
	
    protected boolean enableDirectAccess( final ScenarioManager s ) {
        // Returns false when the scenario reports failure or when neither callback arrives within
        // 15 seconds; the timeout flag tells the two kinds of wakeup apart.
        final Boolean[] timeout = { true };
        final boolean[] returnValue = { true };
    	final DirectAccessStatusListener listener = new DirectAccessStatusListener() {
        	public void statusChanged() {
        		
       			synchronized ( this ) {
       				timeout[0] = false;
       				this.notify();
       			}
        	}
        	public void statusChangeFailed( final int i ) {
               		returnValue[0] = false;
       			synchronized ( this ) {
       				timeout[0] = false;
       				this.notify();
       			}
        	}
        };
		// The scenario starts while this thread holds the listener's monitor, so the callback's
		// notify cannot come before the wait.
		synchronized ( listener ) {
            try {
                s.getChangeDirectAccessStatusScenario( listener, true ).execute();
                listener.wait( 15*1000L );
                if ( timeout[0] ) {
                	returnValue[0] = false;
                }
            } catch ( final Exception e ) {
				Logger.getLogger(getClass()).fatal("Changing direct access failed", e );
            }
        }
		return returnValue[0];
    }
    
    protected String removePathFromFilename( final String filename ) {
    	// A forward slash is checked first. Examples: "a/b.xml" gives "b.xml", "C:\\d\\f.xml"
    	// gives "f.xml", and "x/y\\z" gives "y\\z".
    	if ( filename.indexOf( "/" ) > -1 ) {
    		// Linux
    		return filename.substring( filename.lastIndexOf( "/" ) + 1 );
    	} else if ( filename.indexOf( "\\" ) > -1 ) {
    		// Windows
    		return filename.substring( filename.lastIndexOf( "\\" ) + 1 );
    	} else {
    		// Only name remains
    		return filename;
    	}
    }

    protected File unzip( final File f ) throws Exception {
    	// Only the first entry of the archive is extracted; an empty archive makes nextElement
    	// throw, which decompress catches.
    	final ZipFile zipFile = new ZipFile( f );
    	final File file = extract( new BufferedInputStream( zipFile.getInputStream(
    			( ZipEntry ) zipFile.entries().nextElement() ) ) );
    	zipFile.close();
        return file;
    }
    
    protected File gunzip( final File f ) throws Exception {
    	// The file stream is closed in finally even when the GZIP header is not valid and the
    	// constructor throws.
    	final FileInputStream in = new FileInputStream( f );
    	try {
    		return extract( new BufferedInputStream( new GZIPInputStream( in ) ) );
    	} finally {
    		in.close();
    	}
    }
    
    /**
     * Copies the whole stream into a new temporary file marked for deletion on exit, and closes
     * the input stream as well.
     */
    private File extract( final BufferedInputStream in ) throws Exception {
        byte[] buffer = new byte[2048];
        final File tempFile = File.createTempFile( CLI, TMP );
        tempFile.deleteOnExit();
        OutputStream out = new BufferedOutputStream( new FileOutputStream( tempFile ), buffer.length );
        int size;
        while ( ( size = in.read( buffer, 0, buffer.length ) ) != -1) {
          out.write( buffer, 0, size );
        }
        out.close();
        in.close();
        return tempFile;
    }

    
    protected String getDetails( final String operationFeedback ) {
    	try {
    		// Null or blank feedback gives null without parsing. Otherwise the details of the
    		// first validation result are returned, or null if there is none or parsing fails.
    		if ( null == operationFeedback || operationFeedback.trim().isEmpty() ) {
    			return null;
    		}
    		final RAMLValidationContext c = new
    			RAMLValidationContext( getClass().getName(), operationFeedback );
    		if ( c.getResults().size() > 0 ) {
    			return ( ( RAMLValidationResult ) c.getResults().get( 0 ) ).getDetails();
    		}
    	} catch ( final Exception e) {
    		Logger.getLogger(getClass()).fatal(
    				"Failed to extract details from " + operationFeedback, e );
    	}
    	return null;
    }
    
	protected String getFailReasonText( final int failReason ) {
		// Codes not listed come back as their decimal text, e.g. 999 gives "999".
		switch ( failReason ) {
			case 110: return "disconnected";
            case 40: return "access denied";
            case 301: return "failed in BTS";
			case 30: return "execution error";
			case 37: return "failed";
			case 27: return "busy";
			case 28: return "invalid message";
			case 31: return "unknown object";
			case 302: return "rejected by BTS";
			case 66: return "file not found";
			case 65: return "invalid data";
			case 300: return "port in use";
			case 303: return "unknown host";
			case 304: return "no files to zip";
			case 88: return "validation failure";
			case 89: return "file activation failure";
			case 86: return "out of range";
			case -1: return "unexpected code";
			case 117: return "unauthorized";
			case 68: return "timeout";
			default: return String.valueOf( failReason );
		}	
	}
	
	protected String getOperationalStateText( final Site site ) {
		// A null site is mapped to -1 and so reads "Unknown", as does any state outside 37 to 42.
		final int state = site != null ? site.getOperationalState() : -1;
		switch ( state ) {
			case 37: return "Not Commissioned";
			case 38: return "Commissioned";
			case 39: return "Configured";
			case 40: return "Integrated to RAN";
			case 41: return "On Air";
			case 42: return "Test Dedicated";
			default: return "Unknown";
		}
	}
	
	 /**  
	  * Get credential information from command line parameter, support using : as 
	  * deliminator to separate username and password, support using , as deliminator 
	  * to separate multiple credentials. Credential information is key value pair, 
	  * username is the key, and password is the corresponding value.
	 */
	protected Map<String, String> getCredentialsFrom( final PCmdLineParams params ) 
	{
	 	// Example: "a:1,b:2" gives {a=1, b=2} in input order. A comma-separated token with no
	 	// colon is skipped without a message. A token like "c:" has no second part, so [1] throws
	 	// and the catch prints the format error, keeping the entries read before it. For "a:1:x"
	 	// only "1" becomes the password, and a repeated user keeps its first position with the
	 	// later password.
	 	final String credentials = params.getFirstValue( ARG_PW );
		final Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			if( null != credentials) {
				if(credentials.contains(",")) {
	                final StringTokenizer st = new StringTokenizer(credentials, ",");
	                while (st.hasMoreTokens()) {
	                	final String s = st.nextToken(); //username:Passwd
	                	if(s.contains(":")) {
	                		final String username = s.split(":")[0];
	                		final String password = s.split(":")[1];
	                		map.put(username, password);
	                	}
	                }
				} else {
					if(credentials.contains(":")) {
						final String userName = credentials.split(":")[0];
						final String password = credentials.split(":")[1];
						map.put(userName, password);
					} else {
						Console.error("Invalid parameter format for -" + ARG_PW +
								", username:password expected.");
					}
				}
			}
		} catch (final Exception e) {
			Console.error("Invalid parameter format for -" + ARG_PW +
					", username:password expected.");
		}
		return map;
	}

	public void setOngoing( final boolean b ) {
		myOngoing = b;
	}
	
	protected void createUnconnectedResult(OperationResult result, ConnectionInformation connectionInfo) {
		// The checks run in a fixed order: reserved first, then loggedIn, which marks a connection
		// failure, then password expired, and anything else counts as a login failure. connect
		// sets loggedIn false only when credentials run out, and AuthListener sets pwdExpired for
		// denial code 140.
		result.setConnected( false );
		result.setOK(false);
    	String operationalStatus = "";
    	final String address = connectionInfo.getAddress();
		if ( connectionInfo.isReserved() ) {
			result.setReserved(true);
			result.setExitCode(ExitCode.COMMON_SITE_RESERVED);
			operationalStatus = STATUS_RESERVED;
    	} else if( connectionInfo.isLoggedIn() ){
			Console.error( "Cannot connect to " + address );
			operationalStatus = STATUS_UNREACHABLE;
			result.setExitCode(ExitCode.COMMON_SITE_UNREACHABLE);
    	} else if (connectionInfo.isPwdExpired()) {
    		operationalStatus = STATUS_PASSWORD_EXPIRED;
    		result.setExitCode(ExitCode.COMMON_SITE_PASSWORD_EXPIRED);
    		result.setLoggedIn(false);
    	} else {
    		operationalStatus = STATUS_LOGIN_FAILED;
			result.setExitCode(ExitCode.COMMON_SITE_LOGIN_FAILED);
			result.setLoggedIn(false);
        }
        result.setAddress( address );
        result.setOperationalState( operationalStatus );
	}

	protected File decompress( final File f ) {
        // Tries zip, then gzip, and if both fail returns the input file unchanged. On success the
        // input is only scheduled for deletion on exit.
        try {
            final File file = unzip( f );
            f.deleteOnExit();
            return file;
        } catch ( final Exception e ) {
            Logger.getLogger( getClass() ).error(
            		"Unzipping " + f.getName() + " failed", e );
            try {
                final File file = gunzip( f );
                f.deleteOnExit();
                return file;
            } catch ( final Exception e1 ) {
                Logger.getLogger( getClass() ).error(
                		"Gunzipping " + f.getName() + " failed", e1 );
                // Assume unzipped.
                return f;
            }
        }
    }
	protected boolean enableRemoteAccess(String httpAddress, String httpUsername, String httpPassword) {
		return changeRemoteAccess(httpAddress, httpUsername, httpPassword, ENABLE_CGI_COMMAND);
	}

	protected boolean disableRemoteAccess(String httpAddress, String httpUsername, String httpPassword) {
		return changeRemoteAccess(httpAddress, httpUsername, httpPassword, DISABLE_CGI_COMMAND);
	}

	private boolean changeRemoteAccess(final String httpAddress, final String httpUsername,
			final String httpPassword, final String action) 
	{
		try {
			// Uses HTTPS on the standard port with basic authentication. Success means any of the
			// CGI requests returned a body; exceptions are logged and give false.
			final HttpClient http = new HttpClient( httpAddress, HTTPS_PORT );
			http.setSecure( true );
			http.setAuthentication( HttpConstants.Authentication.AUTHENTICATION_BASIC );
			http.setTrustManager(new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			});
			http.setUserName(httpUsername);
			http.setPassword( httpPassword );
			// The hidden form values are fetched first and added as a query string to each CGI
			// request; an empty string means no query string.
			final String hiddenParams = getSSHParams(http, ENABLEFTM_SSH_PAGE, SSH_SERVICE_PAGE);
			byte[] resp;
			// Three URLs are tried in turn. For "Enable": protected/EnableRemoteFcmSSH.cgi, then
			// protected/EnableSsh.cgi, then protected/enableSsh.cgi, each with the encoded name.
			resp = http.getByteArraySynchronously(CGI_PATH_PREFIX + action +
					TextUtils.encodeHTML(REMOTE_FCM_SSH_CGI) + 
					hiddenParams);
			if (resp == null) {
				resp = http.getByteArraySynchronously(CGI_PATH_PREFIX + action +
						TextUtils.encodeHTML(SSH_CGI) + 
						hiddenParams);
				if (resp == null) {
					resp = http.getByteArraySynchronously(
							CGI_PATH_PREFIX + action.toLowerCase() +
							TextUtils.encodeHTML(SSH_CGI) + 
							hiddenParams);
				}
			}
			if (resp != null) {
				return true;
			} 
		} catch ( final Exception e) {
			Logger.getLogger( getClass() ).fatal(
					"Failed to " + action + " remote access:", e );		
		}
		return false;
	}
	
    protected String getSSHParams(HttpClient http, final String url, final String bkUrl) 
    		throws FileNotFoundException, IOException {
    		// URL encoding is switched off on the passed client before any request, and
    		// changeRemoteAccess then keeps using that same client for its CGI calls.
    		http.setUseUrlEncoding(false);	        		
    		String hiddenParams = "";
    		File sshHtml = http.getFileSynchronously(CGI_PATH_PREFIX + TextUtils.encodeHTML(url));
    		// The backup page is fetched when the first page is missing or empty after trimming;
    		// each readFileContent call reads the file again.
    		if (sshHtml == null || readFileContent(sshHtml).isEmpty()) {
    			Logger.getLogger(getClass()).info(url + " is not found");
    			sshHtml = http.getFileSynchronously(CGI_PATH_PREFIX + TextUtils.encodeHTML(bkUrl));
    		}
    		if (sshHtml != null && !readFileContent(sshHtml).isEmpty()) {
    		    if(myDebug) {
    			    Logger.getLogger(getClass()).info("Page "+ url + "Content: " + readFileContent(sshHtml));
    		    }
    			BufferedReader reader = new BufferedReader( new InputStreamReader(new FileInputStream(sshHtml)));
    			String line = "";
    			String stampValue = "";
    			String tokenValue = "";
    			String frameValue = "";
    			while ((line = reader.readLine()) != null) {
    				if (line.indexOf("hidden")>0) {
    					if(line.indexOf("stamp")>0) {
    						// The value starts 7 characters after "value", skipping value=", and
    						// the last two characters of the line are dropped. Example: <input
    						// type="hidden" name="token" value="abc"> gives "abc". A match at the
    						// very start of a line is missed because of the > 0 tests.
    						final int start = line.indexOf("value")+7;
    						final int end = line.length()-2;
    						stampValue = line.substring(start,end);
    						continue;
    					}
    					if(line.indexOf("token")>0) {
    						final int start = line.indexOf("value")+7;
    						final int end = line.length()-2;
    						tokenValue = line.substring(start,end);
    						continue;
    					}
    					if(line.indexOf("frame")>0) {
    						final int start = line.indexOf("value")+7;
    						final int end = line.length()-2;
    						frameValue = line.substring(start,end);
    					}
    				} 
    			}
    			// Without a token nothing is sent, even if stamp and frame were found.
    			if(!tokenValue.isEmpty()) {
    				hiddenParams = "?stamp="+ stampValue +
    						"&token="+tokenValue +
							"&frame="+ frameValue;
    			}
    			reader.close();
    		} else {
				Logger.getLogger(getClass()).debug("SSH service page is not connectable");
    		}
    		Logger.getLogger(getClass()).debug(" ssh hidden params are " +hiddenParams);
    		return hiddenParams;
    }
    
    /**
     * Reads the whole file as trimmed text with platform line separators; any error is logged and
     * gives "", which callers treat as an empty page.
     */
    private String readFileContent(final File file){
		try {
			StringBuffer buffer = new StringBuffer();
			InputStream is = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = reader.readLine();
			while (line != null) {
				buffer.append(line);
				buffer.append(LF);
				line = reader.readLine();
			}
			reader.close();
			is.close();
			return buffer.toString().trim();
		} catch (final Exception e) {
			Logger.getLogger(getClass()).error(
					"Exception happened when parse File "
							+ file.getName());
			return "";
		}	
	}
    
    protected void parseCommonParamsFrom( final PCmdLineParams params ) {
		myVerbose = params.isDefined( ARG_VERBOSE );
		myDebug = params.isDefined( ARG_DEBUG );
		if ( params.getFirstValue( ARG_TIMEOUT ) != null ) {
    		// Values are in seconds, e.g. -timeout 30 gives 30000 ms; a negative value becomes 0.
    		// A non-numeric value makes parseInt throw out of this method.
    		myTimeout = ONE_SECOND_MILLI * Integer.parseInt( params.getFirstValue( ARG_TIMEOUT ) );
    		if ( myTimeout < 0 ) {
    			myTimeout = 0;
    		}
    	}
    	if ( params.getFirstValue( ARG_CONNECT_TIMEOUT ) != null ) {
    		myConnectTimeout = ONE_SECOND_MILLI * Integer.parseInt( params.getFirstValue( ARG_CONNECT_TIMEOUT ) );
    		if ( myConnectTimeout < 0 ) {
    			myConnectTimeout = 0;
    		}
    	}
    	if ( params.getFirstValue( ARG_OUTDIR ) != null ) {
    		myOutDir = params.getFirstValue( ARG_OUTDIR );
    		// Surrounding quotes are removed, e.g. "\"out dir\"" becomes out dir; a value made
    		// only of quotes ends up empty and gives null.
    		while ( myOutDir.startsWith( "\"" ) ) {
    			myOutDir = myOutDir.substring( 1 );
    		}
    		while ( myOutDir.endsWith( "\"" ) ) {
    			myOutDir = myOutDir.substring( 0, myOutDir.length() - 1 );
    		}
    		if( myOutDir.length() > 0 ) {
    			// mkdirs returns false for a folder that already exists, so the exists check keeps
    			// such a folder valid.
    			if( ! new File( myOutDir ).mkdirs() && ! new File( myOutDir ).exists() ) {
    				Console.error( "Failed to create output directory " + myOutDir );
    				myOutDir = null;
    			} 
    		} else {
    			myOutDir = null;
    		}
    	}
    	parseConnectionType(params);
    	parseKeepconn(params);
    }
    
    protected void parseConnectionType(final PCmdLineParams params) {
    	// Matching ignores case and stores the canonical constant. An unknown or missing value
    	// falls back to the subclass default, and an unknown one also prints a warning.
    	final String connType = params.getFirstValue(ARG_CONNECTION_TYPE);
    	if(connType != null) {
    		if (CONNECTION_TYPE_READONLY.equalsIgnoreCase(connType)) {
				myConnectionType = CONNECTION_TYPE_READONLY;
    		} else if (CONNECTION_TYPE_WRITE.equalsIgnoreCase(connType)) {
    			myConnectionType = CONNECTION_TYPE_WRITE;
    		} else {
    			Console.warn("Unrecognized connection type " + connType);
				myConnectionType = getDefaultConnectionType();
    		}
    	} else {
			myConnectionType = getDefaultConnectionType();
    	}
    }
    
    private void parseKeepconn(PCmdLineParams params) {
    	// Only a value that TextUtils.isNumeric accepts changes myKeepconn; anything else leaves
    	// the previous value, 0 by default.
    	if (params.getFirstValue(KEEPCONNECTION) != null) {
    		String keepconn = params.getFirstValue(KEEPCONNECTION);
    		if (TextUtils.isNumeric(keepconn)){
    			myKeepconn = Integer.parseInt(keepconn);
    		}
    	}
    }
    
    protected String getOutDir() {
		// The separator is appended so callers can put a file name directly after it, e.g. "out"
		// gives "out" + FS.
		return myOutDir != null ? myOutDir + FS : "";
	}
	
	protected FeedbackResult getInvalidParameterFeedbackResult(
			FeedbackResult result, final String text) {
		Console.error(text);
		result.setOK(false);
		result.setFeedback(text);
		result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
		return result;
	}

	/**
	 * Get SSH username from command line parameter, support using : as 
	 * deliminator to separate username and password.
	 */
	protected String getSSHUsernameFrom(PCmdLineParams params) {
		return getSSHInformationFrom(params, SSH_USERNAME_INDEX);
	}

	/**
	 * Get SSH password from command line parameter, support using : as 
	 * deliminator to separate username and password.
	 */
	protected String getSSHPasswordFrom(PCmdLineParams params) {
		return getSSHInformationFrom(params, SSH_PASSWORD_INDEX);
	}
	
	protected String getSSHInformationFrom( PCmdLineParams params, final int index) 
	{
	 	// Splits the -ssh value at ":". Example: "admin:pw" gives "admin" for index 0 and "pw" for
	 	// index 1. A missing parameter gives "", and a value with no colon prints an error and
	 	// also gives "".
	 	final String ssh = params.getFirstValue( ARG_SSH );
	 	if( ssh != null) {
	 		if(ssh.contains(":")) {
	 			return ssh.split(":")[index];
	 		} else {
	 			Console.error("Invalid parameter format for -" + ARG_SSH +
						", username:password expected.");
	 		}
	 	}
		return "";
	}

	protected boolean isSupportReadonlyConnection(final ConnectionInformation ci) {
		return ProductInfo.isAfterLTEOrSC15A(ci.getProduct());
	}
	
	protected boolean isVersionBiggerThan16(final String releaseVersion){
		// All digits are joined into one number. Examples: "FL16" gives 16, true; "TL15A" gives
		// 15, false; "FL16A1" gives 161, true. No digits gives -1, false, and exactly 0 gives
		// true.
		int version = getDigitFrom(releaseVersion);
		if ( version !=0 && version <16 ) {
			return false;
		}
		return true;
	}
	
	private int getDigitFrom(final String str) {
		// Returns -1 when there are no digits; a digit run too long for an int makes parseInt
		// throw.
		String digitString = "";
		for (int i = 0; i < str.length(); i++) {
			final char c = str.charAt(i);
			if (Character.isDigit(c)){
				digitString = digitString + c;
			}			
		}
		if ( digitString.isEmpty()){
			return -1;
		}
		return Integer.parseInt(digitString);
	}
	
	protected boolean isAfterRL70(final ConnectionInformation c) {
		return ProductInfo.isSinceRL70(c.getProduct());
	}

	protected boolean isLTEMacroAfter15A(final ConnectionInformation c) {
		return ProductInfo.isAfterLTE15A(c.getProduct());
	}
	
	private int getFirstDigitFrom(final String str) {
		for (int i = 0; i < str.length(); i++) {
			final char c = str.charAt(i);
			if (Character.isDigit(c)){
				return c-'0';
			}			
		}
		return -1;
	}

	protected abstract String getDefaultConnectionType();

	/**
	 * Runs one login for one connect attempt. It picks the credentials, logs in, waits for
	 * AuthListener, and then releases connect by clearing myConnectTimeouted and notifying the
	 * connection listener.
	 */
	private final class LoginThread extends Thread {
		private final AuthenticationManager authenticationManager;
		private final ConnectionInformation connectionInformation;
		private final String username;
		private final boolean required;
		private final AuthenticationListener authenticationListener;
		private final String btsAddress;
		private final Map<String, String> credentials;
		private final String password;
		private final ConnectionInfoListener connectionInfoListener;
		private final Iterator<String> iterator;

		private LoginThread(
				AuthenticationManager authenticationManager,
				ConnectionInformation connectionInformation, String username,
				boolean required,
				AuthenticationListener authenticationListener,
				String btsAddress, Map<String, String> credentials,
				String password, ConnectionInfoListener connectionInfoListener,
				Iterator<String> iterator) {
			this.authenticationManager = authenticationManager;
			this.connectionInformation = connectionInformation;
			this.username = username;
			this.required = required;
			this.authenticationListener = authenticationListener;
			this.btsAddress = btsAddress;
			this.credentials = credentials;
			this.password = password;
			this.connectionInfoListener = connectionInfoListener;
			this.iterator = iterator;
		}

		@Override
		public void run() {
			// This thread can only get here once connect is inside wait(), and it keeps this
			// monitor until it notifies, so connect cannot finish early while the login is still
			// in progress.
			synchronized (connectionInfoListener) {
				// connect already timed out or was refused, so no login is tried.
				if (!myConnectionOk) {
					return;
				}
				myUsername = username;
			    myPassword = password;
			    
				// The given credentials win when both are non-empty. Otherwise the next map entry
				// is taken, which moves the iterator shared with connect.
				if ((myUsername.length() < 1 || myPassword.length() < 1)
						&& iterator.hasNext()) {
					myUsername = iterator.next();
					myPassword = credentials.get(myUsername);
				}
				// When the handshake needs no login, myLoginOk stays true and connect treats the
				// attempt as a success.
				if ( required ) {
					if ( ( myUsername.length() > 0 ) && ( myPassword.length() > 0 ) ) {
						// logIn is called while holding the listener's monitor, so a fast
						// AuthListener callback cannot notify before the wait below starts.
						synchronized ( authenticationListener ) {
							myLoginTimeouted = true;
							boolean needReadonlyConnection = false;
							// A read-only login is requested only for products that support it;
							// other products always get a plain login.
							if ( isSupportReadonlyConnection(connectionInformation) ) {
								needReadonlyConnection = CONNECTION_TYPE_READONLY.equals(myConnectionType);
								authenticationManager.logIn( authenticationListener, myUsername, 
										myPassword.toCharArray(), needReadonlyConnection);
							} else {
								authenticationManager.logIn( authenticationListener, myUsername, 
										myPassword.toCharArray() );
							}
							
							try {
								authenticationListener.wait( myConnectTimeout );
							} catch (final Exception e) {
								Console.error("Authentication error to " + btsAddress, e);
							}
							// No callback within myConnectTimeout counts as a failed login, which
							// lets connect move on to the next credential.
							if ( myLoginTimeouted ) {
								myLoginOk = false;
							}
							// Check connection type even if login okay
							if ( myLoginOk ) {
								checkLoginConnType(needReadonlyConnection);
								//check user password expired information and promp warning messages
								checkPwdExpiredWarning();
							}
						}
					} else {
						// Login required but no usable credentials: the attempt fails, and connect
						// retries only if the iterator has more.
						myLoginOk = false;
					}
				}
				// Clearing the flag tells connect the connection itself worked; the notify wakes
				// its wait.
				myConnectTimeouted = false;
				connectionInfoListener.notify();
			}
		}
		
		protected void checkLoginConnType(boolean needReadonlyConnection) {
			// A read-only profile when a write connection was wanted turns the login into a
			// failure. Otherwise the kind of connection is only reported.
			LoginUserProfile userProfile = authenticationManager.getUserProfile();
			if (userProfile != null) {
				if (userProfile.isReadOnly() && !needReadonlyConnection) {
					myLoginOk = false;
					Console.error("Create write connection failed to " + btsAddress);
				} else if (userProfile != null && userProfile.isReadOnly()) {
					Console.info("Create read-only connection to " + btsAddress);
				} else {
					Console.info("Create write connection to " + btsAddress);
				}
			}
		}
		
		protected void checkPwdExpiredWarning() {
			// Warning text depends on the account type. Centralized accounts past expiry show
			// grace logins left, and a value of -1 from either helper suppresses the warnings that
			// use it.
			final LoginUserProfile userProfile = authenticationManager.getUserProfile();
			if (userProfile != null) {
				final int dayToExpiry = getDaysToPasswordExpiry(userProfile);
				final int graceLogin = getGraceLoginLeft(userProfile);
				final String addressString = btsAddress + ": ";
				if (userProfile.isLocalAccountNonSSO() && dayToExpiry != INVALID_DAYS_TO_EXPIRY) {
					Console.warn(addressString
							+ MessageFormat.format("Your password will expire in {0} days.",
									dayToExpiry));
				}
				if (userProfile.isLocalAccountSSO() && dayToExpiry != INVALID_DAYS_TO_EXPIRY) {
					Console.warn(addressString + MessageFormat.format("Your password will expire in {0} days. "
							+ "Please contact your network administrator to get the password changed.",
							dayToExpiry));
				}

				if (userProfile.isCentralizedAccount()) {
					if (dayToExpiry == INVALID_DAYS_TO_EXPIRY) {
						if (graceLogin != INVALID_GRACE_LOGIN_LEFT) {
							Console.warn(
									addressString + MessageFormat.format("Your password has expired and "
											+ "you have {0} grace logins left. Please contact your network administrator to get the password changed.",
											graceLogin));
						}
					} else {
						Console.warn(addressString
								+ MessageFormat.format(
										"Your password will expire in {0} days. "
												+ "Please contact your network administrator to get the password changed.",
										dayToExpiry));
					}
				}
			}
		}
	}
	
	private int getDaysToPasswordExpiry(final LoginUserProfile userProfile) {
		// Returns the sentinel for a missing, empty or non-numeric value, logging only the
		// non-numeric case.
		String dayString = userProfile.getDaysToPasswordExpiry();
		if (dayString != null && !dayString.isEmpty()) {
			try {
				return Integer.valueOf(dayString);
			} catch (NumberFormatException e) {
				Logger.getLogger(getClass()).error(
						"Invalid daysToPasswordExpiry value: " + dayString + ", it should be number");
				return INVALID_DAYS_TO_EXPIRY;
			}
		}
		return INVALID_DAYS_TO_EXPIRY;
	}
	
	private int getGraceLoginLeft(final LoginUserProfile userProfile) {
		// Same parsing and sentinel rules as getDaysToPasswordExpiry, for the grace-login count.
		String left = userProfile.getGraceLoginsLeft();
		if (left != null && !left.isEmpty()) {
			try {
				return Integer.valueOf(left);
			} catch (NumberFormatException e) {
				Logger.getLogger(getClass()).error("Invalid graceLoginsLeft value: " + left
						+ ", it should be number");
				return INVALID_GRACE_LOGIN_LEFT;
			}
		}
		return INVALID_GRACE_LOGIN_LEFT;
	}

	/**
	 * Empty hook for subclasses; nothing in this class calls it.
	 */
	protected void reset() {

	}

	/**
	 * The instance is also the monitor connect waits on, so the refusal and certificate callbacks
	 * notify it directly to end that wait early.
	 */
	private final class ConnectionListener extends ConnectionInfoAdapter {
		private final String myAddress;
		private final ConnectionInformation myConnectionInfo;

		private ConnectionListener(final ConnectionInformation connectionInformation,
				final String btsAddress) {
			myAddress = btsAddress;
			myConnectionInfo = connectionInformation;
		}
		
		public void btsDisconnected() {
			Logger.getLogger( this.getClass() ).debug( "Disconnected from " + myAddress );
		}
		
		public void btsConnected() {
			Logger.getLogger( this.getClass() ).debug( "Connected to " + myAddress );
		}
		
		public void disconnectingFailed() {
			Logger.getLogger( this.getClass() ).debug( "Disconnecting failed from " + myAddress );
		}
		
		public void disconnectingSucceeded() {
			Logger.getLogger( this.getClass() ).debug( "Disconnecting succeeded from " + myAddress );
		}
		
		public void btsCertificateRejected() {
			// Clearing myConnectTimeouted along with myConnectionOk makes connect see a definite
			// failure rather than a timeout.
			Console.error( "BTS certificate rejected to " + myAddress );
			myConnectTimeouted = false;
			myConnectionOk = false; 
			synchronized ( this ) {
				notify();
			}
		}
		
		public void btsConnectionRefused( String strAddress ) { 
			// The message text depends only on the product; either way the site is marked
			// reserved, which createUnconnectedResult reports as STATUS_RESERVED.
			if ( isSupportReadonlyConnection( myConnectionInfo ) ) {
				Console.error( "Connection to " + myAddress + " refused. " +
							   	"Maximum number of connections has exceeded." );
			} else {
				Console.error( "Connection to " + myAddress + " refused. " +
						   	"Connection already exists." );
			}
			myConnectionInfo.setReserved( true );
			myConnectionOk = false; 
			myConnectTimeouted = false;
			synchronized ( this ) {
				notify();
			}
		}
		
		public boolean btsRequestUnsecureConnection() {
			return true; // Means non SSL encripted connection is accepted
		}
	}

	/**
	 * Every callback clears myLoginTimeouted, sets myLoginOk and notifies this instance, which
	 * LoginThread waits on.
	 */
	private final class AuthListener extends AuthenticationAdapter {
		private String myBtsAddress;
		private AuthenticationManager myAuthenticationManager;
		private ConnectionInformation myConnInfo;

		public AuthListener(String btsAddress, AuthenticationManager authenticationManager, ConnectionInformation connInfo) {
			myBtsAddress = btsAddress;
			myAuthenticationManager = authenticationManager;
			myConnInfo = connInfo;
		}

		/**
		 * Each denial code gets its own console message. Code 140 also marks the password as
		 * expired so createUnconnectedResult can report it, and code 116 names the user and
		 * address holding write access.
		 */
		public void loginDenied( final int intReason ) {
			synchronized ( this ) {
				myLoginTimeouted = false;
				myLoginOk = false;
				final StringBuilder errorMsg = new StringBuilder();
				errorMsg.append("Login failed to ").append(myBtsAddress).append(": ");
				switch ( intReason ) {
					case 75:
						Console.error(errorMsg.append("Incorrect user name or password.").toString());
						break;
	
					case 118:
						Console.error(errorMsg.append("Access denied due to pending login delay.").toString());
						break;
	
					case 141:
						Console.error( errorMsg.append("BTS has started up after reset and a restricted login period is active for 30 seconds.").toString());
						break;
	
					case 30:
						Console.error(errorMsg.append( "Execution error").toString());
						break;
	
					case 116:
						Console.error(errorMsg.append(generateWriteAccessReservedMsg()).toString());
						break;
	
					case 142:
						Console.error(errorMsg.append( "BTS local account is blocked. Contact your system administrator.").toString());
						break;
	
					case 140:
						myConnInfo.setPwdExpired(true);
						Console.error(errorMsg.append(generatePwdExpiredMsg()).toString());
						break;
	
					default:
						Console.error(errorMsg.append("Unknown failed code: " + intReason).toString());
						break;
				}

				notify();
			}
		}

		private String generateWriteAccessReservedMsg() {
			// Empty user and address are used when the manager reports no active connection.
			String user = "";
			String ipAddress = "";
			ActiveConnection activeConnection = myAuthenticationManager.getActiveConnection();
			if (activeConnection != null) {
				user = activeConnection.getUserName();
				ipAddress = activeConnection.getIpAddress();
			}
			return "User " + user + " with write access rights is already connected to the BTS from address " + ipAddress;

		}

		private String generatePwdExpiredMsg() {
			// The wording depends on the account type in the user profile: local non-SSO, SSO or
			// centralized, or any other.
			LoginUserProfile profile = myAuthenticationManager.getUserProfile();
			if (profile.isLocalAccountNonSSO()) {
				return "BTS local password has expired. Please change the password.";
			} else if (profile.isLocalAccountSSO() || profile.isCentralizedAccount()) {
				return "Your password has expired. Please contact your network administrator to get the password changed.";
			} else {
				return "BTS local password has expired.";
			}
		}

		public void loginFailed() {
			synchronized ( this ) {
				myLoginTimeouted = false;
				myLoginOk = false;
				notify();
			}
		}

		public void loginGranted() {
			synchronized ( this ) {
				myLoginTimeouted = false;
				myLoginOk = true;
				notify();
			}
		}
	}
	
	/**
	 * Holder thread for getFileWithFTPInTime: the subclass's run() stores the downloaded file
	 * here, and the waiting thread reads it after being woken.
	 */
	class FTPFileThread extends Thread {
		public File getReturnFile() {
			return returnFile;
		}

		public void setReturnFile(File returnFile) {
			this.returnFile = returnFile;
		}

		private File returnFile;
	}

}
