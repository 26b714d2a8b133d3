/*
 * Writes one entry into the alToggSuppList list of a single BTS's configuration through
 * commissioning. run validates seven arguments, connects unless a connection is passed in, and
 * fetches the current configuration. It takes the first BTSSCL managed object, or an FMCADM object
 * when there is none, and builds a plan that updates that object's list with the entry. The plan
 * is written to a local file, gzipped when the connection needs it, then sent and activated with
 * the inherited commissioning methods; the method can also wait for a reset and reconnect. Each
 * failed step sets its own exit code and feedback, disconnects if this method connected, and
 * returns.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.coreasset.scenario.ScenarioManagerImpl;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.tool.Tools;
import com.nokia.em.poseidon.frameworks.raml.RAMLCMData;
import com.nokia.em.poseidon.frameworks.raml.RAMLFile;
import com.nokia.em.poseidon.frameworks.raml.RAMLHeader;
import com.nokia.em.poseidon.frameworks.raml.RAMLItem;
import com.nokia.em.poseidon.frameworks.raml.RAMLItemList;
import com.nokia.em.poseidon.frameworks.raml.RAMLList;
import com.nokia.em.poseidon.frameworks.raml.RAMLLogEntry;
import com.nokia.em.poseidon.frameworks.raml.RAMLManagedObject;
import com.nokia.em.poseidon.frameworks.raml.RAMLParameter;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements the Block Faults tool for a single BTS.
 */

public class BlockFaultsSingle extends CommissioningSingle
{
	private static final String OPERATION_UPDATE = "update";
	private static final String IN_USE_VALUE_NO = "no";
	private static final String IN_USE_VALUE_YES = "yes";
	private static final String CLASS_BTSSCL = "BTSSCL";
	private static final String CLASS_FMCADM = "FMCADM";
	private static final String CLASS_FMCADM_WITH_PREFIX = "com.nokia.srbts.mnl:" + CLASS_FMCADM;
	private static final String ACTION_CREATED = "created";
	private static final String AL_TOGG_SUPP_LIST = "alToggSuppList";
	
	private static final String IN_USE_FALSE = "false";
	private static final String IN_USE_TRUE = "true";
	
	private static final String ARG_HW_RESOURCE = "resource";
	private static final String ARG_FAULT_ID = "id";
	private static final String ARG_IN_USE = "inuse";
	private static final String ARG_FAULT_NAME = "name";
	private static final String ARG_FAULT_COUNT = "count";
	private static final String ARG_CONDITION_TIME = "condition";
	private static final String ARG_CLEARANCE_TIME = "clearance";
	
