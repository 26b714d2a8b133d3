package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.rp.master.alarm.Alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of fetching the active alarms of a site.
 */
public class AlarmCheckingResult extends OperationResult
{
	/**
	 * Starts empty, so a result whose list is never set has no alarms.
	 */
	private List<Alarm> myAlarmList = new ArrayList<Alarm>();

	public List<Alarm> getAlarmList() {
		return myAlarmList;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setAlarmList(List<Alarm> alarms) {
		myAlarmList = alarms;
	}
}
