/* Stand-in for the outside BTS framework: ends the answer to an AlarmStatusRequest. */
package com.nokia.em.bts.rp.master.message;

public class AlarmStatusReply extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	public AlarmStatusReply(int sequenceNumber) {
		super(sequenceNumber);
	}
}
