/*
 * Collects GPSStatusResult objects from GPSStatusChecker runs, keyed by site address, and reports
 * on them. For each site, updateResults filters its alarms against the numbers listed in
 * conf/GPS_Alarms.txt and sets an exit code. getResults puts a site in the alarm table when any
 * listed alarm is present; otherwise it goes in the status table. GPSModel builds status rows from
 * the first unit of type FYG in the site model. getResults also sets the text that getShortResult
 * returns, so getShortResult gives "" until getResults has run.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.application.util.Product;
import com.nokia.em.bts.coreasset.application.util.ProductInfo;
import com.nokia.em.bts.coreasset.application.util.TextFormattingUtils;
import com.nokia.em.bts.coreasset.application.util.ToolSummaryTable;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.coreasset.configuration.Unit;
import com.nokia.em.bts.rp.master.alarm.Alarm;
import com.nokia.em.poseidon.util.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/** 
 *  A tool to get GPS status parameters.
 */
public class GetGPSStatus extends CheckAlarmsImpl {
	private static final String UNDETECTED = "Not found";
	private static final String GPS_UNIT_TYPE = "FYG";
	private static final String GPS_ALARM_FILE = "conf/GPS_Alarms.txt"; //$NON-NLS-1$
		
	/**
	 * Keyed by address, so a second result for the same site replaces the first.
	 */
	private Map<String, GPSStatusResult> myResults;
	private String myShortResult = "";

	public GetGPSStatus(String outdir) {
		super(outdir);
		myResults = new HashMap<String, GPSStatusResult>();
	}

	@Override
	public String getName() {
		return "Get GPS Status";
	}

	@Override
	public String getVersion() {
		return "2.2";
	}

	@Override
	public String getFilePrefix() {
		return "GetGPSStatus";
	}

	@Override
	public String getResults() {
		List<String[]> gpsAlarmSummary = new ArrayList<String[]>();
		ToolSummaryTable gpsInfoTable = new ToolSummaryTable("Site", "Status", "Name", "Product code", "Serial number", "Cable length", "ANT line delay", "LNA power", "Working state",
				"PPS output", "Self-survey", "Latitude", "Longitude", "Altitude");
		
		// HashMap iteration means row order need not match the order in which sites were reported.
		for (GPSStatusResult result: myResults.values()) {
			List<Alarm> gpsAlarms = getGPSAlarms(result);
			if ( gpsAlarms.isEmpty() ) {
				//Add GPS information to GPS information table
				gpsInfoTable.addRow(formatGPSInfo(result));
			}
			else {
				//Add GPS alarm to GPS alarm summary		
				gpsAlarmSummary.addAll(formatResult(result, gpsAlarms));
			}
		}
		StringBuilder sb = new StringBuilder();
		// The short text becomes, for example, "2 alarms" when two alarm rows exist. It is then
		// overwritten with "Status fetched" if any site went into the status table.
		if (!gpsAlarmSummary.isEmpty()) {
			// Counts table rows, which equals the number of matching alarms summed over all alarm
			// sites.
			int alarmcount = gpsAlarmSummary.size();
			myShortResult = new StringBuilder(String.valueOf(alarmcount)).append(
					TextFormattingUtils.getPlural(" alarm", alarmcount)).toString();
			sb.append("GPS Alarms");
			sb.append(LF);
			sb.append(LF);
			String[] columnNames = { "Site", "Status", "Alarm", "Detail",
					"Severity", "Time", "Description" };
			sb.append(formatSummaryTable(gpsAlarmSummary, columnNames));
			sb.append(LF);
			sb.append(LF);			
		}
		if (gpsInfoTable.getRowCount() > 0) {
			myShortResult = "Status fetched";
			sb.append("GPS Statuses");
			sb.append(LF);
			sb.append(LF);
			sb.append(gpsInfoTable.toString());
		}
		return sb.toString();
	}
	
