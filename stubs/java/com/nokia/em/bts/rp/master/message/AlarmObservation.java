/* Stand-in for the outside BTS framework: one active alarm, sent as a notification. */
package com.nokia.em.bts.rp.master.message;

public class AlarmObservation extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	private final long myAlarmNumber;
	private final int myAlarmDetailNbr;
	private final int myReportedNumber;
	private final String myTypeOfPlugInUnit;
	private final int mySeverity;
	private final String myObservationTime;
	private final String myAlarmDetail;

	public AlarmObservation(long alarmNumber, int alarmDetailNbr, int reportedNumber, String typeOfPlugInUnit,
			int severity, String observationTime, String alarmDetail) {
		super(0);
		myAlarmNumber = alarmNumber;
		myAlarmDetailNbr = alarmDetailNbr;
		myReportedNumber = reportedNumber;
		myTypeOfPlugInUnit = typeOfPlugInUnit;
		mySeverity = severity;
		myObservationTime = observationTime;
		myAlarmDetail = alarmDetail;
	}

	public long getAlarmNumber() {
		return myAlarmNumber;
	}

	public int getAlarmDetailNbr() {
		return myAlarmDetailNbr;
	}

	public int getReportedNumber() {
		return myReportedNumber;
	}

	public String getTypeOfPlugInUnit() {
		return myTypeOfPlugInUnit;
	}

	public int getSeverity() {
		return mySeverity;
	}

	public String getObservationTime() {
		return myObservationTime;
	}

	public String getAlarmDetail() {
		return myAlarmDetail;
	}

	/** The observation as one XML element. */
	public String getCodedMessage() {
		return "<AlarmObservation><alarmNumber>" + myAlarmNumber + "</alarmNumber><alarmDetailNbr>" + myAlarmDetailNbr
				+ "</alarmDetailNbr><reportedNumber>" + myReportedNumber + "</reportedNumber><typeOfPlugInUnit>"
				+ myTypeOfPlugInUnit + "</typeOfPlugInUnit><severity>" + mySeverity + "</severity><observationTime>"
				+ myObservationTime + "</observationTime><alarmDetail>" + myAlarmDetail + "</alarmDetail></AlarmObservation>";
	}
}
