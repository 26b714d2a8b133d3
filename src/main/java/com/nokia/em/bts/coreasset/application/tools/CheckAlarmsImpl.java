/*
 * Collects the active alarms returned by the per-site checks, keeps only the alarms named in the
 * optional alarm files, and turns them into a summary table, a one-line result and an exit code.
 * execute stores the command-line parameters that every later lookup reads: the alarm files, the
 * display name and the result texts. Those lookups give file-driven values only after execute has
 * run. Each finished site result goes through updateResults, which filters its alarm list and
 * stores it by address, and getResults and getShortResult then read that stored map. In an alarm
 * file, a line that starts with a key and then "=" gives a setting, and every line is also passed
 * through the number parser to build the searched alarm list.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.application.util.StringUtils;
import com.nokia.em.bts.coreasset.application.util.TextFormattingUtils;
import com.nokia.em.bts.rp.master.alarm.Alarm;
import com.nokia.em.poseidon.util.PCmdLineParams;
import com.nokia.em.poseidon.util.TextUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Tool that checks the active alarms of sites.
 *
 */
public class CheckAlarmsImpl extends ToolImpl
{
	private static final String COLUMN_RESULT = "Result";
	private static final String PARAM_DISPLAY_NAME = "display_name";
	private static final String PARAM_IF_NONE_FOUND = "if_none_found";
	private static final String PARAM_REPORT_NAME = "report_name";
	private static final String WARNING = "Warning";
	private static final String CRITICAL = "Critical";
	private static final String MAJOR = "Major";
	private static final String MINOR = "Minor";

	private static final String COLUMN_DESCRIPTION = "Description";
    private static final String COLUMN_TIME = "Time";
    private static final String COLUMN_SEVERITY = "Severity";
    private static final String COLUMN_DETAIL = "Detail";
    private static final String COLUMN_ALARM = "Alarm";

    protected static final String ARG_ALARMFILE = "alarmfile";

    /**
     * A time stamp of 14 date-time digits plus a five-character zone offset such as +0200 is 19
     * characters long; convertTimeStamp treats anything longer as carrying milliseconds.
     */
    private static final int OBSERVATION_TIME_LENGTH = 19;

    /**
     * convertTimeStamp picks one of these three formats by the length of the stamp.
     */
    private SimpleDateFormat myAlarmTimeFormat = new SimpleDateFormat( "yyyyMMddHHmmssZ" );
    private SimpleDateFormat myNewAlarmTimeFormat = new SimpleDateFormat( "yyyyMMddHHmmssSSSZ" );
    private SimpleDateFormat myPriorAlarmTimeFormat = new SimpleDateFormat( "yyyyMMddHHmmss.SSSZ" );

	/**
	 * Keyed by site address, so a later result for the same address replaces the earlier one.
	 */
	private Map<String, AlarmCheckingResult> myResults;
	/**
	 * Filled on first use; null means the alarm file has not been consulted yet.
	 */
	private String myOKText = null;
	private String myFoundAlarmsText = null;
	/**
	 * Set by getSearchedAlarmList and never cleared, so once set it affects every later result
	 * handled by this instance.
	 */
	private boolean myAlarmFileUnreadable = false;

	/**
	 * Holds an empty parameter set until execute replaces it, so names computed before execute use
	 * the defaults.
	 */
	protected PCmdLineParams myBatchParams = new PCmdLineParams();

	public CheckAlarmsImpl( String outdir )
	{
		super( outdir );
		myResults = new HashMap<String, AlarmCheckingResult>();
	}

	@Override
	public String getName()
	{
        return getToolName( " " );
	}

    @Override
    public String getVersion()
    {
        return "2.5";
    }

    @Override
    public String getFilePrefix()
    {
        return getToolName( "" );
    }

    /**
     * Defaults to "Active" and "Alarms" joined by the separator. When exactly one alarm file is
     * given and it has a display_name line, that value is used instead, with its spaces replaced
     * by the separator; "Site Check" gives "Site Check" for getName and "SiteCheck" for
     * getFilePrefix.
     */
    private String getToolName( String separator )
    {
        String toolName = new StringBuilder( "Active" ).append( separator ).append( "Alarms" ).toString();

        List<String> alarmDefinitionFiles = getCmdParams( ARG_ALARMFILE );
        if ( alarmDefinitionFiles != null && alarmDefinitionFiles.size() == 1 )
        {
            String value = getParameterValueFrom( alarmDefinitionFiles.get(0), PARAM_DISPLAY_NAME );
            if ( value != null )
            {
                toolName = value.replaceAll( " ", separator );
            }
        }
        return toolName;
    }