	@SuppressWarnings("unchecked")
	private List<String> formatGPSInfo(GPSStatusResult result) {
		List<String> gpsInfo = new ArrayList<String>();
		gpsInfo.add(result.getAddress());
		gpsInfo.add(result.getOperationalState());
		Site siteModel = result.getSite();
		// A missing model, cabinet or unit list gives just address, state and "Not found", a row
		// shorter than the fourteen headers.
		if (siteModel == null || siteModel.getCabinet() == null || siteModel.getCabinet().getUnits() == null) {
			gpsInfo.add(UNDETECTED);
			return gpsInfo;
		}
		
		// Only the first unit whose type matches FYG, ignoring case, is reported.
		for (final Iterator<Unit> it = siteModel.getCabinet().getUnits().iterator();it.hasNext();) {
			final Unit unit = it.next();
			if( GPS_UNIT_TYPE.equalsIgnoreCase(unit.getUnitType()) ){
				gpsInfo.addAll(new GPSModel(unit, result.getProduct()).getValues());
				return gpsInfo;
			}
		}
		gpsInfo.add(UNDETECTED);
		return gpsInfo;
	}
	
	private List<Alarm> getGPSAlarms(GPSStatusResult result) {
		List<String> gpsAlarmFile = new ArrayList<String>();
		gpsAlarmFile.add(GPS_ALARM_FILE);
		// The path is passed to the inherited getSearchedAlarmList on every call, and entries are
		// compared as decimal strings.
		List<String> alarmsToBeChecked = getSearchedAlarmList(gpsAlarmFile);
    	List<Alarm> gpsAlarms = new ArrayList<Alarm>();
    	List<Alarm> alarmList = result.getAlarmList();
		if(alarmList != null) {
			for ( Alarm alarm : alarmList ) {
				// An alarm matches when either its alarm number or its detail number, written in
				// decimal, is listed; for example, number 4011 matches an entry "4011".
				if ( alarmsToBeChecked.contains(String.valueOf(alarm.getAlarmNumber())) || alarmsToBeChecked.contains(String.valueOf(alarm.getAlarmDetailNbr())) ) {
					gpsAlarms.add(alarm);						
				}
			}
		}
		return gpsAlarms;
	}
	
	

    /**
     * Turns one GPS unit into the twelve column values that follow Site and Status, in header
     * order. GPS readings come from unit attributes, while cable length, line delay and clock
     * states are read from the unit's site.
     */
    private class GPSModel {    	
    	
 		private static final String VALUE_NOT_USED				= "notUsed"; 
   	    private static final String ATTR_ACT_GPS_OUTPUT_LNA_POWER_SUPPLY	        	= "ActGpsOutputLNAPowerSupply";
   	    private static final String ATTR_GPS_TOTAL_ANTENNA_LINE_DELAY 	        	= "gpsTotalAntennaLineDelay";
   	    private static final String ATTR_GPS_CABLE_LENGTH 						    	= "gpsCableLength";
   	    private static final String ATTR_GPS_ALTITUDE					            		= "GpsAltitude"; 
   	    private static final String ATTR_GPS_LONGITUDE 					        		= "GpsLongitude"; 
   	    private static final String ATTR_GPS_LATITUDE 					        		= "GpsLatitude"; 
   	    private static final String ATTR_NAME_FOR_EM 						    	= "Name.For.EM";
   	    private static final String ATTR_GPS_SELF_SURVEY_PROGRESS 				    = "GpsSelfSurveyProgress";
   	    private static final String ATTR_CLOCK_PPS								    = "ClockPPS";
   	    private static final String ATTR_INTERNAL_GPS								= "InternalGPS";
   	    private static final String ATTR_CLOCK_INT_PPS								= "ClockIntPPS";
   	    private static final String ATTR_CLOCK_EXT_PPS								= "ClockExtPPS";
   	    
   	    private static final String GPS_PPS										    = "GPS/PPS";
   	    private static final String CURRENT											= "Current";
   	    private static final String ACTIVE											= "Active";
   	   
		private Unit myUnit;
		
		private Product myProduct;
		
		
		public GPSModel(Unit caUnit, Product prod) {
			myUnit = caUnit;
			myProduct = prod;
		}
		
