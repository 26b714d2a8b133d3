/*
 * Reads the alarm list from one BTS and packs it, with site details, into a GPSStatusResult. run
 * reuses the given connection or opens one, and builds the hardware model when the connection
 * carries none. fetchAlarms then subscribes an AlarmListener, sends an AlarmStatusRequest and
 * waits for the reply, while the listener fills myAlarmList. myConnection and myAlarmList are
 * shared by run, the helpers and the listener, so run must set both before calling fetchAlarms.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.rp.master.alarm.Alarm;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.connection.BTSNotificationListener;
import com.nokia.em.bts.rp.master.message.AlarmObservation;
import com.nokia.em.bts.rp.master.message.AlarmStatusReply;
import com.nokia.em.bts.rp.master.message.AlarmStatusRequest;
import com.nokia.em.bts.rp.master.message.BTSMessage;
import com.nokia.em.bts.rp.master.message.Timeout;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.util.ArrayList;
import java.util.List;

/**************************************************************************************************
@   Name:           GPSStatusChecker
@   Description:    Checks the status of GPS from BTS.
@*************************************************************************************************
**/

public class GPSStatusChecker extends ToolBase
// =============================================================================================================
// EXTERNAL / PACKAGE USE
// =============================================================================================================
{

	/**-------------------------------------------------------------------------------------------------------------
@	  Method:             run          
@	  Description:        Executes the tool functionality. 
	**/
	@Override
	public OperationResult run(ConnectionInformation connection, BTSInformation btsInformation, PCmdLineParams args)
	{
		ConnectionInformation connectionInfo = connection;
		parseCommonParamsFrom(args); 		
		
		GPSStatusResult result = new GPSStatusResult();
				
		// A fresh list on each run keeps alarms from an earlier site out of this result.
		myAlarmList = new ArrayList<Alarm>();
				
        boolean disconnect = false;
				
		// When no connection is passed in, one is opened here and the flag records that this call
		// opened it; the flag is then handed to disconnect.
		if(connectionInfo == null) {
			connectionInfo = connect(btsInformation.getBTSAddress(), btsInformation.getUserName(), btsInformation.getPassword(), getCredentialsFrom(args));
			disconnect = true;
		}
			
		if(connectionInfo.isConnected()) {	
			Site site = connectionInfo.getSite();
			if(site == null) {
				site = buildHWModel(connectionInfo.getConnection());
			}
			
			result.setSite(site);
			result.setProduct(connectionInfo.getProduct());
			result.setOperationalState(getOperationalStateText(site));
			result.setAddress(connectionInfo.getAddress());
			
			myConnection = connectionInfo.getConnection();
			
			fetchAlarms();
			
			result.setAlarmList(myAlarmList);
			
			disconnect(connectionInfo, disconnect);
			
		} else {
			
			// Unreached or login-failed sites skip alarm fetching, and disconnect is not called on
			// this path.
			createUnconnectedResult(result, connectionInfo);
			
		}
		
		return result;
	}

	
	@Override
	protected String getDefaultConnectionType() {
		return "read-only";
	}
	
// =============================================================================================================
// PRIVATE USE
// =============================================================================================================
	
	private final class AlarmListener implements BTSNotificationListener
	{

		/**
		 * Only AlarmObservation messages count. Duplicates are dropped using Alarm's equality, so
		 * repeated notifications of the same alarm appear once.
		 */
		public void btsNotificationReceived(final BTSMessage btsMessage) {
			if (btsMessage instanceof AlarmObservation)
			{
				Alarm alarm = new Alarm((AlarmObservation)btsMessage);
				if ( !myAlarmList.contains(alarm) ) {
					myAlarmList.add(alarm);
				}
				if ( myVerbose ) {
					Console.debug("Received alarm " + alarm.getAlarmDetail());
				}
			}
		}
	}
	
	private void fetchAlarms() {	
		
		int alarmSeqNum = 0;
		BTSNotificationListener notifListener = new AlarmListener();
			
		// Subscribing before the request is sent lets the listener catch the observations the BTS
		// pushes in answer.
		myConnection.subscribeNotification(notifListener);
			
		alarmSeqNum = myConnection.createScenario();
		myConnection.sendToBTS(new AlarmStatusRequest(alarmSeqNum));
							
		collectAlarmInformation(alarmSeqNum, notifListener);
	}
	
	private void collectAlarmInformation(int alarmSeqNum, BTSNotificationListener notifListener) {
		// Each wait passes 15000 to receiveFromBTS for this scenario number. The loop ends on an
		// AlarmStatusReply, a Timeout or a null message. The alarms themselves arrive through the
		// listener, not through this loop.
		BTSMessage msg = myConnection.receiveFromBTS(alarmSeqNum, 15000);
		
		while (!(msg instanceof AlarmStatusReply) && !(msg instanceof Timeout) && msg != null)
		{
			msg = myConnection.receiveFromBTS(alarmSeqNum, 15000);
		}
		
		// Unsubscribing after the loop stops later notifications from adding to the list that run
		// then stores in the result.
		myConnection.unsubscribeNotification(notifListener);
	}
	
	private BTSConnection myConnection;
	private List<Alarm> myAlarmList;
}
