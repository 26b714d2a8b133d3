/*
 * Changes the NTP server list on one base station through a single RAML update request. run
 * validates the comma-separated ntpServers argument and either reuses the given connection or
 * opens one. It builds the INTP update object with createRAMLObject, sends it in a new scenario
 * and waits up to myTimeout for the reply. The reply is read as plain text by isStatusOK and
 * getDetails, and each outcome is recorded in the FeedbackResult as feedback text plus, on
 * failure, an exit code.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.application.util.XMLUtils;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.message.BTSMessage;
import com.nokia.em.bts.rp.master.message.RAMLRequest;
import com.nokia.em.bts.rp.master.message.RAMLResponse;
import com.nokia.em.bts.rp.master.message.Timeout;
import com.nokia.em.bts.rp.master.tool.Tools;
import com.nokia.em.poseidon.frameworks.raml.RAMLManagedObject;
import com.nokia.em.poseidon.frameworks.raml.RAMLParameter;
import com.nokia.em.poseidon.frameworks.raml.RAMLParameterList;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.util.Map;

public class ChangeNTPAddrSingle extends ToolBase {

	private static final String STATUS = "\"status\">";
	private static final String DETAILS = "\"details\">";
	private static final String ARG_NTP_SERVERS = "ntpServers";
	
	/**
	 * Address of the target station, set at the start of run and read again by createRAMLObject
	 * for its error message, so run must assign it before building the request.
	 */
	private String myAddress;


	/**
	 * @see com.nokia.em.bts.coreasset.application.tools.ToolBase
	 */
	@Override
	public OperationResult run(ConnectionInformation connectionInfo,
			BTSInformation btsInformation, PCmdLineParams args) {

		parseCommonParamsFrom(args);
		
		myAddress = btsInformation.getBTSAddress();
		String username = btsInformation.getUserName();
	    String password = btsInformation.getPassword();
	    Map<String, String> credentials = getCredentialsFrom(args);
		
	    FeedbackResult result = new FeedbackResult(myAddress);
	    boolean disconnect;
	    
	    String ntpServerIP = args.getFirstValue(ARG_NTP_SERVERS);
		String[] ntpServerIPs = null;
		if (ntpServerIP != null) {
			ntpServerIPs = ntpServerIP.split(",");
		}
	    if (ntpServerIPs == null || ntpServerIPs.length == 0 ) {
	        Console.error("No valid addresses given");
			result.setOK(false);
			result.setFeedback("No valid addresses given");
			result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
	        return result;
	    }
	    
		// Becomes true only when this call opens the connection itself, and is passed to
		// disconnect below so a caller-supplied connection can be told apart from one opened here.
		disconnect = false;
		// If connection is not yet successfully established, try to connect
        if (connectionInfo == null) {
            connectionInfo = connect(myAddress, username, password, credentials);
			disconnect = true;
		}
		
		if (connectionInfo.isConnected()) {

			BTSConnection connection = connectionInfo.getConnection();

			Site site = connectionInfo.getSite();
			if (site == null) {
				// When the connection carries no hardware model, one is built from the live
				// connection so the operational state can still be reported.
				site = buildHWModel (connection);
			}

			result.setOperationalState(getOperationalStateText(site));
	 
			int seqnum;
	        Console.info("Changing NTP addresses started in "+ myAddress);
	        
			// The scenario number ties the request to its reply: receiveFromBTS is asked for the
			// message of this same number, waiting at most myTimeout.
			seqnum = connection.createScenario();

			connection.sendToBTS(new RAMLRequest(seqnum, 
	        		XMLUtils.createRamlMessage(createRAMLObject(ntpServerIPs, connectionInfo), "Change NTP Address Tool")));
	        
			BTSMessage response = connection.receiveFromBTS(seqnum, myTimeout);
			// Only a RAMLResponse is checked for success; a Timeout maps to COMMON_TIMEOUT, while
			// no message or another message type maps to NTP_CHANGE_FAILED, each with its own
			// feedback text.
			if (response instanceof RAMLResponse) {
		    	RAMLResponse ramlresponse = (RAMLResponse) response;
		    	if (isStatusOK(ramlresponse)) {
		    		Console.info("Successfully changed NTP addresses in " + myAddress);
		    		result.setOK(true);
		    		result.setFeedback("Successful");
		    	} else {
		    		String detailsInfo = getDetails(ramlresponse);
		    		Console.error("Failed to change NTP addresses ("+detailsInfo+") in " + myAddress);
		    		result.setOK(false);
		    		result.setFeedback(detailsInfo);
		    		result.setExitCode(ExitCode.NTP_CHANGE_FAILED);
		    	}
	        } else {
	            if (response instanceof Timeout) {
		    		Console.error("Failed to change NTP addresses (timeout) in " + myAddress);
		    		result.setOK(false);
		    		result.setFeedback("Timeout");
		    		result.setExitCode(ExitCode.COMMON_TIMEOUT);
	            } 
	            else if (response == null) {
		    		Console.error("Failed to change NTP addresses in " + myAddress);
		    		result.setOK(false);
		    		result.setFeedback("Failed");
		    		result.setExitCode(ExitCode.NTP_CHANGE_FAILED);
	            }
	            else {
		    		Console.error("Failed to change NTP addresses (invalid response) in " + myAddress);
		    		result.setOK(false);
		    		result.setFeedback("Invalid response");
		    		result.setExitCode(ExitCode.NTP_CHANGE_FAILED);
	            }
	        }
	        disconnect(connectionInfo, disconnect);
		} else {
		    createUnconnectedResult(result, connectionInfo);
		}
	    return result;
	}
	
    /**
     * Success means the first character after the "status"> marker is O in either case; for
     * example a response containing "status">OK< gives true, and one without the marker gives
     * false.
     */
    private boolean isStatusOK(RAMLResponse response) {
    	String content = Tools.xmlToString(response.getRAMLResponse());
    	int index = content.indexOf(STATUS);
    	if (index > 0) {
    		return content.substring(index + STATUS.length(), index + STATUS.length()+1).equalsIgnoreCase("O");
    	}
    	return false;
    }

    /**
     * Returns the text after the "details"> marker up to the next '<', so "details">bad address</
     * gives "bad address"; without the marker it returns an empty string.
     */
    private String getDetails(RAMLResponse response) {
    	String content = Tools.xmlToString(response.getRAMLResponse());
    	int index = content.indexOf(DETAILS);
    	if (index > 0) {
    		String s=content.substring(index + DETAILS.length());
    		return s.substring(0, s.indexOf("<"));
    	}
    	return "";
    }

    /**
     * Create RAML object addressed to the component
     */
    private RAMLManagedObject createRAMLObject(String[] ntpServerIPs, ConnectionInformation connectionInfo) {

    	try {
			RAMLManagedObject ramlObject = null;
			// An empty adaptation version map selects the release form, versioned by the product
			// release version with its dots removed; otherwise the object gets the NOKLTE:INTP
			// class and the version stored under the NOKLTE key.
			if (connectionInfo.getProduct().getAdptVersionMap().size() == 0 ) {
				//RELEASE
				ramlObject = new RAMLManagedObject("FTM-1/IPNO-1/INTP-1", "INTP", "update", null);
				ramlObject.setVersion(connectionInfo.getProduct().getReleaseVersion().replace(".", ""));
			} else {
				//ADAPTATION
				ramlObject = new RAMLManagedObject("FTM-1/IPNO-1/INTP-1", "INTP", "update", null);
				ramlObject.setAttribute("class", "NOKLTE:INTP");
				ramlObject.setVersion(connectionInfo.getProduct().getAdptVersionMap().get("NOKLTE"));
			}
	    	
			// All addresses go into one list named ntpServers, one unnamed parameter per address,
			// in the order they were given.
			RAMLParameterList parameterList = new RAMLParameterList();
			parameterList.setName(ARG_NTP_SERVERS);
			for (String ntpServer : ntpServerIPs) {
				parameterList.add(new RAMLParameter("", ntpServer));
			}
			ramlObject.addList(parameterList);
			return ramlObject;
		} catch (Exception e) {
			Console.error("Failed to create the NTP address request for " + myAddress, e);
			return null;
		}
    }

	@Override
	protected String getDefaultConnectionType() {
		// This tool changes station configuration, so it asks for a write connection by default.
		return "write";
	}
}