		/**
		 * The add order must match the header order in getResults.
		 */
		public List<String> getValues() {
			List<String> gpsValues = new ArrayList<String>();
			gpsValues.add(getGPSName());
			gpsValues.add(getGPSProductCode());
			gpsValues.add(getGPSSerialNumber());
			gpsValues.add(getCableLength());
			gpsValues.add(getLineDelay());
			gpsValues.add(getLNAPowerSupply());
			gpsValues.add(getGPSWorkingState());
			gpsValues.add(getGPSOutputStatus());
			gpsValues.add(getGPSSelfSurvey());
			gpsValues.add(getGPSLatitude());
			gpsValues.add(getGPSLongitude());
			gpsValues.add(getGPSAltitude());
			return gpsValues;
		}
		
		private String getLNAPowerSupply() {
			// "enabled" in any case gives "Enabled", any other non-empty value gives "Disabled",
			// and null or empty gives "-".
			String gpsLnaPowerSupplyEnabled = (myUnit.getCustomAttributeValue(ATTR_ACT_GPS_OUTPUT_LNA_POWER_SUPPLY) );
			if ( gpsLnaPowerSupplyEnabled != null && !gpsLnaPowerSupplyEnabled.isEmpty()) {
				return gpsLnaPowerSupplyEnabled.equalsIgnoreCase("enabled") ? "Enabled" : "Disabled";
			}
			return "-";
		}

		private String getLineDelay() {
			String text = "-";
			String gpsAntennaLineDelay = myUnit.getSite().getCustomAttributeValue(ATTR_GPS_TOTAL_ANTENNA_LINE_DELAY);
			// For example, "150" becomes "150 ns", while "0", "notUsed" (after trimming) and
			// "Coreasset_Unknown" show "-".
			if(gpsAntennaLineDelay != null && !"0".equals(gpsAntennaLineDelay.trim()) && !VALUE_NOT_USED.equals(gpsAntennaLineDelay.trim()) &&!gpsAntennaLineDelay.equals("Coreasset_Unknown")) {
				text = gpsAntennaLineDelay + " ns";
			}
			return text;
		}
		
		private String getCableLength() {
			String text = "-";
			String cableLength = myUnit.getSite().getCustomAttributeValue(ATTR_GPS_CABLE_LENGTH);
			// Unlike line delay, a value of "0" is shown as is, and no unit is appended.
			if(cableLength != null && !VALUE_NOT_USED.equals(cableLength.trim()) && !cableLength.equals("Coreasset_Unknown")) {
				text = cableLength;
			}
			return text;
		}
		
		private String getGPSAltitude() {
			String altitude = myUnit.getCustomAttributeValue( ATTR_GPS_ALTITUDE );
			// A null or "Coreasset_Unknown" value yields null, not "-".
			if (altitude != null && !altitude.equals("Coreasset_Unknown")) {
				try {
					BigDecimal bd = new BigDecimal(altitude);
					// Rounds half up to one decimal place: "123.456" becomes "123.5" and "88"
					// becomes "88.0".
					return bd.setScale(1,BigDecimal.ROUND_HALF_UP).toString();
				} catch (Exception e) {
					Logger.getLogger(getClass()).debug("Failed to read GPS altitude", e);
					return "Coreasset_Unknown";
				}
			} else {
				return null;
			}
		}
		
		private String getGPSLongitude() {
			String text = "Updating";
			String longitude =  myUnit.getCustomAttributeValue( ATTR_GPS_LONGITUDE );
			if ( longitude != null && !longitude.equals("Coreasset_Unknown") ) {
				// A minus sign anywhere marks west, and every minus sign is removed before
				// conversion, so "-24.5" becomes 24° 30' 0" W. A missing value shows "Updating".
				boolean isMinusFound = longitude.indexOf("-") > -1;
				String endMark = isMinusFound ? "W" : "E";
				if( isMinusFound ) {
					longitude=longitude.replace("-", "");
					}
				text = convertLocation(longitude, endMark);
			} 
			return text;
		}
		
		private String getGPSLatitude() {
			String text = "Updating";
			String latitude =  myUnit.getCustomAttributeValue( ATTR_GPS_LATITUDE );
			if (latitude != null && !latitude.equals("Coreasset_Unknown")) {
				// Works as for longitude, but with S for negative values and N otherwise.
				boolean isMinusFound = latitude.indexOf("-") > -1;
				String endMark = isMinusFound ? "S" : "N";
				if( isMinusFound ) { latitude=latitude.replace("-", "");}
				text = convertLocation(latitude, endMark);
			}
			return text;
		}
		
