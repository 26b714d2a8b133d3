/* Stand-in for the outside BTS framework: an active alarm of a site, read from its observation.
 * Two alarms are equal when their numbers, detail, unit type and observation time are. */
package com.nokia.em.bts.rp.master.alarm;

import com.nokia.em.bts.rp.master.message.AlarmObservation;

import java.util.Objects;

public class Alarm
{
	private final AlarmObservation myObservation;

	public Alarm(AlarmObservation observation) {
		myObservation = observation;
	}

	public long getAlarmNumber() {
		return myObservation.getAlarmNumber();
	}

	public int getAlarmDetailNbr() {
		return myObservation.getAlarmDetailNbr();
	}

	public int getReportedNumber() {
		return myObservation.getReportedNumber();
	}

	public String getTypeOfPlugInUnit() {
		return myObservation.getTypeOfPlugInUnit();
	}

	public int getSeverity() {
		return myObservation.getSeverity();
	}

	public String getObservationTime() {
		return myObservation.getObservationTime();
	}

	public String getAlarmDetail() {
		return myObservation.getAlarmDetail();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Alarm)) {
			return false;
		}
		Alarm a = (Alarm) o;
		return getAlarmNumber() == a.getAlarmNumber() && getAlarmDetailNbr() == a.getAlarmDetailNbr()
				&& Objects.equals(getTypeOfPlugInUnit(), a.getTypeOfPlugInUnit())
				&& Objects.equals(getObservationTime(), a.getObservationTime());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getAlarmNumber(), getAlarmDetailNbr(), getObservationTime());
	}
}
