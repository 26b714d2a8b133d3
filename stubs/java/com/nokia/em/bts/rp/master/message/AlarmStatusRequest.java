/* Stand-in for the outside BTS framework: asks for the active alarms: one AlarmObservation notification comes for each, then an AlarmStatusReply. */
package com.nokia.em.bts.rp.master.message;

public class AlarmStatusRequest extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	public AlarmStatusRequest(int sequenceNumber) {
		super(sequenceNumber);
	}
}