		private String getGPSSelfSurvey() {
			String gpsSelfSurveyProgressText = "";
			String progress = myUnit.getCustomAttributeValue( ATTR_GPS_SELF_SURVEY_PROGRESS );
			// Non-integer or -1 progress gives an empty cell; 45 gives "In progress 45 %", and 100
			// or more gives "Completed".
			if (TextUtils.isInteger(progress)) {
				int progressValue = Integer.parseInt(myUnit.getCustomAttributeValue( ATTR_GPS_SELF_SURVEY_PROGRESS ));
				if ( progressValue != -1 ) {
					if (progressValue < 100) {
						gpsSelfSurveyProgressText = "In progress "+progressValue+" %";
					} else {
						gpsSelfSurveyProgressText = "Completed";
					}
				}			
			}
			return gpsSelfSurveyProgressText;
		}

		private String getGPSOutputStatus() {
			String outputStatusText = "-";
			String currentClock =  myUnit.getSite().getCustomAttributeValue(ATTR_CLOCK_PPS);
			// Branches are tried in order and the first matching product test wins. Older products
			// accept only "Current", later ones also accept "Active". The last branch reads the
			// internal or external PPS clock, depending on the unit's InternalGPS flag. Any other
			// case shows "-".
			if (ProductInfo.isBeforeLTEOrSC15A(myProduct) || ProductInfo.isBeforeWBTS16(myProduct)) {
				if (CURRENT.equals(currentClock)) {
					outputStatusText = "Generated";
				}
			} else if (ProductInfo.isLTEOrSC15A(myProduct) || ProductInfo.isSinceWBTS16(myProduct)) {
				if (ACTIVE.equals(currentClock) || CURRENT.equals(currentClock)) {
					outputStatusText = "Generated";
				}
			} else if (ProductInfo.isAfterLTEOrSC15A(myProduct)) {
				String internalGPS = myUnit.getCustomAttributeValue(ATTR_INTERNAL_GPS);
				if ("TRUE".equalsIgnoreCase(internalGPS)) {
					String clockIntPPS = myUnit.getSite().getCustomAttributeValue(ATTR_CLOCK_INT_PPS);
					if (ACTIVE.equals(clockIntPPS) || CURRENT.equals(clockIntPPS)) {
						outputStatusText = "Generated";
					}
				} else {
					String clockExtPPS = myUnit.getSite().getCustomAttributeValue(ATTR_CLOCK_EXT_PPS);
					if (ACTIVE.equals(clockExtPPS) || CURRENT.equals(clockExtPPS)) {
						outputStatusText = "Generated";
					}
				}
			}
			return outputStatusText;
		}
		

		private String getGPSSerialNumber() {
			return myUnit.getSerialNro();
		}

		private String getGPSProductCode() {
			return myUnit.getProductCode();
		}
		
		private String getGPSName() {
			return myUnit.getCustomAttributeValue(ATTR_NAME_FOR_EM);
		}

		/**
		 * Maps the unit state character to text; any character other than the four listed gives
		 * "Unknown".
		 */
		public String getGPSWorkingState() {
			String value = "";
			switch(myUnit.getState()) {
			case '4':
				value = "Working";
				break;
			case '5':
				value = "Degraded";
				break;
			case '6':
				value = "Faulty";
				break;
			case ':':
				value = "Resetting";
				break;
			default:
				value = "Unknown";
				break;
			}
			return value;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			
			final Iterator<String> iter = myUnit.getCustomAttributeKeys();
			while( iter.hasNext() ){
				final String key = iter.next();
				
				sb.append( key + ": " + myUnit.getCustomAttributeValue(key) );
				sb.append( LF );
			}
		   return sb.toString();
		}
	}
	