    @Override
    public OperationResult execute( ConnectionInformation connectionInfo, PCmdLineParams args )
    {
        myBatchParams = args;
        return super.execute(connectionInfo, args);
    }

    /**
     * Scans lines for the first one that starts with the key, so "report_name=Faults" yields
     * "Faults". Because the match is by prefix, a longer key beginning with the same text also
     * matches. Returns null when nothing matches or the file cannot be read, and callers then keep
     * their defaults.
     */
    private String getParameterValueFrom( String filename, String parameter )
    {
        try
        {
            List<String> lines = parseTxtConfigFile( filename );
            for ( String line : lines )
            {
                if ( line.startsWith( parameter ) )
                {
                    // Without an "=", indexOf gives -1 and the whole line is returned.
                    return line.substring( line.indexOf("=")+1 );
                }
            }
        }
        catch ( IOException e )
        {
            Logger.getLogger( getClass() ).error( new StringBuilder( "Failed to get " )
           .append( parameter ).append( " value from " ).append( filename ).toString(), e );
        }
        return null;
    }

	@Override
	public String getResults()
	{
		List<String[]> toolResults = new ArrayList<String[]>();
		// Rows come grouped per site in the map's iteration order, which for a HashMap is not the
		// order the results arrived in.
		for ( AlarmCheckingResult result: myResults.values() )
		{
			toolResults.addAll(checkReceivedAlarms(result));
		}

    	// The column order matches the slots filled by addAlarmToSummary and checkReceivedAlarms.
    	String[] columnNames = { "Site", "Site Status", COLUMN_RESULT, COLUMN_ALARM, COLUMN_DETAIL, COLUMN_SEVERITY, COLUMN_TIME, COLUMN_DESCRIPTION };
    	return formatSummaryTable( toolResults, columnNames );
	}

    @Override
    public String getShortResult()
    {
        try
        {
            // Uses whichever site the map's iterator yields first. With no stored results the
            // iterator throws, and the catch returns "Unknown".
            List<Alarm> alarms = myResults.get( myResults.keySet().iterator().next() ).getAlarmList();
            int alarmcount = alarms.size();
            if ( alarmcount == 0 )
            {
                return getOKText();
            }
            // With three alarms this gives "3" followed by getPlural's form of " alarm".
            return new StringBuilder( String.valueOf( alarmcount ) ).append( TextFormattingUtils.getPlural( " alarm", alarmcount ) ).toString();
        }
        catch ( Exception e )
        {
            return "Unknown";
        }
    }

    protected String formatSummaryTable( List<String[]> toolResults, String[] columnNames )
    {
        // Rows keep their own lengths of 2, 3 or 8 cells; the formatter receives them as an array.
        String[][] summaries = new String[ toolResults.size() ][];
        for ( int i=0; i<toolResults.size(); i++ )
        {
        	summaries[i] = toolResults.get(i);
        }
        return TextFormattingUtils.formatTableToText( summaries, columnNames );
    }

	@Override
	protected ToolBase getNewSingleTool()
	{
		// updateResults casts each per-site result to AlarmCheckingResult, so the checker made
		// here has to produce results of that type.
		return new GPSStatusChecker();
	}

	@Override
	protected void updateResults( OperationResult result )
	{
		String address = result.getAddress();
		AlarmCheckingResult alarmresult = (AlarmCheckingResult)result;
		// Filtering must come before the unreadable-file check below, because reading the alarm
		// files inside it is what sets that flag.
		List<Alarm> specifiedAlarms = findSpecifiedAlarms( alarmresult.getAlarmList() );
		alarmresult.setAlarmList( specifiedAlarms );
		myResults.put( address, alarmresult );
		if ( alarmresult.isConnected() )
		{
		    int alarmcount = specifiedAlarms.size();
			Console.info( new StringBuilder( "Successfully got " ).append(alarmcount ).append( " " )
					.append( TextFormattingUtils.getPlural( getFoundAlarmsText(), alarmcount ) )
					.append(" from ").append(address).toString() );
            // ALARMS_FOUND is set only when alarm files were named; with no files every alarm is
            // kept and the exit code is left alone.
            if ( alarmcount>0 && getCmdParams( ARG_ALARMFILE ) != null )
            {
                result.setExitCode( ExitCode.ALARMS_FOUND );
            }
            // An alarm file that cannot be read is a bad parameter, not a site without alarms.
            if ( myAlarmFileUnreadable )
            {
                result.setOK( false );
                result.setExitCode( ExitCode.COMMON_INVALID_PARAMETERS );
            }
		}
		else
		{
			Console.error( new StringBuilder("Failed to get alarms from ").append(address).toString() );
		}
	}

