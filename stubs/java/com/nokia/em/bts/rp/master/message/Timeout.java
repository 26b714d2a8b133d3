/* Stand-in for the outside BTS framework: the message receiveFromBTS gives when no answer came in time. */
package com.nokia.em.bts.rp.master.message;

public class Timeout extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	public Timeout(int sequenceNumber) {
		super(sequenceNumber);
	}
}