	/**
	 * Splits decimal degrees into whole degrees, minutes and seconds, truncating rather than
	 * rounding. For 60.5 the fraction is 0.5 and 3600×0.5 = 1800 seconds, giving 30 minutes and 0
	 * seconds, printed as 60° 30' 0" followed by the hemisphere letter. A parse failure is logged
	 * and yields "".
	 */
	private String convertLocation(String decimalValue, String endMask) {
		try {
			double value = Double.parseDouble(decimalValue);
			double reminder = value - Math.floor(value);
			int deg = (int) Math.floor(value);
			int min = (int)Math.floor(3600*reminder) / 60 % 60;
			int sec = (int)Math.floor(3600*reminder) % 60;
			return String.format("%s%s %s' %s\" %s", deg, Character.valueOf('\u00B0'), min, sec, endMask);
		} catch (Exception ex) {
        	Console.error("Error in converting GPS location value",ex);
        	return "";
        }
	}
	/**
	 * Produces one seven-cell row per alarm. Only a site's first row carries the address and
	 * state; those cells stay null on later rows, so each site is named once.
	 */
	private List<String[]> formatResult(GPSStatusResult result, List<Alarm> gpsAlarms) {
		List<String[]> alarmSummaries = new ArrayList<String[]>();
		boolean firstRow = true;
		for (Alarm alarm : gpsAlarms) {
			String[] resultInTable = new String[7];
			if (firstRow) {
				resultInTable[0] = result.getAddress();
				resultInTable[1] = result.getOperationalState();
			} 
			// The alarm number is shown in hexadecimal, while the detail number stays decimal.
			resultInTable[2] = Long.toHexString(alarm.getAlarmNumber());
			resultInTable[3] = alarm.getAlarmDetailNbr() + "";
			resultInTable[4] = convertSeverity(alarm.getSeverity());
			resultInTable[5] = convertTimeStamp(alarm.getObservationTime());
			resultInTable[6] = alarm.getAlarmDetail();
			alarmSummaries.add(resultInTable);
			firstRow = false;
		}
		return alarmSummaries;
		
	}

	@Override
	public String getShortResult() {
		return myShortResult;
	}
	
	@Override
	protected ToolBase getNewSingleTool() {
		return new GPSStatusChecker();
	}

	@Override
	protected void updateResults(OperationResult result) {
		// Exit codes are set only for connected, logged-in sites. Found alarms take precedence,
		// then a missing hardware model, then a missing FYG unit; success leaves the code
		// untouched.
		GPSStatusResult gpsResult = (GPSStatusResult)result;
		myResults.put(result.getAddress(), gpsResult);
		if ( result.isConnected() && result.isLoggedIn() ) {
			int gpsAlarmCount = getGPSAlarms(gpsResult).size(); 
			if ( gpsAlarmCount == 0 ) {
				if( gpsResult.getSite() == null ) {
					Console.error("Failed to get GPS status from " + result.getAddress());				
					result.setExitCode(ExitCode.GPS_STATUS_HW_MODEL_MISSING);
				}
				else if( !containsGPSInfo(gpsResult) ) {
					Console.error("GPS Unit not found from " + result.getAddress());
					result.setExitCode(ExitCode.GPS_STATUS_NOT_FOUND);
				}
				else {
					Console.info("Successfully got GPS status from " + result.getAddress());
				}				
			} else {
				Console.info("Successfully got " + gpsAlarmCount + " GPS alarms from " + result.getAddress());
				result.setExitCode(ExitCode.GPS_STATUS_ALARMS_FOUND);
			}
		}
	}
	
	/**
	 * Applies the same null checks and unit type test as formatGPSInfo, so it returns true exactly
	 * when the status table gets GPS values for this site.
	 */
	@SuppressWarnings("unchecked")
	private boolean containsGPSInfo(GPSStatusResult result) {
		Site site = result.getSite();
		if (site == null || site.getCabinet() == null || site.getCabinet().getUnits() == null) {
			return false;
		}
		
		for (Iterator<Unit> unitIterator = site.getCabinet().getUnits().iterator(); 
			unitIterator.hasNext();) {
	        Unit unit = unitIterator.next();
	        if( GPS_UNIT_TYPE.equalsIgnoreCase(unit.getUnitType()) ){
				return true;
			}
		}
		return false;
	}
	
}
