/*
 * Runs a one-shot IP connectivity (ping) test from a base station to a remote address and turns
 * the outcome into a FeedbackResult with an exit code. run first checks the routing table id and
 * remote IP arguments. It then uses the supplied connection or opens its own, sends a ping action
 * built by createPingRequest, and waits for the reply under the same sequence number. isTestOK,
 * isResultOK and getDetails scan the reply's XML text to choose between connected, not connected,
 * failed, timeout and invalid-response outcomes.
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
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.util.Map;

public class IPTestSingle extends ToolBase {
	
    /**
     * Each marker ends with the attribute's closing quote and the tag's closing bracket, so the
     * text that follows a match is the element's value.
     */
    private static final String STATUS =  "\"status\">" ;
	private static final String PING_RESULT =  "\"pingResult\">" ;
	private static final String DETAILS =  "\"details\">" ;
	private static final String ARG_TABLE_ID = "tableid";
	private static final String ARG_SOURCE_IP = "sourceip";
	private static final String ARG_REMOTE_IP = "remoteip";
	
	/**
	 * Set from the BTS information at the start of each run and used in log messages, including
	 * the one in createPingRequest.
	 */
	private String myAddress;

	
    @Override
    public OperationResult run(ConnectionInformation c, 
                               BTSInformation btsInformation,
                               PCmdLineParams args) {
    	

    	ConnectionInformation connectionInfo = c;

    	parseCommonParamsFrom(args);
        myAddress = btsInformation.getBTSAddress();
    	String username = btsInformation.getUserName();
    	String password = btsInformation.getPassword();
        Map<String, String> credentials = getCredentialsFrom(args);
    	Site site;
        FeedbackResult result = new FeedbackResult(myAddress);
    	String tableId = args.getFirstValue(ARG_TABLE_ID);
    	
    	// A missing table id defaults to "1". A given id is only checked to parse as an integer,
    	// and the string itself is passed on unchanged, so "05" passes the check and becomes
    	// "IPRT-05" in the routing table pointer.
    	if(tableId == null){
    		tableId = "1";
    	}else{
    		try{
    			Integer.valueOf(tableId);

    		}catch(Exception e){
				Console.error("Invalid router table id");
				result.setOK(false);
				result.setFeedback("Invalid router table id");
				result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
				return result;

    		}
    	}
    	
    	// The source IP may be absent, in which case createPingRequest leaves out the source
    	// parameter; only the remote IP is required.
    	String sourceip = args.getFirstValue(ARG_SOURCE_IP);
        String targetip = args.getFirstValue(ARG_REMOTE_IP); 
        
    	if(targetip == null){
			Console.error("Missing remote IP address");
			result.setOK(false);
			result.setFeedback("Missing remote IP address");
			result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
			return result;
    	}
    	
    	// Records whether the connection was opened by this call; the flag is passed to disconnect
    	// at the end of the connected branch.
    	boolean disconnect = false;
    	if (connectionInfo == null) {
    	    connectionInfo = connect(myAddress, username, password, credentials);
    	    disconnect = true;
    	}
    	
       if (connectionInfo.isConnected()) {
	   	BTSConnection connection = connectionInfo.getConnection();
	    	site = connectionInfo.getSite();
	    	// A site that the connection info lacks is built from the hardware model so the
	    	// operational state can still be reported.
	    	if (site == null) {
	    	    site = buildHWModel(connection);
	    	}
	    	result.setOperationalState(getOperationalStateText(site));
	    	 
	    	Console.info("IP connectivity test started in " + myAddress);
		    	
	    	// The scenario sequence number ties the request to its reply: receiveFromBTS is asked
	    	// for the message with this number, bounded by myTimeout.
	    	int seqnum = connection.createScenario();
	       	connection.sendToBTS(new RAMLRequest(seqnum, 
	                      XMLUtils.createRamlMessage(createPingRequest(connectionInfo, sourceip, targetip, tableId),
	                                               "IP Connectivity Test Tool")));
	       	
	       	BTSMessage response = connection.receiveFromBTS(seqnum,myTimeout);
	       	
	       	if (response instanceof RAMLResponse) {
	       		RAMLResponse ramlresponse = (RAMLResponse)response;
	       		
	       		// isTestOK decides whether the action itself succeeded, and isResultOK whether the
	       		// ping got through. A failed action reports the response's details text as
	       		// feedback.
	       		if (isTestOK(ramlresponse)) {
	           		if (isResultOK(ramlresponse)) {
	           			Console.info("IP connection OK in " + myAddress);
	           			result.setFeedback("Connected");
	           		}else{
		       			Console.error("IP connection Not OK in " + myAddress);
		       			result.setOK(false);
		       			result.setFeedback("Not connected");
		       			result.setExitCode(ExitCode.IP_TEST_NOT_OK);
	           		}
	       		}else{
	    			Console.error("IP connectivity test failed in " + myAddress);
	    			result.setOK(false);
	    			result.setFeedback(getDetails(ramlresponse));
	    			result.setExitCode(ExitCode.IP_TEST_FAILED);
	           	}
	       	}else if (response instanceof Timeout){
    			Console.error("IP connectivity test timeout in " + myAddress);
    			result.setOK(false);
    			result.setFeedback("Timeout");
    			result.setExitCode(ExitCode.COMMON_TIMEOUT);
	       	}else if(response == null){
    			Console.error("IP connectivity test failed in " + myAddress);
    			result.setOK(false);
    			result.setFeedback("Test failed");
    			result.setExitCode(ExitCode.IP_TEST_FAILED);
	       	}else{
    			Console.error("IP connectivity test failed due to invalid response from " + myAddress);
    			result.setOK(false);
    			result.setFeedback("Invalid response");
    			result.setExitCode(ExitCode.IP_TEST_FAILED);
	       	}
	       	disconnect(connectionInfo, disconnect);
       	}else {
       	    createUnconnectedResult(result, connectionInfo);
    	}		
			
    	return result;
}

	
	/**
	 * Serializes the response and reads the single character right after the status marker, so a
	 * value such as OK or ok gives true. If the marker is not found, the result is false.
	 */
	private boolean isTestOK(RAMLResponse response){

		String responseXMLString= Tools.xmlToString(response.getRAMLResponse());
		
		// only the first character of the status value is checked
		int index = responseXMLString.indexOf(STATUS);
		if(index > 0){
			return responseXMLString.substring(index+STATUS.length(), index+STATUS.length()+1).equalsIgnoreCase("O");
		}
		return false;
	}

	/**
	 * Same scan as isTestOK on the ping result marker: a value starting with T or t, such as true,
	 * counts as reachable.
	 */
	private boolean isResultOK(RAMLResponse response){
		
		String responseXMLString= Tools.xmlToString(response.getRAMLResponse());
		
		// only the first character of the ping result value is checked
		int index = responseXMLString.indexOf(PING_RESULT);
		if(index > 0){
			return responseXMLString.substring(index+PING_RESULT.length(), index+PING_RESULT.length()+1).equalsIgnoreCase("T");
		}
		return false;
	}

	/**
	 * Returns the text between the details marker and the next '<', so a details value of "no
	 * route" yields "no route". If the marker is not found, it returns an empty string.
	 */
	private String getDetails(RAMLResponse response){
		
		String responseXMLString= Tools.xmlToString(response.getRAMLResponse());
		
		int index = responseXMLString.indexOf(DETAILS);
		if(index > 0){
			String result = responseXMLString.substring(index+DETAILS.length());
			return result.substring(0, result.indexOf("<"));
		}
		return "";
	}

	
		
   private RAMLManagedObject createPingRequest(ConnectionInformation connectionInformation, 
		   								String source,
    									String remote,
    									String tableid){
		try{
		    	  
			RAMLManagedObject ping = null;
		    	// With no adaptation versions, the version is the release version with its dots
		    	// removed, so "1.2" becomes "12". Otherwise the class attribute is set and the
		    	// version is read from the map.
		    	if(connectionInformation.getProduct().getAdptVersionMap().size() == 0){
				ping = new RAMLManagedObject("FTM-1/IPNO-1","IPNO", 
						     "action", null);
		    		ping.setVersion(connectionInformation.getProduct().getReleaseVersion().replace(".",""));
		    	}else{

	                ping = new RAMLManagedObject("FTM-1/IPNO-1","IPNO", 
                            "action", null);
	                ping.setAttribute("class", "NOKLTE:IPNO");
	                ping.setVersion(connectionInformation.getProduct().getAdptVersionMap().get("NOKLTE"));
		    	}
			ping.setAttribute("actionName", "ping");
			if(source != null)ping.setParameter(new RAMLParameter("sourceIpAddress", source));
			ping.setParameter(new RAMLParameter("remoteIpAddress",remote));
			// The pointer is built from the table id, so table id "2" gives FTM-1/IPNO-1/IPRT-2.
			ping.setParameter(new RAMLParameter("routingTablePtr","FTM-1/IPNO-1/IPRT-"+tableid));
			return ping;
		}catch(Exception e){
			Console.error("Failed to create the ping request for " + myAddress, e);
			return null;
		}
	
   }


    /**
     * Connection type this tool reports as its default.
     */
    @Override
    protected String getDefaultConnectionType() {
        return "read-only";
    }    
}