	/**
	 * Set from the BTS information at the start of run and returned by getAddress.
	 */
	private String myAddress;

	
	public OperationResult run(ConnectionInformation c, BTSInformation btsInformation, PCmdLineParams args)
	{
		ConnectionInformation connectionInfo = c;
		parseCommonParamsFrom(args);
		
		myAddress = btsInformation.getBTSAddress();
		String username = btsInformation.getUserName();
		String password = btsInformation.getPassword();
		Map<String, String> credentials = getCredentialsFrom(args);
		
		FeedbackResult result = new FeedbackResult(myAddress);
		
		String hwresource = args.getFirstValue(ARG_HW_RESOURCE);
		if(hwresource == null) 
		{
			// Arguments are checked in turn, and the first missing or invalid one ends the run
			// before any connection is made.
			return getInvalidParameterFeedbackResult(result, "Missing HW resource");
		}
		
		String name = args.getFirstValue(ARG_FAULT_NAME);
		if(name == null)
		{
			return getInvalidParameterFeedbackResult(result, "Missing fault name");
		}
		
		int id = 0;
		try
		{
			// Integer.valueOf throws on a null or non-numeric value, so a missing id gives the
			// same error as a malformed one.
			id = Integer.valueOf(args.getFirstValue(ARG_FAULT_ID));
		}
		catch(Exception e)
		{
			return getInvalidParameterFeedbackResult(result, "Invalid or missing fault id");
		}
		
		// Key of the list entry: for example, resource "RMOD_1", id 42 and name "Fan" give
		// "RMOD_1_42_Fan". An existing entry with this key is replaced in getRAML.
		String faultName = hwresource + "_" + id + "_" + name;
		
		int alToggAmount = 0;
		int alToggConditonTime = 0;
		int alToggClearenceTime = 0;
		
		try
		{
			alToggAmount = Integer.valueOf(args.getFirstValue(ARG_FAULT_COUNT));
		}
		catch(Exception e)
		{
			return getInvalidParameterFeedbackResult(result, "Invalid or missing fault count");
		}
		
		try
		{
			alToggConditonTime = Integer.valueOf(args.getFirstValue(ARG_CONDITION_TIME));
		}
		catch(Exception e)
		{
			return getInvalidParameterFeedbackResult(result, "Invalid or missing condition time");
		}
		
		try
		{
			alToggClearenceTime = Integer.valueOf(args.getFirstValue(ARG_CLEARANCE_TIME));
		}
		catch(Exception e)
		{
			return getInvalidParameterFeedbackResult(result, "Invalid or missing clearance time");
		}
		
		// Only "yes" or "no", in any case, are accepted and mapped to "true" or "false"; anything
		// else, null included, gives null.
		String inUse = getInUse(args.getFirstValue(ARG_IN_USE));
		if(inUse == null)
		{
			return getInvalidParameterFeedbackResult(result, "Invalid or missing usage");
		}
		
		boolean disconnect = false;
		if (connectionInfo == null)
		{
			connectionInfo = connect(myAddress, username, password, credentials);
			disconnect = true;
		}
		if (connectionInfo.isConnected())
		{
			Site site = connectionInfo.getSite();
			
			// The site already on the connection is reused; otherwise the hardware model is built
			// here.
			if (site == null)
			{
				site = buildHWModel(connectionInfo.getConnection());
			}
			
			result.setOperationalState(getOperationalStateText(site));
			
			//Get SCF 
			ScenarioManagerImpl scenarioManager = new ScenarioManagerImpl(connectionInfo.getConnection());
			RAMLFile scf = null;
			RAMLManagedObject btsScl  = null;
			try
			{
				// The current configuration is fetched through the scenario manager and parsed;
				// any failure stops the run with BLOCK_FAULTS_CONFIGURATION_MISSING.
				scf = new RAMLFile(getBTSSCF(connectionInfo, scenarioManager));
			}
			catch (Exception e)
			{
				Console.error("Failed to get configuration from " + myAddress, e);
				result.setOK(false);
				result.setFeedback("Missing configuration");
				result.setExitCode(ExitCode.BLOCK_FAULTS_CONFIGURATION_MISSING);
				disconnect(connectionInfo, disconnect);
				return result;
			}
			
			//Parse SCF 
			try
			{
				// Only the first CM data block is searched, and the FMCADM class is tried when it
				// holds no BTSSCL object. An empty result, a missing block or a failed cast all
				// end in BLOCK_FAULTS_MO_MISSING.
				List<RAMLManagedObject> btsSclList = ((RAMLCMData) scf.getCMData().get(0)).getMOsByClass(CLASS_BTSSCL);
				if(btsSclList.size() == 0)
				{
					btsSclList = ((RAMLCMData) scf.getCMData().get(0)).getMOsByClass(CLASS_FMCADM);							
				}
				btsScl = btsSclList.get(0);
			}
			catch (Exception e)
			{
				Console.error("Failed to find BTSSCL from " + myAddress, e);
				result.setOK(false);
				result.setFeedback("Missing BTSSCL");
				result.setExitCode(ExitCode.BLOCK_FAULTS_MO_MISSING);
				disconnect(connectionInfo, disconnect);
				return result;
			}
			
			// Any network type whose upper-case form lacks "WCDMA" counts as LTE; for example,
			// "Wcdma" counts as WCDMA.
			boolean isLTE = !site.getNetworkType().toUpperCase().contains("WCDMA");

			// The file type, 97 for LTE and 96 otherwise, is passed to both sendSCF and activate.
			int fileType = (isLTE) ? 97 : 96;
			
			RAMLFile raml = getRAML(btsScl, faultName, alToggAmount, alToggConditonTime, alToggClearenceTime, inUse);
			
			//Create file
			File file = new File(createSCFFileName(isLTE, site.getId()));
			String path = file.getAbsolutePath();
			
			try
			{
				raml.writeTo(path);

				// When the connection needs a gzipped file and gZip returns a file, that file is
				// sent and the plain one is deleted, or scheduled for deletion at JVM exit if
				// deletion fails. Otherwise the plain file is sent.
				if (connectionInfo.isGzippedCommissioningFileNeeded())
				{
					File f2 = Tools.gZip(file);
					
					if (f2 != null)
					{
						path = f2.getAbsolutePath();
						if (!file.delete())
						{
							file.deleteOnExit();
						}
					}
					else
					{
						path = file.getAbsolutePath();
					}
				}
				else
				{
					path = file.getAbsolutePath();
				}
			}
			catch (Exception e)
			{
				Console.error("Failed to create configuration for " + myAddress, e);
				result.setOK(false);
				result.setFeedback("Failed to create configuration");
				result.setExitCode(ExitCode.BLOCK_FAULTS_CREATE_FAILED);
				disconnect(connectionInfo, disconnect);
				return result;
			}

			CommissioningResults commResult = new CommissioningResults(myAddress);

			sendSCF(path, scenarioManager, fileType, commResult);

			// The sent file is kept only in debug mode.
			if (!myDebug)
			{
				Tools.deleteFile(new File(path));
			}

			// myTimeouted is inherited state read after sending; when it is set, activation is
			// skipped and the result is a timeout.
			if (myTimeouted)
			{
				result.setOK(false);
				result.setFeedback("Timeout");
				result.setExitCode(ExitCode.COMMON_TIMEOUT);
			}
			else if (commResult.isCommissioningOK())
			{
				activate(commResult, scenarioManager, fileType);
				// Activation failures are copied from commResult into the returned result.
				if (commResult.getExitCode() != 0)
				{
					result.setFeedback(commResult.getFeedback());
					result.setExitCode(commResult.getExitCode());
					result.setOK(false);
				}

				// The timeout flag is read again after activation, before waiting for the reset.
				if ((!myTimeouted) && (myWaitForReset == true))
				{
					waitForReset(connectionInfo);
					if (!myTimeouted)
					{
						BTSConnection connection = reconnect(username, password, credentials);
						// A caller-supplied connection receives the new BTS connection, so the
						// caller keeps a usable link after the reset.
						if (c != null)
						{
							c.setConnection(connection);
						}

					}
					else
					{
						Console.error("Reset timeout in " + myAddress);
						result.setFeedback("Reset timeout");
						result.setExitCode(ExitCode.COMMON_TIMEOUT);
						result.setOK(false);
					}
				}
			}
			
			disconnect(connectionInfo, disconnect);
		}
		else
		{
			createUnconnectedResult(result, connectionInfo);
		}
		return result;
	}