    /**
     * Alarm rows leave their first three cells empty. A failed site gets an extra two-cell row
     * with address and state after its alarm rows. An OK site with no alarms gets one three-cell
     * row ending in the OK text. Otherwise the site details and "Not OK" are written into the
     * first alarm row.
     */
    private List<String[]> checkReceivedAlarms( AlarmCheckingResult result )
	{
		List<String[]> alarmSummaries = new ArrayList<String[]>();
		for ( Alarm alarm : result.getAlarmList() )
		{
			alarmSummaries.add( addAlarmToSummary( alarm ) );
		}

		if ( !result.isOK() )
		{
			String[] resultInTable = new String[2];
			resultInTable[0] = result.getAddress();
			resultInTable[1] = result.getOperationalState();
			alarmSummaries.add(resultInTable);
		}
		else if ( alarmSummaries.isEmpty() )
		{
			String[] resultInTable = new String[3];
			resultInTable[0] = result.getAddress();
			resultInTable[1] = result.getOperationalState();
			resultInTable[2] = getOKText();
			alarmSummaries.add(resultInTable);
		}
		else
		{
			//Add SiteID to first row
			String[] firstRow = alarmSummaries.get(0);
			firstRow[0] = result.getAddress();
			firstRow[1] = result.getOperationalState();
			firstRow[2] = "Not OK";
		}
    	return alarmSummaries;
	}

	private List<Alarm> findSpecifiedAlarms( List<Alarm> alarmList )
	{
	    // The files are reread on every call; with no alarm file the list is empty and the flag
	    // below lets every alarm through.
	    List<String> alarmsToBeChecked = getSearchedAlarmList( getCmdParams( ARG_ALARMFILE ) );

	    boolean alarmSearchListNotDefined = getCmdParams( ARG_ALARMFILE ) == null;

	    List<Alarm> alarmSummaries = new ArrayList<Alarm>();
		if ( alarmList != null )
		{
			for ( Alarm alarm : alarmList )
			{
				// An alarm is kept when its number, its detail number or the first four characters
				// of its plug-in unit type appear in the list; for example, alarm number 7401 is
				// kept if the list holds "7401".
				if ( ( alarmSearchListNotDefined || alarmsToBeChecked.contains( String.valueOf( alarm.getAlarmNumber() ) ) ||
				       alarmsToBeChecked.contains( String.valueOf( alarm.getAlarmDetailNbr() ) ) ) ||
				       alarmsToBeChecked.contains( getAlarmNumberFromTypeOfPluginUnit( alarm ) ) )
				{
					alarmSummaries.add(alarm);
				}
			}
		}
		return alarmSummaries;
	}

    /**
     * Returns the first four characters only when the type is longer than four, so a
     * four-character type gives ""; any exception also gives "".
     */
    private String getAlarmNumberFromTypeOfPluginUnit( Alarm alarm )
    {
        try
        {
            if ( StringUtils.isValid( alarm.getTypeOfPlugInUnit() ) && alarm.getTypeOfPlugInUnit().length()>4 )
            {
                return alarm.getTypeOfPlugInUnit().substring( 0,4 );
            }
            return "";
        }
        catch ( Exception e )
        {
            return "";
        }
    }

	/**
	 * Read once, then cached. Uses report_name from a single alarm file, or "Alarm" otherwise, as
	 * the singular passed to getPlural.
	 */
	private String getFoundAlarmsText()
	{
		if ( myFoundAlarmsText==null )
		{
			myFoundAlarmsText = "Alarm";
			List<String> alarmDefinitionFiles = getCmdParams( ARG_ALARMFILE );
			if ( alarmDefinitionFiles != null && alarmDefinitionFiles.size() == 1 )
			{
				String value = getParameterValueFrom( alarmDefinitionFiles.get(0), PARAM_REPORT_NAME );
				if ( value != null )
				{
					myFoundAlarmsText = value;
				}
			}
		}
		return myFoundAlarmsText;
	}

