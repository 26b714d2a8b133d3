/*
 * Changes RAD parameters on one base station, or resets them to factory defaults. run first parses
 * the setting-type options and the -params list into a map of component to parameter values,
 * stopping early when parsing leaves a non-zero exit code. connectAndDoBusiness reuses or opens
 * the connection, and doBusiness runs one scenario per component, or a single reset scenario.
 * After starting each scenario it blocks on the listener until the reply or myTimeout. The
 * anonymous listener records one result per component in RADParamResults and sets the exit code on
 * failure. The field myBtsSwSc is shared state: it is set before each scenario so the listener can
 * label the result it receives.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.coreasset.scenario.ScenarioManagerImpl;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.RadParamsAdapter;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.RadParamsListener;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ChangeRADParamsSingle extends ToolBase {

    private static final String DEFAULT_BTSSWSC = "";

    /**
     * Value stored for entries written as parameter:component, which carry no value of their own.
     */
    private static final Long DEFAULT_PARAM_VALUE = 0L;

    private static final String ARG_PARAMS = "params";

    /**
     * Option names, each mapped to a numeric setting type in parseRADSettingTypeFrom; at most one
     * of the three may be given.
     */
    private static final String ARG_RESET_TO_DEFAULTS = "defaults";

    private static final String ARG_PERMANENT = "permanent";
    
    private static final String ARG_OVER_RESET = "overreset";

    /**
     * Setting type sent with each set scenario: 1 for -defaults, 3 for -permanent, 4 for
     * -overreset, and 2 when none of them is given.
     */
    private int myRadSettingType;

    /**
     * Requested changes keyed by component, each mapping parameter number to value; replaced with
     * a fresh map on every parse.
     */
    private Map<String, Map <Long, Long>> myRADParamsMap;

    /**
     * Component currently being processed, or the reset label; the listener and getOperationText
     * read it when a reply arrives, so it is set before each scenario starts.
     */
    private String myBtsSwSc;


	/**
	 * @see com.nokia.em.bts.coreasset.application.tools.ToolBase
	 */
	@Override
	public OperationResult run(ConnectionInformation info,
			BTSInformation btsInformation, PCmdLineParams args) {

	    parseCommonParamsFrom(args);
		
		final RADParamResults result = new RADParamResults();

        parseRADSettingTypeFrom(args, result);
        // Parsing reports problems only through the exit code, so any non-zero code stops the tool
        // here, before any connection is made.
        if (result.getExitCode() != 0) {
            return result;
        }

        parseRADParamsFrom(args.getFirstValue(ARG_PARAMS), result);
        if (result.getExitCode() != 0) {
            return result;
        }

        //If defaults is set to false and param list is empty, not a valid set of parameters
        if (!isFactoryDefault() && myRADParamsMap.size() == 0) {
            Console.error("Missing -" + ARG_PARAMS + ". Cannot continue.");
            result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
            return result;
        }

        return connectAndDoBusiness(info, btsInformation, args, result);
	}

	protected OperationResult connectAndDoBusiness(
			ConnectionInformation connectionInfo,
			BTSInformation btsInformation, PCmdLineParams args,
			OperationResult result) {

		// Becomes true only when this method opens the connection, and is passed on to disconnect
		// so a caller-supplied connection is treated differently from one opened here.
		boolean disconnect=false;
		// If connection is not yet successfully established, try to connect
		if (connectionInfo == null) {
			connectionInfo = connect(btsInformation.getBTSAddress(), btsInformation.getUserName(), btsInformation.getPassword(), getCredentialsFrom(args));
			disconnect = true;
		}
		
		if (connectionInfo.isConnected()) {
			doBusiness(connectionInfo, btsInformation, args, result);
			disconnect(connectionInfo, disconnect);
		} else {
			createUnconnectedResult(result, connectionInfo); 			
		}
		return result;
	}
	
    protected OperationResult doBusiness (final ConnectionInformation connectionInfo,
									   BTSInformation btsInformation, PCmdLineParams args,
									   final OperationResult result) {
    	// The cast relies on callers passing the RADParamResults that run created.
    	final RADParamResults radParamResults = (RADParamResults)result;

    	Site site = connectionInfo.getSite();
    	if (site == null) {
    		site = buildHWModel (connectionInfo.getConnection());
    	}
    	radParamResults.setOperationalState(getOperationalStateText(site));
    	radParamResults.setAddress(connectionInfo.getAddress());

    	final String address = btsInformation.getBTSAddress();
    	
    	// Maps the scenario result code to a per-component entry: 36 counts as success, 68 as a
    	// timeout with COMMON_TIMEOUT, and 28, 86 or any other code as a failure with
    	// RAD_PARAMS_FAILED.
    	RadParamsListener listener = new RadParamsAdapter() {
            @Override
            public void paramsSet(int result) {
                switch (result) {
                case 36:
                    Console.info(getOperationText() + " successful to " + address);
                    radParamResults.addResult(myBtsSwSc, true);
                    break;
                case 28: 
                    Console.error(getOperationText() + " failed (invalid message) to " + address);
                    radParamResults.addResult(myBtsSwSc, false);
                    radParamResults.setExitCode(ExitCode.RAD_PARAMS_FAILED);
                    break;
                case 68:
                    Console.error(getOperationText() + " failed (timeout) to " + address);
                    radParamResults.addResult(myBtsSwSc, false);
                    radParamResults.setExitCode(ExitCode.COMMON_TIMEOUT);
                    break;
                case 86:
                    Console.error(getOperationText() + " failed (out of range) to " + address);
                    radParamResults.addResult(myBtsSwSc, false);
                    radParamResults.setExitCode(ExitCode.RAD_PARAMS_FAILED);
                    break;
                default:
                    Console.error(getOperationText() + " failed (unknown reason) to " + address);
                    radParamResults.addResult(myBtsSwSc, false);
                    radParamResults.setExitCode(ExitCode.RAD_PARAMS_FAILED);
                    break;
                }

                // Wakes the thread waiting on this listener in doBusiness; notify must be called
                // while holding the listener's monitor.
                synchronized(this) {
                    notify();
                }

            }
        };

        // Only -defaults with no -params runs the single reset scenario; -defaults together with
        // params falls through to the per-component loop with setting type 1.
        if (isFactoryDefault() && myRADParamsMap.size() == 0) {
            myBtsSwSc = "Reset to factory defaults";
            // The monitor is taken before execute, so a reply arriving on another thread cannot
            // notify before wait starts. wait then releases the monitor and returns on notify or
            // after myTimeout, and an interrupt simply ends the wait.
            synchronized(listener) {
                new ScenarioManagerImpl(connectionInfo.getConnection()).getRadParamsResetScenario( listener, "" ).execute();
                try {listener.wait(myTimeout);} catch (InterruptedException e) {}
            }
        } else {
            // Components are handled one after another, each waiting for its own reply or the
            // timeout before the next starts; because the map is a HashMap, the component order is
            // not fixed.
            for (String trxSwSc : myRADParamsMap.keySet()) {
                myBtsSwSc = trxSwSc;
                synchronized (listener) {
                    new ScenarioManagerImpl(connectionInfo.getConnection()).getRadParamsSetScenario(listener,
                                                                                                    myBtsSwSc,
                                                                                                    myRadSettingType,
                                                                                                    myRADParamsMap.get(myBtsSwSc)).execute();
                    try {listener.wait(myTimeout);} catch (InterruptedException e) {}
                }
            }
        }

    	return radParamResults;
	}


    private String getOperationText() {
        // With -defaults this gives "Reset to factory defaults"; otherwise, for component A, it
        // gives "RAD param change for A".
        return isFactoryDefault() ? "Reset to factory defaults" : "RAD param change for " + myBtsSwSc;
    }

    /**
     * True only for setting type 1, which only the -defaults option produces.
     */
    private boolean isFactoryDefault() {
        if (myRadSettingType == 1) {
            return true;
        }
        return false;
    }

    private void parseRADSettingTypeFrom(PCmdLineParams args, OperationResult result) {
        Map<String,Integer> radSettingTypes = new HashMap<String,Integer>();
        if (args.isDefined(ARG_RESET_TO_DEFAULTS)) {
            radSettingTypes.put(ARG_RESET_TO_DEFAULTS, 1);
        }
        if (args.isDefined(ARG_PERMANENT)) {
            radSettingTypes.put(ARG_PERMANENT, 3);
        }
        if (args.isDefined(ARG_OVER_RESET)) {
            radSettingTypes.put(ARG_OVER_RESET, 4);
        }
        // No option gives type 2, exactly one gives its mapped type, and two or more set
        // RAD_PARAMS_INVALID; for example -permanent alone yields 3.
        if (radSettingTypes.size()==0) {
            myRadSettingType = 2;
        } else if (radSettingTypes.size()==1) {
            myRadSettingType = radSettingTypes.values().iterator().next();
        } else {
            Console.error("Invalid options, more than one of these options (-defaults, -permanent, -overreset) is used.");
            result.setExitCode(ExitCode.RAD_PARAMS_INVALID);
        }
    }



	/**
	 * Parses a list such as "5:10:A,6:A,5:20:B" into {A={5=10, 6=0}, B={5=20}}. A malformed token
	 * sets RAD_PARAMS_INVALID, but parsing continues with the remaining tokens. A null list leaves
	 * the map empty.
	 */
	private void parseRADParamsFrom(String l, OperationResult result) {
        myRADParamsMap = new HashMap<String, Map<Long,Long>>();
        if (l != null) {
	        // Comma-separated entries, each parameter:value:component or parameter:component
	        StringTokenizer st = new StringTokenizer(l,",");
	        while (st.hasMoreTokens()) {
			    String[] s = st.nextToken().split(":");
			    if (s.length==2) {
			        try {
			            Long parameter = Long.valueOf(s[0]);
			            Long value = DEFAULT_PARAM_VALUE;
			            String component=s[1];
			            addRADParameter(parameter, value, component);
			        } catch (NumberFormatException e) {
			            Console.error("Invalid format for -" + ARG_PARAMS + ", parameter:component expected.");
			            result.setExitCode(ExitCode.RAD_PARAMS_INVALID);
                    }
			    } else if (s.length==3) {
                    try {
                        Long parameter = Long.valueOf(s[0]);
                        Long value = Long.valueOf(s[1]);
                        String component=s[2];
                        addRADParameter(parameter, value, component);
                    } catch (NumberFormatException e) {
                        Console.error("Invalid format for -" + ARG_PARAMS + ", parameter:value:component expected.");
                        result.setExitCode(ExitCode.RAD_PARAMS_INVALID);
                    }
	            } else {
	                Console.error("Invalid format for -" + ARG_PARAMS + ", parameter:value:component or parameter:component expected.");
	                result.setExitCode(ExitCode.RAD_PARAMS_INVALID);
	            }
	        }
        }
    }

    /**
     * Groups parameters by component, creating the inner map on first use; a repeated parameter
     * for the same component keeps the last value given.
     */
    private void addRADParameter(Long parameter, Long value, String component) {
        Map<Long,Long> parameterValueMap = myRADParamsMap.get(component);
        if (parameterValueMap == null) {
            parameterValueMap=new HashMap<Long, Long>();
            myRADParamsMap.put(component,parameterValueMap);
        }
        parameterValueMap.put(parameter, value);
    }

	@Override
	protected String getDefaultConnectionType() {
		return "write";
	}
}