	private String getInUse(String string)
	{
		if (IN_USE_VALUE_YES.equalsIgnoreCase(string))
		{
			return IN_USE_TRUE;
		}	
		if (IN_USE_VALUE_NO.equalsIgnoreCase(string))
		{
			return IN_USE_FALSE;
		}
		return null;
	}


	/**
	 * Builds a plan with one update of oriMo that keeps its class, distinguished name and version.
	 * When oriMo already has the list, the entry whose faultName matches is removed (the last one
	 * if several match) and the new entry is appended, so repeating a fault updates it rather than
	 * duplicating it. Otherwise a new one-entry list is added.
	 */
	private RAMLFile getRAML(RAMLManagedObject oriMo, String faultName, int alToggAmount, int alToggConditonTime,
			int alToggClearenceTime, String inUse)
	{
	
		RAMLFile raml = getRAMLFile();
		
		RAMLCMData cmData = getCMData();
		
		RAMLManagedObject mo = new RAMLManagedObject(oriMo.getMOClass(), oriMo.getDistName(), OPERATION_UPDATE, oriMo.getVersion(), cmData );
		
		RAMLList toggleList = oriMo.getList(AL_TOGG_SUPP_LIST);
		
		if (toggleList != null)
		{
			RAMLItem removeItem = null;
			for (Object obj : toggleList.getListObjects())
			{
				if (obj instanceof RAMLItem)
				{
					RAMLItem toggleItem = (RAMLItem)obj;
					
					String oriFaultName = toggleItem.getParameter("faultName").getValue();
					if (faultName.equals(oriFaultName))
					{
						removeItem = toggleItem;
					}
				}
			}
			if (removeItem != null)
			{
				toggleList.remove(removeItem);
			}
			toggleList.add(getItem(faultName, alToggAmount, alToggConditonTime, alToggClearenceTime, inUse));
			
			mo.addList(toggleList);
		}
		else
		{
			mo.addList((RAMLList)getList(faultName, alToggAmount, alToggConditonTime, alToggClearenceTime, inUse));
		}
		cmData.addMO(mo);
		raml.addCMData(cmData);
		
		return raml;
	}

	