	/**
	 * Read once, then cached. Uses if_none_found from a single alarm file, or "OK" otherwise.
	 */
	private String getOKText()
	{
		if ( myOKText==null )
		{
			myOKText = "OK";
			List<String> alarmDefinitionFiles = getCmdParams( ARG_ALARMFILE );
			if ( alarmDefinitionFiles != null && alarmDefinitionFiles.size() == 1 )
			{
				String value = getParameterValueFrom( alarmDefinitionFiles.get(0), PARAM_IF_NONE_FOUND );
				if ( value != null )
				{
					myOKText = value;
				}
			}
		}
		return myOKText;
	}

    /**
     * Lines from all files are appended in file order, and duplicates are kept.
     */
    protected List<String> getSearchedAlarmList( List<String> alarmDefinitionFiles )
	{
		List<String> searchedAlarms = new ArrayList<String>();

		// One IOException ends the loop and marks the run failed. Numbers from files read before it
		// stay in the list, and later files are skipped.
		try
		{
			if ( alarmDefinitionFiles != null )
			{
				for ( String file : alarmDefinitionFiles )
				{
				    searchedAlarms.addAll( parseAlarmNumbers( parseTxtConfigFile( file ) ) );
				}
			}
		}
		catch ( IOException e )
		{
			Console.error( "Cannot find alarm definition file " + e.getMessage(), e );
			myAlarmFileUnreadable = true;
		}
		return searchedAlarms;
	}

    private List<String> parseAlarmNumbers( List<String> lines )
    {
        List<String> plainAlarms = new ArrayList<String>();
        for ( String row : lines )
        {
            // Each line adds one entry, setting lines such as display_name included.
            plainAlarms.add( TextUtils.parseVersionNumber( row ) );
        }
        return plainAlarms;
    }

	protected List<String> getCmdParams(String key)
	{
		// Reads the parameters stored by execute.
		return myBatchParams.getValues(key);
	}

    /**
     * Add found alarm to summary
     *
     * @param alarm
     *            alarm to be added
     * @return found alarm as string table
     */
    protected String[] addAlarmToSummary(Alarm alarm)
    {
        // Slots 0 to 2 stay null here; checkReceivedAlarms fills them for the first row of each
        // site.
        String[] resultInTable = new String[8];
        resultInTable[3] = TextFormattingUtils.getAlarmCode( alarm );
        String alarmNumberFromTypeOfPluginUnit = getAlarmNumberFromTypeOfPluginUnit( alarm );
        // The plug-in unit prefix wins; without it the detail number is shown.
        resultInTable[4] = alarmNumberFromTypeOfPluginUnit.isEmpty() ? getAlarmDetailsNumber(alarm) : alarmNumberFromTypeOfPluginUnit;
        resultInTable[5] = convertSeverity(alarm.getSeverity());
        resultInTable[6] = convertTimeStamp(alarm.getObservationTime());
        resultInTable[7] = alarm.getAlarmDetail();
        return resultInTable;
    }

    protected String getAlarmDetailsNumber( Alarm alarm )
    {
        // A detail number of 0 counts as absent, so detail 0 with reported number 12 gives "12".
        int detailsNumber = alarm.getAlarmDetailNbr();
        if ( detailsNumber==0 )
        {
            return String.valueOf(alarm.getReportedNumber());
        }
        else
        {
            return String.valueOf(detailsNumber);
        }
    }

    protected String convertTimeStamp(String observationTime)
    {
        try
        {
            Date date;
            // Longer time stamps carry milliseconds, with or without a separating dot
            if ( observationTime.length() > OBSERVATION_TIME_LENGTH )
            {
                try
                {
                    // The dotted form is tried first. If it fails, the undotted form is tried, and
                    // a ParseException from that second try goes to the outer catch.
                    date = myPriorAlarmTimeFormat.parse( observationTime );
                }
                catch(Exception e)
                {
                    date = myNewAlarmTimeFormat.parse( observationTime );
                }
            }
            else
            {
                date = myAlarmTimeFormat.parse( observationTime );
            }
            Calendar temp = Calendar.getInstance();
            temp.setTime(date);
            return TextFormattingUtils.applyLongTimeZoneFormat(temp);
        }
        catch (ParseException pe)
        {
            Logger.getLogger( getClass() ).error( "Failed to convert time stamp", pe );
        }
        // A stamp that parses in no format is returned unchanged.
        return observationTime;
    }

    protected String convertSeverity(int severity)
    {
        switch (severity)
        {
        case 16:
        	return MINOR;
        case 17:
        	return MAJOR;
        case 18:
        	return CRITICAL;
        default:
            return WARNING;
        }
    }
}