	private RAMLFile getRAMLFile()
	{
		RAMLFile raml = new RAMLFile();
		raml.setAttribute("xmlns", "raml21.xsd");
		raml.setAttribute("version", "2.1");
		return raml;
	}


	private RAMLCMData getCMData()
	{
		RAMLCMData cmData = new RAMLCMData();
		cmData.setAttribute("type", "plan");
		// 0xC0000000L is written in decimal, as "3221225472".
		cmData.setAttribute("id", String.valueOf(0xC0000000L));
		cmData.setAttribute("scope", "all");
		
		cmData.setHeader(getHeader());
		return cmData;
	}


	private RAMLHeader getHeader()
	{
		RAMLHeader header = new RAMLHeader();
		header.addLog(getLogEntry());
		return header;
	}


	private RAMLLogEntry getLogEntry()
	{
		RAMLLogEntry log = new RAMLLogEntry();
		log.setAction(ACTION_CREATED);
		log.setAppInfo("Block Toggling Faults Tool");
		log.setAppVersion("2.1");
		// The timestamp is taken when the plan is built, in Date.toString format.
		log.setDateTime(new Date().toString());
		log.setUser("UICA");
		
		return log;
	}

	private RAMLItemList getList(String faultName, int alToggAmount, int alToggConditonTime, int alToggClearenceTime,String inUse)
	{
		RAMLItemList list = new RAMLItemList();
		list.setName(AL_TOGG_SUPP_LIST);
		list.add(getItem(faultName, alToggAmount, alToggConditonTime, alToggClearenceTime, inUse));
		return list;
	}

	
	/**
	 * One list entry holding the five values; inUse is the "true" or "false" text from getInUse.
	 */
	private RAMLItem getItem(String faultName, int alToggAmount, int alToggConditonTime, int alToggClearenceTime,String inUse)
	{
		RAMLItem item = new RAMLItem();

		item.addParameter(new RAMLParameter("alToggAmount", alToggAmount));
		item.addParameter(new RAMLParameter("alToggClearenceTime",  alToggClearenceTime));
		item.addParameter(new RAMLParameter("alToggConditonTime", alToggConditonTime));
		item.addParameter(new RAMLParameter("faultName", faultName));
		item.addParameter(new RAMLParameter("inUse", inUse));

		return item;
	}
	
	
	
	/**
	 * Null until run has set myAddress.
	 */
	@Override
	protected String getAddress() 
	{
		return myAddress;
	}
}
